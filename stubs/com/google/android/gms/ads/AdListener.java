// Stand-in for Google Mobile Ads' AdListener (not served here): the new failure callback forwards to the old int one.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
        onAdFailedToLoad(error.getCode());
    }

    /** Old form of the failure callback, still overridden by the app. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
