/*
 * Handles the product-details reply for one purchase and starts the billing flow with the first
 * product returned, using the order saved by GooglePayManager. A FEATURE_NOT_SUPPORTED reply falls
 * back to the SkuDetails path, and an empty list reports an error to listeners.
 */
package com.m2.motusdk.sdk.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.m2.motusdk.core.analytics.M2SdkCore;
import com.m2.motusdk.order.PurchaseInfo;
import com.m2.motusdk.utils.SdkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds everything a launch needs, because the details reply arrives later, after launchPurchase
 * has returned.
 */
class PurchaseFlowListener implements ProductDetailsResponseListener {
    final Activity activity;

    final String productId;
    final String productType;
    final String activityKey;
    final PurchaseInfo order;
    final GooglePayManager manager;

    PurchaseFlowListener(GooglePayManager manager, Activity activity, String productId, String productType, PurchaseInfo orderInfo, String activityKey) {
        this.manager = manager;
        this.activity = activity;
        this.productId = productId;
        this.productType = productType;
        this.order = orderInfo;
        this.activityKey = activityKey;
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        Log.i("GoogleBillingUtil", "onProductDetailsResponse code =" + billingResult.getResponseCode());
        int responseCode = billingResult.getResponseCode();
        switch (responseCode) {
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                // 不支持 ProductDetails 时改用 SkuDetails 接口
                manager.launchSkuPurchase(activity, productId, productType, order);
                break;
            // Every other response code, errors included, is decided by the size of the details
            // list alone: a non-empty list launches the flow and an empty one reports an error.
            default:
                StringBuilder msgSku = new StringBuilder("onSkuDetailsResponse,").append(billingResult.toString());
                Log.i("GoogleBillingUtil", "onProductDetailsResponse productDetails size =" + productDetailsList.size());
                msgSku.append(" productDetails size =").append(productDetailsList.size());
                for (int i = 0; i < productDetailsList.size(); i++) {
                    ProductDetails productDetails = productDetailsList.get(i);
                    GooglePayManager.logDebug("onProductDetailsResponse sku =" + productDetails.getProductId());
                }

                if (!productDetailsList.isEmpty()) {
                    // The order is saved before the flow opens so purchase updates can match it by
                    // product id; the account id sent is the MD5 of the user id.
                    GooglePayManager.saveOriginalOrder();
                    String encodeStr = SdkUtil.md5(order.userId);

                    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                            new ArrayList<>();
                    ProductDetails productDetails = productDetailsList.get(0);
                    productDetailsParamsList.add(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                    .setProductDetails(productDetails)
                                    .build()
                    );

                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .setObfuscatedAccountId(encodeStr)
                            .build();
                    BillingResult launchResult = GooglePayManager.billingClient.launchBillingFlow(activity, billingFlowParams);
                    M2SdkCore.logChargeOrder(301, order, launchResult.getResponseCode() == BillingClient.BillingResponseCode.OK ? "" : launchResult.toString());
                    // Cleared after the launch so a recheckPurchases call only re-enables queries
                    // instead of consuming purchases while the flow is open.
                    GooglePayManager.queryEnabled = false;
                    return;
                }
                for (OnGoogleBillingListener listener : GooglePayManager.listeners) {
                    listener.onError(GooglePayManager.OperationType.PURCHASE, listener.activityKey.equals(activityKey));
                }
                M2SdkCore.logChargeOrder(203, order, msgSku.toString());
        }

    }

}
