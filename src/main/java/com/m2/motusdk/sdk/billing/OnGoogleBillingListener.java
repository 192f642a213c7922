package com.m2.motusdk.sdk.billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Receives GooglePayManager's billing events. Every method does nothing here; a subclass overrides
 * the ones it needs. isSelf is true when the event belongs to the activity this listener was added
 * for; activityKey is set by GooglePayManager.addListener.
 */
public class OnGoogleBillingListener {
    public String activityKey;

    public void onSetupSuccess(boolean isSelf) {
    }

    public void onFail(GooglePayManager.OperationType type, int responseCode, boolean isSelf) {
    }

    public void onBillingServiceDisconnected() {
    }

    public void onError(GooglePayManager.OperationType type, boolean isSelf) {
    }

    public void onConsumeSuccess(String purchaseToken, boolean isSelf) {
    }

    public void onAcknowledgePurchaseSuccess(boolean isSelf) {
    }

    public void onPurchaseSuccess(List<Purchase> list, boolean isSelf) {
    }

    public void onCancel(GooglePayManager.OperationType type, int responseCode, boolean isSelf) {
    }
}
