/*
 * Stand-in for the Play Store's in-app billing service, which can't be had here: a Service on the
 * IInAppBillingService replacement that BillingClient binds. It supports in-app products and
 * subscriptions, knows only the products a test's own call registered (none by default) and has no
 * purchases at all, so it never reports anything as paid.
 */
package standin;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class BillingServiceStandIn extends Service {
    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;

    /** Product details as JSON, by product type ("inapp" or "subs") and product id. */
    private static final Map<String, Map<String, String>> products = new ConcurrentHashMap<>();

    /** Makes a product known to the service, as the store's catalogue would. */
    public static void registerProduct(String type, String productId, String title, long priceAmountMicros,
            String currencyCode) throws JSONException {
        JSONObject details = new JSONObject()
                .put("productId", productId)
                .put("type", type)
                .put("title", title)
                .put("price_amount_micros", priceAmountMicros)
                .put("price_currency_code", currencyCode);
        products.computeIfAbsent(type, key -> new ConcurrentHashMap<>()).put(productId, details.toString());
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // apiVersion and packageName are ignored here; the Play Store's service also rejects
            // unsupported API versions.
            return "inapp".equals(type) || "subs".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle response = new Bundle();
            if (isBillingSupported(apiVersion, packageName, type) != RESULT_OK) {
                response.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
                return response;
            }
            ArrayList<String> details = new ArrayList<>();
            Map<String, String> known = products.getOrDefault(type, Map.of());
            ArrayList<String> ids = skusBundle.getStringArrayList("ITEM_ID_LIST");
            for (String id : ids == null ? new ArrayList<String>() : ids) {
                if (known.containsKey(id)) {
                    details.add(known.get(id));
                }
            }
            response.putInt("RESPONSE_CODE", RESULT_OK);
            response.putStringArrayList("DETAILS_LIST", details);
            return response;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
