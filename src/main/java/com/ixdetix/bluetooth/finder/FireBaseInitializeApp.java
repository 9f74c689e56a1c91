package com.ixdetix.bluetooth.finder;

import android.app.Application;

import com.appizona.yehiahd.fastsave.FastSave;

/**
 * The application class: FastSave is ready before any screen reads it, and whether the app was
 * installed from Google Play is recorded once per start.
 */
public class FireBaseInitializeApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FastSave.init(getApplicationContext());
        String installer = getPackageManager().getInstallerPackageName(getPackageName());
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", "com.android.vending".equals(installer));
    }

    public static boolean IsAdPurchased() {
        return FastSave.getInstance().getBoolean("REMOVE_ADS", false);
    }

    public static boolean IsGooglePlayUser() {
        return FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false);
    }
}
