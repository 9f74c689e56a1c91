/*
 * Covers the older home screen, MainActivity, with the same kinds of checks as HomeTest but
 * different behaviour. Its Bluetooth switch changes the adapter directly instead of asking the
 * system. Its permission requests are answered through activity results, its toast and dialog
 * texts differ, and its billing confirmation is opened by calling ConfirmInAppDialog. setUp resets
 * the process and the billing client's test purchases before each test.
 */
package com.ixdetix.bluetooth.finder;

import static com.ixdetix.bluetooth.finder.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class OldHomeTest {

    @Before
    public void setUp() {
        AppDriver.freshProcess();
        BillingClient.clearOwnedPurchasesForTest();
    }

    private static MainActivity main() {
        // Builds a fresh MainActivity and takes it through create, start and resume on every call.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void bluetoothSwitchTurnsTheAdapterOnAndOff() {
        BluetoothAdapter adapter = AppDriver.adapter(false);
        MainActivity main = main();
        // No system request is involved: each tap flips the adapter itself, first on and then off.
        tap(main, R.id.switch_on_off);
        assertTrue(adapter.isEnabled());
        tap(main, R.id.switch_on_off);
        assertFalse(adapter.isEnabled());
    }

    @Test
    public void discoverableSwitchAsksTheSystemThenCountsDown() {
        AppDriver.adapter(true);
        MainActivity main = main();
        tap(main, R.id.switch_on_off_d);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, request.intent.getAction());
        // Result code 120 is the discoverable duration in seconds, so after one second of idle
        // time the label shows 120 - 1 = 119.
        shadowOf(main).receiveResult(request.intent, 120, null);
        assertEquals("Discoverable mode enabled.", ShadowToast.getTextOfLatestToast());
        AppDriver.idle(1_000);
        assertEquals("Bluetooth Visibility (119)", ((TextView) main.findViewById(R.id.b_on_des)).getText().toString());
    }

    @Test
    public void deviceRowsAskOnceAndOpenTheirScreensWhenTheUserAllows() {
        AppDriver.locationOn();
        AppDriver.adapter(true);
        MainActivity main = main();
        // A first denial opens no screen. Each row is then answered with grants and opens its
        // screen, and the grants are withdrawn afterwards so every row asks afresh.
        answer(main, R.id.rel_search_device, PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(main).getNextStartedActivity());

        int[] rows = {R.id.rel_search_device, R.id.rel_find_device, R.id.rel_pair_find_device};
        @SuppressWarnings("unchecked")
        Class<? extends Activity>[] screens = new Class[]{ClassicSearchActivity.class, FindMyDeviceActivity.class, PairMyDeviceActivity.class};
        for (int i = 0; i < rows.length; i++) {
            String[] asked = answer(main, rows[i], PackageManager.PERMISSION_GRANTED);
            AppDriver.started(main, screens[i]);
            shadowOf(AppDriver.app()).denyPermissions(asked);
        }
    }

    /** One tap with nothing granted: the permissions it asks for, answered by the user as given. */
    private static String[] answer(MainActivity main, int row, int result) {
        tap(main, row);
        // The permission request shows up as an activity started for a result, whose intent lists
        // the asked permission names in EXTRA_REQUEST_PERMISSIONS_NAMES.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        String[] asked = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // Every asked permission gets the same answer, so either all are denied or all are
        // granted.
        int[] results = new int[asked.length];
        Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Grants are applied to the shadow application before the reply so that permission
            // checks made in the callback agree with it; a denial needs no change since nothing
            // was granted.
            shadowOf(AppDriver.app()).grantPermissions(asked);
        }
        // The reply goes back as an OK result carrying the names and results extras, the form in
        // which the activity receives the answer to its permission request. HomeTest instead calls
        // onRequestPermissionsResult directly.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        return asked;
    }

    @Test
    public void infoRowOpensTheInfoScreen() {
        MainActivity main = main();
        // The older screen opens help from a row rather than from an icon.
        tap(main, R.id.rel_info);
        AppDriver.started(main, InfoActivity.class);
    }

    @Test
    public void backAsksBeforeTheAppCloses() {
        MainActivity main = main();
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_conform_btn_yes).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void oldBillingFlowEndsUnpaidAndAPurchaseRemovesTheAds() throws Exception {
        MainActivity main = main();
        // The confirmation dialog is opened directly, with the activity as its context, rather
        // than through a tap.
        main.ConfirmInAppDialog(main);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Confirm Your In-App Purchase", ((TextView) confirm.findViewById(R.id.dialog_conform_txt_header)).getText().toString());
        confirm.findViewById(R.id.dialog_conform_btn_yes).performClick();
        AppDriver.idle(1_000);
        assertFalse(FireBaseInitializeApp.IsAdPurchased());

        // This purchase JSON has no acknowledged field. After the update the purchase is
        // acknowledged, ads are marked as purchased and the ad layout is hidden.
        Purchase bought = new Purchase("{\"productId\":\"" + EUGeneralHelper.REMOVE_ADS_PRODUCT_ID
                + "\",\"purchaseToken\":\"old-token\",\"purchaseState\":" + Purchase.PurchaseState.PURCHASED + "}", "signature");
        BillingClient.addOwnedPurchaseForTest(bought);
        main.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(bought));
        assertTrue(bought.isAcknowledged());
        assertTrue(FireBaseInitializeApp.IsAdPurchased());
        assertEquals(View.GONE, main.findViewById(R.id.ad_layout).getVisibility());
    }
}
