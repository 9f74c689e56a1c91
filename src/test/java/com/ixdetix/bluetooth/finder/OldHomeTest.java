package com.ixdetix.bluetooth.finder;

import static com.ixdetix.bluetooth.finder.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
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
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void bluetoothSwitchTurnsTheAdapterOnAndOff() {
        BluetoothAdapter adapter = AppDriver.adapter(false);
        MainActivity main = main();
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
        shadowOf(main).receiveResult(request.intent, 120, null);
        assertEquals("Discoverable mode enabled.", ShadowToast.getTextOfLatestToast());
        AppDriver.idle(1_000);
        assertEquals("Bluetooth Visibility (119)", ((TextView) main.findViewById(R.id.b_on_des)).getText().toString());
    }

    @Test
    public void deviceRowsOpenTheirScreensThroughThePermissionCheck() {
        AppDriver.locationOn();
        AppDriver.adapter(true);
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        MainActivity main = main();
        tap(main, R.id.rel_search_device);
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        while (shadowOf(main).getNextStartedActivity() != null) ;

        AppDriver.grantScanPermissions();
        tap(main, R.id.rel_search_device);
        AppDriver.started(main, ClassicSearchActivity.class);
        tap(main, R.id.rel_find_device);
        AppDriver.started(main, FindMyDeviceActivity.class);
        tap(main, R.id.rel_pair_find_device);
        AppDriver.started(main, PairMyDeviceActivity.class);
    }

    @Test
    public void infoRowOpensTheInfoScreen() {
        MainActivity main = main();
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
        main.ConfirmInAppDialog(main);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Confirm Your In-App Purchase", ((TextView) confirm.findViewById(R.id.dialog_conform_txt_header)).getText().toString());
        confirm.findViewById(R.id.dialog_conform_btn_yes).performClick();
        AppDriver.idle(1_000);
        assertFalse(FireBaseInitializeApp.IsAdPurchased());

        Purchase bought = new Purchase("{\"productId\":\"" + EUGeneralHelper.REMOVE_ADS_PRODUCT_ID
                + "\",\"purchaseToken\":\"old-token\",\"purchaseState\":" + Purchase.PurchaseState.PURCHASED + "}", "signature");
        BillingClient.addOwnedPurchaseForTest(bought);
        main.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(bought));
        assertTrue(bought.isAcknowledged());
        assertTrue(FireBaseInitializeApp.IsAdPurchased());
        assertEquals(View.GONE, main.findViewById(R.id.ad_layout).getVisibility());
    }
}
