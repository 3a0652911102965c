/*
 * Runnable that calls one of two static UnityAppOpenAd methods on the stored ad: code 0 selects
 * one method, and every other code selects the other.
 */
package com.google.unity.ads;

public final class f_2 implements Runnable {
    public final int a;
    public final UnityAppOpenAd b;

    public f_2(UnityAppOpenAd unityAppOpenAd, int i) {
        this.a = i;
        this.b = unityAppOpenAd;
    }

    @Override
    public final void run() {
        switch (this.a) {
            case 0:
                UnityAppOpenAd.c(this.b);
                return;
            default:
                UnityAppOpenAd.b(this.b);
                return;
        }
    }
}
