/*
 * Checks that when no referrer service is installed, the first launch still stores the
 * referrer-checked flag as "Y" and stores no referrer value.
 */
package com.kakao.ad.tracker;

import static com.kakao.ad.TestSupport.storedPreference;
import static com.kakao.ad.TestSupport.waitUntil;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoStoreReferrerTest {
    @Test
    public void withoutAStoreServiceTheReferrerIsNullAndStoredAsChecked() {
        Robolectric.buildActivity(Activity.class).setup();
        waitUntil("the referrer check", () -> "Y".equals(storedPreference("kakao-ad-tracker-install-referrer-checked")));
        // storedPreference returns null for a key that was never written.
        assertNull(storedPreference("kakao-ad-tracker-install-referrer"));
    }
}
