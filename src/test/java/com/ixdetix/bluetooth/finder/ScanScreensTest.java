/*
 * Drives the app's search, device-details, find and paired-device screens under Robolectric. Fake
 * classic and LE discoveries, bond broadcasts and adapter broadcasts go in through AppDriver
 * helpers, and the tests then read the rendered rows, texts and icons. setUp calls
 * AppDriver.freshProcess and builds three shadow devices: an unbonded classic headset, an unbonded
 * LE band and a bonded classic car kit. The helpers follow the order the screens need: open a
 * screen, report devices, call idle, then click a row and build the next activity from the intent
 * that click started. Bond and adapter state live on the Robolectric shadows, so tests change them
 * through shadowOf before the screen reads them.
 */
package com.ixdetix.bluetooth.finder;

import static com.ixdetix.bluetooth.finder.AppDriver.found;
import static com.ixdetix.bluetooth.finder.AppDriver.idle;
import static com.ixdetix.bluetooth.finder.AppDriver.image;
import static com.ixdetix.bluetooth.finder.AppDriver.leFound;
import static com.ixdetix.bluetooth.finder.AppDriver.row;
import static com.ixdetix.bluetooth.finder.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ScanScreensTest {

    /**
     * Kept in one constant because the MAC label on the list, the details text and the find
     * screen's mac extra are all checked against it.
     */
    static final String HEADSET_MAC = "00:11:22:33:44:01";
    /**
     * Rebuilt before every test. Only carKit is bonded, and it reaches the adapter's bonded set
     * only in tests that call setBondedDevices.
     */
    BluetoothDevice headset, band, carKit;

    @Before
    public void setUp() {
        AppDriver.freshProcess();
        // Headphones with the audio and rendering service bits set; the pairing test later expects
        // these to be listed as Audio and Rendering.
        headset = AppDriver.device(HEADSET_MAC, "Headset",
                BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES | BluetoothClass.Service.AUDIO | BluetoothClass.Service.RENDER,
                BluetoothDevice.DEVICE_TYPE_CLASSIC, BluetoothDevice.BOND_NONE);
        band = AppDriver.device("00:11:22:33:44:02", "Fit Band", BluetoothClass.Device.WEARABLE_WRIST_WATCH,
                BluetoothDevice.DEVICE_TYPE_LE, BluetoothDevice.BOND_NONE);
        carKit = AppDriver.device("00:11:22:33:44:03", "Car Kit", BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE,
                BluetoothDevice.DEVICE_TYPE_CLASSIC, BluetoothDevice.BOND_BONDED);
    }

    /**
     * Reports the headset by classic discovery at -55 and the band by LE at -70, then calls
     * idle(5_000); every test that uses this reads rows only after that idle.
     */
    private ClassicSearchActivity searchWithHeadsetAndBand() throws Exception {
        ClassicSearchActivity search = AppDriver.open(R.id.rel_search_device, ClassicSearchActivity.class);
        found(headset, (short) -55);
        leFound(band, -70);
        idle(5_000);
        return search;
    }

    /**
     * Returns the live activity only; tests that must pause, resume or destroy it use
     * headsetDetailsScreen instead.
     */
    private DeviceDetailsActivity headsetDetails() throws Exception {
        return headsetDetailsScreen().get();
    }

    /**
     * Row 0 of the classic list is the headset, because the band is reported only over LE. The
     * details activity is built from the intent the click started, so it gets the same extras the
     * app passes.
     */
    private ActivityController<DeviceDetailsActivity> headsetDetailsScreen() throws Exception {
        ClassicSearchActivity search = searchWithHeadsetAndBand();
        row(search, R.id.recycler, 0).performClick();
        return Robolectric.buildActivity(DeviceDetailsActivity.class, AppDriver.started(search, DeviceDetailsActivity.class)).setup();
    }

    /**
     * Sends the broadcast the system sends on a bond change, then runs idle(0) so receivers have
     * run before the caller asserts.
     */
    private static void bondChanged(BluetoothDevice device, int state, int previous) {
        AppDriver.app().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous));
        idle(0);
    }

    /**
     * Classic and LE results go to separate lists. The headset's -55 row shows the locked signal
     * icon here, while after details open the same row shows ic_signal_level_4.
     */
    @Test
    public void searchListsClassicAndLeDevicesWithTheSignalLocked() throws Exception {
        ClassicSearchActivity search = searchWithHeadsetAndBand();
        View classic = row(search, R.id.recycler, 0);
        assertEquals("Headset", text(classic, R.id.scan_row_txt_name));
        assertEquals("Audio", text(classic, R.id.scan_row_txt_type));
        assertEquals("MAC : " + HEADSET_MAC, text(classic, R.id.scan_row_txt_mac));
        assertEquals("UnPair", text(classic, R.id.scan_row_txt_paired));
        assertEquals(R.drawable.ic_audio_device, image(classic, R.id.scan_row_img_icon));
        assertEquals(R.drawable.ic_locked_signal_level, image(classic, R.id.scan_row_img_signal));
        View le = row(search, R.id.le_recycler, 0);
        assertEquals("Fit Band", text(le, R.id.scan_row_txt_name));
        assertEquals("Wearable Watch", text(le, R.id.scan_row_txt_type));
        // Each list holds exactly one row, so the band never lands in the classic list and the
        // headset never lands in the LE list.
        assertEquals(1, ((RecyclerView) search.findViewById(R.id.recycler)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) search.findViewById(R.id.le_recycler)).getAdapter().getItemCount());
        assertEquals(View.GONE, search.findViewById(R.id.loading_lottie_view).getVisibility());
    }

    /**
     * Details show the tapped device's class, bond state and readings, and keep following classic
     * reports for that device while open.
     */
    @Test
    public void detailsShowTheTappedDeviceAndFollowLaterScans() throws Exception {
        DeviceDetailsActivity details = headsetDetails();
        assertEquals("Headset", text(details, R.id.device_info_name));
        String info = text(details, R.id.device_info);
        // The full text is passed as the failure message, so a mismatch shows what was rendered.
        assertTrue(info, info.contains("Device address: " + HEADSET_MAC));
        assertTrue(info, info.contains("Device class: Headphones"));
        assertTrue(info, info.contains("Major class: Audio/Video"));
        assertTrue(info, info.contains("Bonding State: Unbonded"));
        String rssi = text(details, R.id.rssi_info);
        // At -55 the range reads 1m; after the -65 report below it reads 2m, while First RSSI
        // stays at -55.
        assertTrue(rssi, rssi.contains("First RSSI: -55") && rssi.contains("Current RSSI: -55") && rssi.contains("Device Range: 1m"));
        assertEquals(R.drawable.ic_signal_level_4, image(row(ClassicSearchActivity.classic_search_activity, R.id.recycler, 0), R.id.scan_row_img_signal));

        // No idle call comes before the next read, so this report must update the open screen
        // directly.
        found(headset, (short) -65);
        rssi = text(details, R.id.rssi_info);
        assertTrue(rssi, rssi.contains("First RSSI: -55") && rssi.contains("Current RSSI: -65") && rssi.contains("Device Range: 2m"));

        // The find card starts FindDeviceActivity with the headset's MAC in the mac extra.
        details.findViewById(R.id.btn_find_device_card).performClick();
        assertEquals(HEADSET_MAC, AppDriver.started(details, FindDeviceActivity.class).getStringExtra("mac"));
    }

    /**
     * A device with no BluetoothClass falls back to Unknown for the class, Uncategorized for the
     * major class and an empty service list.
     */
    @Test
    public void detailsOfADeviceWithoutABluetoothClassShowItAsUnknown() throws Exception {
        // Set before the search runs, so the band is already classless when it is listed and when
        // details read it.
        shadowOf(band).setBluetoothClass(null);
        ClassicSearchActivity search = searchWithHeadsetAndBand();
        row(search, R.id.le_recycler, 0).performClick();
        String info = text(AppDriver.next(search, DeviceDetailsActivity.class), R.id.device_info);
        assertTrue(info, info.contains("Device class: Unknown") && info.contains("Major class: Uncategorized") && info.contains("Service: []"));
    }

    /**
     * Reports reach details only while resumed: -40 sent while paused is dropped, and -45 after
     * resume shows. After destroy, a bond broadcast changes neither the label nor raises a toast.
     */
    @Test
    public void detailsScanOnlyWhileInFrontAndHearNoBondChangeOnceClosed() throws Exception {
        ActivityController<DeviceDetailsActivity> screen = headsetDetailsScreen();
        screen.pause();
        found(headset, (short) -40);
        String rssi = text(screen.get(), R.id.rssi_info);
        assertTrue(rssi, rssi.contains("Current RSSI: -55"));
        screen.resume();
        found(headset, (short) -45);
        rssi = text(screen.get(), R.id.rssi_info);
        assertTrue(rssi, rssi.contains("Current RSSI: -45"));

        screen.pause().stop().destroy();
        // On a live screen this same BONDING to BONDED change shows Paired and a toast, as the
        // pairing test checks.
        bondChanged(headset, BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_BONDING);
        assertEquals("Pair Now", text(screen.get(), R.id.txt_pair_device));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /**
     * The pair card pairs an unbonded device and unpairs a bonded one. The test sends the matching
     * bond broadcast after each click, before it checks the label and toast.
     */
    @Test
    public void detailsPairAndUnpairFollowTheBondBroadcast() throws Exception {
        DeviceDetailsActivity details = headsetDetails();
        found(headset, (short) -60);
        // Lets the shadow's createBond succeed, so the click leaves the headset BONDED as asserted
        // next.
        shadowOf(headset).setCreatedBond(true);
        details.findViewById(R.id.btn_pair_device_card).performClick();
        assertEquals(BluetoothDevice.BOND_BONDED, headset.getBondState());
        bondChanged(headset, BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_BONDING);
        assertEquals("Paired", text(details, R.id.txt_pair_device));
        assertEquals("Device Successfully Paired!", ShadowToast.getTextOfLatestToast());
        String services = text(details, R.id.scan_rec_info);
        assertTrue(services, services.contains("Audio") && services.contains("Rendering"));

        // Same card again: the headset is now bonded, so this click unpairs it.
        details.findViewById(R.id.btn_pair_device_card).performClick();
        assertEquals(BluetoothDevice.BOND_NONE, headset.getBondState());
        bondChanged(headset, BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDED);
        assertEquals("Pair Now", text(details, R.id.txt_pair_device));
        assertEquals("Device Successfully Unpaired!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The car kit goes into the adapter's bonded set before the screen opens. The scan then
     * reports the headset at -55 and the band at -72.
     */
    private FindMyDeviceActivity findList() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(carKit));
        FindMyDeviceActivity list = AppDriver.open(R.id.rel_find_device, FindMyDeviceActivity.class);
        found(headset, (short) -55);
        leFound(band, -72);
        idle(5_000);
        return list;
    }

    /**
     * Three rows: first the paired car kit, which no scan reported, showing 6+ m; then the headset
     * at -55 showing 1m; then the band at -72 showing 3m.
     */
    @Test
    public void findListShowsClassicLeAndPairedDevicesWithTheirRange() throws Exception {
        FindMyDeviceActivity list = findList();
        assertEquals(3, ((RecyclerView) list.findViewById(R.id.recycler)).getAdapter().getItemCount());
        View paired = row(list, R.id.recycler, 0);
        assertEquals("Car Kit (paired)", text(paired, R.id.scan_row_txt_name));
        assertEquals("Paired", text(paired, R.id.scan_row_txt_paired));
        assertEquals("6+ m", text(paired, R.id.txt_meter));
        assertEquals("1m", text(row(list, R.id.recycler, 1), R.id.txt_meter));
        assertEquals("3m", text(row(list, R.id.recycler, 2), R.id.txt_meter));
        assertEquals("Fit Band", text(row(list, R.id.recycler, 2), R.id.scan_row_txt_name));
    }

    /**
     * The find screen opened from the band row shows its range and raw RSSI and follows later LE
     * reports. After back, pause and idle(1_500), a further report leaves the text unchanged.
     */
    @Test
    public void findOneDeviceFromTheListFollowsItsSignal() throws Exception {
        FindMyDeviceActivity list = findList();
        row(list, R.id.recycler, 2).performClick();
        ActivityController<FindDeviceActivity> screen = Robolectric.buildActivity(FindDeviceActivity.class, AppDriver.started(list, FindDeviceActivity.class)).setup();
        FindDeviceActivity find = screen.get();
        assertEquals("Fit Band", text(find, R.id.device_info_name));
        assertEquals("3m", text(find, R.id.txt_meter));
        // The label has two spaces before the number; the assertions match it exactly.
        assertEquals("Signal Strength :-  -72", text(find, R.id.txt_strength));
        leFound(band, -50);
        idle(0);
        assertEquals("Signal Strength :-  -50", text(find, R.id.txt_strength));
        find.onBackPressed();
        assertTrue(find.isFinishing());
        // Paused after back so the -40 report below comes after the screen has left the front.
        screen.pause();
        idle(1_500);
        leFound(band, -40);
        assertEquals("Signal Strength :-  -50", text(find, R.id.txt_strength));
    }

    /**
     * Unpairing from a row: the row's pair control opens a confirm dialog, and yes removes the
     * bond, flips the row to UnPair and closes the dialog.
     */
    @Test
    public void pairedScreenUnpairsFromTheRowDialog() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(carKit));
        PairMyDeviceActivity paired = AppDriver.open(R.id.rel_pair_find_device, PairMyDeviceActivity.class);
        View row = row(paired, R.id.recycler, 0);
        assertEquals("Car Kit", text(row, R.id.scan_row_txt_name));
        assertEquals("Paired", text(row, R.id.scan_row_txt_paired));
        // Set before the click, as in the details pairing test.
        shadowOf(carKit).setCreatedBond(true);
        row.findViewById(R.id.rel_pair_ornot).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_conform_btn_yes).performClick();
        assertEquals(BluetoothDevice.BOND_NONE, carKit.getBondState());
        assertEquals("UnPair", text(row, R.id.scan_row_txt_paired));
        assertFalse(confirm.isShowing());
        paired.onBackPressed();
        assertTrue(paired.isFinishing());
    }

    /**
     * With no bonded devices set, the empty message shows and the loading animation is hidden.
     */
    @Test
    public void pairedScreenWithNothingBondedSaysSo() throws Exception {
        PairMyDeviceActivity paired = AppDriver.open(R.id.rel_pair_find_device, PairMyDeviceActivity.class);
        assertEquals(View.VISIBLE, paired.findViewById(R.id.txt_no_devices).getVisibility());
        assertEquals(View.GONE, paired.findViewById(R.id.loading_lottie_view).getVisibility());
    }

    /**
     * The ad container holds an AdView but stays GONE, and back still finishes the screen.
     */
    @Test
    public void bannerFillsNothingAndBackStillLeaves() throws Exception {
        ClassicSearchActivity search = AppDriver.open(R.id.rel_search_device, ClassicSearchActivity.class);
        RelativeLayout ad = search.findViewById(R.id.ad_layout);
        assertTrue(ad.getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, ad.getVisibility());
        search.onBackPressed();
        assertTrue(search.isFinishing());
    }

    /**
     * Discovery is cancelled first, so isDiscovering can be true only if the STATE_ON broadcast
     * restarted it. STATE_OFF, with the adapter disabled, finishes the screen with result code 1.
     */
    @Test
    public void bluetoothTurnedOnRestartsTheScanAndTurnedOffClosesTheScreen() throws Exception {
        ClassicSearchActivity search = AppDriver.open(R.id.rel_search_device, ClassicSearchActivity.class);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.cancelDiscovery();
        AppDriver.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle(0);
        assertTrue(adapter.isDiscovering());

        shadowOf(adapter).setEnabled(false);
        AppDriver.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idle(0);
        assertTrue(search.isFinishing());
        assertEquals(1, shadowOf(search).getResultCode());
    }

    /**
     * Every media source gets a 1000 ms duration and no preparation delay in the shadow player.
     * playSound reports false until an A2DP connected broadcast arrives.
     */
    @Test
    public void sirenPlaysOnceA2dpReportsConnected() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1_000, 0));
        DeviceDetailsActivity details = headsetDetails();
        assertFalse(details.bluetoothManager.playSound());
        AppDriver.app().sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothA2dp.EXTRA_STATE, BluetoothA2dp.STATE_CONNECTED));
        idle(0);
        assertTrue(details.bluetoothManager.playSound());
    }
}
