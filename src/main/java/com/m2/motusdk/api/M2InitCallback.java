package com.m2.motusdk.api;

import com.m2.motusdk.M2SDKCallback;

/**
 * What the SDK tells the game: the six answers of M2SDKCallback plus the later ones.
 */
public interface M2InitCallback extends M2SDKCallback {
    void onPwdChangeRespone(String message);

    void onLogoutRespone(String message);

    void onAccountDel(String message);

    void onPermissionsOK();

    void onLog(int type, String ext);
}
