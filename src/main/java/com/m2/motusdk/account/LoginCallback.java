package com.m2.motusdk.account;

/**
 * The answer of a login step: the login JSON on success, nothing on failure.
 */
public interface LoginCallback {
    void onSuccess(String result);

    void onFail();
}
