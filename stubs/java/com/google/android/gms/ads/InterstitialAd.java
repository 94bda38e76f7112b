// Stand-in for Google Mobile Ads' InterstitialAd. There is no ad network here: every load fails with
// error code 2 (network error), reported to the listener later on the main thread, so it is never
// loaded and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setImmersiveMode(boolean immersiveMode) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) adListener.onAdFailedToLoad(2);
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
