// Stand-in for AdMob's InitializationStatus.
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
    @Override
    public String toString() {
        return "InitializationStatus{ready}";
    }
}
