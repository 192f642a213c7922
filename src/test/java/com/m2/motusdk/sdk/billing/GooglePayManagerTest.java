/*
 * Runs the Google Play billing flow through M2SDK.pay, requestProductInfo and checkOrder, with the
 * payment outcome chosen by BillingClient.paymentApproved and consumption by GooglePayManager's
 * auto-consume switch. setUp installs a proxy as the init callback, which sends pay answers into a
 * blocking queue and records the type of each log of kind 0 in chargeLogs. tearDown restores both
 * static switches so one test does not affect the next. Pending orders are read back from the
 * ORDER_LIST preference, which must be an empty JSON array once an order is settled.
 */
package com.m2.motusdk.sdk.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.m2.motusdk.R;
import com.m2.motusdk.SdkTestSupport;
import com.m2.motusdk.api.M2InitCallback;
import com.m2.motusdk.api.M2SDK;
import com.m2.motusdk.core.analytics.M2SdkCore;
import com.m2.motusdk.utils.SharedPrefsUtils;
import com.m2.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Billing jobs driven through api.M2SDK as the game shell calls it. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayManagerTest extends SdkTestSupport {
    /**
     * Each poll removes one answer, so a test that waits for two answers polls twice.
     */
    private final LinkedBlockingQueue<String> payAnswers = new LinkedBlockingQueue<>();
    /**
     * The proxy appends while the test streams over the list during polling, and a copy-on-write
     * list allows that without ConcurrentModificationException.
     */
    private final List<Integer> chargeLogs = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        initSdk();
        // Each proxy method returns null; only onPayRespone and onLog calls whose first argument
        // is 0 are recorded, the latter by the type field of their JSON.
        M2SdkCore.setInitCallback((M2InitCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{M2InitCallback.class}, (proxy, m, a) -> {
                    if (m.getName().equals("onPayRespone")) payAnswers.add((String) a[0]);
                    if (m.getName().equals("onLog") && (int) a[0] == 0)
                        chargeLogs.add(new JSONObject((String) a[1]).getInt("type"));
                    return null;
                }));
    }

    @After
    public void tearDown() {
        BillingClient.paymentApproved = false;
        GooglePayManager.setAutoConsume(true);
    }

    /**
     * Fixed iapId 3, userId 100001, amount 4.99 and server 1; the JSON is built by concatenation,
     * so the ids must not contain quotes.
     */
    private void buy(String orderId, String productId) {
        M2SDK.pay("{\"iapId\":\"3\",\"orderId\":\"" + orderId + "\",\"productId\":\""
                + productId + "\",\"userId\":\"100001\",\"orderAmount\":\"4.99\",\"serverId\":\"1\"}");
    }

    /**
     * Pumps the main looper between 50 ms polls so that work posted there runs; for example, 3000
     * ms allows about 60 polls before the AssertionError.
     */
    private JSONObject answer(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String s = payAnswers.poll(50, TimeUnit.MILLISECONDS);
            if (s != null) return new JSONObject(s);
        }
        throw new AssertionError("no onPayRespone");
    }

    private String orderList() {
        // Falls back to [] when no order list has been stored.
        return SharedPrefsUtils.getString2(activity, "ORDER_LIST", "[]");
    }

    @Test
    public void productInfoForKnownIds() throws Exception {
        String[] got = new String[1];
        M2SDK.requestProductInfo("[\"gem60\",\"gem300\",\"nosuch\"]", r -> got[0] = r);
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject info = new JSONObject(got[0]);
        assertEquals(2, info.length());
        JSONObject gem = info.getJSONObject("gem300");
        assertEquals("300 Gems", gem.getString("localizedTitle"));
        assertEquals("A bag of 300 gems", gem.getString("localizedDescription"));
        assertEquals("4.99", gem.getString("price"));
        assertEquals("$", gem.getString("priceLocale"));
    }

    @Test
    public void unpaidOrUnknownProductAnswersMinusOne() throws Exception {
        buy("o-cancel", "gem60");
        JSONObject a = answer(3000);
        assertEquals("-1", a.getString("result"));
        assertEquals("o-cancel", a.getString("orderId"));
        assertEquals("100001", a.getString("userId"));
        assertTrue(chargeLogs.contains(308));
        buy("o-unknown", "nosuch");
        assertEquals("o-unknown", answer(3000).getString("orderId"));
        assertEquals("[]", orderList());
    }

    @Test
    public void paidPurchaseIsConsumedAndVerified() throws Exception {
        // An approved purchase is consumed and verified, answering 0 and leaving no pending order.
        BillingClient.paymentApproved = true;
        buy("o-paid", "gem300");
        JSONObject a = answer(5000);
        assertEquals("0", a.getString("result"));
        assertEquals("100001", a.getString("userId"));
        assertEquals("o-paid", a.getString("orderId"));
        assertEquals("[]", orderList());
    }

    @Test
    public void verificationWithServerDownIsRecheckedLater() throws Exception {
        StubServer.stop();
        BillingClient.paymentApproved = true;
        buy("o-late", "gem680");
        long end = System.currentTimeMillis() + 15000;
        // Polls every 100 ms for up to 15 s until five type-409 logs have been seen, pumping the
        // looper each time.
        while (chargeLogs.stream().filter(t -> t == 409).count() < 5 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(5, chargeLogs.stream().filter(t -> t == 409).count());
        // After the fifth failure the time-out toast is shown, the game gets no answer, and o-late
        // stays pending.
        assertEquals(activity.getString(R.string.mt_order_verify_time_out), ShadowToast.getTextOfLatestToast());
        assertTrue(payAnswers.isEmpty());
        assertEquals("o-late", new JSONArray(orderList()).getJSONObject(0).getString("orderid"));
        // an order whose token the server never issued stays for a later recheck
        JSONObject forged = new JSONObject(new JSONArray(orderList()).getJSONObject(0).toString());
        // The copy goes through a string, so the put calls change the new object and not the
        // stored order; it is then added as a second pending order.
        GooglePayManager.addOrderInfo(forged.put("orderid", "o-forged").put("purchasetoken", "f00"));

        // After the restart, checkOrder rechecks both orders; the answers are keyed by order id,
        // so their arrival order does not matter.
        StubServer.start(StubServer.DEFAULT_PORT);
        M2SDK.checkOrder("");
        Map<String, String> results = new HashMap<>();
        for (int i = 0; i < 2; i++) {
            JSONObject a = answer(5000);
            results.put(a.getString("orderId"), a.getString("result"));
        }
        assertEquals("0", results.get("o-late"));
        assertEquals("-1", results.get("o-forged"));
        // Only the order that verified is removed; o-forged answers -1 and stays pending.
        JSONArray left = new JSONArray(orderList());
        assertEquals(1, left.length());
        assertEquals("o-forged", left.getJSONObject(0).getString("orderid"));
    }

    @Test
    public void ownedPurchaseIsConsumedWhenTheGameChecksOrders() throws Exception {
        // left owned, as when the game stopped between payment and consumption
        GooglePayManager.setAutoConsume(false);
        BillingClient.paymentApproved = true;
        buy("o-owned", "monthcard");
        shadowOf(Looper.getMainLooper()).idle();
        // Auto-consume is turned back on before checkOrder so that the recheck consumes the owned
        // purchase.
        GooglePayManager.setAutoConsume(true);
        // Clearing currentOrder leaves no order in progress, so the answer must come from the
        // recheck.
        GooglePayManager.currentOrder = null;
        GooglePayManager.getInstance().release(activity); // M2SDKGoogleImpl.onPause, which M2SDK does not offer
        M2SDK.onResume();
        M2SDK.checkOrder("");
        // The owned purchase is consumed and verified during the check, answering 0 for o-owned
        // and emptying the order list.
        JSONObject a = answer(5000);
        assertEquals("0", a.getString("result"));
        assertEquals("o-owned", a.getString("orderId"));
        assertEquals("[]", orderList());
    }
}
