package com.ixdetix.bluetooth.finder.App_helpers;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixdetix.bluetooth.finder.EUGeneralClass;
import com.ixdetix.bluetooth.finder.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Set;

/**
 * Holds scan flags, the device list and the receivers. onResume must run before scanning, and
 * onPause undoes the registrations.
 */
public class BluetoothManager {

    private Context context;

    private boolean
            isScanningClassic,
            isScanningLE,
            isScanningPaired;

    /**
     * Bound to the Looper of the constructing thread; every scan runnable runs there.
     */
    private Handler handler = new Handler();
    /**
     * The listener receives this same list object, so later scans change what it already holds.
     */
    private ArrayList<BluetoothDevice> btDevices = new ArrayList<>();

    /**
     * Devices not seen within this many seconds get the -32768 out-of-reach RSSI but stay in the
     * list.
     */
    private int discoveryDeadline = 12; // Seconds

    private BluetoothScanListener mScanListener;
    public BluetoothStateListener mStateListener;

    public interface BluetoothStateListener {
        public void bluetoothOn();
        public void bluetoothOff();
    }

    public interface BluetoothScanListener {
        public void onScanFinished(ArrayList<BluetoothDevice> btDevices);
    }

    public BluetoothManager() {}

    public void onResume(Context context) {
        this.context = context;

        // Listeners are taken only when the context implements the matching interface.
        if (context instanceof BluetoothScanListener) {
            mScanListener = (BluetoothScanListener) context;
        }

        if (context instanceof BluetoothStateListener) {
            mStateListener = (BluetoothStateListener) context;
        }

        // Must be set before the profile proxy connects, because onServiceConnected reads it.
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        try {
            context.registerReceiver(mClassicReceiver, new IntentFilter(android.bluetooth.BluetoothDevice.ACTION_FOUND));
            // One receiver is registered for two A2DP actions, but it acts only on
            // connection-state changes.
            context.registerReceiver(mSoundReceiver,new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED));
            context.registerReceiver(mSoundReceiver,new IntentFilter(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED));
            context.registerReceiver(mBTStateReceiver,new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            // The proxy arrives asynchronously through mA2dpListener.
            mBluetoothAdapter.getProfileProxy(context, mA2dpListener, BluetoothProfile.A2DP);
        } catch(Exception ex) { ex.printStackTrace(); }
    }
    public void onPause(Context context) {
        // Results produced while paused are dropped until onResume sets a listener again; the
        // state listener is kept.
        this.mScanListener = null;
        this.context = context;
        try {
            context.unregisterReceiver(mClassicReceiver);
            context.unregisterReceiver(mSoundReceiver);
            context.unregisterReceiver(mBTStateReceiver);
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, a2dpProxy);
        }catch(Exception ex) { ex.printStackTrace(); }

        // Stops any alert sound still playing when the screen goes away.
        if(mPlayer.isPlaying()) mPlayer.stop();
    }

    // Bluetooth manager functions ---------------------
    private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    public boolean isBluetoothSupported() {
        // Check if bluetooth is supported on this device
        return mBluetoothAdapter != null;
    }

    public boolean isBluetoothEnabled() {
        if(mBluetoothAdapter == null) return false;

        // Return if bluetooth is enabled on this device
        return mBluetoothAdapter.isEnabled();
    }

    public void turnOnBluetooth(final Activity activity) {
        if (!mBluetoothAdapter.isEnabled()) {
            try {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Request code 11; the outcome arrives in the activity's onActivityResult.
                activity.startActivityForResult(enableBtIntent, 11);
            }catch (ActivityNotFoundException ex) {
                EUGeneralClass.ShowErrorToast(activity, activity.getResources().getString(R.string.turn_on_bluetooth));
            }
        }
    }
    // Bluetooth manager functions ---------------------

    // Location manager functions ---------------------
    public boolean isLocationEnabled(Context context) {
        // Below API 23 the check is skipped and location counts as on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;

        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        // Each provider is checked in its own try, so a failure on one does not hide the other.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {}
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {}

        return gps_enabled || network_enabled;
    }
    public void turnOnLocation(final Activity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final String message = "Your location seems to be disabled, do you want to enable it?";
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(@SuppressWarnings("unused") final DialogInterface dialog,
                                                @SuppressWarnings("unused") final int id) {
                                try {
                                    // Request code 12 identifies the return from location
                                    // settings.
                                    activity.startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 12);
                                }catch (ActivityNotFoundException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        })
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                EUGeneralClass.ShowErrorToast(activity, "You need to turn on the Location so you can see nearby LTE devices!");
                                dialog.cancel();
                            }
                        });
        final AlertDialog alert = builder.create();
        alert.show();
    }
    // Location manager functions ---------------------

    // permission manager functions ---------------------
    public boolean areAllPermissionAllowed(Context  context) {
        int checkBluetoothPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH);
        int checkBluetoothAdminPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN);
        int checkLocationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);


        // All three permissions are required; a single missing one gives false.
        if(checkBluetoothPermission != PackageManager.PERMISSION_GRANTED
                || checkBluetoothAdminPermission != PackageManager.PERMISSION_GRANTED
                || checkLocationPermission != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }
    public void askForMissingPermissions(Activity  context) {
        // Request code 10; the answer arrives in the activity's onRequestPermissionsResult.
        ActivityCompat.requestPermissions(context,new String[]{Manifest.permission.BLUETOOTH,Manifest.permission.BLUETOOTH_ADMIN,Manifest.permission.ACCESS_COARSE_LOCATION}, 10);
    }
    // permission manager functions ---------------------

    // Bluetooth scanner and general functions ---------------------

    // Mac address of the device that will be looking for and notified when detected
    public String watchMac = "";
    // MAC addresses to restrict the results to; an empty list accepts every device
    private ArrayList<String> listFiltersMac = new ArrayList<>();
    // How often to look for new classic devices
    private long scanClassicCycle = 5000;
    // How often to look for new BLE (Bluetooth Low Energy) devices
    private long scanLECycle = 1000;
    // How long to wait before restarting classic scan
    private long pauseClassicCycle = 1000;
    // How long to wait before restarting LE scan
    private long pauseLECycle = 1000;
    // How long to wait before restarting paired scan
    private long pausePairedCycle = 1000;
    // Bluetooth receiver that listens for new classic devices
    private final BroadcastReceiver mClassicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // When discovery finds a device
            if (android.bluetooth.BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                android.bluetooth.BluetoothDevice device = intent.getParcelableExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE);
                // Get the RSSI value
                short rssi = intent.getShortExtra(android.bluetooth.BluetoothDevice.EXTRA_RSSI, (short) -32768);

                // RSSI falls back to -32768 when the broadcast carries none, which shows as out of
                // reach.
                if (watchMac.isEmpty()) {
                    // No device is watched, add or update every found device
                    addDevice(new BluetoothDevice(device, rssi, false));
                } else if (watchMac.equals(device.getAddress())){
                    // The watched device was found, stop scanning
                    addDevice(new BluetoothDevice(device, rssi, false));
                    // The flags stay set, so classic and LE scanning restart after their pause
                    // cycle; only stopScan clears them.
                    stopVirtualScan();
                    refreshResults();
                }
            }
        }
    };

    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        // Called when a BLE device is found
        @Override
        public void onLeScan(android.bluetooth.BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Same watch logic as the classic receiver, but entries are marked as LE.
            if (watchMac.isEmpty()) {
                addDevice(new BluetoothDevice(device, rssi, true));
            } else if (watchMac.equals(device.getAddress())) {
                addDevice(new BluetoothDevice(device, rssi, true));
                stopVirtualScan();
                refreshResults();
            }
        }
    };
    // Starts looking for all Bluetooth devices
    // for given interval (isScanningClassic and/or isScanningLE)
    public boolean startScan() {
        // Starts classic, LE and paired scanning, each only when enabled by its setter
        // beforehand. Always returns true.
        startVirtualScan();
        return true;
    }

    public boolean stopScan() {
        // Stop looking for Bluetooth devices
        isScanningPaired        = false;
        isScanningLE            = false;
        isScanningClassic       = false;

        stopVirtualScan();
        return false;
    }
    private void startVirtualScan() {
        // Start scanning classic Bluetooth if enabled
        if (isScanningClassic) startClassicScan();
        // Start scanning LE if enabled
        if (isScanningLE) startLEScan();
        // Start listing paired devices if enabled
        if (isScanningPaired) scanPairedDevices();
    }
    /**
     * Cancels the current windows. Classic and LE cycles still restart while their flags are set;
     * the pending paired rescan is removed.
     */
    public void stopVirtualScan() {
        // Stop looking for classic Bluetooth devices
        stopClassicScan();
        // Stop looking for Low Energy devices
        stopLEScan();
        // Stop looking for Paired devices
        stopPairedScan();
    }
    /**
     * Enable scanning for classic Bluetooth devices.
     *
     */
    public void setScanningClassic(boolean isScanningClassic) {
        this.isScanningClassic = isScanningClassic;
    }
    // Classic methods, listeners and receiver ---------------------
    private Runnable startClassicRun = new Runnable() {
        // Runs when a classic scan window ends: stops discovery, marks stale devices and publishes
        // the list.
        @Override
        public void run() {
            stopClassicScan();
            processResults();
            refreshResults();
        }
    };
    private Runnable pauseClassicRun = new Runnable() {
        // Runs after the pause and opens the next discovery window. With the defaults this gives
        // 5000 ms of discovery every 6000 ms.
        @Override
        public void run() {
            startClassicScan();
        }
    };
    /**
     * Starts scanning for Bluetooth devices.
     *
     */
    public void startClassicScan() {
        // Start looking for classic Bluetooth devices
        mBluetoothAdapter.startDiscovery();

        // Will stop scanning after the classic scan cycle
        handler.postDelayed(startClassicRun, scanClassicCycle);
    }
    /**
     * Stops scanning for Bluetooth devices.
     *
     */
    public void stopClassicScan() {
        // Both pending runnables are removed first, so a stop never leaves an extra window queued.
        // The pause is reposted only while classic scanning stays enabled.
        mBluetoothAdapter.cancelDiscovery();
        handler.removeCallbacks(startClassicRun);
        handler.removeCallbacks(pauseClassicRun);

        if (isScanningClassic)
            handler.postDelayed(pauseClassicRun, pauseClassicCycle);
    }
    // Classic methods, listeners and receiver ---------------------

    // LE (Bluetooth Low Energy) methods, listeners and receiver ---------------------
    private Runnable startLERun = new Runnable() {
        @Override
        public void run() {
            stopLEScan();
            processResults();
            refreshResults();
        }
    };
    /**
     * Runs after the LE pause; the default 1000 ms scan plus 1000 ms pause repeats every 2000 ms.
     */
    private Runnable pauseLERun = new Runnable() {
        @Override
        public void run() {
            startLEScan();
        }
    };
    /**
     * Enable scanning for LE Bluetooth devices.
     *
     */
    public void setScanningLE(boolean isScanningLE) {
        this.isScanningLE = isScanningLE;
    }
    public void startLEScan() {
        // Start looking for LE Bluetooth devices
        mBluetoothAdapter.startLeScan(leScanCallback);
        // Will stop scanning after the LE scan cycle
        handler.postDelayed(startLERun, scanLECycle);
    }
    public void stopLEScan() {
        // Same removal and repost rule as stopClassicScan, keyed on the LE flag.
        mBluetoothAdapter.stopLeScan(leScanCallback);
        handler.removeCallbacks(startLERun);
        handler.removeCallbacks(pauseLERun);

        if (isScanningLE)
            handler.postDelayed(pauseLERun, pauseLECycle);
    }
    // LE methods, listeners and receiver ---------------------

    // Paired Device methods, listeners and receiver ---------------------
    private Runnable pausePairedRun = new Runnable() {
        @Override
        public void run() {
            scanPairedDevices();
        }
    };
    /**
     * Enable scanning for paired devices.
     *
     */
    public void setScanningPaired(boolean isScanningPaired) {
        this.isScanningPaired = isScanningPaired;
    }
    /**
     * Scans for paired devices.
     *
     */
    public void scanPairedDevices() {
        // Pull list of "Bonded devices" known to phone
        Set<android.bluetooth.BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

        // Just to double-check, make sure there is at least one
        if (pairedDevices.size() > 0) {
            // Loop through paired devices
            for (android.bluetooth.BluetoothDevice device : pairedDevices) {
                // Wrap the paired device and mark its name as paired
                BluetoothDevice btDevice = new BluetoothDevice(device, -32768, false);
                String pairedName = btDevice.getName();
                // Unnamed devices reuse their stored name, which may already carry the suffix
                if (pairedName == null || !pairedName.endsWith(" (paired)")) {
                    btDevice.setName(pairedName + " (paired)");
                }
                btDevice.setBondState(device.getBondState());
                btDevice.setBluetoothDevice(device);

                addDevice(btDevice);
            }
        }

        // Stale entries are marked before the list is published.
        processResults();
        refreshResults();
        handler.postDelayed(pausePairedRun, pausePairedCycle);
    }

    /**
     * Stop scanning for paired devices.
     */
    private void stopPairedScan() {
        handler.removeCallbacks(pausePairedRun);
    }
    // Paired Device methods, listeners and receiver ---------------------

    /**
     * Tells Android to removes a paired devices from device.
     *
     * @param device BluetoothDevice to unpair.
     */
    private void unpairDevice(android.bluetooth.BluetoothDevice device) {
        try {
            // removeBond is not part of the public API, so it is looked up reflectively; any
            // failure is only logged.
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    // Bluetooth scanner and general functions ---------------------

    // Getters and Setters ---------------------
    public ArrayList<String> getFiltersMac() {
        // Returns the live list, so changes by callers take effect on the next addDevice.
        return listFiltersMac;
    }

    public void setFiltersMac(ArrayList<String> filtersMac) {
        // Stores the given reference itself; the caller keeps sharing it.
        this.listFiltersMac = filtersMac;
    }

    public void addMacFilter(String filterMac) {
        this.listFiltersMac.add(filterMac);
    }

    public void removeMacFilter(String filterMac) {
        this.listFiltersMac.remove(filterMac);
    }

    public String getWatchMac() {
        return watchMac;
    }

    public void setWatchMac(String watchMac) {
        this.watchMac = watchMac;
    }
    public void setScanClassicCycle(long classicScanCycle) {
        this.scanClassicCycle = classicScanCycle;
    }
    public void setScanLECycle(long scanCycleLE) {
        this.scanLECycle = scanCycleLE;
    }
    public void setPauseClassicCycle(long classicPauseCycle) {
        this.pauseClassicCycle = classicPauseCycle;
    }
    public void setPauseLECycle(long cyclePauseLE) {
        this.pauseLECycle = cyclePauseLE;
    }
    public void setPausePairedCycle(long cyclePausePaired) {
        this.pausePairedCycle = cyclePausePaired;
    }
    public void setDiscoveryDeadline(int seconds) {
        // Value is in seconds; processResults subtracts it from the current time.
        this.discoveryDeadline = seconds;
    }
    // Getters and Setters ---------------------

    // Check if we need to continue scanning
    private boolean shouldScan() {
        return isScanningClassic || isScanningLE || isScanningPaired;
    }
    // Functions to wipe the list, add and update devices ---------------------
    /**
     * Empty devices list.
     *
     */
    public void clearDevices() {
        btDevices.clear();
        refreshResults();
    }

    /**
     * Add a device to the list.
     *
     * @param device BTDevice to add to list.
     */
    public void addDevice(BluetoothDevice device){
        // An empty filter accepts every device; otherwise the MAC must match an entry exactly.
        if (listFiltersMac.isEmpty() || listFiltersMac.contains(device.getMac())) {
            // Found through equals, so an existing entry with the same MAC is updated in place.
            int index = btDevices.indexOf(device);

            if (index > -1)
                updateDevice(device, index);
            else {
                btDevices.add(device);
            }
        }
    }
    /**
     * Update device already in list.
     *
     * @param device BTDevice to add to list.
     * @param index Index in the list for the BTDevice to be updated.
     */
    private void updateDevice(BluetoothDevice device, int index) {
        // Keeps the first object in the list. Only timestamp, RSSI, bond state, platform device
        // and a non-empty name are copied; type, class and LE flag keep their first values.
        BluetoothDevice foundDevice = btDevices.get(index);

        foundDevice.setLastDiscovered(device.getLastDiscovered());
        foundDevice.setRssi(device.getRssi());
        foundDevice.setBondState(device.getBondState());
        foundDevice.setBluetoothDevice(device.getBluetoothDevice());

        // setName also writes the shared name map.
        if (device.getName() != null && !device.getName().isEmpty()) {
            foundDevice.setName(device.getName());
        }
    }
    /**
     * Check to see if any devices should be considered unreachable.
     */
    public void processResults() {
        Calendar time 		= Calendar.getInstance();
        // With a 12 s deadline and now at 10:00:30, anything last seen before 10:00:18 is marked
        // out of reach.
        time.add(Calendar.SECOND, -discoveryDeadline);
        long timeMillis 	= time.getTimeInMillis();

        for (int i = 0; i < btDevices.size(); i++) {
            BluetoothDevice device = btDevices.get(i);

            // If the last time this device was discovered is less than (now - discoveryDeadline)
            if (device.getLastDiscovered() < timeMillis) {
                // Device should be considered unreachable, set RSSI to null.
                device.setRssi(-32768);
            }
        }
    }

    /**
     * Send updated Bluetooth devices to Listener class.
     */
    public void refreshResults() {
        // The listener is null between onPause and onResume, so updates in that gap are not
        // delivered.
        if (mScanListener != null)
            mScanListener.onScanFinished(btDevices);
    }
    // Functions to wipe the list, add and update devices ---------------------

    // sound finder
    /** Variable for the Bluetooth media */
    public BluetoothA2dp a2dpProxy;

    public AudioManager mAudioManager;

    /**
     * Static, so readiness is shared by all manager instances even though the setter is an
     * instance method.
     */
    private static boolean mIsA2dpReady = false;

    public void setIsA2dpReady(boolean isA2dpReady) {
        mIsA2dpReady = isA2dpReady;
    }

    public static boolean getIsA2dpReady() {
        return mIsA2dpReady;
    }

    /**
     * Allows a device to hear an alert sound
     *
     * @return boolean
     */
    public boolean playSound() {
        // Plays only while A2DP is ready and nothing is playing. Returns false in those cases and
        // on any error.
        if(mIsA2dpReady && !mPlayer.isPlaying()) {
            // The player keeps its own copy of the descriptor, so the asset's is closed after use.
            try (AssetFileDescriptor afd = context.getAssets().openFd("siren_sound.mp3")) {
                // Returns the reused player to the idle state; setDataSource is accepted only
                // there.
                mPlayer.reset();
                mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                mPlayer.prepare();
                mPlayer.setVolume(1.0f, 1.0f);
                mPlayer.start();
                return true;
            } catch(Exception ex){
                ex.printStackTrace();
            }
        }
        return false;
    }
    /** Alert sound player */
    private MediaPlayer mPlayer      = new MediaPlayer();

    /**
     * The service listener that gets the A2DP Profile proxy object.
     */
    private BluetoothProfile.ServiceListener mA2dpListener = new BluetoothProfile.ServiceListener() {
        /**
         * When the A2DP service is received this method sets our BluetoothA2dp
         * reference.
         *
         * @param profile Type of Bluetooth profile.
         * @param a2dp The BluetoothA2dp Proxy object.
         */
        public void onServiceConnected(int profile, BluetoothProfile a2dp) {
            // Readiness comes from whether audio is currently routed over A2DP, which needs
            // mAudioManager set first.
            if (profile == BluetoothProfile.A2DP) {
                a2dpProxy = (BluetoothA2dp) a2dp;
                // Our local reference is set now, so change value
                setIsA2dpReady(mAudioManager.isBluetoothA2dpOn());
            }
        }

        /**
         * When our Bluetooth device disconnects, turn off our flag and mark
         * our object for garbage collection.
         *
         * @param profile Type of Bluetooth profile.
         */
        public void onServiceDisconnected(int profile) {
            // Drops the proxy reference and clears readiness when the profile service goes away.
            setIsA2dpReady(false);
            a2dpProxy = null;
        }
    };

    /**
     * Method executed when Sound receiver picks up a Bluetooth change
     */
    private BroadcastReceiver mSoundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Our Bluetooth state has changed
            if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                // A missing extra counts as disconnected. Connecting and disconnecting states
                // leave the flag unchanged.
                final int state = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, BluetoothA2dp.STATE_DISCONNECTED);
                if (state == BluetoothA2dp.STATE_CONNECTED) {
                    setIsA2dpReady(true);
                } else if (state == BluetoothA2dp.STATE_DISCONNECTED) {
                    setIsA2dpReady(false);
                }
            }
        }
    };
    // End sound finder

    private final BroadcastReceiver mBTStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Our Bluetooth state has changed
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // The ERROR default matches neither case, and the turning-on and turning-off
                // states are ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        if(mStateListener != null) mStateListener.bluetoothOff();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        if(mStateListener != null) mStateListener.bluetoothOn();
                        break;
                }
            }
        }
    };
}
