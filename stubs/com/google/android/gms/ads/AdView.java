// Stand-in for Google Mobile Ads' AdView: no ad network here; every load fails and is reported
// to the listener through onAdFailedToLoad. The view itself draws nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "banner: no ad network, load failed");
        if (adListener != null) {
            // Called at once, inside loadAd; the library reports asynchronously.
            adListener.onAdFailedToLoad(AdRequest.NO_FILL);
        }
    }
}
