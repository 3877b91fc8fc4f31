// Stand-in for Google Mobile Ads' listener (see InterstitialAd): the callbacks the app overrides.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdImpression() {
    }

    public void onAdClosed() {
    }
}
