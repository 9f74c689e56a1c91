/*
 * Callers subclass this class and implement the two callbacks. The constructor starts an
 * asynchronous load, so calling ShowInterstitialAd before the load finishes takes the failure
 * path. Each loaded ad is shown at most once, and a later call needs a new instance to have
 * anything to show.
 */
package com.ixdetix.bluetooth.finder.appads;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.ixdetix.bluetooth.finder.EUGeneralHelper;
import com.ixdetix.bluetooth.finder.FireBaseInitializeApp;

/**
 * Loads an interstitial when built, unless ads were bought. ShowInterstitialAd reports back
 * through onSuccessInterstitialAd when the shown ad is dismissed, or onFailedInterstitialAd when
 * there is none to show.
 */
public abstract class MyInterstitialAdsManager {

    /**
     * The field is null until a load succeeds. It is null again after a failed load and after a
     * show, and it stays null if ads were bought.
     */
    private InterstitialAd interstitialAd;

    public MyInterstitialAdsManager(Activity activity) {
        // With ads bought nothing is loaded, so every ShowInterstitialAd call goes straight to
        // onFailedInterstitialAd.
        if (!FireBaseInitializeApp.IsAdPurchased()) {
            InterstitialAd.load(activity, EUGeneralHelper.ad_mob_interstitial_ad_id, new AdRequest.Builder().build(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd ad) {
                            interstitialAd = ad;
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            interstitialAd = null;
                        }
                    });
        }
    }

    public void ShowInterstitialAd(Activity activity) {
        if (interstitialAd == null) {
            onFailedInterstitialAd();
            return;
        }
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // The shared flag is set on a normal close, before the subclass's callback runs.
                EUGeneralHelper.is_ad_closed = true;
                onSuccessInterstitialAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // A failed show also ends in onFailedInterstitialAd, so the caller can continue
                // either way.
                onFailedInterstitialAd();
            }
        });
        interstitialAd.show(activity);
        // Cleared right after show, because an interstitial can be shown only once. The callback
        // set above still reaches the ad that is on screen.
        interstitialAd = null;
    }

    public abstract void onSuccessInterstitialAd();

    public abstract void onFailedInterstitialAd();
}
