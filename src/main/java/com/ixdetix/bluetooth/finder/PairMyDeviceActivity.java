/*
 * Lists the Bluetooth devices already bonded with this phone. onCreate sets up the layout, shows a
 * loading animation and attaches an empty BluetoothPairDeviceAdapter to the RecyclerView. Each
 * onResume reads the bonded set from the default Bluetooth adapter and pushes it into the list
 * adapter. It then replaces the loading animation with either the list or a "no devices" label,
 * and reloads a banner and an interstitial ad. Back press shows the interstitial when its manager
 * exists; the manager's success callback closes the screen.
 */
package com.ixdetix.bluetooth.finder;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.ixdetix.bluetooth.finder.adapters.BluetoothPairDeviceAdapter;
import com.ixdetix.bluetooth.finder.appads.AdNetworkClass;
import com.ixdetix.bluetooth.finder.appads.MyInterstitialAdsManager;

import java.util.ArrayList;
import java.util.Set;

public class PairMyDeviceActivity extends AppCompatActivity {

    /**
     * Static reference to the live instance, reassigned in both onCreate and onResume.
     */
    public static Activity pair_my_device_activity;
    private static BluetoothPairDeviceAdapter scanPairAdapter;
    /**
     * On a device without Bluetooth this is null. The getBondedDevices call in onResume then
     * throws, the catch there logs it, and the loading animation stays visible.
     */
    private BluetoothAdapter bAdapter = BluetoothAdapter.getDefaultAdapter();

    TextView lbl_no_devices;
    RelativeLayout rel_back;
    LottieAnimationView loading_view;
    MyInterstitialAdsManager interstitialAdManager;


    @Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);
        setContentView(R.layout.activity_find_pair_device);
        pair_my_device_activity = this;
        EUGeneralHelper.is_show_open_ad = true;
        loading_view = findViewById(R.id.loading_lottie_view);
        // The animation stays visible until onResume has filled the list.
        loading_view.setVisibility(View.VISIBLE);

        lbl_no_devices = findViewById(R.id.txt_no_devices);
        lbl_no_devices.setVisibility(View.GONE);
        rel_back = findViewById(R.id.rel_back);
        rel_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Tells the RecyclerView that adapter changes do not change its own size, so it can skip
        // re-measuring itself.
        recyclerView.setHasFixedSize(true);
        scanPairAdapter = new BluetoothPairDeviceAdapter(this);
        recyclerView.setAdapter(scanPairAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The bonded set is read fresh on every resume, so pairings made in system settings
            // show up when the user returns.
            Set<BluetoothDevice> bondedDevices = bAdapter.getBondedDevices();
            // The set is copied into a list for the adapter, in the set's iteration order.
            ArrayList<BluetoothDevice> bonded_devices = new ArrayList<BluetoothDevice>();
            if (bondedDevices.size() > 0) {
                for (BluetoothDevice device : bondedDevices) {
                    bonded_devices.add(device);
                }
            }
            scanPairAdapter.update(bonded_devices);
            // In both branches the loading animation is hidden; only the empty case shows the "no
            // devices" label.
            if (bonded_devices.size() > 0) {
                loading_view.setVisibility(View.GONE);
                lbl_no_devices.setVisibility(View.GONE);
            } else {
                loading_view.setVisibility(View.GONE);
                lbl_no_devices.setVisibility(View.VISIBLE);
            }

            pair_my_device_activity = this;

            // Runs on every resume, so a new interstitial manager replaces the previous one each
            // time the screen comes back.
            AdMobConsent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void AdMobConsent() {
        LoadBannerAd();
        LoadInterstitialAd();
    }

    private void LoadBannerAd() {
        AdNetworkClass.ShowBannerAd(this, findViewById(R.id.ad_layout));
    }

    private void LoadInterstitialAd() {

        // A successful interstitial ends in BackScreen. A failed one does nothing here.
        interstitialAdManager = new MyInterstitialAdsManager(this) {
            @Override
            public void onSuccessInterstitialAd() {
                BackScreen();
            }

            @Override
            public void onFailedInterstitialAd() {

            }
        };
    }

    @Override
    public void onBackPressed() {
        // The interstitial is offered only when the manager exists; otherwise the screen closes
        // straight away.
        if (interstitialAdManager != null) {
            interstitialAdManager.ShowInterstitialAd(PairMyDeviceActivity.this);
        } else {
            BackScreen();
        }

        // super.onBackPressed runs after either branch.
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    private void BackScreen() {
        // Restores the open-ad flag before finishing, and turns off the transition animation.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }
}
