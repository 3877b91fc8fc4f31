// Stand-in for Google Mobile Ads' interstitial (the ad SDK is not rebuilt here): it reaches no ad
// network, so a load reports a failure later on the main thread and isLoaded stays false. Only a
// test's own call to setFillForTests makes loads fill; show() then reports impression and close.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private static boolean fillForTests;
    private AdListener listener = new AdListener();
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public static void setFillForTests(boolean fill) {
        fillForTests = fill;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = fillForTests;
                if (loaded)
                    listener.onAdLoaded();
                else
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded)
            return;
        loaded = false;
        // Closes at once inside show(). The real SDK closes only when the user dismisses the ad.
        listener.onAdImpression();
        listener.onAdClosed();
    }
}
