// Stand-in for Google Mobile Ads' AdRequest: an empty request, since there is no ad network here.
package com.google.android.gms.ads;

public class AdRequest {

    /** Error code passed to onAdFailedToLoad: no ad could be had. */
    static final int NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
