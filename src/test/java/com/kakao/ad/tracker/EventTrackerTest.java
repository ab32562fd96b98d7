/*
 * Checks that an event tracked while no collector is running is written to the disk journal as
 * tracker JSON and stays there after the send fails. The test reads the queued body back and
 * checks the track id, event code, SDK type, site identifier and device flag. The SDK is
 * initialized with the application before the tracker is built.
 */
package com.kakao.ad.tracker;

import static com.kakao.ad.TestSupport.queuedEvents;
import static com.kakao.ad.TestSupport.settle;
import static com.kakao.ad.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.kakao.ad.common.SdkInitializer;
import com.kakao.ad.common.json.AppLaunch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {
    @Test
    public void trackedEventIsQueuedOnDiskAsTrackerJson() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        SdkInitializer.INSTANCE.initialize(application);

        new EventTracker("t1").track(new AppLaunch());

        // Waiting for exactly one entry means that a second, unexpected entry would also make this
        // wait time out.
        waitUntil("the event in the disk queue", () -> queuedEvents().size() == 1);
        settle(1000); // the POST fails here: the entry must stay queued
        assertEquals(1, queuedEvents().size());
        JSONObject tracker = new JSONObject(queuedEvents().get(0));
        assertEquals("t1", tracker.getString("track_id"));
        assertEquals("AppLaunch", tracker.getString("event_code"));
        assertEquals("AA", tracker.getJSONObject("sdk").getString("type"));
        // The site identifier must be the application's package name.
        assertEquals(application.getPackageName(), tracker.getJSONObject("site").getString("identifier"));
        assertEquals("Y", tracker.getJSONObject("device").getString("dnt")); // no Play services here
    }
}
