/*
 * Shows one chosen Bluetooth device and keeps its signal-strength text current from repeated
 * scans. onCreate fills the name, range label, progress segments and icon from the shared
 * AppHelper.selected_device_bTDevice. It then rebuilds mDevice from the intent extras and points
 * the BluetoothManager at that device's MAC. onResume starts scanning and onPause stops it, and
 * each onScanFinished finds mDevice in the results and redraws the strength. A bond-state receiver
 * lives from onCreate to onDestroy, and losing Bluetooth or location ends the screen with
 * RESULT_FIRST_USER.
 */
package com.ixdetix.bluetooth.finder;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixdetix.bluetooth.finder.App_helpers.BluetoothDevice;
import com.ixdetix.bluetooth.finder.App_helpers.BluetoothManager;
import com.ixdetix.bluetooth.finder.appads.AdNetworkClass;
import com.rachitgoyal.segmented.SegmentedProgressBar;

import java.util.ArrayList;
import java.util.Arrays;

public class FindDeviceActivity extends AppCompatActivity implements BluetoothManager.BluetoothScanListener, BluetoothManager.BluetoothStateListener {

    ImageView scan_row_img_icon;
    TextView device_info_name;
    RelativeLayout rel_back;
    /**
     * Static reference to the live instance, set again in both onCreate and onResume.
     */
    public static Activity find_device_activity;
    TextView txt_meter;
    SegmentedProgressBar spb;
    private BluetoothDevice mDevice;
    /**
     * Created with the activity and reused across every pause and resume cycle.
     */
    public BluetoothManager bluetoothManager = new BluetoothManager();

    TextView txt_strength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_device);
        try {
            find_device_activity = this;
            EUGeneralHelper.is_show_open_ad = true;
            rel_back = findViewById(R.id.rel_back);
            rel_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            device_info_name = findViewById(R.id.device_info_name);
            txt_strength = findViewById(R.id.txt_strength);
            txt_meter = findViewById(R.id.txt_meter);
            spb = findViewById(R.id.segmented_progress_bar);
            spb.setDivisions(6);

            scan_row_img_icon = findViewById(R.id.scan_row_img_icon);
            // A null selected device throws here, and the outer catch then skips the rest of
            // setup, including registering the bond receiver.
            mDevice = AppHelper.selected_device_bTDevice;

            if (!"".equals(mDevice.getName())) {
                device_info_name.setText(mDevice.getName());
            } else {
                device_info_name.setText("---");
            }

            // The label also picks the lit segments out of the six divisions. For example, "3m"
            // lights segments 0 to 3, so closer devices fill more of the bar.
            if (!"".equals(mDevice.getRange())) {
                txt_meter.setText(mDevice.getRange());
                spb.setEnabledDivisions(Arrays.asList(GetRangeArray(mDevice.getRange())));
            } else {
                txt_meter.setText("---");
            }
            scan_row_img_icon.setImageResource(ClassicSearchActivity.getTypeIcon(mDevice.getDeviceClass()));
            // From here on mDevice is the instance built from the extras, while the labels above
            // came from the shared selected device. A missing rssi defaults to -32768, the same
            // value onScanFinished treats as no reading.
            mDevice = new BluetoothDevice(getIntent().getStringExtra("name")
                    , getIntent().getStringExtra("mac")
                    , getIntent().getIntExtra("rssi", -32768)
                    , getIntent().getIntExtra("type", android.bluetooth.BluetoothDevice.DEVICE_TYPE_UNKNOWN));

            displayDevice(mDevice);
            // FindMyDeviceActivity.FindDeviceProcess sets this flag to true. onResume, which runs
            // after onCreate, resets the classic and LE flags from this flag alone. What lasts
            // from these branches is the watched MAC and, for LE devices, the pause cycle and
            // discovery deadline.
            if (AppHelper.FromLEDevice) {
                try {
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
                    bluetoothManager.setWatchMac(mDevice.getMac());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            else
            {
                try {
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
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // The receiver gets bond changes for any device, not only the watched one.
            IntentFilter filter = new IntentFilter(android.bluetooth.BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            registerReceiver(mPairReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onScanFinished(ArrayList<BluetoothDevice> devices) {
        // The same check runs after every scan round, so turning location off mid-scan closes the
        // screen.
        if (bluetoothManager.isBluetoothEnabled() && bluetoothManager.isLocationEnabled(FindDeviceActivity.this)) {
            // The lookup depends on BluetoothDevice.equals, and returns -1 when the watched device
            // was not seen this round.
            int mDeviceIndex = devices.indexOf(mDevice);
            // Results still holding the -32768 default keep the last shown strength instead of
            // printing that sentinel.
            if (mDeviceIndex > -1 && devices.get(mDeviceIndex).getRssi() != -32768)
                displayDevice(devices.get(mDeviceIndex));
        } else {
            setResult(Activity.RESULT_FIRST_USER);
            this.finish();
        }
    }

    @Override
    public void bluetoothOff() {
        // Scanning is stopped before the manager is paused. The caller gets the same
        // RESULT_FIRST_USER as when location is lost.
        bluetoothManager.stopScan();
        bluetoothManager.onPause(this);
        setResult(Activity.RESULT_FIRST_USER);
        this.finish();
    }

    private void displayDevice(BluetoothDevice device) {
        // Storing the result makes the next round's indexOf look up the newest instance.
        mDevice = device;
        String line = "Signal Strength :-  " + device.getRssi();
        ((TextView) findViewById(R.id.txt_strength)).setText(line);
    }

    @Override
    public void bluetoothOn() {
    }

    private final android.content.BroadcastReceiver mPairReceiver = new android.content.BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            String action = intent.getAction();
            if (android.bluetooth.BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(android.bluetooth.BluetoothDevice.EXTRA_BOND_STATE,
                        android.bluetooth.BluetoothDevice.ERROR);
                final int prevState = intent.getIntExtra(android.bluetooth.BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE,
                        android.bluetooth.BluetoothDevice.ERROR);
                // Only BONDING to BONDED and BONDED to NONE give a toast. Other changes, such as a
                // failed pairing going from BONDING to NONE, pass silently.
                if (state == android.bluetooth.BluetoothDevice.BOND_BONDED
                        && prevState == android.bluetooth.BluetoothDevice.BOND_BONDING) {
                    EUGeneralClass.ShowSuccessToast(FindDeviceActivity.this, "Device Successfully Paired!");
                } else if (state == android.bluetooth.BluetoothDevice.BOND_NONE
                        && prevState == android.bluetooth.BluetoothDevice.BOND_BONDED) {
                    EUGeneralClass.ShowSuccessToast(FindDeviceActivity.this, "Device Successfully Unpaired!");
                }
            }
        }
    };

    // Progress bar segments to enable for a range label; closer ranges light more segments.
    public static Integer[] GetRangeArray(String input) {
        // Any label other than "1m" to "5m" lights only the first segment.
        Integer[] array = new Integer[]{0};
        switch (input) {
            case "1m":
                array = new Integer[]{0, 1, 2, 3, 4, 5};
                break;
            case "2m":
                array = new Integer[]{0, 1, 2, 3, 4};
                break;
            case "3m":
                array = new Integer[]{0, 1, 2, 3};
                break;
            case "4m":
                array = new Integer[]{0, 1, 2};
                break;
            case "5m":
                array = new Integer[]{0, 1};
                break;
        }
        return array;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The scan mode follows only the flag, not the device type. LE-origin devices get an
        // LE-only scan and all others get a classic-only scan, with paired scanning off in both.
        if (AppHelper.FromLEDevice) {
            bluetoothManager.onResume(FindDeviceActivity.this);
            bluetoothManager.setScanningClassic(false);
            bluetoothManager.setScanningLE(true);
            bluetoothManager.setScanningPaired(false);
            bluetoothManager.startScan();
        } else {
            bluetoothManager.onResume(FindDeviceActivity.this);
            bluetoothManager.setScanningClassic(true);
            bluetoothManager.setScanningLE(false);
            bluetoothManager.setScanningPaired(false);
            bluetoothManager.startScan();
        }
        find_device_activity = this;

        // The banner is loaded again on every resume.
        AdMobConsent();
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
            // If onCreate failed before registering, this call throws and the catch absorbs it.
            unregisterReceiver(mPairReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void AdMobConsent() {
        LoadBannerAd();
    }

    private void LoadBannerAd() {
        RelativeLayout ad_layout = findViewById(R.id.ad_layout);
        AdNetworkClass.ShowBannerAd(FindDeviceActivity.this, ad_layout);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed already finishes the screen. BackScreen additionally sets the
        // open-ad flag and turns off the exit animation.
        BackScreen();
    }

    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        this.finish();
        overridePendingTransition(0, 0);
    }

}
