/*
 * Stand-in for the Play Store's install-referrer service, which can't be had here: a Service on the
 * served installreferrer library's service interface, answering the referrer that a test's own call
 * set (none by default).
 */
package standin;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

public final class InstallReferrerServiceStandIn extends Service {
    private static volatile String referrer;

    /** Sets the referrer the service answers from now on. */
    public static void setReferrer(String value) {
        referrer = value;
    }

    private final IGetInstallReferrerService.Stub binder = new IGetInstallReferrerService.Stub() {
        // The library's name for getInstallReferrer: the request carries package_name.
        @Override
        public Bundle c(Bundle request) {
            Bundle details = new Bundle();
            // Only the referrer is set; the Play Store also sends click and install timestamps.
            details.putString("install_referrer", referrer);
            return details;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
