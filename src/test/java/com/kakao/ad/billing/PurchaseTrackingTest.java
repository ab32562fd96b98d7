/*
 * Checks that the application's tracker turns purchase data into InAppPurchase events, using the
 * billing service registered on the device to find each product's title, price and currency.
 * Purchase data arrives either as a JSON string or in an intent's INAPP_PURCHASE_DATA extra, and
 * both paths must post one event body to the collector. Data without a productId, data for an
 * unregistered product, and an intent without the extra must post nothing. The collector is
 * stopped in finally so a failed assertion does not leave it running.
 */
package com.kakao.ad.billing;

import static com.kakao.ad.TestSupport.installStoreService;
import static com.kakao.ad.TestSupport.settle;
import static com.kakao.ad.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.kakao.ad.tracker.EventTracker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.dreameut.monthfood.MonthfoodApplication;
import standin.BillingServiceStandIn;
import standin.EventCollector;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTrackingTest {
    /**
     * Parses one posted body and requires one product with quantity 1 and a total price equal to
     * that product's price, so total_price and products[0].price must agree.
     */
    private static void assertPurchase(String body, double price, String currency, String title) throws Exception {
        JSONObject tracker = new JSONObject(body);
        assertEquals("InAppPurchase", tracker.getString("event_code"));
        JSONObject purchase = tracker.getJSONObject("params");
        assertEquals(1, purchase.getInt("total_quantity"));
        // A delta of 0 makes this an exact double comparison, so the tracker's price conversion
        // must produce exactly 1.99 or 9900.
        assertEquals(price, purchase.getDouble("total_price"), 0);
        assertEquals(currency, purchase.getString("currency"));
        assertEquals(1, purchase.getJSONArray("products").length());
        JSONObject product = purchase.getJSONArray("products").getJSONObject(0);
        assertEquals(title, product.getString("name"));
        assertEquals(1, product.getInt("quantity"));
        assertEquals(price, product.getDouble("price"), 0);
    }

    @Test
    public void purchasesOfKnownProductsAreTrackedAndOthersAreNot() throws Exception {
        // installStoreService adds a filter for this action and maps this package-and-action
        // intent to the service's binder, so a bind with this intent reaches it.
        installStoreService(new Intent().setPackage("com.android.vending")
                .setAction("com.android.vending.billing.InAppBillingService.BIND"), "BillingService", BillingServiceStandIn.class);
        // Prices are registered in millionths: 1_990_000 must come back as 1.99 USD, and
        // 9_900_000_000 as 9900 KRW in the second assertPurchase.
        BillingServiceStandIn.registerProduct("inapp", "gem", "Gem pack", 1_990_000, "USD");
        BillingServiceStandIn.registerProduct("subs", "monthly", "Monthly box", 9_900_000_000L, "KRW");
        // The tracker the application itself created is used, not a new one, so the billing lookup
        // goes through the app's own setup.
        EventTracker tracker = ((MonthfoodApplication) RuntimeEnvironment.getApplication()).getEventTracker();
        EventCollector collector = EventCollector.start();
        try {
            tracker.trackPurchaseData("{\"productId\": \"gem\", \"orderId\": \"1\"}");
            // Tracking finishes in the background, so the test polls until exactly one body has
            // been received before reading index 0.
            waitUntil("the in-app purchase", () -> collector.bodies().size() == 1);
            assertPurchase(collector.bodies().get(0), 1.99, "USD", "Gem pack");

            // Known only as a subscription: found on the second lookup.
            tracker.trackPurchaseIntent(new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\": \"monthly\"}"));
            waitUntil("the subscription purchase", () -> collector.bodies().size() == 2);
            assertPurchase(collector.bodies().get(1), 9900, "KRW", "Monthly box");

            tracker.trackPurchaseData("{\"orderId\": \"2\"}");
            tracker.trackPurchaseData("{\"productId\": \"unknown\"}");
            tracker.trackPurchaseIntent(new Intent());
            // Gives the three rejected inputs 1.5 s to post anything; the count must then still be
            // two.
            settle(1500);
            assertEquals(2, collector.bodies().size());
        } finally {
            collector.stop();
        }
    }
}
