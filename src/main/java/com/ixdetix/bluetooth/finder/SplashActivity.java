/*
 * Decides at launch whether StartActivity opens directly or behind an interstitial ad, going
 * through Google's consent flow first where needed. The system splash stays up while keepSplashOn
 * is true. After one second SetView reads the purchase state, and five seconds later it picks a
 * path. Purchased, offline or non-Play users go through ContinueWithoutAdsProcess. All other users
 * go through DoConsentProcess and ContinueAdsProcess, which loads the interstitial, opens
 * StartActivity underneath it and finishes the splash when the ad closes. Among the ad callbacks
 * and fallback timers, Ad_Show makes sure only the first one to run opens StartActivity. FastSave
 * preferences hold the ad-removal and consent flags across launches.
 */
package com.ixdetix.bluetooth.finder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SplashActivity extends AppCompatActivity {

    String TAG = "SplashActivity :";
    /**
     * Seconds to wait on the no-ads path before opening StartActivity; 3 becomes a 3000 ms delay.
     */
    int waiting_second = 3;

    /**
     * Set true in LoadAdMobInterstitialAd and cleared by whichever path opens StartActivity first;
     * later callbacks check it and do nothing.
     */
    boolean Ad_Show = false;
    boolean in_app_check = false;
    boolean ads_process_started = false;
    InterstitialAd ad_mob_interstitial;
    AdRequest interstitial_adRequest;
    ConsentInformation mConsentInformation;

    ConsentForm mConsentForm;

    /**
     * Milliseconds before SetView runs, counted from onCreate.
     */
    private final int SPLASH_API_DELAY = 1000;
    /**
     * Cleared only just before a consent form is shown; on other paths the splash stays until
     * StartActivity covers this screen.
     */
    private boolean keepSplashOn = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // installSplashScreen has to be called before super.onCreate for the splash theme to take
        // effect.
        SplashScreen splashScreen = SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        splashScreen.setKeepOnScreenCondition(new SplashScreen.KeepOnScreenCondition() {
            @Override
            public boolean shouldKeepOnScreen() {
                return keepSplashOn;
            }
        });

        // A Handler built with no arguments uses the current thread's looper, here the main
        // thread. With the 5000 ms wait in SetView, no path is chosen until about 6 s after
        // launch; the no-ads path reaches StartActivity at about 9 s.
        new Handler().postDelayed(mRunnable, SPLASH_API_DELAY);

    }

    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Keeps the app-open ad from showing over the splash.
            EUGeneralHelper.is_show_open_ad = false;
            SetView();
        }
    };

    private void SetView() {

        // Read once here, before the 5 s wait, and that value is used when the delayed decision
        // runs.
        in_app_check = FireBaseInitializeApp.IsAdPurchased();

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (in_app_check) {
                    // Stores the purchase as REMOVE_ADS, which ErrorProcess reads on later
                    // launches when a consent call fails.
                    FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                    ContinueWithoutAdsProcess();
                } else {
                    // The consent and ad path runs only for a user who is online and is a Google
                    // Play user; every other case skips ads.
                    if (EUGeneralClass.isOnline(SplashActivity.this)) {
                        if (FireBaseInitializeApp.IsGooglePlayUser()) {
                            DoConsentProcess();
                        } else {
                            ContinueWithoutAdsProcess();
                        }

                    } else {
                        ContinueWithoutAdsProcess();
                    }
                }
            }
        }, 5000);

    }

    private void DoConsentProcess() {
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        mConsentInformation = UserMessagingPlatform.getConsentInformation(this);
        mConsentInformation.requestConsentInfoUpdate(
                this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // EEA_USER records whether consent applies to this user. It may be
                        // overwritten just below when a form is available.
                        if (mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                            FastSave.getInstance().saveBoolean("EEA_USER", false);
                            Log.e(TAG, "User Consent not required!");
                        } else {
                            FastSave.getInstance().saveBoolean("EEA_USER", true);
                            Log.e(TAG, "User Consent required!");
                        }
                        if (mConsentInformation.isConsentFormAvailable()) {
                            Log.e(TAG, "Consent Form needed!");
                            FastSave.getInstance().saveBoolean("EEA_USER", true);
                            // ADS_CONSENT_SET is saved once a form has been dismissed, so later
                            // launches skip the form and go straight to ads.
                            if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                                Log.e(TAG, "Consent already set!");
                                ContinueAdsProcess();
                            } else {
                                LoadConsentForm();
                            }

                        } else {
                            Log.e(TAG, "Consent From not needed!");
                            ContinueAdsProcess();
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        Log.e(TAG, "Consent From Failure!");
                        // A failed consent update does not block launch; ErrorProcess still picks
                        // an ad or no-ad path.
                        ErrorProcess();
                    }
                });
    }

    public void LoadConsentForm() {
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        mConsentForm = consentForm;
                        // The form is shown only when the status is REQUIRED. Other statuses
                        // continue without showing it.
                        if (mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            // The splash is released first so that the consent form is visible.
                            keepSplashOn = false;
                            mConsentForm.show(SplashActivity.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {
                                            // Reloading makes onConsentFormLoadSuccess run again.
                                            // If the status is no longer REQUIRED, that run calls
                                            // ContinueAdsProcess a second time.
                                            LoadConsentForm();
                                            FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
                                            ContinueAdsProcess();
                                        }
                                    });
                        } else {
                            // Consent is already obtained or not required: nothing to show.
                            ContinueAdsProcess();
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        Log.e(TAG, "Consent From Failure!");
                        ErrorProcess();
                    }
                }
        );
    }

    /**
     * Used when a consent step fails. The stored REMOVE_ADS flag, not consent, decides whether ads
     * are tried.
     */
    private void ErrorProcess() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            ContinueAdsProcess();
        } else {
            ContinueWithoutAdsProcess();
        }
    }


    private void ContinueAdsProcess() {
        // Runs once: a reloaded consent form can report back after the first call.
        if (ads_process_started) return;
        ads_process_started = true;
        Log.e("SplashScreen", "Continue Ads process call!");
        // Unless the stored GOOGLE_PLAY_STORE_USERS_ONLY flag is true, this falls back to the
        // no-ads path.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
            // This is a 15 s fallback. If the ad has not loaded by then, HomeScreen runs and
            // clears Ad_Show, so an ad loading at 20 s is stored but never shown.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    if (Ad_Show) {
                        HomeScreen();
                    }
                }
            }, 15000);
            LoadAdMobInterstitialAd();
        } else {
            ContinueWithoutAdsProcess();
        }
    }

    private void ContinueWithoutAdsProcess() {
        // With is_ad_closed set to true, code elsewhere that reads the flag treats the ad step as
        // finished.
        EUGeneralHelper.is_ad_closed = true;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                HomeScreen();
            }
        }, waiting_second * 1000);
    }

    private void LoadAdMobInterstitialAd() {

        interstitial_adRequest = new AdRequest.Builder().build();
        // Set before the load starts, so the load callbacks and the 15 s timer all see that
        // navigation is still pending.
        Ad_Show = true;
        InterstitialAd.load(SplashActivity.this, EUGeneralHelper.ad_mob_interstitial_ad_id, interstitial_adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        ad_mob_interstitial = interstitialAd;
                        // The ad is shown only while the app process is at least STARTED. If the
                        // app is in the background when the ad loads, nothing happens here and the
                        // fallback timer opens StartActivity instead.
                        if (Ad_Show && ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                            // StartActivity is started first without finishing this activity, so
                            // it sits beneath the ad and is revealed when the ad closes.
                            HomeScreenWithoutFinish();
                            Ad_Show = false;
                            DisplayInterstitialAd();
                            overridePendingTransition(0, 0);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        ad_mob_interstitial = null;
                        EUGeneralHelper.is_ad_closed = true;
                        // After a failed load, StartActivity opens 3 s later unless another path
                        // has already cleared Ad_Show.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            public void run() {
                                if (Ad_Show) {
                                    HomeScreen();
                                }
                            }
                        }, 3000);
                    }
                });

    }


    private void DisplayInterstitialAd() {
        // The callbacks are attached before show so the dismissal and failure events are caught.
        if (ad_mob_interstitial != null) {
            ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    Log.e("TAG", "The ad was dismissed.");
                    // Finishing the splash on dismissal reveals StartActivity, which was already
                    // started beneath the ad.
                    finish();
                    overridePendingTransition(0, 0);
                    EUGeneralHelper.is_ad_closed = true;
                    EUGeneralHelper.is_show_open_ad = true;

                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show. StartActivity is already
                    // underneath, so finishing here reveals it.
                    Log.e("TAG", "The ad failed to show.");
                    finish();
                    EUGeneralHelper.is_show_open_ad = true;
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    ad_mob_interstitial = null;
                    Log.e("TAG", "The ad was shown.");
                }
            });
        }

        // Only called from onAdLoaded, right after the field is assigned, so the reference is set
        // here.
        ad_mob_interstitial.show(SplashActivity.this);
        // Stops the app-open ad from stacking on top of the interstitial; the dismiss and fail
        // callbacks set it back to true.
        EUGeneralHelper.is_show_open_ad = false;
    }

    /**
     * Used when an ad is about to cover the screen. The splash stays alive so its ad callbacks can
     * still finish it.
     */
    private void HomeScreenWithoutFinish() {
        Ad_Show = false;
        startActivity(new Intent(SplashActivity.this, StartActivity.class));
    }

    /**
     * Used on paths with no ad on screen. The splash finishes as soon as StartActivity starts.
     */
    private void HomeScreen() {
        Ad_Show = false;
        startActivity(new Intent(SplashActivity.this, StartActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, and ExitApp then ends the whole process.
        super.onBackPressed();
        ExitApp();
    }

    //*********************************************************************************EXIT APP*********************************************************************************
    private void ExitApp() {

        // Sends the task to the background and kills the process, so back press on the splash
        // quits the app instead of returning to an earlier screen.
        moveTaskToBack(true);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);

    }

    /**
     * Returns the MD5 digest of the string's default-charset bytes as lowercase hex. Each byte is
     * masked with 0xFF to drop the sign and padded to two digits, so 0x0A gives "0a" and -1 gives
     * "ff", for 32 characters in all. It returns the empty string if MD5 is unavailable.
     */
    public static final String md5(final String toEncrypt) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(toEncrypt.getBytes());
            final byte[] bytes = digest.digest();
            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                String s = Integer.toHexString(bytes[i] & 0xFF);
                while (s.length() < 2) {
                    s = "0" + s;
                }
                sb.append(s);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
