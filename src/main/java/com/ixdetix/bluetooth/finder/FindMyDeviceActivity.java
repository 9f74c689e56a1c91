/*
 * Lists nearby Bluetooth devices from combined classic, LE and paired scans, and opens
 * FindDeviceActivity for a chosen one. Static fields hold the adapter, the live instance and the
 * chosen device, so the static entry points can reach the screen. Those entry points only work
 * after onCreate has run. onResume starts scanning and onPause stops it, and each onScanFinished
 * pushes the list into the adapter and swaps the loading animation for the list or an empty label.
 * Back press may first show an interstitial, whose callbacks close the screen, and two static
 * helpers map a major device class to an icon and a label.
 */
package com.ixdetix.bluetooth.finder;

import android.app.Activity;
import android.bluetooth.BluetoothClass;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.ixdetix.bluetooth.finder.App_helpers.AppConstants;
import com.ixdetix.bluetooth.finder.App_helpers.BluetoothDevice;
import com.ixdetix.bluetooth.finder.App_helpers.BluetoothManager;
import com.ixdetix.bluetooth.finder.adapters.BluetoothScanFindMyAdapter;
import com.ixdetix.bluetooth.finder.appads.AdNetworkClass;
import com.ixdetix.bluetooth.finder.appads.MyInterstitialAdsManager;

import java.util.ArrayList;

public class FindMyDeviceActivity extends AppCompatActivity implements BluetoothManager.BluetoothScanListener, BluetoothManager.BluetoothStateListener {

    private BluetoothManager bluetoothManager =
            new BluetoothManager();

    /**
     * Static so unlockAndRefresh can refresh the list. It is replaced on every onCreate.
     */
    private static BluetoothScanFindMyAdapter scanAdapter;

    TextView lbl_no_devices;

    RelativeLayout rel_back;
    LottieAnimationView loading_view;


    public static Activity find_my_device_activity;
    /**
     * Set by openUnlockPopup and read by unlockAndRefresh, and null until the first call.
     */
    private static BluetoothDevice device;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_all_device);
        find_my_device_activity = FindMyDeviceActivity.this;
        EUGeneralHelper.is_show_open_ad = true;

        LoadInterstitialAd();

        rel_back = findViewById(R.id.rel_back);
        rel_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        loading_view = findViewById(R.id.loading_lottie_view);
        loading_view.setVisibility(View.VISIBLE);

        lbl_no_devices = findViewById(R.id.txt_no_devices);
        lbl_no_devices.setVisibility(View.GONE);

        final RecyclerView recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        scanAdapter = new BluetoothScanFindMyAdapter(FindMyDeviceActivity.this);
        recyclerView.setAdapter(scanAdapter);
        // Starts from an empty list, so rows from an earlier screen do not show before the first
        // scan round.
        bluetoothManager.clearDevices();
    }

    @Override
    public void onPause() {
        super.onPause();
        bluetoothManager.stopScan();
        bluetoothManager.onPause(this);
    }

    @Override
    public void onScanFinished(ArrayList<BluetoothDevice> devices) {

        if (bluetoothManager.isBluetoothEnabled() && bluetoothManager.isLocationEnabled(FindMyDeviceActivity.this)) {
            // The adapter gets the full result list each round.
            scanAdapter.update(devices);
            // A finished scan round stops the loading animation; an empty one shows the label.
            if (devices.size() > 0) {
                StopLottieAnimation();
                lbl_no_devices.setVisibility(View.GONE);
            } else {
                StopLottieAnimation();
                lbl_no_devices.setVisibility(View.VISIBLE);
            }
        } else {
            setResult(Activity.RESULT_FIRST_USER);
            this.finish();
        }


    }

    @Override
    public void bluetoothOn() {
        // Turning Bluetooth back on re-enables the manager and restarts the full three-way scan
        // and the animation.
        bluetoothManager.onResume(this);
        Start_B_SCAN(bluetoothManager);
        StartLottieAnimation();
    }

    private void Start_B_SCAN(BluetoothManager bluetoothManager) {
        bluetoothManager.setScanningClassic(true);
        bluetoothManager.setScanningLE(true);
        bluetoothManager.setScanningPaired(true);
        bluetoothManager.startScan();
    }

    @Override
    public void bluetoothOff() {
        bluetoothManager.stopScan();
        bluetoothManager.onPause(this);
        StopLottieAnimation();
        setResult(Activity.RESULT_FIRST_USER);
        this.finish();
    }

    private void StartLottieAnimation() {
        loading_view.setVisibility(View.VISIBLE);
    }

    private void StopLottieAnimation() {
        loading_view.setVisibility(View.GONE);
    }

    /**
     * Setting the flag makes FindDeviceActivity scan LE only. When unlocked, the extras come from
     * the AppHelper.selected_device_* fields. Otherwise the selected device's own getters supply
     * them through openUnlockPopup, and both paths open the device screen.
     */
    public static void FindDeviceProcess() {
        AppHelper.FromLEDevice = true;
        if (AppConstants.unlocked)
            FindDeviceScreen();
        else
            openUnlockPopup(AppHelper.selected_device_bTDevice);
    }

    public static void openUnlockPopup(BluetoothDevice selectedDevice) {
        device = selectedDevice;
        AppHelper.find_device_ad_show = false;
        unlockAndRefresh();
    }


    /**
     * Requires device, scanAdapter and find_my_device_activity to be set already. Once unlocked is
     * true, later FindDeviceProcess calls take the direct branch.
     */
    public static void unlockAndRefresh() {
        AppConstants.unlocked = true;
        scanAdapter.notifyDataSetChanged();
        AppHelper.find_device_ad_show = false;
        find_my_device_activity.startActivity(new Intent(find_my_device_activity, FindDeviceActivity.class)
                .putExtra("mac", device.getMac())
                .putExtra("name", device.getName())
                .putExtra("rssi", device.getRssi())
                .putExtra("type", device.getType())
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            bluetoothManager.onResume(this);
            bluetoothManager.setScanningClassic(true);
            bluetoothManager.setScanningLE(true);
            bluetoothManager.setScanningPaired(true);
            bluetoothManager.startScan();

            find_my_device_activity = FindMyDeviceActivity.this;

            AdMobConsent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void AdMobConsent() {
        LoadBannerAd();
    }

    private void LoadBannerAd() {
        RelativeLayout ad_layout = findViewById(R.id.ad_layout);
        AdNetworkClass.ShowBannerAd(FindMyDeviceActivity.this, ad_layout);
    }

    MyInterstitialAdsManager interstitialAdManager;

    private void LoadInterstitialAd() {
        // Both a shown ad and a failed ad end in BackScreen, so the screen closes either way.
        interstitialAdManager = new MyInterstitialAdsManager(this) {
            @Override
            public void onSuccessInterstitialAd() {
                FindMyDeviceActivity.BackScreen();
            }

            @Override
            public void onFailedInterstitialAd() {
                FindMyDeviceActivity.BackScreen();
            }
        };
    }

    @Override
    public void onBackPressed() {
        // While an interstitial is shown the method returns early, skipping super.onBackPressed.
        // The screen then stays until the ad callback calls BackScreen.
        if (EUGeneralHelper.is_show_interstitial_ad) {
            if (interstitialAdManager != null) {
                interstitialAdManager.ShowInterstitialAd(this);
                return;
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }

        // Reached only after BackScreen has already called finish. The super call and the zero
        // transition repeat the exit without an animation.
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    /**
     * Static so the interstitial callbacks can call it. It acts on whatever instance was last
     * stored.
     */
    private static void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        find_my_device_activity.finish();
        find_my_device_activity.overridePendingTransition(0, 0);
    }


    /**
     * The extras come from the shared AppHelper.selected_device_* fields, so they must be set
     * before this runs.
     */
    private static void FindDeviceScreen() {
        AppHelper.find_device_ad_show = false;
        find_my_device_activity.startActivity(new Intent(find_my_device_activity, FindDeviceActivity.class)
                .putExtra("mac", AppHelper.selected_device_Mac)
                .putExtra("name", AppHelper.selected_device_name)
                .putExtra("rssi", AppHelper.selected_device_Rssi)
                .putExtra("type", AppHelper.selected_device_Type)
        );
    }


    public static int getTypeIcon(int type) {

        // Only exact major-class constants match. Any other value, including a full class value
        // that carries minor bits, keeps this uncategorized icon. For example,
        // BluetoothClass.Device.Major.PHONE gives ic_phone.
        int icon = R.drawable.ic_uncategorized_device;

        switch (type) {
            case BluetoothClass.Device.Major.COMPUTER:
                icon = R.drawable.ic_computer;
                break;
            case BluetoothClass.Device.Major.PHONE:
                icon = R.drawable.ic_phone;
                break;

            case BluetoothClass.Device.Major.NETWORKING:
                icon = R.drawable.ic_networking_device;
                break;

            case BluetoothClass.Device.Major.AUDIO_VIDEO:
                icon = R.drawable.ic_audio_device;
                break;

            case BluetoothClass.Device.Major.PERIPHERAL:
                icon = R.drawable.ic_peripheral_device;
                break;
            case BluetoothClass.Device.Major.IMAGING:
                icon = R.drawable.ic_imaging_device;
                break;

            case BluetoothClass.Device.Major.WEARABLE:
                icon = R.drawable.ic_wearable_device;
                break;

            case BluetoothClass.Device.Major.TOY:
                icon = R.drawable.ic_toy_device;
                break;

            case BluetoothClass.Device.Major.HEALTH:
                icon = R.drawable.ic_health_device;
                break;
        }

        return icon;
    }


    public static String getTypeName(int type) {

        // The names follow the same cases as getTypeIcon, so an unmatched value gives
        // "Uncategorized" to pair with the uncategorized icon.
        String type_Name = "Uncategorized";

        switch (type) {
            case BluetoothClass.Device.Major.COMPUTER:
                type_Name = "Computer";
                break;
            case BluetoothClass.Device.Major.PHONE:
                type_Name = "Phone";
                break;

            case BluetoothClass.Device.Major.NETWORKING:
                type_Name = "Networking";
                break;

            case BluetoothClass.Device.Major.AUDIO_VIDEO:
                type_Name = "Audio";
                break;

            case BluetoothClass.Device.Major.PERIPHERAL:
                type_Name = "Peripheral";
                break;
            case BluetoothClass.Device.Major.IMAGING:
                type_Name = "Imaging";
                break;

            case BluetoothClass.Device.Major.WEARABLE:
                type_Name = "Wearable Watch";
                break;

            case BluetoothClass.Device.Major.TOY:
                type_Name = "Toy";
                break;

            case BluetoothClass.Device.Major.HEALTH:
                type_Name = "Health/Fitness";
                break;
        }

        return type_Name;
    }
}
