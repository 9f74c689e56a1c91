/*
 * Both public entry points share LoadBanner and differ only in AdSize: the standard banner or the
 * medium rectangle. Each load puts a new AdView in place of whatever the layout held and shows the
 * layout while the request runs asynchronously.
 */
package com.ixdetix.bluetooth.finder.appads;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.ixdetix.bluetooth.finder.EUGeneralClass;
import com.ixdetix.bluetooth.finder.EUGeneralHelper;
import com.ixdetix.bluetooth.finder.FireBaseInitializeApp;

/**
 * Banner ads in a screen's ad_layout. The layout is hidden when ads were bought, when offline and
 * when the ad fails to load.
 */
public class AdNetworkClass {

    public static void ShowBannerAd(Activity activity, RelativeLayout ad_layout) {
        LoadBanner(activity, ad_layout, AdSize.BANNER);
    }

    public static void ShowBannerRectangleAd(Activity activity, RelativeLayout ad_layout) {
        LoadBanner(activity, ad_layout, AdSize.MEDIUM_RECTANGLE);
    }

    private static void LoadBanner(Activity activity, final RelativeLayout ad_layout, AdSize ad_size) {
        // This check runs before any AdView is created, so users who bought ad removal and users
        // who are offline never send an ad request.
        if (FireBaseInitializeApp.IsAdPurchased() || !EUGeneralClass.isOnline(activity)) {
            HideAdLayout(ad_layout);
            return;
        }
        AdView ad_view = new AdView(activity);
        ad_view.setAdSize(ad_size);
        ad_view.setAdUnitId(EUGeneralHelper.ad_mob_banner_rectangle_ad_id);
        ad_view.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                HideAdLayout(ad_layout);
            }
        });
        // Clearing the layout first keeps it to a single AdView when a screen loads its banner
        // again.
        ad_layout.removeAllViews();
        ad_layout.addView(ad_view);
        // The layout stays visible from the request onward; only onAdFailedToLoad hides it again.
        ad_layout.setVisibility(View.VISIBLE);
        ad_view.loadAd(new AdRequest.Builder().build());
    }

    public static void HideAdLayout(RelativeLayout ad_layout) {
        ad_layout.setVisibility(View.GONE);
    }
}
