package com.m2.motusdk.account;

/**
 * The answer of an account action (bind, delete, ...); onBindSuccess also closes the screen.
 */
public interface AccountCallback {
    void onSuccess();

    void onFail();

    void onBindSuccess();
}
