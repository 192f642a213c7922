/*
 * Extends the base SDK implementation with GooglePayManager billing and the SdkBridge third-party
 * setup. init runs the base setup, configures the pay manager and keeps the handle it returns,
 * then starts the bridges and tells M2SdkCore that third-party setup is ready. pay,
 * requestProductInfo, checkOrder, onResume and onPause all use that handle, so init must run
 * before them. Most overrides call the base method first and then add a billing or sign-out step.
 */
package com.m2.motusdk.impl;

import android.app.Activity;
import android.content.Intent;

import com.m2.motusdk.account.LoginManager2;
import com.m2.motusdk.api.M2CommonCallback;
import com.m2.motusdk.api.M2InitCallback;
import com.m2.motusdk.core.analytics.M2SdkCore;
import com.m2.motusdk.order.PurchaseInfo;
import com.m2.motusdk.sdk.billing.GooglePayListener;
import com.m2.motusdk.sdk.billing.GooglePayManager;
import com.m2.motusdk.utils.SdkBridge;

class M2SDKGoogleImpl extends M2SDKImpl {
    private final String TAG = "M2SDKGoogleImpl";

    /**
     * Set only by init, and the billing methods below use it without a null check, so calling them
     * before init throws NullPointerException.
     */
    private GooglePayManager googleSdk = null;

    @Override
    public void init(Activity activity, M2InitCallback callback) {
        super.init(activity, callback);
        // The SKU lists are reset with nulls, and automatic consume and acknowledge are switched
        // on, before getInstance builds the manager, so these static settings are in place when it
        // initialises.
        GooglePayManager.setSkuLists(null, null);
        //自动消费
        GooglePayManager.setAutoConsume(true);
        GooglePayManager.setAutoAcknowledge(true);
        // Registers a new GooglePayListener for this activity and keeps the instance that init
        // returns.
        googleSdk = GooglePayManager.getInstance().addListener(activity, new GooglePayListener()).init(activity);

        SdkBridge.googleInit();
        // Reads the application from the activity that super.init stored, so the base init must
        // run first.
        SdkBridge.facebookOnCreate(M2SdkCore.getActivity().getApplication());

        // Called only after billing and both bridges have started.
        M2SdkCore.markThirdPartyReady();
    }

    @Override
    public void logout(String params) {
        super.logout(params);
        SdkBridge.googleLogout();
    }

    @Override
    public void accountInfo() {
        LoginManager2.getInstance().checkLoginState();
    }

    @Override
    public void requestProductInfo(String data, M2CommonCallback callback) {
        super.requestProductInfo(data, callback);
        googleSdk.queryProductInfo(data, callback);
    }

    @Override
    public void pay(String data) {
        super.pay(data);
        // The product id comes from the parsed PurchaseInfo.
        PurchaseInfo pi = new PurchaseInfo(data);
        // PurchaseInfo is parsed from the same JSON string given to pay, and the purchase runs on
        // the activity held by M2SdkCore.
        googleSdk.purchase(M2SdkCore.getActivity(), pi.productId, pi);
    }

    @Override
    public void checkOrder(String params) {
        super.checkOrder(params);
        googleSdk.onResume(M2SdkCore.getActivity());
        GooglePayManager.recheckGoogleReceipts();//恢复未消耗订单
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume asks the manager for pending purchases, and each pause releases it for the
        // stored activity.
        googleSdk.checkPendingPurchases();
    }

    @Override
    public void onPause() {
        super.onPause();
        googleSdk.release(M2SdkCore.getActivity());
    }

    /**
     * The data-taking pause overload does nothing here and does not call the base overload.
     */
    @Override
    public void onPause(String data) {
    }


}
