/*
 * Runnable that forwards a stored receiver and argument to one of fourteen static handlers across
 * the interstitial, app-open and rewarded ad classes, chosen by an int code fixed at construction.
 * Codes 0 to 12 each select one handler, and any other value reaches the default. b and c are
 * typed Object and cast per case, so the creator must pair each code with matching types or run
 * throws ClassCastException.
 */
package com.google.unity.ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;

public final class d_2 implements Runnable {
    public final int a;
    public final Object c;
    public final Object b;

    /**
     * Arguments are code, receiver, argument: the receiver goes to b and the argument to c,
     * whatever order the fields are declared in.
     */
    public d_2(int i, Object obj, Object obj2) {
        this.a = i;
        this.b = obj;
        this.c = obj2;
    }

    @Override
    public final void run() {
        // For example, code 1 casts b to Interstitial$2 and c to AdValue, while code 13 or -1
        // takes the default and treats b as UnityRewardedAd and c as LoadAdError. A null c passes
        // every cast and reaches the handler as null.
        switch (this.a) {
            case 0:
                Interstitial$1.c((Interstitial$1) this.b, (AdError) this.c);
                return;
            case 1:
                Interstitial$2.a((Interstitial$2) this.b, (AdValue) this.c);
                return;
            case 2:
                Interstitial$3.b((Interstitial$3) this.b, (LoadAdError) this.c);
                return;
            case 3:
                UnityAppOpenAd$1.a((UnityAppOpenAd$1) this.b, (AdValue) this.c);
                return;
            case 4:
                UnityAppOpenAd$2.d((UnityAppOpenAd$2) this.b, (AdError) this.c);
                return;
            case 5:
                UnityAppOpenAd$3.b((UnityAppOpenAd$3) this.b, (LoadAdError) this.c);
                return;
            case 6:
                UnityRewardedAd$1.a((UnityRewardedAd$1) this.b, (AdValue) this.c);
                return;
            case 7:
                UnityRewardedAd$2.d((UnityRewardedAd$2) this.b, (AdError) this.c);
                return;
            case 8:
                UnityRewardedAd$3.a((UnityRewardedAd$3) this.b, (LoadAdError) this.c);
                return;
            case 9:
                UnityRewardedAd$4.a((UnityRewardedAd$4) this.b, (RewardItem) this.c);
                return;
            case 10:
                Interstitial.a((Interstitial) this.b, (LoadAdError) this.c);
                return;
            case 11:
                UnityAppOpenAd.a((UnityAppOpenAd) this.b, (LoadAdError) this.c);
                return;
            case 12:
                UnityRewardedAd.a((UnityRewardedAd) this.b, (ServerSideVerificationOptions) this.c);
                return;
            default:
                UnityRewardedAd.e((UnityRewardedAd) this.b, (LoadAdError) this.c);
                return;
        }
    }
}
