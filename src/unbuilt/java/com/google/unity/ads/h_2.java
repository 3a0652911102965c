/*
 * Runnable that calls one of two static UnityRewardedAd methods on the stored ad: code 0 selects
 * one method, and every other code selects the other.
 */
package com.google.unity.ads;

public final class h_2 implements Runnable {
    public final int a;
    public final UnityRewardedAd b;

    public h_2(UnityRewardedAd unityRewardedAd, int i) {
        this.a = i;
        this.b = unityRewardedAd;
    }

    @Override
    public final void run() {
        switch (this.a) {
            case 0:
                UnityRewardedAd.d(this.b);
                return;
            default:
                UnityRewardedAd.c(this.b);
                return;
        }
    }
}
