// Stand-in for Facebook Audience Network's interstitial (the ad SDK is not rebuilt here): it
// reaches no ad network, so a load reports onError later on the main thread, never inside loadAd,
// and isAdLoaded stays false. Only a test's own call to setFillForTests makes loads fill; show()
// then reports displayed, impression and dismissed.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private static boolean fillForTests;
    private InterstitialAdListener listener;
    private final String placementId;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public static void setFillForTests(boolean fill) {
        fillForTests = fill;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = fillForTests;
                if (listener == null)
                    return;
                if (loaded)
                    listener.onAdLoaded(InterstitialAd.this);
                else
                    listener.onError(InterstitialAd.this, AdError.NO_FILL);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** Drops the listener and any loaded ad, so a pending load calls nothing back. */
    public void destroy() {
        listener = null;
        loaded = false;
    }

    public boolean show() {
        if (!loaded)
            return false;
        loaded = false;
        // Dismissed is reported at once, inside show(). The real SDK reports it only when the user
        // closes the ad.
        listener.onInterstitialDisplayed(this);
        listener.onLoggingImpression(this);
        listener.onInterstitialDismissed(this);
        return true;
    }
}
