/*
 * Runs one scan for classic and LE Bluetooth devices through BluetoothManager and splits each
 * finished result list into an LE list and a classic list, each shown in its own RecyclerView with
 * a "no devices" label. Scanning starts in onResume and again in bluetoothOn. It stops in onPause
 * and in bluetoothOff, and the screen closes with RESULT_FIRST_USER when Bluetooth or location is
 * off. Static fields hold the current activity and both adapters, so the static methods can open
 * DeviceDetailsActivity with mac, name, rssi and type extras, but only after onCreate has set
 * them. Going back may first show an interstitial ad whose callbacks finish the screen.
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
import com.ixdetix.bluetooth.finder.adapters.BluetoothScanAdapter;
import com.ixdetix.bluetooth.finder.adapters.BluetoothScanLEAdapter;
import com.ixdetix.bluetooth.finder.appads.AdNetworkClass;
import com.ixdetix.bluetooth.finder.appads.MyInterstitialAdsManager;

import java.util.ArrayList;

public class ClassicSearchActivity extends AppCompatActivity implements BluetoothManager.BluetoothScanListener, BluetoothManager.BluetoothStateListener {
    /**
     * Set in onCreate and again on each onResume, and used as the Context by every static method
     * here.
     */
    public static Activity classic_search_activity;
    /**
     * Stored by openUnlockPopup and read by unlockAndRefresh for the intent extras.
     */
    private static BluetoothDevice device;
    /**
     * Static so that unlockAndRefresh can refresh the list, and assigned in onCreate, so it is
     * null before the first onCreate.
     */
    private static BluetoothScanAdapter scanAdapter_C;
    private static BluetoothScanLEAdapter scanAdapter_LE;
    MyInterstitialAdsManager interstitialAdManager;
    TextView lbl_no_classic_devices;
    TextView lbl_no_le_devices;
    LottieAnimationView loading_view;
    RecyclerView recyclerView_LE;
    RecyclerView recyclerView_classic;
    RelativeLayout rel_back;
    /**
     * Each activity instance has its own manager, created in the constructor, that runs the scan
     * and the state callbacks.
     */
    private BluetoothManager bluetoothManager_C;
    /**
     * Reused on every scan round and cleared before it is refilled in onScanFinished.
     */
    ArrayList<BluetoothDevice> scanResults_C;
    ArrayList<BluetoothDevice> scanResults_le;

    public ClassicSearchActivity() {
        super();
        this.bluetoothManager_C = new BluetoothManager();
        this.scanResults_C = new ArrayList<BluetoothDevice>();
        this.scanResults_le = new ArrayList<BluetoothDevice>();
    }

    /**
     * Called from onBackPressed and from both interstitial callbacks, and finishes whichever
     * activity the static field holds, with no transition animation.
     */
    private static void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        ClassicSearchActivity.classic_search_activity.finish();
        ClassicSearchActivity.classic_search_activity.overridePendingTransition(0, 0);
    }

    /**
     * Both branches end in DeviceDetailsActivity. When unlocked it uses the AppHelper selected_*
     * fields, and when locked openUnlockPopup sets unlocked and uses the getters of the wrapper
     * object.
     */
    public static void DeviceDetailProcess() {
        AppHelper.FromLEDevice = false;
        if (AppConstants.unlocked) {
            DeviceDetailsScreen();
        } else {
            openUnlockPopup(AppHelper.selected_device_bTDevice);
        }
    }

    // Maps a Bluetooth major device class to a display name
    public static String getTypeName(final int deviceClass) {
        // Any value not listed, for example MISC or UNCATEGORIZED, falls to the default. For
        // example, AUDIO_VIDEO gives "Audio" and WEARABLE gives "Wearable Watch".
        switch (deviceClass) {
            case BluetoothClass.Device.Major.COMPUTER: {
                return "Computer";
            }
            case BluetoothClass.Device.Major.PHONE: {
                return "Phone";
            }
            case BluetoothClass.Device.Major.NETWORKING: {
                return "Networking";
            }
            case BluetoothClass.Device.Major.AUDIO_VIDEO: {
                return "Audio";
            }
            case BluetoothClass.Device.Major.PERIPHERAL: {
                return "Peripheral";
            }
            case BluetoothClass.Device.Major.IMAGING: {
                return "Imaging";
            }
            case BluetoothClass.Device.Major.WEARABLE: {
                return "Wearable Watch";
            }
            case BluetoothClass.Device.Major.TOY: {
                return "Toy";
            }
            case BluetoothClass.Device.Major.HEALTH: {
                return "Health/Fitness";
            }
            default: {
                return "Uncategorized";
            }
        }
    }

    // Maps a Bluetooth major device class to its icon
    public static int getTypeIcon(final int deviceClass) {
        // Uses the same case set as getTypeName, so a device's icon and name always come from the
        // same branch.
        switch (deviceClass) {
            case BluetoothClass.Device.Major.COMPUTER: {
                return R.drawable.ic_computer;
            }
            case BluetoothClass.Device.Major.PHONE: {
                return R.drawable.ic_phone;
            }
            case BluetoothClass.Device.Major.NETWORKING: {
                return R.drawable.ic_networking_device;
            }
            case BluetoothClass.Device.Major.AUDIO_VIDEO: {
                return R.drawable.ic_audio_device;
            }
            case BluetoothClass.Device.Major.PERIPHERAL: {
                return R.drawable.ic_peripheral_device;
            }
            case BluetoothClass.Device.Major.IMAGING: {
                return R.drawable.ic_imaging_device;
            }
            case BluetoothClass.Device.Major.WEARABLE: {
                return R.drawable.ic_wearable_device;
            }
            case BluetoothClass.Device.Major.TOY: {
                return R.drawable.ic_toy_device;
            }
            case BluetoothClass.Device.Major.HEALTH: {
                return R.drawable.ic_health_device;
            }
            default: {
                return R.drawable.ic_uncategorized_device;
            }
        }
    }

    private void LoadBannerAd() {
        // The banner is placed into the ad_layout view of activity_search.
        AdNetworkClass.ShowBannerAd(this, findViewById(R.id.ad_layout));
    }

    private void LoadInterstitialAd() {
        // Both the success and the failure callbacks call BackScreen, so the screen closes
        // whatever the ad outcome.
        this.interstitialAdManager = new MyInterstitialAdsManager(this) {
            @Override
            public void onFailedInterstitialAd() {
                BackScreen();
            }

            @Override
            public void onSuccessInterstitialAd() {
                BackScreen();
            }
        };
    }

    private static void DeviceDetailsScreen() {
        // Reads the AppHelper selected_* fields, which must hold the chosen device before
        // DeviceDetailProcess runs.
        ClassicSearchActivity.classic_search_activity.startActivity(new Intent(ClassicSearchActivity.classic_search_activity, DeviceDetailsActivity.class).putExtra("mac", AppHelper.selected_device_Mac).putExtra("name", AppHelper.selected_device_name).putExtra("rssi", AppHelper.selected_device_Rssi).putExtra("type", AppHelper.selected_device_Type));
    }

    public static void openUnlockPopup(final BluetoothDevice device) {
        // Kept in a static field so that unlockAndRefresh, which takes no argument, can read it.
        ClassicSearchActivity.device = device;
        unlockAndRefresh();
    }

    public static void unlockAndRefresh() {
        // Once this is set, later DeviceDetailProcess calls take the direct DeviceDetailsScreen
        // branch.
        AppConstants.unlocked = true;
        // Both adapters are static fields set in onCreate, and calling this before onCreate has
        // run dereferences null.
        ClassicSearchActivity.scanAdapter_C.notifyDataSetChanged();
        ClassicSearchActivity.scanAdapter_LE.notifyDataSetChanged();
        // The extras come from the stored wrapper's getters, not from the AppHelper fields that
        // DeviceDetailsScreen uses.
        ClassicSearchActivity.classic_search_activity.startActivity(new Intent(ClassicSearchActivity.classic_search_activity, DeviceDetailsActivity.class).putExtra("mac", ClassicSearchActivity.device.getMac()).putExtra("name", ClassicSearchActivity.device.getName()).putExtra("rssi", ClassicSearchActivity.device.getRssi()).putExtra("type", ClassicSearchActivity.device.getType()));
    }

    @Override
    public void bluetoothOff() {
        // The scan stops and the manager is paused before finishing, so the caller gets
        // RESULT_FIRST_USER just as onScanFinished gives it when Bluetooth or location is off.
        this.bluetoothManager_C.stopScan();
        this.bluetoothManager_C.onPause(this);
        this.StopLottieAnimation();
        this.setResult(RESULT_FIRST_USER);
        this.finish();
    }

    @Override
    public void bluetoothOn() {
        // Resumes the manager and restarts the scan with the same classic-plus-LE mode that
        // onResume uses.
        this.bluetoothManager_C.onResume(this);
        this.Start_SCAN_Classic(this.bluetoothManager_C);
        this.StartLottieAnimation();
    }

    @Override
    public void onBackPressed() {
        // With no ad manager, BackScreen runs at once. With one, the ad callbacks leave the screen.
        if (EUGeneralHelper.is_show_interstitial_ad && this.interstitialAdManager != null) {
            this.interstitialAdManager.ShowInterstitialAd(this);
            return;
        } else {
            BackScreen();
        }
        // Only the BackScreen branch reaches this point, after the activity has already been
        // finished, because the interstitial branch returns early.
        super.onBackPressed();
        this.overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_search);
        // Stored before any other setup so that the static helpers point at this instance.
        ClassicSearchActivity.classic_search_activity = this;
        EUGeneralHelper.is_show_open_ad = true;
        this.loading_view = this.findViewById(R.id.loading_lottie_view);
        this.loading_view.setVisibility(View.VISIBLE);
        this.lbl_no_le_devices = this.findViewById(R.id.txt_no_le_device);
        this.lbl_no_le_devices.setVisibility(View.GONE);
        this.lbl_no_classic_devices = this.findViewById(R.id.txt_no_classic_device);
        this.lbl_no_classic_devices.setVisibility(View.GONE);
        this.rel_back = this.findViewById(R.id.rel_back);
        this.rel_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ClassicSearchActivity.this.onBackPressed();
            }
        });
        this.recyclerView_classic = this.findViewById(R.id.recycler);
        this.recyclerView_classic.setLayoutManager(new LinearLayoutManager(this));
        // Row size changes do not alter the RecyclerView's own size, so a layout pass is skipped
        // on each update.
        this.recyclerView_classic.setHasFixedSize(true);
        this.recyclerView_LE = this.findViewById(R.id.le_recycler);
        this.recyclerView_LE.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerView_LE.setHasFixedSize(true);
        ClassicSearchActivity.scanAdapter_C = new BluetoothScanAdapter(this);
        this.recyclerView_classic.setAdapter(ClassicSearchActivity.scanAdapter_C);
        ClassicSearchActivity.scanAdapter_LE = new BluetoothScanLEAdapter(this);
        this.recyclerView_LE.setAdapter(ClassicSearchActivity.scanAdapter_LE);
        // Clears the manager's device store, so a new screen starts with no results from an
        // earlier scan.
        this.bluetoothManager_C.clearDevices();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A failure while stopping is printed and ignored so that onPause still completes.
        try {
            this.bluetoothManager_C.stopScan();
            this.bluetoothManager_C.onPause(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onScanFinished(final ArrayList<BluetoothDevice> list) {
        // If either Bluetooth or location is off when a round ends, the results are dropped and
        // the screen closes instead.
        if (this.bluetoothManager_C.isBluetoothEnabled() && this.bluetoothManager_C.isLocationEnabled(this)) {
            this.scanResults_C.clear();
            this.scanResults_le.clear();
            // Each device goes to exactly one list. For example, 3 results with one LE device give
            // an LE list of 1 and a classic list of 2, and both labels stay hidden.
            for (int i = 0; i < list.size(); ++i) {
                final BluetoothDevice bluetoothDevice = list.get(i);
                if (bluetoothDevice.is_LE_Device()) {
                    this.scanResults_le.add(bluetoothDevice);
                } else {
                    this.scanResults_C.add(bluetoothDevice);
                }
            }
            ClassicSearchActivity.scanAdapter_LE.update(this.scanResults_le);
            ClassicSearchActivity.scanAdapter_C.update(this.scanResults_C);
            // A finished scan round hides the loading view, and each empty list shows its "no
            // devices" label.
            if (this.scanResults_le.size() > 0) {
                this.loading_view.setVisibility(View.GONE);
                this.lbl_no_le_devices.setVisibility(View.GONE);
            } else {
                this.loading_view.setVisibility(View.GONE);
                this.lbl_no_le_devices.setVisibility(View.VISIBLE);
            }
            // The two lists are checked separately. With LE devices found but no classic ones,
            // only the classic "no devices" label shows.
            if (this.scanResults_C.size() > 0) {
                this.loading_view.setVisibility(View.GONE);
                this.lbl_no_classic_devices.setVisibility(View.GONE);
            } else {
                this.loading_view.setVisibility(View.GONE);
                this.lbl_no_classic_devices.setVisibility(View.VISIBLE);
            }
        } else {
            this.setResult(RESULT_FIRST_USER);
            this.finish();
        }
    }

    private void Start_SCAN_Classic(final BluetoothManager bluetoothManager) {
        // Classic and LE scanning are on and paired devices are left out, the same settings that
        // onResume uses.
        bluetoothManager.setScanningClassic(true);
        bluetoothManager.setScanningLE(true);
        bluetoothManager.setScanningPaired(false);
        bluetoothManager.startScan();
    }

    private void StartLottieAnimation() {
        this.loading_view.setVisibility(View.VISIBLE);
    }

    private void StopLottieAnimation() {
        this.loading_view.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The scan restarts each time the screen returns. The catch is empty, so if any call
        // throws, the later steps (static reassignment and ad setup) are skipped without a trace.
        try {
            this.bluetoothManager_C.onResume(this);
            this.bluetoothManager_C.setScanningClassic(true);
            this.bluetoothManager_C.setScanningLE(true);
            this.bluetoothManager_C.setScanningPaired(false);
            this.bluetoothManager_C.startScan();
            // Points the static reference at this instance again on each resume.
            ClassicSearchActivity.classic_search_activity = this;
            this.AdMobConsent();
        } catch (Exception ex) {
        }
    }

    private void AdMobConsent() {
        // The interstitial manager only exists after the first onResume has reached this line, and
        // until then onBackPressed calls BackScreen directly.
        this.LoadBannerAd();
        this.LoadInterstitialAd();
    }
}
