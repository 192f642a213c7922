/*
 * Carries one purchase's order and role data and converts it between JSON forms. The constructor
 * fills the fields from JSON text, and setReceipt, setResult and setCode add the outcome of a
 * payment. toPayJson, toSdkJson and toDetailJson then each build a fresh JSONObject with a
 * different subset of fields and a different key style. toSdkJson also mixes in game, platform,
 * package and device ids taken from M2SdkCore and DeviceInfoUtil.
 */
package com.m2.motusdk.order;

import com.m2.motusdk.core.analytics.M2SdkCore;
import com.m2.motusdk.utils.DeviceInfoUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseInfo {
    public String iapId = "";
    public String orderId = "";
    public String productId = "";
    public String serverId = "";
    public String userId = "";
    public String extendInfo = "";
    public String receipt = "";
    /**
     * These defaults hold only until the constructor runs: payType becomes empty when the JSON
     * lacks it, and result stays -1 until setResult is called.
     */
    public String payType = "google";
    public String result = "-1";
    public String code = "";
    public String productName = "";
    public String productDes = "";
    public String orderAmount = "";
    public String serverName = "";
    public String roleName = "";
    public String roleLevel = "";
    public String vipLevel = "";
    public String extraData = "";
    public String webId = "";
    public String transactionId = "";
    public String purchaseToken = "";

    public PurchaseInfo(String jsonText) {
        // Text that is not valid JSON is caught and printed, and every field keeps its default.
        try {
            JSONObject jsonObject = new JSONObject(jsonText);
            // Each field takes the key's value when the key is present and the empty string
            // otherwise, which replaces the declared default.
            iapId = (jsonObject.has("iapId")) ? jsonObject.getString("iapId") : "";
            orderId = (jsonObject.has("orderId")) ? jsonObject.getString("orderId") : "";
            productId = (jsonObject.has("productId")) ? jsonObject.getString("productId") : "";
            serverId = (jsonObject.has("serverId")) ? jsonObject.getString("serverId") : "";
            userId = (jsonObject.has("userId")) ? jsonObject.getString("userId") : "";
            extendInfo = (jsonObject.has("extendInfo")) ? jsonObject.getString("extendInfo") : "";
            productName = (jsonObject.has("productName")) ? jsonObject.getString("productName") : "";
            productDes = (jsonObject.has("productDes")) ? jsonObject.getString("productDes") : "";
            orderAmount = (jsonObject.has("orderAmount")) ? jsonObject.getString("orderAmount") : "";
            serverName = (jsonObject.has("serverName")) ? jsonObject.getString("serverName") : "";
            roleName = (jsonObject.has("roleName")) ? jsonObject.getString("roleName") : "";
            roleLevel = (jsonObject.has("roleLevel")) ? jsonObject.getString("roleLevel") : "";
            vipLevel = (jsonObject.has("vipLevel")) ? jsonObject.getString("vipLevel") : "";

            payType = (jsonObject.has("payType")) ? jsonObject.getString("payType") : "";
            webId = (jsonObject.has("webId")) ? jsonObject.getString("webId") : "";

            // optString also yields the empty string for a missing key.
            transactionId = jsonObject.optString("transactionId");
            purchaseToken = jsonObject.optString("purchaseToken");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Reports the payment outcome, so the receipt, result and code setters are expected to have
     * run before this is called.
     */
    public JSONObject toPayJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("iapId", iapId);
            jsonObject.put("orderId", orderId);
            jsonObject.put("productId", productId);
            jsonObject.put("serverId", serverId);
            jsonObject.put("userId", userId);
            jsonObject.put("extendInfo", extendInfo);
            jsonObject.put("receipt", receipt);
            jsonObject.put("payType", payType);
            jsonObject.put("result", result);
            jsonObject.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Builds the lowercase-keyed payload with numbers parsed from the string fields: userId "123"
     * becomes the long 123, iapId "5" the int 5 and orderAmount "6.99" the double 6.99. All three
     * must hold parsable numbers, because a NumberFormatException is not a JSONException and is
     * thrown to the caller.
     */
    public JSONObject toSdkJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("gameid", M2SdkCore.gameId);
            jsonObject.put("webid", webId);
            jsonObject.put("userid", Long.parseLong(userId));
            jsonObject.put("platform", M2SdkCore.platformId);
            jsonObject.put("iapid", Integer.parseInt(iapId));
            jsonObject.put("orderid", orderId);
            // A value that parses to NaN or infinity makes put throw a JSONException, so every key
            // from this one on is left out.
            jsonObject.put("money", Double.parseDouble(orderAmount));
            // The receipt, not the purchaseToken field, is sent under purchasetoken.
            jsonObject.put("purchasetoken", receipt);
            jsonObject.put("packagename", DeviceInfoUtil.getPackageName());
            jsonObject.put("productid", productId);
            jsonObject.put("deviceid", M2SdkCore.getUniqueId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Uses the same seventeen keys the constructor reads, so passing this output's text back to
     * the constructor restores those fields.
     */
    public JSONObject toDetailJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("iapId", iapId);
            jsonObject.put("orderId", orderId);
            jsonObject.put("productId", productId);
            jsonObject.put("serverId", serverId);
            jsonObject.put("userId", userId);
            jsonObject.put("extendInfo", extendInfo);
            jsonObject.put("productName", productName);
            jsonObject.put("productDes", productDes);
            jsonObject.put("orderAmount", orderAmount);
            jsonObject.put("serverName", serverName);
            jsonObject.put("roleName", roleName);
            jsonObject.put("roleLevel", roleLevel);
            jsonObject.put("vipLevel", vipLevel);
            jsonObject.put("payType", payType);

            jsonObject.put("webId", webId);
            jsonObject.put("transactionId", transactionId);
            jsonObject.put("purchaseToken", purchaseToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
