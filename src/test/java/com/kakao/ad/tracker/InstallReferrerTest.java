/*
 * Checks the install-referrer path. With a referrer service registered under the store package,
 * the first launch stores the referrer and a "checked" flag in default shared preferences. A later
 * tracker's events then carry that stored value. The service's referrer is changed after the first
 * fetch, so the later events showing the old value prove that the service was asked only once.
 */
package com.kakao.ad.tracker;

import static com.kakao.ad.TestSupport.installStoreService;
import static com.kakao.ad.TestSupport.storedPreference;
import static com.kakao.ad.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.EventCollector;
import standin.InstallReferrerServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {
    @Test
    public void referrerIsStoredOnceAndLaterEventsCarryIt() throws Exception {
        String service = "com.google.android.finsky.externalreferrer.GetInstallReferrerService";
        // The intent names the service component explicitly, and installStoreService maps this
        // exact intent to the service's binder.
        installStoreService(new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE")
                .setComponent(new ComponentName("com.android.vending", service)), service, InstallReferrerServiceStandIn.class);
        InstallReferrerServiceStandIn.setReferrer("utm_source=newsletter");
        EventCollector collector = EventCollector.start();
        try {
            Robolectric.buildActivity(Activity.class).setup(); // the first launch fetches the referrer
            // The flag reads "Y" once the check has finished; only then is the stored referrer
            // compared.
            waitUntil("the referrer check", () -> "Y".equals(storedPreference("kakao-ad-tracker-install-referrer-checked")));
            assertEquals("utm_source=newsletter", storedPreference("kakao-ad-tracker-install-referrer"));

            InstallReferrerServiceStandIn.setReferrer("utm_source=other");
            new EventTracker("later");
            // The later tracker's bodies are picked out by its quoted track id.
            waitUntil("the later launch", () -> collector.bodies().stream().anyMatch(body -> body.contains("\"later\"")));
            for (String body : collector.bodies()) {
                if (body.contains("\"later\"")) {
                    // Every body from the later tracker must carry the first referrer in
                    // page.ref_url, not "utm_source=other".
                    assertEquals("utm_source=newsletter", new JSONObject(body).getJSONObject("page").getString("ref_url"));
                }
            }
        } finally {
            collector.stop();
        }
    }
}
