// Stand-in for Google Mobile Ads' InterstitialAd: no ad network here; every load fails and is
// reported through onAdFailedToLoad, so isLoaded() stays false and show() does nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {

    private AdListener adListener;
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "interstitial " + adUnitId + ": no ad network, load failed");
        if (adListener != null) {
            adListener.onAdFailedToLoad(AdRequest.NO_FILL);
        }
    }

    public boolean isLoaded() {
        // Always false here; the library returns true once an ad has loaded.
        return false;
    }

    public void show() {
        Log.i("Ads", "interstitial " + adUnitId + ": nothing loaded to show");
    }
}
