/*
 * Runs in-app purchases through one shared Play Billing client. init builds the client with a
 * single PurchasesHandler, and purchase queries product details before the billing flow starts.
 * Each completed purchase is then consumed or acknowledged. A consumed order is appended to the
 * ORDER_LIST preference and verified with the server on a background thread, with retries, and
 * stored entries can be rechecked later. Orders in flight are kept in the gp_ori_order_list set so
 * later updates or queries can map a Google order back to its SDK order. Callbacks tell each
 * listener whether it belongs to the activity that started the operation.
 */
package com.m2.motusdk.sdk.billing;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.m2.motusdk.R;
import com.m2.motusdk.api.M2CommonCallback;
import com.m2.motusdk.core.analytics.M2SdkCore;
import com.m2.motusdk.order.PurchaseInfo;
import com.m2.motusdk.utils.SdkUtil;
import com.m2.motusdk.utils.SharedPrefsUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayManager {
    /**
     * Package-private and static so PurchaseFlowListener can launch the billing flow on the same
     * client; null until the first init call.
     */
    static BillingClient billingClient;
    /**
     * Kept after build so later init and release calls can set or clear the listener on this
     * builder.
     */
    private static BillingClient.Builder clientBuilder;

    private static String[] productIds = {};
    private static String[] subscriptionIds = {};

    /**
     * Each non-null array is copied, so later changes to the caller's array have no effect here; a
     * null argument leaves the earlier list in place.
     */
    public static void setSkuLists(String[] productIds, String[] subscriptionIds) {
        if (productIds != null)
            GooglePayManager.productIds = Arrays.copyOf(productIds, productIds.length);
        if (subscriptionIds != null)
            GooglePayManager.subscriptionIds = Arrays.copyOf(subscriptionIds, subscriptionIds.length);
    }

    /**
     * At most one listener per activity key, enforced by addListener; every callback loop below
     * walks this list and passes true only to the listener whose key matches the originating
     * activity.
     */
    static List<OnGoogleBillingListener> listeners = new ArrayList<>();
    private static Map<String, OnGoogleBillingListener> listenerMap = new HashMap<>();

    private static boolean autoConsume = true; //购买成功后自动消耗商品
    private static boolean autoAcknowledge = true; //不自动消耗时，自动确认未确认的购买
    /**
     * While false, setup completion, init, onResume-free rechecks and purchase-list queries skip
     * querying owned purchases; PurchaseFlowListener clears it right after launching a billing
     * flow.
     */
    static boolean queryEnabled = false;
    /**
     * Set only by onResume; recheckPurchases uses it to tell a flag cleared after a launch from
     * one never enabled.
     */
    private static boolean connectRequested = false;

    private static final GooglePayManager INSTANCE = new GooglePayManager();
    /**
     * The order the current flow works on; purchase sets it, and purchase updates or queries may
     * replace it with a matching stored order, so consume callbacks read whatever it holds when
     * they fire.
     */
    public static PurchaseInfo currentOrder = null;

    /**
     * The single purchase-update listener given to the client; only its currentActivityKey
     * changes, which decides which listener gets true in purchase callbacks.
     */
    private PurchasesHandler purchaseListener = new PurchasesHandler();

    private GooglePayManager() {
        super();
    }

    public static GooglePayManager getInstance() {
        return INSTANCE;
    }

    public PurchaseInfo getCurrentOrder() {
        return currentOrder;
    }

    /**
     * 创建 BillingClient 并设置购买回调，已连接时查询未处理的购买
     */
    public GooglePayManager init(final Activity activity) {
        // The key is updated on every call, even when the client already exists, so purchase
        // updates are attributed to the most recently initialised activity.
        purchaseListener.currentActivityKey = getActivityKey(activity);
        // Checked again inside the lock so two concurrent first calls build only one client;
        // pending purchases are enabled at build time.
        if (billingClient == null) {
            synchronized (INSTANCE) {
                if (billingClient == null) {
                    clientBuilder = BillingClient.newBuilder(activity);
                    billingClient = clientBuilder
                            .setListener(purchaseListener)
                            .enablePendingPurchases().build();
                } else {
                    clientBuilder.setListener(purchaseListener);
                }
            }
        } else {
            clientBuilder.setListener(purchaseListener);
        }

        synchronized (INSTANCE) {
            // If the client is not ready, isConnected starts a connection and returns false; the
            // purchase query then runs from the setup callback instead of here.
            if (INSTANCE.isConnected(activity)) {
                INSTANCE.queryPurchasesIfEnabled(getActivityKey(activity));
            }
            return INSTANCE;
        }
    }

    public boolean isConnected(Activity activity) {
        return ensureConnected(getActivityKey(activity));
    }

    //未就绪时发起连接并返回 false
    private boolean ensureConnected(final String activityKey) {
        if (billingClient == null) {
            Log.e("GoogleBillingUtil", "初始化失败:mBillingClient==null");
            return false;
        }
        if (!billingClient.isReady()) {
            BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    Log.i("GoogleBillingUtil", "onBillingSetupFinished = " + billingResult.getResponseCode());
                    // On success the pending-purchase query runs before listeners hear
                    // onSetupSuccess, so consumption of owned items may already be in progress
                    // when they are told.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) { // The billing client is ready. You can query purchases here.
                        queryPurchasesIfEnabled(activityKey);
                        for (OnGoogleBillingListener listener : listeners) {
                            listener.onSetupSuccess(listener.activityKey.equals(activityKey));
                        }
                    } else {
                        Log.e("GoogleBillingUtil", "初始化失败:onSetupFail:code=" + billingResult.getResponseCode());
                        for (OnGoogleBillingListener listener : listeners) {
                            listener.onFail(OperationType.SETUP, billingResult.getResponseCode(), listener.activityKey.equals(activityKey));
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    for (OnGoogleBillingListener listener : listeners) {
                        listener.onBillingServiceDisconnected();
                    }
                    Log.e("GoogleBillingUtil", "初始化失败:onBillingServiceDisconnected");
                }
            };
            // A new state listener is created per call, so repeated calls while a connection is
            // pending register several and each one will notify all listeners.
            billingClient.startConnection(billingClientStateListener);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Turns a product-details response into a JSON string keyed by product id and passes it to the
     * callback; only an OK code reaches the callback, other codes end silently.
     */
    class ProductInfoListener implements ProductDetailsResponseListener {
        private M2CommonCallback callback;

        public ProductInfoListener(M2CommonCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
            Log.i("GoogleBillingUtil", "onProductDetailsResponse code =" + billingResult.getResponseCode());
            int responseCode = billingResult.getResponseCode();
            switch (responseCode) {
                case BillingClient.BillingResponseCode.OK:
                    JSONObject rootJo = new JSONObject();
                    Log.i("GoogleBillingUtil", "onProductDetailsResponse productDetails size =" + productDetailsList.size());
                    //价格信息包括货币符号和价格数值
                    for (int i = 0; i < productDetailsList.size(); i++) {
                        ProductDetails productDetails = productDetailsList.get(i);
                        // Products without a one-time offer, such as subscriptions, give null here
                        // and are left out of the result.
                        ProductDetails.OneTimePurchaseOfferDetails productOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
                        if (productOfferDetails == null) {
                            continue;
                        }

                        String productId = productDetails.getProductId();
                        String price = productOfferDetails.getFormattedPrice();
                        String name = productDetails.getTitle();
                        String desn = productDetails.getDescription();
                        logDebug("onProductDetailsResponse id =" + productId + "\n price =" + price + "\n title =" + name + "\n description =" + desn);
                        // Removes every character that is not an ASCII digit, '.', ',', an
                        // Arabic-Indic digit or the Arabic decimal separator, leaving only the
                        // number as the store formatted it.
                        Pattern special = Pattern.compile ("[^\\d.,٫٠١٢٣٤٥٦٧٨٩]+");
                        String priceClear = special.matcher(price).replaceAll("");
                        // priceClear is used as a regex that is removed from the formatted price,
                        // leaving the currency part; for "$1.99" the number is "1.99" and
                        // priceLocale becomes "$".
                        String priceLocale = price.replaceAll(priceClear, "");
                        logDebug("priceLocale =" + priceLocale + " price =" + priceClear);

                        // The numeric price is recomputed from micros, so "price" always uses '.'
                        // whatever the store locale. Scale 2, rounding half up: 1990000 micros
                        // gives "1.99" and 1234567 gives "1.23".
                        BigDecimal amountMicros = new BigDecimal(productOfferDetails.getPriceAmountMicros());
                        BigDecimal million = new BigDecimal(1000000);
                        priceClear = amountMicros.divide(million, 2, BigDecimal.ROUND_HALF_UP).toString();
                        logDebug("price =" + priceClear);
                        JSONObject jo = new JSONObject();
                        try {
                            jo.put("localizedTitle", name);
                            jo.put("localizedDescription", desn);
                            jo.put("price", priceClear);
                            jo.put("priceLocale", priceLocale);
                            // The product id is the key, so a repeated id in the list keeps only
                            // the last entry; the result is shaped like
                            // {"p1":{"localizedTitle":..,"localizedDescription":..,"price":"1.99","priceLocale":"$"}}.
                            rootJo.put(productId, jo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    callback.onResult(rootJo.toString());
                    if (productDetailsList.isEmpty()) {

                    }
                    break;
                default:
            }
        }
    }

    /**
     * 查询商品信息，productIds 为商品 id 的 JSON 数组
     */
    public void queryProductInfo(String productIds, M2CommonCallback callback) {
        Log.i("GoogleBillingUtil", "requestProductInfo param =" + productIds);

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(productIds);
            for (int i = 0; i < jsonArray.length(); i++) {
                productList.add(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(jsonArray.getString(i))
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (productList.isEmpty()) {
            return;
        }
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList).build();

        ProductInfoListener productInfoListener = new ProductInfoListener(callback);
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, productInfoListener);

    }

    /**
     * 进行购买操作
     */
    public void purchase(Activity activity, String sku, PurchaseInfo orderInfo) {
        // currentOrder is set before anything else so the purchase and consume callbacks can
        // attach receipts to this order; only in-app product type is launched from here.
        currentOrder = orderInfo;
        M2SdkCore.logChargeOrder(201, orderInfo, "[client time]" + G_NowTime());
        launchPurchase(activity, sku, BillingClient.ProductType.INAPP, orderInfo);
    }

    /**
     * Checks the client and connection, then queries details for one product; PurchaseFlowListener
     * launches the flow once details arrive.
     */
    private void launchPurchase(final Activity activity, final String sku, final String productType, final PurchaseInfo orderInfo) {
        final String currentActivityKey = getActivityKey(activity);
        if (billingClient == null) {
            final String msg = "mBillingClient==null";
            for (OnGoogleBillingListener listener : listeners) {
                listener.onError(OperationType.PURCHASE, listener.activityKey.equals(currentActivityKey));
            }
            Log.d("GoogleBillingUtil", msg);
            M2SdkCore.logChargeOrder(203, orderInfo, msg);
            return;
        }
        // When the client is not yet ready the purchase is reported as an error straight away
        // while the connection starts in the background, so the caller has to start the purchase
        // again.
        if (ensureConnected(currentActivityKey)) {
            //设置购买回调
            purchaseListener.currentActivityKey = currentActivityKey;
            clientBuilder.setListener(purchaseListener);
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku)
                            .setProductType(productType)
                            .build());
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
            PurchaseFlowListener skuListener = new PurchaseFlowListener(GooglePayManager.this, activity, sku, productType, orderInfo, currentActivityKey);
            billingClient.queryProductDetailsAsync(params, skuListener);
        } else {
            Log.d("GoogleBillingUtil", "startConnection fail");
            for (OnGoogleBillingListener listener : listeners) {
                listener.onError(OperationType.PURCHASE, listener.activityKey.equals(currentActivityKey));
            }
            M2SdkCore.logChargeOrder(203, orderInfo, "startConnection failed");
        }
    }

    /**
     * Older SkuDetails-based launch path, used by PurchaseFlowListener when the product-details
     * API is not supported; it does not check billingClient for null.
     */
    final void launchSkuPurchase(final Activity activity, final String sku, final String productType, final PurchaseInfo orderInfo) {
        final String currentActivityKey = getActivityKey(activity);
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(productType).build();
        billingClient.querySkuDetailsAsync(
                params,
                new SkuDetailsResponseListener() {

                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        Log.i("GoogleBillingUtil", "onSkuDetailsResponse code =" + billingResult.getResponseCode());
                        StringBuilder msgSku = new StringBuilder("[old]onSkuDetailsResponse,").append(billingResult.toString());
                        if (skuDetailsList == null) {
                            for (OnGoogleBillingListener listener : listeners) {
                                listener.onError(OperationType.PURCHASE, listener.activityKey.equals(currentActivityKey));
                            }
                            M2SdkCore.logChargeOrder(203, orderInfo, msgSku.toString());
                            return;
                        }

                        Log.i("GoogleBillingUtil", "onSkuDetailsResponse skuDetails size =" + skuDetailsList.size());
                        msgSku.append(" skuDetails size =").append(skuDetailsList.size());
                        for (int i = 0; i < skuDetailsList.size(); i++) {
                            SkuDetails skuDetails = skuDetailsList.get(i);
                            logDebug("onSkuDetailsResponse sku =" + skuDetails.getSku() + "price =" + skuDetails.getPrice());
                        }

                        // saveOriginalOrder runs before the flow opens so a later purchase update
                        // or query can find this order; only the first SKU is used and the account
                        // id sent is the MD5 of the user id.
                        if (!skuDetailsList.isEmpty()) {
                            saveOriginalOrder();
                            String encodeStr = SdkUtil.md5(orderInfo.userId);
                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetailsList.get(0))
                                    .setObfuscatedAccountId(encodeStr)
                                    .build();
                            BillingResult launchResult = billingClient.launchBillingFlow(activity, billingFlowParams);
                            M2SdkCore.logChargeOrder(301, orderInfo,
                                    new StringBuilder("[old]").append(launchResult.getResponseCode() == BillingClient.BillingResponseCode.OK ? "" : launchResult.toString()).toString());
                            return;
                        }
                        for (OnGoogleBillingListener listener : listeners) {
                            listener.onError(OperationType.PURCHASE, listener.activityKey.equals(currentActivityKey));
                        }
                        M2SdkCore.logChargeOrder(203, orderInfo, msgSku.toString());
                    } // skuDetailsResponseListener
                });
    }

    //消耗品用 consumeAsync，非消耗品用 acknowledgePurchase

    //consume处理
    private class ConsumeListener implements ConsumeResponseListener {
        private String activityKey;

        public ConsumeListener(String activityKey) {
            this.activityKey = activityKey;
        }

        @Override
        public void onConsumeResponse(BillingResult billingResult, String token) {
            int code = billingResult.getResponseCode();
            String result = billingResult.toString();
            final String message;
            if (code == BillingClient.BillingResponseCode.OK || code == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                message = "consume OK," + result;
                Log.i("GoogleBillingUtil", message);
                // The order is read when the response arrives, not when the consume was sent; with
                // no current order the consume is logged but nothing is recorded or verified and
                // listeners are not told.
                final PurchaseInfo purchaseInfo = getInstance().getCurrentOrder();
                if (purchaseInfo == null) {
                    return;
                }

                // The purchase token becomes the receipt; addOrderInfo persists the JSON before
                // checkReceipt starts, so an unverified order stays in ORDER_LIST for
                // recheckGoogleReceipts if verification never succeeds.
                purchaseInfo.setReceipt(token);
                purchaseInfo.setResult("0");
                JSONObject jo = purchaseInfo.toSdkJson();
                addOrderInfo(jo);
                checkReceipt(jo, false);
                for (OnGoogleBillingListener listener : listeners) {
                    listener.onConsumeSuccess(token, listener.activityKey.equals(activityKey));
                }

                // Only after verification has been started is the order dropped from
                // gp_ori_order_list, so later queries no longer match this purchase to it.
                removeOriginalOrder(purchaseInfo.orderId);
                if (currentOrder != null && code == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                    M2SdkCore.logChargeOrder(335, currentOrder, message);
                }
            } else {
                for (OnGoogleBillingListener listener : listeners) {
                    listener.onFail(OperationType.COMSUME, code, listener.activityKey.equals(activityKey));
                }
                message = "consume fail," + result;
                if (currentOrder != null) {
                    M2SdkCore.logChargeOrder(333, currentOrder, message);
                }
                Log.e("GoogleBillingUtil", message);
            }
        }
    }

    /**
     * Passes the current order id when there is one; doConsume builds its request from the token
     * alone.
     */
    private void consumeOrder(final String currentActivityKey, final String purchaseToken) {
        if (currentOrder != null) {
            doConsume(currentActivityKey, purchaseToken, currentOrder.orderId);
        } else {
            doConsume(currentActivityKey, purchaseToken, null);
        }
    }

    /**
     * Does nothing when no client has been built, so no consume listener and no listener callback
     * is produced in that case.
     */
    private void doConsume(final String currentActivityKey, final String purchaseToken, final String orderId) {
        if (billingClient == null) {
            return;
        }

        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();

        billingClient.consumeAsync(consumeParams, new ConsumeListener(currentActivityKey));
    }

    //acknowledgePurchase处理
    private class AcknowledgeListener implements AcknowledgePurchaseResponseListener {
        private String activityKey;

        public AcknowledgeListener(String activityKey) {
            this.activityKey = activityKey;
        }

        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (OnGoogleBillingListener listener : listeners) {
                    listener.onAcknowledgePurchaseSuccess(listener.activityKey.equals(activityKey));
                }
            } else {
                for (OnGoogleBillingListener listener : listeners) {
                    listener.onFail(OperationType.AcKnowledgePurchase, billingResult.getResponseCode(), listener.activityKey.equals(activityKey));
                }
                Log.e("GoogleBillingUtil", "AcknowledgePurchase fail," + billingResult);
            }
        }
    }

    private void acknowledgeOrder(final String currentActivityKey, final String purchaseToken) {
        if (currentOrder != null) {
            doAcknowledge(currentActivityKey, purchaseToken, currentOrder.orderId);
        } else {
            doAcknowledge(currentActivityKey, purchaseToken, null);
        }
    }

    /**
     * Acknowledges by purchase token; like doConsume it quietly returns when no client exists.
     */
    private void doAcknowledge(final String currentActivityKey, final String purchaseToken, final String orderId) {
        if (billingClient == null) {
            return;
        }

        AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        billingClient.acknowledgePurchase(acknowledgeParams, new AcknowledgeListener(currentActivityKey));
    }


    private void queryPurchasesIfEnabled(final String currentActivityKey) {
        if (!queryEnabled) {
            return;
        }

        queryPurchases(currentActivityKey);
    }

    /**
     * Turns purchase queries on for good and records that a connection was asked for, then queries
     * immediately for this activity.
     */
    public void onResume(Activity activity) {
        queryEnabled = true;
        connectRequested = true;
        queryPurchasesIfEnabled(getActivityKey(activity));
    }

    public void checkPendingPurchases() {
        recheckPurchases();
    }

    /**
     * Right after a billing flow launch, connectRequested is true and queryEnabled false, so this
     * only re-enables queries without running one; in every other case it queries for the SDK's
     * current activity if enabled.
     */
    private void recheckPurchases() {
        if (connectRequested && !queryEnabled) {
            queryEnabled = true;
        } else {
            queryPurchasesIfEnabled(getActivityKey(M2SdkCore.getActivity()));
        }
    }


    /**
     * When the client is not ready this only starts a connection; the setup callback then calls
     * queryPurchasesIfEnabled with the same key.
     */
    private void queryPurchases(final String currentActivityKey) {
        if (billingClient == null) {
            return;
        }

        if (!billingClient.isReady()) {
            ensureConnected(currentActivityKey);
        } else {
            QueryPurchasesParams.Builder builder = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP);
            PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purs) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (Purchase purchase : purs) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                // The first product of each purchase is written into currentOrder
                                // before the lookup, so a current order may be relabelled with
                                // another product id.
                                String orderProductId = purchase.getSkus().get(0);
                                if (currentOrder != null)
                                    currentOrder.productId = orderProductId;
                                // Lookup order: Google order id, then purchase token, then an
                                // unfinished stored order with the same product id; a match
                                // replaces currentOrder so the consume below records that order.
                                PurchaseInfo existOrder = getOriginalOrderByGPOrder(purchase.getOrderId(), purchase.getPurchaseToken());
                                if (existOrder == null) {
                                    logDebug("getOriginalOrderInfoByGPOrder null");
                                    existOrder = getOriginalOrderByProductId(orderProductId);
                                } else {
                                    logDebug("find by getOriginalOrderInfoByGPOrder");
                                }
                                if (existOrder != null) {
                                    currentOrder = existOrder;
                                }

                                // With autoConsume on, every owned purchase is consumed again,
                                // even if already acknowledged; acknowledgement runs only when
                                // autoConsume is off, autoAcknowledge is on and the purchase is
                                // not yet acknowledged.
                                if (autoConsume) {
                                    consumeOrder(currentActivityKey, purchase.getPurchaseToken());
                                } else {
                                    if (autoAcknowledge && !purchase.isAcknowledged()) {
                                        acknowledgeOrder(currentActivityKey, purchase.getPurchaseToken());
                                    }
                                }
                                StringBuilder msgSb = new StringBuilder("productId=").append(orderProductId).append(" gpOrderId=").append(purchase.getOrderId());
                                if (currentOrder != null)
                                    M2SdkCore.logChargeOrder(931, currentOrder, msgSb.toString());
                            }
                        }
                    }
                }
            };

            billingClient.queryPurchasesAsync(builder.build(), purchasesResponseListener);
        }
    }

    /**
     * Two live instances of the same activity class share one key, so they also share one listener
     * slot.
     */
    private String getActivityKey(Activity activity) {
        return activity.getLocalClassName();
    }

    public static void setAutoConsume(boolean autoConsume) {
        GooglePayManager.autoConsume = autoConsume;
    }

    public static void setAutoAcknowledge(boolean autoAcknowledge) {
        GooglePayManager.autoAcknowledge = autoAcknowledge;
    }


    /**
     * Removes every existing listener with the same activity key before appending the new one;
     * walking backwards keeps removals from skipping entries.
     */
    public GooglePayManager addListener(Activity activity, OnGoogleBillingListener listener) {
        listener.activityKey = getActivityKey(activity);
        listenerMap.put(getActivityKey(activity), listener);
        final String currentActivityKey = listener.activityKey;
        for (int i = listeners.size() - 1; i >= 0; i--) {
            OnGoogleBillingListener p = listeners.get(i);
            if (p.activityKey.equals(currentActivityKey)) {
                listeners.remove(p);
            }
        }
        listeners.add(listener);
        return this;
    }

    public void removeOnGoogleBillingListener(OnGoogleBillingListener listener) {
        listeners.remove(listener);
    }

    /**
     * Removes all listeners for this activity's key; iteration runs backwards so indices stay
     * valid after each removal.
     */
    public void removeListeners(Activity activity) {
        final String currentActivityKey = getActivityKey(activity);
        for (int i = listeners.size() - 1; i >= 0; i--) {
            OnGoogleBillingListener l = listeners.get(i);
            if (l.activityKey.equals(currentActivityKey)) {
                removeOnGoogleBillingListener(l);
                listenerMap.remove(currentActivityKey);
            }
        }
    }

    /**
     * Clears the stored builder's purchase listener and the activity's listeners; the client and
     * currentOrder are left as they are.
     */
    public void release(Activity activity) {
        if (clientBuilder != null) {
            clientBuilder.setListener(null); //清除购买回调
        }
        removeListeners(activity);
    }


    public static enum OperationType {
        QUERY("query"), PURCHASE("purchase"), SETUP("setup"),
        COMSUME("comsume"), AcKnowledgePurchase("AcKnowledgePurchase");

        public String label;

        OperationType(String label) {
            this.label = label;
        }
    }

    /**
     * Runs on a new thread up to 5 times, each time waiting 1000 ms before posting, for about 5
     * seconds of waits in total; the first non-empty response goes to handleVerifyResult, and
     * after 5 empty ones it stops with no pay callback.
     */
    public static void verifyReceiptWithRetry(final JSONObject jo, final boolean localRecheckMode) {
        new Thread() {
            @Override
            public void run() {
                int retryInterval = 1000;
                int retryCount = 0;
                while (retryCount < 5) {
                    try {
                        // An interrupt is only printed; the loop still goes on to the next
                        // request.
                        Thread.sleep(retryInterval);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    String res = requestVerification(jo.toString());
                    if (!res.equals("")) {
                        handleVerifyResult(jo, res, localRecheckMode);

                        return;
                    }
                    M2SdkCore.logChargeJson(localRecheckMode ? 909 : 409, jo, "Retry count:" + (++retryCount));
                }
            }
        }.start();
    }


    /**
     * Posts the order JSON to the charge URL with path /google/pay; callers treat an empty string
     * as no answer and retry.
     */
    private static String requestVerification(final String receipt) {
        return SdkUtil.postEncrypted(M2SdkCore.buildChargeUrl("/google/pay"), receipt);
    }

    /**
     * A response counts as success only if it parses as JSON with code 0, and only then is the
     * order removed from ORDER_LIST; the pay callback runs on either outcome with result "0" or
     * "-1".
     */
    private static void handleVerifyResult(JSONObject jo, String res, boolean localRecheckMode) {
        boolean success = false;
        try {
            JSONObject jo_res = new JSONObject(res);
            if (jo_res.getInt("code") == 0) {
                logDebug("-----------checkGoogleReceipt 校验成功 --------");
                removeOrderInfo(jo.getString("orderid"));
                success = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject notify_jo = new JSONObject();
        try {
            notify_jo.put("result", success ? "0" : "-1");
            // The order JSON uses lowercase keys userid and orderid while the notification uses
            // userId and orderId; a missing key leaves that field out of the notification.
            notify_jo.put("userId", jo.getString("userid"));
            notify_jo.put("orderId", jo.getString("orderid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        M2SdkCore.getInitCallback().onPayRespone(notify_jo.toString());

        if (success) {
            M2SdkCore.logChargeJson(localRecheckMode ? 902 : 402, jo, "");
        } else {
            logDebug("-----------checkGoogleReceipt 校验失败 --------");
            M2SdkCore.logChargeJson(localRecheckMode ? 903 : 403, jo, res);
        }
    }

    //向服务端校验订单，返回为空时重试
    public static void checkReceipt(JSONObject orderInfo, boolean isRecheck) {

        logDebug("checkReceipt");

        M2SdkCore.logChargeJson(isRecheck ? 901 : 401, orderInfo, "");
        final JSONObject jo = orderInfo;
        final boolean recheck = isRecheck;
        new Thread() {
            @Override
            public void run() {
                String res = requestVerification(jo.toString());
                if (res.equals("")) {
                    if (!recheck) { //提示校验超时
                        final Activity activity = M2SdkCore.getActivity();
                        // Toast must be shown on the UI thread, while this code runs on the worker
                        // thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, activity.getResources().getString(R.string.mt_order_verify_time_out), Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                    verifyReceiptWithRetry(jo, recheck);
                    return;
                }
                handleVerifyResult(jo, res, recheck);
            }
        }.start();
    }


    /**
     * Orders without a non-empty orderid are not stored; a stored entry gets a ts in seconds,
     * which pruneOrderList uses for the 7-day cutoff. Entries are appended without a duplicate
     * check.
     */
    public static void addOrderInfo(JSONObject jo) {

        logDebug("-----------addOrderInfo--------");
        try {
            if (!jo.has("orderid") || jo.getString("orderid").equals("")) {
                Log.e("GoogleBillingUtil", "addOrderInfo fail, no orderid");
                return;
            }
            jo.put("ts", currentTimeSeconds());
            String s = SharedPrefsUtils.getString2(M2SdkCore.getActivity(), "ORDER_LIST", "[]");
            JSONArray ordersArray = new JSONArray(s);
            ordersArray.put(jo);
            SharedPrefsUtils.saveStringAsync(M2SdkCore.getActivity(), "ORDER_LIST", ordersArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites ORDER_LIST without every entry whose orderid equals orderId, so duplicates are all
     * removed; entries with no orderid are kept.
     */
    public static void removeOrderInfo(String orderId) {

        logDebug("-----------removeOrderInfo--------");
        String s = SharedPrefsUtils.getString2(M2SdkCore.getActivity(), "ORDER_LIST", "[]");
        try {


            JSONArray ordersArray = new JSONArray(s);
            JSONArray updOrdersArray = new JSONArray();
            for (int i = 0; i < ordersArray.length(); i++) {
                JSONObject jo = ordersArray.getJSONObject(i);

                if (!(jo.has("orderid") && jo.getString("orderid").equals(orderId))) {
                    updOrdersArray.put(jo);
                }
            }
            SharedPrefsUtils.saveStringAsync(M2SdkCore.getActivity(), "ORDER_LIST", updOrdersArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every stored entry is verified again in recheck mode, so failures log with the recheck codes
     * and no toast is shown; ts is removed before sending.
     */
    public static void recheckGoogleReceipts() {
        logDebug("-----------recheckGoogleReceipt--------");
        String s = SharedPrefsUtils.getString2(M2SdkCore.getActivity(), "ORDER_LIST", "[]");
        try {

            pruneOrderList(s);//清除7天前的orderInfo


            JSONArray ordersArray = new JSONArray(s);
            for (int i = 0; i < ordersArray.length(); i++) {
                JSONObject jo = ordersArray.getJSONObject(i);

                jo.remove("ts");
                checkReceipt(jo, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops entries older than 3600 * 24 * 7 = 604800 seconds; with ts 1000 and now 605801 the age
     * is 604801 and the entry goes. An entry with no ts is stamped now, so its 7 days start here.
     */
    private static void pruneOrderList(String s) {
        try {
            JSONArray ordersArray = new JSONArray(s);
            JSONArray updOrdersArray = new JSONArray();
            boolean needSave = false;
            for (int i = 0; i < ordersArray.length(); i++) {
                JSONObject jo = ordersArray.getJSONObject(i);
                long curTs = currentTimeSeconds();
                if (jo.has("ts")) {
                    if (curTs - jo.getLong("ts") > 3600 * 24 * 7) {
                        needSave = true;
                        continue;
                    }
                } else {
                    jo.put("ts", curTs);
                    needSave = true;
                }
                updOrdersArray.put(jo);
            }
            // Writes synchronously and only when something was dropped or stamped; otherwise the
            // stored list stays untouched.
            if (needSave) {
                SharedPrefsUtils.saveString(M2SdkCore.getActivity(), "ORDER_LIST", updOrdersArray.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches only stored orders with no Google order id and no purchase token, that is, attempts
     * never seen in a purchase update; the first match in set iteration order wins, and an empty
     * productId returns null.
     */
    public static PurchaseInfo getOriginalOrderByProductId(String productId) {
        logDebug("getOriginalOrderInfoByProductId:" + productId);
        Set<String> orderList = SharedPrefsUtils.getStringSet2(M2SdkCore.getActivity(), "gp_ori_order_list", null);
        if (orderList != null) {
            if (productId.equals("")) return null;
            for (String order : orderList) {
                PurchaseInfo oi = new PurchaseInfo(order);
                if (oi.transactionId.isEmpty() && oi.purchaseToken.isEmpty() && !oi.productId.equals("")) {
                    if (oi.productId.equals(productId)) {
                        return oi;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Tries the Google order id first and the purchase token only if no id matched; empty stored
     * values never match. purchaseToken must not be null.
     */
    public static PurchaseInfo getOriginalOrderByGPOrder(String gpOrder, String purchaseToken) {
        logDebug("getOriginalOrderInfoByGPOrder:" + gpOrder + " " + purchaseToken);
        Set<String> orderList = SharedPrefsUtils.getStringSet2(M2SdkCore.getActivity(), "gp_ori_order_list", null);
        if (orderList != null) {
            if (gpOrder != null && !gpOrder.isEmpty()) {
                for (String eachOrderStr : orderList) {
                    PurchaseInfo eachOrder = new PurchaseInfo(eachOrderStr);
                    if (!eachOrder.transactionId.isEmpty() && eachOrder.transactionId.equals(gpOrder)) {
                        return eachOrder;
                    }
                }
            }
            if (!purchaseToken.isEmpty()) {
                for (String eachOrderStr : orderList) {
                    PurchaseInfo eachOrder = new PurchaseInfo(eachOrderStr);
                    if (!eachOrder.purchaseToken.isEmpty() && eachOrder.purchaseToken.equals(purchaseToken)) {
                        return eachOrder;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Keeps at most one unconfirmed entry per product: entries with the same non-empty orderId,
     * and entries with no Google order id and the same product id, are dropped before the current
     * order's detail JSON is added.
     */
    public static void saveOriginalOrder() {
        if (currentOrder == null) {
            return;
        }
        Set<String> orderList = SharedPrefsUtils.getStringSet2(M2SdkCore.getActivity(), "gp_ori_order_list", null);
        Set<String> updatedOrderList = new HashSet<>();
        if (orderList != null) {
            updatedOrderList.addAll(orderList);
            for (String orderString : orderList) {
                PurchaseInfo eachOrder = new PurchaseInfo(orderString);
                if (!eachOrder.orderId.equals("") && eachOrder.orderId.equals(currentOrder.orderId)) {
                    updatedOrderList.remove(orderString);
                } else if (eachOrder.transactionId.isEmpty() && !eachOrder.productId.equals("")) {
                    if (eachOrder.productId.equals(currentOrder.productId)) {
                        updatedOrderList.remove(orderString);
                    }
                }
            }

        }
        updatedOrderList.add(currentOrder.toDetailJson().toString());
        SharedPrefsUtils.saveStringSet(M2SdkCore.getActivity(), "gp_ori_order_list", updatedOrderList);
    }

    /**
     * Removes entries whose non-empty orderId equals the argument; when nothing is stored, an
     * empty set is written asynchronously.
     */
    public static void removeOriginalOrder(String orderId) {
        Set<String> orderList = SharedPrefsUtils.getStringSet2(M2SdkCore.getActivity(), "gp_ori_order_list", null);
        Set<String> updatedOrderList = new HashSet<>();
        if (orderList != null) {
            updatedOrderList.addAll(orderList);
            for (String orderString : orderList) {
                PurchaseInfo eachOrder = new PurchaseInfo(orderString);
                if (!eachOrder.orderId.equals("") && eachOrder.orderId.equals(orderId)) {
                    updatedOrderList.remove(orderString);
                }
            }
        }
        SharedPrefsUtils.saveStringSetAsync(M2SdkCore.getActivity(), "gp_ori_order_list", updatedOrderList);
    }

    static void logDebug(String msg) {
        SdkUtil.logDebug("GoogleBillingUtil", msg);
    }

    private static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Receives purchase results from the client; currentActivityKey decides which listener is told
     * the result is its own.
     */
    private class PurchasesHandler implements PurchasesUpdatedListener {
        public String currentActivityKey;

        @Override
        public void onPurchasesUpdated(final BillingResult billingResult,
                                       List<Purchase> purchases) {
            int responseCode = billingResult.getResponseCode();
            Log.i("GoogleBillingUtil", "onPurchasesUpdated code =" + responseCode);
            if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                Log.i("GoogleBillingUtil", "onPurchasesUpdated list size =" + purchases.size());
                StringBuilder sb = new StringBuilder("List size=").append(purchases.size());
                for (Purchase purchase : purchases) {
                    Log.i("GoogleBillingUtil", "onPurchasesUpdated purchase.getPurchaseState() =" + purchase.getPurchaseState());
                    sb.append(" purchaseState=").append(purchase.getPurchaseState());
                    switch (purchase.getPurchaseState()) {
                        case Purchase.PurchaseState.PURCHASED:
                            Log.i("GoogleBillingUtil", "onPurchasesUpdated purchase.getSku() =" + purchase.getSkus().get(0) + "purchase.skuType() =inapp");
                            String googleOrderId = purchase.getOrderId();
                            String purchaseToken = purchase.getPurchaseToken();
                            // A stored match replaces currentOrder; otherwise the current order
                            // gets the Google order id, when non-empty, and the token, and is
                            // saved so later queries can find it.
                            PurchaseInfo existOrder = getOriginalOrderByGPOrder(googleOrderId, purchaseToken);
                            if (existOrder != null) {
                                logDebug("find by getOriginalOrderInfoByGPOrder");
                                currentOrder = existOrder;
                            } else if (currentOrder != null) {
                                if (googleOrderId != null && !"".equals(googleOrderId)) {
                                    currentOrder.transactionId = googleOrderId;
                                }
                                currentOrder.purchaseToken = purchaseToken;
                                saveOriginalOrder();
                            }

                            sb.append(" googleOrderId=").append(googleOrderId);
                            if (autoConsume) {
                                consumeOrder(currentActivityKey, purchase.getPurchaseToken());
                            } else {
                                if (autoAcknowledge && !purchase.isAcknowledged()) {
                                    acknowledgeOrder(currentActivityKey, purchase.getPurchaseToken());
                                }
                            }
                            break;
                        // A pending purchase is neither consumed nor acknowledged here; its ids
                        // are saved on the current order so the purchase query can match and
                        // consume it once it completes.
                        case Purchase.PurchaseState.PENDING:
                            final String googleOrderId2 = purchase.getOrderId();
                            final String purchaseToken2 = purchase.getPurchaseToken();
                            Log.i("GoogleBillingUtil", "googleOrderId:" + googleOrderId2 + " purchaseToken:" + purchaseToken2);
                            if (currentOrder != null) {
                                if (googleOrderId2 != null && !"".equals(googleOrderId2)) {
                                    logDebug("has transactionId");
                                    currentOrder.transactionId = googleOrderId2;
                                }
                                if (!"".equals(purchaseToken2)) {
                                    logDebug("purchase:" + purchase);
                                    currentOrder.purchaseToken = purchaseToken2;
                                }
                                saveOriginalOrder();
                            }
                            sb.append(" googleOrderId=").append(googleOrderId2);
                            break;
                        default:
                            sb.append(" UNSPECIFIED_STATE");
                    }
                }
                if (currentOrder != null) {
                    M2SdkCore.logChargeOrder(303, currentOrder, sb.toString());
                }
                // Listeners get the whole list, pending purchases included, each time a response
                // is OK with a non-null list.
                for (OnGoogleBillingListener listener : listeners) {
                    listener.onPurchaseSuccess(purchases, listener.activityKey.equals(currentActivityKey));
                }
            } else {
                final String msg = "购买失败," + billingResult;
                Log.i("GoogleBillingUtil", msg);
                // Without a current order a failure is only logged; no listener is notified.
                if (currentOrder == null) {
                    Log.e("GoogleBillingUtil", "orderInfo is null");
                    return;
                }
                // On ERROR the stored order is kept; any other failure code, cancellation
                // included, removes it from gp_ori_order_list.
                if (responseCode != BillingClient.BillingResponseCode.ERROR) {
                    removeOriginalOrder(currentOrder.orderId);
                }
                for (OnGoogleBillingListener listener : listeners) {
                    if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                        listener.onCancel(OperationType.PURCHASE, responseCode, listener.activityKey.equals(currentActivityKey));
                    } else {
                        listener.onFail(OperationType.PURCHASE, responseCode, listener.activityKey.equals(currentActivityKey));
                    }
                }
                String abNormalMsg = "";
                if (purchases != null && !purchases.isEmpty()) {
                    StringBuilder sb = new StringBuilder("异常订单");
                    for (Purchase p : purchases) {
                        sb.append(" purchaseState=").append(p.getPurchaseState())
                                .append(" googleOrderId=").append(p.getOrderId());
                    }
                    abNormalMsg = sb.toString();
                }
                if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    M2SdkCore.logChargeOrder(308, currentOrder, abNormalMsg);
                } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    M2SdkCore.logChargeOrder(305, currentOrder, msg + abNormalMsg + "[client time]" + G_NowTime());
                    // An item already owned is not consumed by this flow, so a purchase query is
                    // triggered to consume it.
                    recheckPurchases();
                } else {
                    M2SdkCore.logChargeOrder(304, currentOrder, msg + abNormalMsg + "[client time]" + G_NowTime());
                }
            }
        }
    }

    /**
     * Client-side local time in English locale, such as "2020-01-31 13:05:09", appended to order
     * logs.
     */
    private static String G_NowTime() {
        long now = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        return simpleDateFormat.format(now);
    }
}
