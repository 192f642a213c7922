package com.m2.motusdk.api;

/**
 * A one-shot answer carrying a result string (JSON, or "" when a request failed).
 */
public interface M2CommonCallback {
    void onResult(String result);
}
