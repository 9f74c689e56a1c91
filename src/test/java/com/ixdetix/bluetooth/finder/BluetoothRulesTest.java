/*
 * Robolectric tests of the app's own BluetoothDevice model, BluetoothManager and the range
 * helpers. They cover range strings and signal icons from RSSI thresholds, generated names for
 * unnamed devices, equality by MAC, merging and MAC filtering in the manager, stopping the scan
 * once the watched MAC is found, the deadline for devices out of reach, A2DP state and range
 * segments. Most tests attach a new manager to a list screen through onResume and read the result
 * back from that screen's RecyclerView.
 */
package com.ixdetix.bluetooth.finder;

import static com.ixdetix.bluetooth.finder.AppDriver.found;
import static com.ixdetix.bluetooth.finder.AppDriver.image;
import static com.ixdetix.bluetooth.finder.AppDriver.row;
import static com.ixdetix.bluetooth.finder.AppDriver.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdetix.bluetooth.finder.App_helpers.AppConstants;
import com.ixdetix.bluetooth.finder.App_helpers.BluetoothDevice;
import com.ixdetix.bluetooth.finder.App_helpers.BluetoothManager;
import com.ixdetix.bluetooth.finder.adapters.BluetoothScanFindMyAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BluetoothRulesTest {

    /**
     * The headset is a named classic device and the band an unnamed LE device; neither is bonded.
     */
    static final String HEADSET_MAC = "00:11:22:33:55:01", BAND_MAC = "00:11:22:33:55:02";
    /**
     * Platform devices, written with their full name because the imported BluetoothDevice is the
     * app's own model.
     */
    android.bluetooth.BluetoothDevice headset, band;

    @Before
    public void setUp() {
        // Resets process-wide flags such as AppConstants.unlocked that an earlier test may have
        // set.
        AppDriver.freshProcess();
        AppDriver.readyToScan();
        headset = AppDriver.device(HEADSET_MAC, "Headset", BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES,
                android.bluetooth.BluetoothDevice.DEVICE_TYPE_CLASSIC, android.bluetooth.BluetoothDevice.BOND_NONE);
        band = AppDriver.device(BAND_MAC, null, BluetoothClass.Device.WEARABLE_WRIST_WATCH,
                android.bluetooth.BluetoothDevice.DEVICE_TYPE_LE, android.bluetooth.BluetoothDevice.BOND_NONE);
    }

    @Test
    public void rangeFollowsTheSignalThresholds() {
        // Tests each threshold and the value just above it. Above -40 gives 0.5m, -40 to -59 gives
        // 1m, -60 to -69 gives 2m, -70 to -74 gives 3m, -75 to -79 gives 4m, -80 to -84 gives 5m,
        // -85 to -89 gives 6m, and -90 or lower, including -32768, gives 6+ m.
        int[] rssi = {-39, -40, -59, -60, -69, -70, -74, -75, -79, -80, -84, -85, -89, -90, -32768};
        String[] range = {"0.5m", "1m", "1m", "2m", "2m", "3m", "3m", "4m", "4m", "5m", "5m", "6m", "6m", "6+ m", "6+ m"};
        for (int i = 0; i < rssi.length; i++) {
            // Only the RSSI changes between iterations; the name, MAC and last int stay fixed.
            assertEquals("rssi " + rssi[i], range[i], new BluetoothDevice("D", HEADSET_MAC, rssi[i], 1).getRange());
        }
        // -32768 is shown as "---"; any other value is printed as its number.
        assertEquals("---", new BluetoothDevice("D", HEADSET_MAC, -32768, 1).getRssiString());
        assertEquals("-61", new BluetoothDevice("D", HEADSET_MAC, -61, 1).getRssiString());
    }

    @Test
    public void unnamedDevicesKeepOneGeneratedNamePerMac() {
        // The band has a null name, so the model generates an "Unknown Device (" name; a second
        // unnamed MAC must get a different one.
        String first = new BluetoothDevice(band, -50, true).getName();
        String other = new BluetoothDevice(AppDriver.device("00:11:22:33:55:09", "", 0, 2, 10), -50, true).getName();
        assertTrue(first, first.startsWith("Unknown Device ("));
        assertNotEquals(first, other);
        // A new model for the same MAC, even with another RSSI, gets the same generated name, so
        // the name is kept per MAC rather than per instance.
        assertEquals(first, new BluetoothDevice(band, -70, true).getName());
        // A name set on one instance is seen by later instances for the same MAC.
        new BluetoothDevice(band, -70, true).setName("My Band");
        assertEquals("My Band", new BluetoothDevice(band, -70, true).getName());
        // A device that reports its own name keeps that name.
        assertEquals("Headset", new BluetoothDevice(headset, -70, false).getName());
    }

    @Test
    public void devicesAreEqualByMacAlone() {
        // The name, RSSI and last int all differ, yet the two are equal; only the MAC counts.
        assertEquals(new BluetoothDevice("A", HEADSET_MAC, -40, 1), new BluetoothDevice("B", HEADSET_MAC, -90, 2));
        assertNotEquals(new BluetoothDevice("A", HEADSET_MAC, -40, 1), new BluetoothDevice("A", BAND_MAC, -40, 1));
        // Comparing with the MAC string itself gives false; equality needs another model object.
        assertFalse(new BluetoothDevice("A", HEADSET_MAC, -40, 1).equals(HEADSET_MAC));
    }

    /** A manager of our own that reports to the Find list, so its list shows on screen. */
    private BluetoothManager managerShownOn(Activity list) {
        // onResume(list) links the manager to the screen, so refreshResults fills that screen's
        // list.
        BluetoothManager manager = new BluetoothManager();
        manager.onResume(list);
        return manager;
    }

    private static int rows(Activity list) {
        // Runs posted work first so the adapter count includes the latest refresh.
        AppDriver.idle(0);
        return ((RecyclerView) list.findViewById(R.id.recycler)).getAdapter().getItemCount();
    }

    @Test
    public void managerAddsOnceAndUpdatesByMac() {
        FindMyDeviceActivity list = Robolectric.buildActivity(FindMyDeviceActivity.class).setup().get();
        BluetoothManager manager = managerShownOn(list);
        manager.addDevice(new BluetoothDevice(headset, -80, false));
        // Same MAC with no name and a stronger signal. This updates the existing row rather than
        // adding one: the name stays "Headset" and -35 turns the range into 0.5m.
        manager.addDevice(new BluetoothDevice("", HEADSET_MAC, -35, 1));
        manager.refreshResults();
        assertEquals(1, rows(list));
        assertEquals("Headset", text(row(list, R.id.recycler, 0), R.id.scan_row_txt_name));
        assertEquals("0.5m", text(row(list, R.id.recycler, 0), R.id.txt_meter));
    }

    @Test
    public void managerKeepsOnlyFilteredMacs() {
        FindMyDeviceActivity list = Robolectric.buildActivity(FindMyDeviceActivity.class).setup().get();
        BluetoothManager manager = managerShownOn(list);
        // With a filter set, only listed MACs are kept, so the band is dropped.
        manager.addMacFilter(HEADSET_MAC);
        manager.addDevice(new BluetoothDevice(band, -50, true));
        manager.addDevice(new BluetoothDevice(headset, -50, false));
        manager.refreshResults();
        assertEquals(1, rows(list));
        assertEquals("Headset", text(row(list, R.id.recycler, 0), R.id.scan_row_txt_name));
    }

    @Test
    public void watchedMacIgnoresOthersAndStopsTheScanWhenFound() {
        FindMyDeviceActivity list = Robolectric.buildActivity(FindMyDeviceActivity.class).setup().get();
        list.onPause();
        BluetoothManager manager = managerShownOn(list);
        manager.setWatchMac(HEADSET_MAC);
        // Classic scanning is enabled before startScan, so the scan runs as adapter discovery.
        manager.setScanningClassic(true);
        manager.startScan();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The unwatched band is ignored: no row appears and discovery keeps running.
        found(band, (short) -50);
        assertEquals(0, rows(list));
        assertTrue(adapter.isDiscovering());
        // The watched headset becomes the only row, and finding it cancels discovery.
        found(headset, (short) -50);
        assertEquals(1, rows(list));
        assertFalse(adapter.isDiscovering());
    }

    @Test
    public void devicesNotSeenWithinTheDeadlineAreOutOfReach() {
        FindMyDeviceActivity list = Robolectric.buildActivity(FindMyDeviceActivity.class).setup().get();
        BluetoothManager manager = managerShownOn(list);
        BluetoothDevice old = new BluetoothDevice("Old", BAND_MAC, -50, 1);
        // Last seen 13 seconds ago, while the headset below is seen now.
        old.setLastDiscovered(System.currentTimeMillis() - 13_000);
        manager.addDevice(old);
        manager.addDevice(new BluetoothDevice(headset, -50, false));
        // processResults runs before refreshResults so the stale entry is already out of reach
        // when rows are drawn. At -50 it would read 1m, as the headset does, but it shows 6+ m.
        manager.processResults();
        manager.refreshResults();
        assertEquals("6+ m", text(row(list, R.id.recycler, 0), R.id.txt_meter));
        assertEquals("1m", text(row(list, R.id.recycler, 1), R.id.txt_meter));
    }

    private static void a2dp(int state) {
        AppDriver.app().sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothA2dp.EXTRA_STATE, state));
        AppDriver.idle(0);
    }

    @Test
    public void a2dpReceiverFollowsConnectedAndDisconnectedOnly() {
        FindMyDeviceActivity list = Robolectric.buildActivity(FindMyDeviceActivity.class).setup().get();
        managerShownOn(list);
        // Only CONNECTED sets the ready flag and only DISCONNECTED clears it; DISCONNECTING leaves
        // it as it was.
        a2dp(BluetoothA2dp.STATE_CONNECTED);
        assertTrue(BluetoothManager.getIsA2dpReady());
        a2dp(BluetoothA2dp.STATE_DISCONNECTING);
        assertTrue(BluetoothManager.getIsA2dpReady());
        a2dp(BluetoothA2dp.STATE_DISCONNECTED);
        assertFalse(BluetoothManager.getIsA2dpReady());
    }

    @Test
    public void signalIconsFollowTheThresholdsOnceUnlocked() {
        ClassicSearchActivity search = Robolectric.buildActivity(ClassicSearchActivity.class).setup().get();
        BluetoothManager manager = managerShownOn(search);
        // The icon thresholds differ from the range ones: above -60 is level 4, -60 to -74 is
        // level 3, -75 to -89 is level 2, -90 and below is level 1, and -32768 is level 0.
        int[] rssi = {-59, -60, -74, -75, -89, -90, -32768};
        int[] icon = {R.drawable.ic_signal_level_4, R.drawable.ic_signal_level_3, R.drawable.ic_signal_level_3,
                R.drawable.ic_signal_level_2, R.drawable.ic_signal_level_2, R.drawable.ic_signal_level_1, R.drawable.ic_signal_level_0};
        for (int i = 0; i < rssi.length; i++) {
            // Each RSSI gets one classic row and one LE row, with separate MAC ranges so no two
            // entries merge.
            manager.addDevice(new BluetoothDevice("C" + i, "00:00:00:00:00:0" + i, rssi[i], 1));
            BluetoothDevice le = new BluetoothDevice("L" + i, "00:00:00:00:01:0" + i, rssi[i], 2);
            // Marking the device as LE is what puts this row in le_recycler.
            le.set_LE_Device(true);
            manager.addDevice(le);
        }
        // Set before refreshResults binds the rows; left false, every row would show the locked
        // icon.
        AppConstants.unlocked = true;
        manager.refreshResults();
        for (int i = 0; i < rssi.length; i++) {
            // Row i in each list holds the i-th RSSI, so rows appear in the order they were added.
            assertEquals("classic rssi " + rssi[i], icon[i], image(row(search, R.id.recycler, i), R.id.scan_row_img_signal));
            assertEquals("LE rssi " + rssi[i], icon[i], image(row(search, R.id.le_recycler, i), R.id.scan_row_img_signal));
        }
    }

    @Test
    public void closerRangesLightMoreSegments() {
        String[] range = {"0.5m", "1m", "2m", "3m", "4m", "5m", "6m", "6+ m"};
        // The indexes lit for each range: 1m lights six segments (0 to 5), each farther step
        // lights one fewer down to two at 5m, and 0.5m, 6m and 6+ m light only segment 0.
        Integer[][] segments = {{0}, {0, 1, 2, 3, 4, 5}, {0, 1, 2, 3, 4}, {0, 1, 2, 3}, {0, 1, 2}, {0, 1}, {0}, {0}};
        for (int i = 0; i < range.length; i++) {
            assertArrayEquals(range[i], segments[i], BluetoothScanFindMyAdapter.GetRangeArray(range[i]));
            // The adapter and FindDeviceActivity must return the same array for every range
            // string.
            assertArrayEquals(range[i], segments[i], FindDeviceActivity.GetRangeArray(range[i]));
        }
    }
}
