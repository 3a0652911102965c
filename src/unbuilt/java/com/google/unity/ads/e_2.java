/*
 * Runnable that calls a static load-callback handler chosen by an int code: 0 targets
 * Interstitial$3, 1 targets UnityAppOpenAd$3, and any other value targets UnityRewardedAd$3.
 */
package com.google.unity.ads;

import com.google.android.gms.ads.AdLoadCallback;

public final class e_2 implements Runnable {
    public final int a;
    public final AdLoadCallback b;

    /**
     * b is stored as an AdLoadCallback and cast per case, so its concrete class must match the
     * code; for example, code 1 needs a UnityAppOpenAd$3, or run throws ClassCastException.
     */
    public e_2(AdLoadCallback adLoadCallback, int i) {
        this.a = i;
        this.b = adLoadCallback;
    }

    @Override
    public final void run() {
        switch (this.a) {
            case 0:
                Interstitial$3.a((Interstitial$3) this.b);
                return;
            case 1:
                UnityAppOpenAd$3.a((UnityAppOpenAd$3) this.b);
                return;
            default:
                UnityRewardedAd$3.b((UnityRewardedAd$3) this.b);
                return;
        }
    }
}
