/*
 * Checks the foreground and background reports an AppContext lifecycle observer receives, by
 * driving one activity and the main looper's clock. Setting up the activity must report false and
 * then true. Going to the background must be reported only once 700 ms have passed. A pause
 * followed by a resume within that time must report nothing.
 */
package com.kakao.ad.tracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.kakao.ad.common.AppContext;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ForegroundTrackerTest {
    @Test
    public void backgroundIsReportedOnlyAfterTheDelayAndNotForAQuickResume() {
        List<Boolean> seen = new ArrayList<>();
        // The observer is a Kotlin function type, so the lambda has to return Unit.INSTANCE.
        AppContext.INSTANCE.observeLifecycle((disposable, foreground) -> {
            seen.add(foreground);
            return Unit.INSTANCE;
        });
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // The initial false is reported before setup brings the activity to the foreground.
        assertEquals(List.of(false, true), seen);

        activity.pause().stop();
        // At 699 ms after the stop, nothing has been reported yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(699));
        assertEquals(List.of(false, true), seen);
        // One more millisecond reaches 700 ms, and the background report arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(List.of(false, true, false), seen);

        // Coming back to the foreground adds the fourth entry, true.
        activity.start().resume();
        activity.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // A resume within 300 ms of the pause must cancel the pending report; the 2 s idle
        // confirms that no false arrives later.
        activity.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of(false, true, false, true), seen);
    }
}
