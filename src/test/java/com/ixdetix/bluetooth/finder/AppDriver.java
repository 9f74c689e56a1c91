package com.ixdetix.bluetooth.finder;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import com.ixdetix.bluetooth.finder.App_helpers.AppConstants;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

/** Drives the app the way a user and the system would in the tests. */
final class AppDriver {

    private AppDriver() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Resets the app's process-wide state, as a fresh process would have it. */
    static void freshProcess() {
        AppConstants.unlocked = false;
        AppHelper.FromLEDevice = false;
        EUGeneralHelper.is_show_interstitial_ad = false;
    }

    /** Launches the app from the launcher intent and runs the splash until it opens the next screen. */
    static Intent launch() throws Exception {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> splashClass = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(splashClass, launcher).create().start().resume().get();
        idle(10_000);
        return shadowOf(splash).getNextStartedActivity();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The install-time Bluetooth permissions and the location permission a user grants. */
    static void grantScanPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    static BluetoothAdapter adapter(boolean enabled) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(enabled);
        return adapter;
    }

    static void locationOn() {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Everything the scan screens need: permissions, Bluetooth on, location on. */
    static BluetoothAdapter readyToScan() {
        grantScanPermissions();
        locationOn();
        return adapter(true);
    }

    static BluetoothDevice device(String mac, String name, int deviceClass, int type, int bondState) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(name);
        shadow.setType(type);
        shadow.setBondState(bondState);
        shadow.setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, deviceClass)));
        return device;
    }

    /** A classic discovery result, as the system broadcasts it. */
    static void found(BluetoothDevice device, short rssi) {
        app().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_RSSI, rssi));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An LE scan result, delivered to every running LE scan. */
    static void leFound(BluetoothDevice device, int rssi) {
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            callback.onLeScan(device, rssi, new byte[0]);
        }
    }

    /** The home screen, reached from the launcher, with nothing it started at launch left over. */
    static StartActivity home() throws Exception {
        StartActivity home = Robolectric.buildActivity(StartActivity.class, launch()).setup().get();
        while (shadowOf(home).getNextStartedActivity() != null) ;
        while (shadowOf(home).getNextStartedActivityForResult() != null) ;
        return home;
    }

    /** Taps a home row with everything ready, and brings up the screen it opens. */
    static <T extends Activity> T open(int row, Class<T> screen) throws Exception {
        readyToScan();
        StartActivity home = home();
        tap(home, row);
        return next(home, screen);
    }

    /** A user's tap, and what the main looper runs because of it. */
    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    /** The row view at a position of a list, once the list has been laid out. */
    static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.scrollToPosition(position);
        idle(0);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static int image(View parent, int id) {
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The intent that started the given screen; every started activity is taken off the list. */
    static Intent started(Activity from, Class<? extends Activity> screen) {
        Intent found = null;
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) found = next;
        }
        assertNotNull("started " + screen.getSimpleName(), found);
        return found;
    }

    /** Brings up the screen the given one started. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
    }
}
