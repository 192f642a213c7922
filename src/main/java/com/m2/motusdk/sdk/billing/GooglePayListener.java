package com.m2.motusdk.sdk.billing;

import com.m2.motusdk.core.analytics.M2SdkCore;
import com.m2.motusdk.order.PurchaseInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's billing listener. A purchase that failed, was cancelled or could not start is
 * answered with onPayRespone result "-1", shaped as GooglePayManager's verification answer. A
 * successful purchase is answered by the verification.
 */
public class GooglePayListener extends OnGoogleBillingListener {

    @Override
    public void onFail(GooglePayManager.OperationType type, int responseCode, boolean isSelf) {
        payFailed(type, isSelf);
    }

    @Override
    public void onError(GooglePayManager.OperationType type, boolean isSelf) {
        payFailed(type, isSelf);
    }

    @Override
    public void onCancel(GooglePayManager.OperationType type, int responseCode, boolean isSelf) {
        payFailed(type, isSelf);
    }

    private void payFailed(GooglePayManager.OperationType type, boolean isSelf) {
        PurchaseInfo order = GooglePayManager.getInstance().getCurrentOrder();
        if (type != GooglePayManager.OperationType.PURCHASE || !isSelf || order == null) {
            return;
        }
        JSONObject notify_jo = new JSONObject();
        try {
            notify_jo.put("result", "-1");
            notify_jo.put("userId", order.userId);
            notify_jo.put("orderId", order.orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        M2SdkCore.getInitCallback().onPayRespone(notify_jo.toString());
    }
}
