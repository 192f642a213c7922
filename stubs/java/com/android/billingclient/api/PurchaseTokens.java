// Part of the Google Play Billing stand-in (no such class in the real library): how the stand-in
// makes purchase tokens, so that the stand-in server can check a token against its product.
package com.android.billingclient.api;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class PurchaseTokens {
    private PurchaseTokens() {
    }

    /**
     * The Play order id, ".", and the SHA-256 (lower-case hex) of orderId + ":" + productId +
     * ":m2-billing-stand-in".
     */
    public static String tokenFor(String orderId, String productId) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((orderId + ":" + productId + ":m2-billing-stand-in")
                    .getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return orderId + "." + sb;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
