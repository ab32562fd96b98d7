/*
 * Checks the retry path for queued events. While the collector answers 503 and there is no active
 * network, events stay in the journal. After the network connects and a connectivity broadcast is
 * sent, the queue is delivered only once 5000 ms of main-looper time have passed. The four events
 * are the application tracker's two first events plus two from tracker t1: the launch it sends on
 * construction while in the foreground, and the explicit AppLaunch.
 */
package com.kakao.ad.tracker;

import static com.kakao.ad.TestSupport.queuedEvents;
import static com.kakao.ad.TestSupport.settle;
import static com.kakao.ad.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.kakao.ad.common.json.AppLaunch;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.EventCollector;

@RunWith(RobolectricTestRunner.class)
public class RetryTest {
    @Test
    public void failedEventStaysQueuedAndIsSentAfterTheRetryDelayOnceConnected() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        EventCollector collector = EventCollector.start();
        try {
            // The collector answers with status 503 until failWith(0) further down, which precedes
            // the successful delivery.
            collector.failWith(503);
            // A null active network means the device is offline.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            Robolectric.buildActivity(Activity.class).setup(); // in the foreground the tracker watches the network
            waitUntil("the app's first events to be queued", () -> queuedEvents().size() == 2);

            new EventTracker("t1").track(new AppLaunch()); // with its own launch, as the app is in the foreground
            waitUntil("four queued events", () -> queuedEvents().size() == 4);
            settle(1000);
            // A second later all four events are still queued and the collector has recorded no
            // body.
            assertEquals(4, queuedEvents().size());
            assertTrue(collector.bodies().isEmpty());

            collector.failWith(0);
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            // The broadcast tells any registered receiver that the network has changed, after the
            // shadow has been set to a connected Wi-Fi network.
            application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // 4900 ms of looper time plus 500 ms of real time must not be enough, so all four
            // events are still queued.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
            settle(500);
            assertEquals(4, queuedEvents().size());

            // 100 ms more reaches 5000 ms, after which the queue must empty.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            waitUntil("the queue to empty", () -> queuedEvents().isEmpty());
            // The bodies are joined into the failure message so a wrong count shows what actually
            // arrived.
            assertEquals(String.join("\n", collector.bodies()), 4, collector.bodies().size());
        } finally {
            collector.stop();
        }
    }
}
