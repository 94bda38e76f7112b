// Stand-in for Google Mobile Ads' AdListener: a() loaded, c() and e() the other events, all empty.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void a() {
    }

    public void c() {
    }

    public void e() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
