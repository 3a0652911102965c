/*
 * Runnable that calls one of four static Interstitial$1 methods on the stored instance, chosen by
 * the int code given at construction.
 */
package com.google.unity.ads;

public final class c_2 implements Runnable {
    public final int a;
    public final Interstitial$1 b;

    public c_2(Interstitial$1 interstitial$1, int i) {
        this.a = i;
        this.b = interstitial$1;
    }

    @Override
    public final void run() {
        // Codes 0 to 2 each pick a method, and any other value, negatives included, takes the
        // default branch.
        switch (this.a) {
            case 0:
                Interstitial$1.e(this.b);
                return;
            case 1:
                Interstitial$1.b(this.b);
                return;
            case 2:
                Interstitial$1.a(this.b);
                return;
            default:
                Interstitial$1.d(this.b);
                return;
        }
    }
}
