/*
 * Checks which launch events reach the collector. The first activity to reach the foreground makes
 * the application's tracker send AppInstall and AppLaunch. A tracker built after that sends only
 * its own AppLaunch. Bodies are reduced to "track_id event_code" strings and sorted, so the check
 * does not depend on arrival order.
 */
package com.kakao.ad.tracker;

import static com.kakao.ad.TestSupport.settle;
import static com.kakao.ad.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.EventCollector;

@RunWith(RobolectricTestRunner.class)
public class InstallLaunchTest {
    @Test
    public void firstForegroundSendsInstallAndLaunchThenLaterTrackersLaunchOnly() throws Exception {
        EventCollector collector = EventCollector.start();
        try {
            // The app's own tracker (MonthfoodApplication) sees the first foreground.
            Robolectric.buildActivity(Activity.class).setup();
            waitUntil("install and launch", () -> collector.bodies().size() == 2);

            // No track call is made, so the constructor alone has to lead to the AppLaunch the
            // next line waits for.
            new EventTracker("later");
            waitUntil("the later tracker's launch", () -> collector.bodies().size() == 3);
            // One more second lets any extra event arrive, so the exact three-element list below
            // also catches duplicates.
            settle(1000);

            List<String> received = new ArrayList<>();
            for (String body : collector.bodies()) {
                JSONObject tracker = new JSONObject(body);
                received.add(tracker.getString("track_id") + " " + tracker.getString("event_code"));
            }
            // Natural string order puts "later" before the application's track id, which matches
            // the expected list.
            received.sort(null);
            assertEquals(List.of("later AppLaunch", "monthfood AppInstall", "monthfood AppLaunch"), received);
        } finally {
            collector.stop();
        }
    }
}
