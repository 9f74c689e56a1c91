/*
 * Shows the details of one chosen Bluetooth device, pairs or unpairs it, and keeps its signal
 * figures up to date while the screen is open. onCreate fills the name, icon, pair label and info
 * text from AppHelper.selected_device_bTDevice and records the first timestamp and RSSI. It then
 * rebuilds mDevice from the intent extras, sets up bluetoothManager and registers mPairReceiver
 * for bond changes. onResume starts an LE-only or classic-only scan and onPause stops it; results
 * passed to onScanFinished refresh the RSSI text through displayDevice. The static
 * device_details_activity and device fields let the static openUnlockPopup and unlockAndRefresh
 * start FindDeviceActivity from this instance.
 */
package com.ixdetix.bluetooth.finder;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.ixdetix.bluetooth.finder.App_helpers.AppConstants;
import com.ixdetix.bluetooth.finder.App_helpers.BluetoothDevice;
import com.ixdetix.bluetooth.finder.App_helpers.BluetoothManager;
import com.ixdetix.bluetooth.finder.App_helpers.BluetoothService;
import com.ixdetix.bluetooth.finder.appads.AdNetworkClass;
import com.ixdetix.bluetooth.finder.appads.MyInterstitialAdsManager;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Acts as the scan listener (onScanFinished) and the Bluetooth state listener (bluetoothOn,
 * bluetoothOff) for its own bluetoothManager.
 */
public class DeviceDetailsActivity extends AppCompatActivity implements BluetoothManager.BluetoothScanListener, BluetoothManager.BluetoothStateListener {

    /**
     * Set up in onCreate, started in onResume and stopped in onPause, so a scan runs only while
     * the screen is in front.
     */
    public BluetoothManager bluetoothManager = new BluetoothManager();

    /**
     * Written by openUnlockPopup and read by unlockAndRefresh; being static, it is shared by every
     * instance of the screen.
     */
    private static BluetoothDevice device;
    /**
     * First holds the AppHelper device, then the one built from intent extras, then each scan
     * match that displayDevice receives; the bond receiver and onScanFinished match against its
     * current value.
     */
    BluetoothDevice mDevice;
    TextView txt_pair_device, device_info, device_info_name, rssi_info, scan_rec_info;
    ImageView scan_row_img_icon;
    /**
     * Lets the static methods start activities from the running instance. It is set in onCreate
     * and onResume and cleared in onDestroy, so a static call after destruction throws and is
     * caught.
     */
    public static Activity device_details_activity;
    CardView btn_pair_device_card, btn_find_device_card;
    RelativeLayout rel_back;
    MyInterstitialAdsManager interstitialAdManager;

    /**
     * Captured once in onCreate, before mDevice is replaced, so displayDevice can show these first
     * values beside the current ones.
     */
    String FirstTimeStamp, FirstRSSI;

    /**
     * Gives year-month-day and 24-hour time down to the second for the timestamps in the RSSI
     * text.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_details);

        device_details_activity = this;
        EUGeneralHelper.is_show_open_ad = true;

        // All setup shares one try, so an exception such as a null selected device skips every
        // later step, including registering the receiver.
        try {
            ////Init Views
            rel_back = findViewById(R.id.rel_back);
            rel_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the back arrow through onBackPressed, so it follows the same ad and
                    // finish logic as the system back key.
                    DeviceDetailsActivity.this.onBackPressed();
                }
            });

            device_info_name = findViewById(R.id.device_info_name);
            scan_row_img_icon = findViewById(R.id.scan_row_img_icon);

            device_info = findViewById(R.id.device_info);
            rssi_info = findViewById(R.id.rssi_info);
            scan_rec_info = findViewById(R.id.scan_rec_info);
            txt_pair_device = findViewById(R.id.txt_pair_device);
            btn_pair_device_card = findViewById(R.id.btn_pair_device_card);
            btn_find_device_card = findViewById(R.id.btn_find_device_card);
            btn_pair_device_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acts on the platform device in AppHelper.bluetooth_device rather than on
                    // mDevice: a bonded device is unpaired, any other state starts pairing, and
                    // null does nothing.
                    if (AppHelper.bluetooth_device != null) {
                        if (AppHelper.bluetooth_device.getBondState() == android.bluetooth.BluetoothDevice.BOND_BONDED) {
                            unpairDevice(AppHelper.bluetooth_device);
                        } else {
                            pairDevice(AppHelper.bluetooth_device);
                        }
                    }
                }
            });
            btn_find_device_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Passes the selected device to the static openUnlockPopup, which opens
                        // the find screen.
                        openUnlockPopup(AppHelper.selected_device_bTDevice);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            mDevice = AppHelper.selected_device_bTDevice;

            // Taken from the AppHelper device before the reassignment further down, so these
            // fields keep the values from when the screen opened.
            FirstTimeStamp = format.format(mDevice.getLastDiscovered());
            FirstRSSI = String.valueOf(mDevice.getRssi());

            device_info_name.setText(mDevice.getName());
            // Chooses the row icon from the device class through
            // ClassicSearchActivity.getTypeIcon.
            scan_row_img_icon.setImageResource(ClassicSearchActivity.getTypeIcon(mDevice.getDeviceClass()));

            if (mDevice.getBondState() == android.bluetooth.BluetoothDevice.BOND_BONDED) {
                txt_pair_device.setText("Paired");
            } else {
                txt_pair_device.setText("Pair Now");
            }
            // Built from the AppHelper device; the bond receiver builds the same text again from
            // whatever mDevice is at that time.
            String info = (("\n") +
                    ("Device Name: " + mDevice.getName() + "\n\n") +
                    ("Device address: " + mDevice.getMac() + "\n\n") +
                    ("Device class: " + mDevice.getBluetoothDeviceClassName() + "\n\n") +
                    ("Major class: " + mDevice.getBluetoothDeviceMajorClassName() + "\n\n") +
                    ("Service: " + mDevice.getBluetoothDeviceKnownSupportedServices() + "\n\n") +
                    ("Bonding State: " + mDevice.getBluetoothDeviceBondState() + "\n"));
            device_info.setText(info);

            ///Set RSSI
            mDevice = new BluetoothDevice(
                    getIntent().getStringExtra("name"),
                    getIntent().getStringExtra("mac"),
                    getIntent().getIntExtra("rssi", -32768),
                    getIntent().getIntExtra("type", android.bluetooth.BluetoothDevice.DEVICE_TYPE_UNKNOWN));

            // mDevice is now the device built from the extras "name", "mac", "rssi" and "type". A
            // missing rssi gives -32768, which onScanFinished treats as no reading, and a missing
            // type gives DEVICE_TYPE_UNKNOWN, which takes the last branch below.
            displayDevice(mDevice);

            // onResume runs after this and sets the classic and LE flags again from FromLEDevice
            // alone. The settings from here that outlast it are the LE pause, the discovery
            // deadline and the watched MAC.
            if (AppHelper.FromLEDevice) {
                try {
                    ////Target type
                    if (mDevice.getType() == android.bluetooth.BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                        bluetoothManager.setScanningClassic(false);
                    } else if (mDevice.getType() == android.bluetooth.BluetoothDevice.DEVICE_TYPE_LE) {
                        bluetoothManager.setScanningLE(true);
                        bluetoothManager.setPauseLECycle(1000);
                        bluetoothManager.setDiscoveryDeadline(3000);
                    } else {
                        bluetoothManager.setScanningClassic(false);
                        bluetoothManager.setScanningLE(true);
                    }
                    // Watches the MAC taken from the intent extras, which is also the MAC the bond
                    // receiver compares against.
                    bluetoothManager.setWatchMac(mDevice.getMac());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    ////Target type
                    if (mDevice.getType() == android.bluetooth.BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                        bluetoothManager.setScanningClassic(true);
                    } else if (mDevice.getType() == android.bluetooth.BluetoothDevice.DEVICE_TYPE_LE) {
                        bluetoothManager.setScanningLE(false);
                        bluetoothManager.setPauseLECycle(1000);
                        bluetoothManager.setDiscoveryDeadline(3000);
                    } else {
                        bluetoothManager.setScanningClassic(true);
                        bluetoothManager.setScanningLE(false);
                    }
                    bluetoothManager.setWatchMac(mDevice.getMac());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Bond changes are reported by system broadcast; the receiver is removed in onDestroy.
            IntentFilter pairFilter = new IntentFilter(android.bluetooth.BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            registerReceiver(mPairReceiver, pairFilter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Pair a device
     */
    private void pairDevice(android.bluetooth.BluetoothDevice device) {
        try {
            // Calls createBond with no arguments by reflection. Any failure is only printed, and
            // the bonding result arrives later through mPairReceiver.
            Method method = device.getClass().getMethod("createBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Unpair a device
     */
    private void unpairDevice(android.bluetooth.BluetoothDevice device) {
        try {
            // Same reflective call pattern as pairDevice, using removeBond; the outcome also comes
            // back as a bond-state broadcast.
            Method method = device.getClass().getMethod("removeBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The BroadcastReceiver that listens for bond state changes
    private final BroadcastReceiver mPairReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // Only the bond changes of this screen's device are shown.
                android.bluetooth.BluetoothDevice changed = intent.getParcelableExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE);
                // A broadcast without EXTRA_DEVICE gives a null device here, which throws and is
                // swallowed by the catch below.
                if (android.bluetooth.BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action) && mDevice.getMac().equals(changed.getAddress())) {
                    // A missing extra yields ERROR, which matches neither branch, so the screen is
                    // left unchanged.
                    final int state = intent.getIntExtra(android.bluetooth.BluetoothDevice.EXTRA_BOND_STATE,
                            android.bluetooth.BluetoothDevice.ERROR);
                    final int prevState = intent.getIntExtra(android.bluetooth.BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE,
                            android.bluetooth.BluetoothDevice.ERROR);

                    // Only the change from BONDING to BONDED counts as paired. A jump straight
                    // from NONE to BONDED updates nothing.
                    if (state == android.bluetooth.BluetoothDevice.BOND_BONDED && prevState == android.bluetooth.BluetoothDevice.BOND_BONDING) {
                        txt_pair_device.setText("Paired");
                        EUGeneralClass.ShowSuccessToast(DeviceDetailsActivity.this, "Device Successfully Paired!");
                        String info = (("\n") +
                                ("Device Name: " + mDevice.getName() + "\n\n") +
                                ("Device address: " + mDevice.getMac() + "\n\n") +
                                ("Device class: " + mDevice.getBluetoothDeviceClassName() + "\n\n") +
                                ("Major class: " + mDevice.getBluetoothDeviceMajorClassName() + "\n\n") +
                                ("Service: " + mDevice.getBluetoothDeviceKnownSupportedServices() + "\n\n") +
                                ("Bonding State: " + mDevice.getBluetoothDeviceBondState() + "\n"));
                        device_info.setText(info);

                        String services_info = "";
                        // With no known services the text is a string resource. Otherwise each
                        // service's text is joined with commas: two services A and B give "A, B".
                        if (mDevice.getBluetoothDeviceKnownSupportedServices().isEmpty()) {
                            services_info = getApplicationContext().getString(R.string.no_known_services);
                        } else {
                            StringBuilder sb = new StringBuilder();
                            for (BluetoothService service : mDevice.getBluetoothDeviceKnownSupportedServices()) {
                                if (sb.length() > 0) {
                                    sb.append(", ");
                                }
                                sb.append(service);
                            }
                            services_info = sb.toString();
                        }
                        scan_rec_info.setText(services_info);
                    } else if (state == android.bluetooth.BluetoothDevice.BOND_NONE && prevState == android.bluetooth.BluetoothDevice.BOND_BONDED) {
                        txt_pair_device.setText("Pair Now");
                        EUGeneralClass.ShowSuccessToast(DeviceDetailsActivity.this, "Device Successfully Unpaired!");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onScanFinished(ArrayList<BluetoothDevice> devices) {
        // If either Bluetooth or location is off, the screen closes with RESULT_FIRST_USER instead
        // of reading the results.
        if (bluetoothManager.isBluetoothEnabled() && bluetoothManager.isLocationEnabled(this)) {
            ////Get our device
            int position = devices.indexOf(mDevice);

            ////Update the infos if the device was found
            if (position > -1 && devices.get(position).getRssi() != -32768) {

                // indexOf matches through BluetoothDevice.equals. A match whose RSSI is still
                // -32768 is skipped, so a result without a reading never overwrites the shown
                // figures.
                displayDevice(devices.get(position));
            }
        } else {
            // RESULT_FIRST_USER tells the caller this screen closed because Bluetooth or location
            // was unavailable.
            setResult(RESULT_FIRST_USER);
            finish();
        }
    }

    @Override
    public void bluetoothOn() {
    }

    @Override
    public void bluetoothOff() {
        // Stops the scan and releases the manager before closing, with the same result code as
        // onScanFinished uses.
        bluetoothManager.stopScan();
        bluetoothManager.onPause(this);
        setResult(RESULT_FIRST_USER);
        finish();
    }

    /**
     * Storing the device as mDevice makes it the target for the next indexOf match and for bond
     * broadcasts. The text puts the fixed first values beside the device's current timestamp, RSSI
     * and range.
     */
    private void displayDevice(BluetoothDevice device) {
        ////Store device
        mDevice = device;
        String rssiInfo = (("\n")
                + ("First Timestamp: " + FirstTimeStamp + "\n\n")
                + ("First RSSI: " + FirstRSSI + "\n\n")
                + ("Current Timestamp: " + format.format(mDevice.getLastDiscovered()) + "\n\n")
                + ("Current RSSI: " + device.getRssiString() + "\n\n")
                + ("Device Range: " + device.getRange() + "\n"));
        ((TextView) findViewById(R.id.rssi_info)).setText(rssiInfo);
    }

    /**
     * Stores the device in the static field first, because unlockAndRefresh takes no arguments and
     * reads it from there.
     */
    public static void openUnlockPopup(BluetoothDevice selectedDevice) {
        try {
            device = selectedDevice;
            unlockAndRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unlockAndRefresh() {
        try {
            // Both flags are set before starting FindDeviceActivity, with the same four extra keys
            // this screen reads from its own intent.
            AppConstants.unlocked = true;
            AppHelper.find_device_ad_show = true;
            // Fails, and the failure is caught, when no instance is live, because
            // device_details_activity is then null.
            device_details_activity.startActivity(new Intent(device_details_activity, FindDeviceActivity.class)
                    .putExtra("mac", device.getMac())
                    .putExtra("name", device.getName())
                    .putExtra("rssi", device.getRssi())
                    .putExtra("type", device.getType()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();

            // Scans LE-only or classic-only depending on FromLEDevice, with paired-device scanning
            // off in both cases. It runs on every return to the screen, restarting the scan that
            // onPause stopped.
            if (AppHelper.FromLEDevice) {
                bluetoothManager.onResume(this);
                bluetoothManager.setScanningClassic(false);
                bluetoothManager.setScanningLE(true);
                bluetoothManager.setScanningPaired(false);
                bluetoothManager.startScan();
            } else {
                bluetoothManager.onResume(this);
                bluetoothManager.setScanningClassic(true);
                bluetoothManager.setScanningLE(false);
                bluetoothManager.setScanningPaired(false);
                bluetoothManager.startScan();
            }

            // Points the static reference back at this instance, since another instance may have
            // replaced it.
            device_details_activity = this;

            // Runs on every resume, so a new interstitial manager replaces the previous one each
            // time.
            AdMobConsent();
        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Scanning stops while the screen is not in front, and onResume starts it again.
        try {
            bluetoothManager.stopScan();
            bluetoothManager.onPause(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bond receiver registered in onCreate goes with the screen.
        try {
            // Kept in a try because unregistering a receiver that was never registered, for
            // example when onCreate failed early, throws IllegalArgumentException.
            unregisterReceiver(mPairReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clears the static reference so the static methods stop using a destroyed screen.
        device_details_activity = null;
    }

    private void AdMobConsent() {
        LoadBannerAd();
        LoadInterstitialAd();
    }

    private void LoadBannerAd() {
        AdNetworkClass.ShowBannerAd(this, findViewById(R.id.ad_layout));
    }

    private void LoadInterstitialAd() {
        // A shown interstitial closes the screen through BackScreen and clears the show flag; a
        // failed one sets the flag back to true.
        interstitialAdManager = new MyInterstitialAdsManager(DeviceDetailsActivity.this) {
            @Override
            public void onSuccessInterstitialAd() {
                BackScreen();
                EUGeneralHelper.is_show_interstitial_ad = false;
            }

            @Override
            public void onFailedInterstitialAd() {
                EUGeneralHelper.is_show_interstitial_ad = true;
            }
        };
    }

    @Override
    public void onBackPressed() {
        // With an ad manager the interstitial is requested; otherwise the screen finishes at once.
        // super.onBackPressed runs afterwards in both cases.
        if (interstitialAdManager != null) {
            interstitialAdManager.ShowInterstitialAd(this);
        } else {
            BackScreen();
            EUGeneralHelper.is_show_interstitial_ad = true;
        }
        super.onBackPressed();
        // Zero resource ids turn off the enter and exit animations.
        overridePendingTransition(0, 0);
    }

    /**
     * Marks the open ad to show and finishes this screen with no transition animation.
     */
    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }
}
