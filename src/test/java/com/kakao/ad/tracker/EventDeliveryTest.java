/*
 * Follows one event from a new EventTracker to the running collector. The posted body must carry
 * the track id, the AppLaunch event code and the SDK type. After delivery, the entry must no
 * longer be live in the on-disk journal. The queue is polled on its own because the journal may be
 * updated after the body arrives.
 */
package com.kakao.ad.tracker;

import static com.kakao.ad.TestSupport.queuedEvents;
import static com.kakao.ad.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import com.kakao.ad.common.json.AppLaunch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.EventCollector;

@RunWith(RobolectricTestRunner.class)
public class EventDeliveryTest {
    @Test
    public void trackedEventReachesTheCollectorAndLeavesTheQueue() throws Exception {
        EventCollector collector = EventCollector.start();
        try {
            new EventTracker("t1").track(new AppLaunch());

            // Delivery runs in the background, so the test polls until exactly one body has
            // arrived.
            waitUntil("the event at the collector", () -> collector.bodies().size() == 1);
            JSONObject tracker = new JSONObject(collector.bodies().get(0));
            assertEquals("t1", tracker.getString("track_id"));
            assertEquals("AppLaunch", tracker.getString("event_code"));
            assertEquals("AA", tracker.getJSONObject("sdk").getString("type"));
            // queuedEvents replays ADDED and REMOVED lines, so an empty list means the delivered
            // entry has been marked REMOVED.
            waitUntil("the queue to empty", () -> queuedEvents().isEmpty());
        } finally {
            collector.stop();
        }
    }
}
