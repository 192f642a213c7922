// Stand-in for Google Play Billing 5's BillingClient. It connects at once, knows a small table of
// in-app products, keeps the purchases it made in memory (like Play's record of the account) and
// answers on the main thread. A purchase is not made (USER_CANCELED) unless test code sets
// paymentApproved.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    /** Only tests set this. While false, every billing flow ends as cancelled by the user. */
    public static boolean paymentApproved = false;

    /** The store's in-app products: id, title, description, price, micros. */
    private static final Object[][] PRODUCTS = {
            {"gem60", "60 Gems", "A pouch of 60 gems", "$0.99", 990000L},
            {"gem300", "300 Gems", "A bag of 300 gems", "$4.99", 4990000L},
            {"gem680", "680 Gems", "A chest of 680 gems", "$9.99", 9990000L},
            {"monthcard", "Month Card", "Daily gems for 30 days", "$4.99", 4990000L},
    };

    /** Purchases owned and not yet consumed, by purchase token (shared by every client). */
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored in this stub.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Ready at once, and setup always reports OK, where Play Billing binds to the Play Store
     * service asynchronously and can fail.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener l) {
        final BillingResult res = ready ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        final List<ProductDetails> list = new ArrayList<>();
        if (ready) {
            for (QueryProductDetailsParams.Product p : params.products) {
                ProductDetails details = find(p.productId, p.productType);
                if (details != null) {
                    list.add(details);
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                l.onProductDetailsResponse(res, list);
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener l) {
        final BillingResult res = ready ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        final List<SkuDetails> list = ready ? new ArrayList<SkuDetails>() : null;
        if (ready) {
            for (String sku : params.skus) {
                ProductDetails details = find(sku, params.type);
                if (details != null) {
                    list.add(new SkuDetails(details));
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                l.onSkuDetailsResponse(res, list);
            }
        });
    }

    /**
     * Returns OK once the (stand-in) purchase screen is up; its outcome reaches the
     * PurchasesUpdatedListener afterwards.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        }
        ProductDetails product = params.product();
        if (product == null) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "no product to buy");
        }
        final BillingResult outcome;
        final List<Purchase> purchases;
        if (ownedProduct(product.getProductId())) {
            outcome = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
            purchases = null;
        } else if (!paymentApproved) {
            outcome = result(BillingResponseCode.USER_CANCELED, "User canceled the purchase.");
            purchases = null;
        } else {
            Purchase purchase = makePurchase(activity.getPackageName(), product.getProductId(), params.obfuscatedAccountId);
            synchronized (owned) {
                owned.put(purchase.getPurchaseToken(), purchase);
            }
            outcome = result(BillingResponseCode.OK, "");
            purchases = Collections.singletonList(purchase);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPurchasesUpdated(outcome, purchases);
                }
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener l) {
        final BillingResult res;
        synchronized (owned) {
            if (!ready) {
                res = result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
            } else if (owned.remove(params.purchaseToken) != null) {
                res = result(BillingResponseCode.OK, "");
            } else {
                res = result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                l.onConsumeResponse(res, params.purchaseToken);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener l) {
        BillingResult r;
        synchronized (owned) {
            Purchase purchase = owned.get(params.purchaseToken);
            if (!ready) {
                r = result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
            } else if (purchase == null) {
                r = result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
            } else {
                try {
                    JSONObject json = new JSONObject(purchase.getOriginalJson());
                    json.put("acknowledged", true);
                    owned.put(params.purchaseToken, new Purchase(json.toString(), ""));
                    r = result(BillingResponseCode.OK, "");
                } catch (JSONException e) {
                    r = result(BillingResponseCode.ERROR, e.toString());
                }
            }
        }
        final BillingResult res = r;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                l.onAcknowledgePurchaseResponse(res);
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener l) {
        final BillingResult res = ready ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        final List<Purchase> list = new ArrayList<>();
        // Only in-app purchases are kept, so a query for subscriptions returns an empty list,
        // unlike Play Billing.
        if (ready && ProductType.INAPP.equals(params.productType)) {
            synchronized (owned) {
                list.addAll(owned.values());
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                l.onQueryPurchasesResponse(res, list);
            }
        });
    }

    /**
     * Only the fixed in-app table is searched and any other type gives null, unlike Play Billing,
     * which asks the Play Store for the app's configured products.
     */
    private static ProductDetails find(String productId, String productType) {
        if (!ProductType.INAPP.equals(productType)) {
            return null;
        }
        for (Object[] p : PRODUCTS) {
            if (p[0].equals(productId)) {
                return new ProductDetails((String) p[0], ProductType.INAPP, (String) p[1], (String) p[2],
                        (String) p[3], (Long) p[4]);
            }
        }
        return null;
    }

    private static boolean ownedProduct(String productId) {
        synchronized (owned) {
            for (Purchase p : owned.values()) {
                if (p.getSkus().contains(productId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A purchased, unacknowledged purchase with a new "GPA.dddd-dddd-dddd-ddddd" order id. */
    private static Purchase makePurchase(String packageName, String productId, String obfuscatedAccountId) {
        String orderId = "GPA." + digits(4) + "-" + digits(4) + "-" + digits(4) + "-" + digits(5);
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", orderId);
            json.put("packageName", packageName);
            json.put("productId", productId);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", PurchaseTokens.tokenFor(orderId, productId));
            json.put("quantity", 1);
            json.put("acknowledged", false);
            if (obfuscatedAccountId != null) {
                json.put("obfuscatedAccountId", obfuscatedAccountId);
            }
            // The signature is empty, unlike Play Billing, which signs the purchase JSON.
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        /** Only the listener set before build() is used by the built client. */
        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here; in Play Billing 5, build() throws unless this was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even with no listener, unlike Play Billing, whose build() throws when none was
         * set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }
}
