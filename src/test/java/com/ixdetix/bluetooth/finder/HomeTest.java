/*
 * Drives the home screen (StartActivity) under Robolectric and checks what the user sees after
 * each action. The Bluetooth and visibility switches respond to system request results and to the
 * adapter state. Device rows ask for permissions before opening their screens. The info icon leads
 * to the help, licence and privacy screens. The remove-ads icon and the billing callbacks depend
 * on the install source, the network and owned purchases. Each test builds its screens through
 * AppDriver after setUp calls AppDriver.freshProcess and clears the billing client's test
 * purchases.
 */
package com.ixdetix.bluetooth.finder;

import static com.ixdetix.bluetooth.finder.AppDriver.home;
import static com.ixdetix.bluetooth.finder.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.appizona.yehiahd.fastsave.FastSave;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        AppDriver.freshProcess();
        // Tests such as ownedPurchaseIsRestoredAtStart add owned purchases that change what the
        // home screen shows at start, so the list is cleared before each test.
        BillingClient.clearOwnedPurchasesForTest();
    }

    /** The activity started for the given request code; every started one is taken off the list. */
    private static ShadowActivity.IntentForResult request(Activity activity, int requestCode) {
        // Drains the whole queue of activities started for a result and keeps the last one whose
        // code matches, or null if none does. Because every entry is consumed, a later call sees
        // only what was started after this one. That is how assertNull(request(home, 102)) checks
        // that declining the enable request started nothing new.
        ShadowActivity.IntentForResult found = null;
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (next.requestCode == requestCode) found = next;
        }
        return found;
    }

    @Test
    public void bluetoothSwitchAsksTheSystemAndBothSwitchesFollowTheAdapter() throws Exception {
        // With scan permissions granted and the adapter off, the first tap must ask the system to
        // enable Bluetooth under request code 101.
        AppDriver.grantScanPermissions();
        BluetoothAdapter adapter = AppDriver.adapter(false);
        StartActivity home = home();
        Switch bluetooth = home.findViewById(R.id.switch_on_off);
        Switch visible = home.findViewById(R.id.switch_on_off_d);

        tap(home, R.id.switch_on_off);
        ShadowActivity.IntentForResult on = request(home, 101);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, on.intent.getAction());
        assertEquals(101, on.requestCode);
        // The user declines: the switch goes back off, and nothing asks to turn Bluetooth off.
        shadowOf(home).receiveResult(on.intent, Activity.RESULT_CANCELED, null);
        assertFalse(bluetooth.isChecked());
        assertNull(request(home, 102));

        tap(home, R.id.switch_on_off);
        on = request(home, 101);
        // The adapter is switched on before the result arrives because the switches are expected
        // to follow the adapter state, not the result code. Here both the Bluetooth and visibility
        // switches end up checked.
        shadowOf(adapter).setEnabled(true);
        shadowOf(home).receiveResult(on.intent, Activity.RESULT_OK, null);
        assertTrue(bluetooth.isChecked());
        assertTrue(visible.isChecked());
        // Following the adapter asks for no discoverable mode.
        assertNull(request(home, StartActivity.REQUEST_DISCOVERABLE_CODE));

        tap(home, R.id.switch_on_off);
        ShadowActivity.IntentForResult off = request(home, 102);
        // The disable request is compared with the raw action string, under request code 102,
        // which is separate from 101 for enabling.
        assertEquals("android.bluetooth.adapter.action.REQUEST_DISABLE", off.intent.getAction());
        assertEquals(102, off.requestCode);
        // The user declines: the adapter stays on, and so do the switches.
        shadowOf(home).receiveResult(off.intent, Activity.RESULT_CANCELED, null);
        assertTrue(bluetooth.isChecked());
        // The same request intent is reused, and this second result comes with the adapter
        // disabled, so both switches must go off.
        shadowOf(adapter).setEnabled(false);
        shadowOf(home).receiveResult(off.intent, Activity.RESULT_OK, null);
        assertFalse(bluetooth.isChecked());
        assertFalse(visible.isChecked());
    }

    @Test
    public void discoverableSwitchAsksTheSystemThenCountsDown() throws Exception {
        AppDriver.grantScanPermissions();
        AppDriver.adapter(true);
        StartActivity home = home();
        tap(home, R.id.switch_on_off_d);
        ShadowActivity.IntentForResult request = request(home, StartActivity.REQUEST_DISCOVERABLE_CODE);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, request.intent.getAction());

        // For a discoverable request the result code carries the granted duration in seconds, so
        // 120 starts a 120-second countdown.
        shadowOf(home).receiveResult(request.intent, 120, null);
        assertEquals("Discoverable mode enabled!", ShadowToast.getTextOfLatestToast());
        AppDriver.idle(3_000);
        TextView label = home.findViewById(R.id.b_on_des);
        // After 3 seconds of idle time the label shows 120 - 3 = 117.
        assertEquals("Bluetooth Visibility (117)", label.getText().toString());
        // Idling a further 120 seconds runs past the end of the countdown. The label then reads
        // 120 again and the visibility switch is unchecked.
        AppDriver.idle(120_000);
        assertEquals("Bluetooth Visibility (120)", label.getText().toString());
        assertFalse(((Switch) home.findViewById(R.id.switch_on_off_d)).isChecked());
    }

    @Test
    public void discoverableWithBluetoothOffOnlyAsksToTurnItOn() throws Exception {
        AppDriver.grantScanPermissions();
        AppDriver.adapter(false);
        StartActivity home = home();
        tap(home, R.id.switch_on_off_d);
        // With the adapter off, tapping the visibility switch starts no discoverable request and
        // shows a toast asking the user to turn Bluetooth on.
        assertNull(request(home, StartActivity.REQUEST_DISCOVERABLE_CODE));
        assertEquals("Please Turn On Bluetooth!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void grantedPermissionReplaysTheTappedAction() throws Exception {
        // Only the two Bluetooth permissions are granted, so each device row must still ask for
        // permissions, including fine location, before it opens its screen.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        AppDriver.locationOn();
        AppDriver.adapter(true);
        int[] rows = {R.id.rel_search_device, R.id.rel_find_device, R.id.rel_pair_find_device};
        @SuppressWarnings("unchecked")
        Class<? extends Activity>[] screens = new Class[]{ClassicSearchActivity.class, FindMyDeviceActivity.class, PairMyDeviceActivity.class};
        StartActivity home = home();
        for (int i = 0; i < rows.length; i++) {
            tap(home, rows[i]);
            // Anything started by the tap itself is drained right after this check, so the screen
            // expected afterwards is one opened in answer to the permission result.
            ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
            assertTrue(java.util.Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
            while (shadowOf(home).getNextStartedActivity() != null) ;

            // The permissions are granted in the shadow before the callback so that a permission
            // check made while replaying the tap agrees with the granted results.
            shadowOf(AppDriver.app()).grantPermissions(asked.requestedPermissions);
            home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            AppDriver.started(home, screens[i]);
            // They are denied again so that the next row's tap asks again instead of opening its
            // screen at once.
            shadowOf(AppDriver.app()).denyPermissions(asked.requestedPermissions);
        }
    }

    @Test
    public void permanentDenialOffersTheSettingsPage() throws Exception {
        // No permissions are granted here, so the tap asks for them. When both are denied, an
        // alert appears whose positive button opens this app's details page in system settings,
        // addressed by a package: URI.
        AppDriver.adapter(true);
        StartActivity home = home();
        tap(home, R.id.rel_search_device);
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        while (shadowOf(home).getNextStartedActivity() != null) ;
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle(0);
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + home.getPackageName(), settings.getDataString());
    }

    @Test
    public void tapWithBluetoothOffAsksToTurnItOn() throws Exception {
        AppDriver.grantScanPermissions();
        AppDriver.locationOn();
        AppDriver.adapter(false);
        StartActivity home = home();
        tap(home, R.id.rel_find_device);
        // The device rows use request code 11 for the enable request, distinct from the switch's
        // 101.
        ShadowActivity.IntentForResult request = request(home, 11);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertEquals(11, request.requestCode);
    }

    /**
     * Opens InfoActivity from the home screen's info icon and returns the started instance.
     */
    private InfoActivity info() throws Exception {
        StartActivity home = home();
        tap(home, R.id.img_info);
        return AppDriver.next(home, InfoActivity.class);
    }

    @Test
    public void infoIconOpensHelpWithTheWayToLicencesAndPrivacy() throws Exception {
        InfoActivity info = info();
        assertEquals(AppHelper.help_message, ((TextView) info.findViewById(R.id.txt_help_message)).getText().toString());
        tap(info, R.id.rel_license);
        AppDriver.started(info, LicenseActivity.class);
        tap(info, R.id.rel_privacy);
        AppDriver.started(info, PrivacyPolicyActivity.class);
        // Back from the info screen finishes it.
        info.onBackPressed();
        assertTrue(info.isFinishing());
    }

    @Test
    public void licencesScreenShowsTheNoticesAsHtml() throws Exception {
        InfoActivity info = info();
        tap(info, R.id.rel_license);
        LicenseActivity licences = AppDriver.next(info, LicenseActivity.class);
        // The licence screen's loading dialog is the latest dialog, and its message names what is
        // being fetched.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("Fetching License", ((TextView) loading.findViewById(R.id.dialog_loading_txt_message)).getText().toString());
        WebView page = licences.findViewById(R.id.license_web_view);
        // The notices are loaded into the WebView as HTML data with a base URL. The test checks
        // that the page names two of the libraries and contains the word Apache.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Lottie for Android") && html.contains("AndroidX RecyclerView") && html.contains("Apache"));
        // The loading dialog is still showing after the data has been handed to the WebView.
        assertTrue(loading.isShowing());
    }

    @Test
    public void privacyScreenLoadsThePolicyPageBehindALoadingDialog() throws Exception {
        InfoActivity info = info();
        tap(info, R.id.rel_privacy);
        PrivacyPolicyActivity privacy = AppDriver.next(info, PrivacyPolicyActivity.class);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("Fetching Privacy & Policy", ((TextView) loading.findViewById(R.id.dialog_loading_txt_message)).getText().toString());
        assertTrue(loading.isShowing());
        WebView page = privacy.findViewById(R.id.privacy_web_view);
        // Unlike the licences, the privacy page is loaded from a URL rather than from HTML data.
        assertEquals("http://privacy.example/privacy_policy.html", shadowOf(page).getLastLoadedUrl());
        privacy.onBackPressed();
        assertTrue(privacy.isFinishing());
    }

    /**
     * Sets the store installer package for this app and reruns the application's onCreate, so
     * checks made at creation see the new installer.
     */
    private static void installedFromGooglePlay() {
        AppDriver.app().getPackageManager().setInstallerPackageName(AppDriver.app().getPackageName(), "com.android.vending");
        AppDriver.app().onCreate();
    }

    @Test
    public void removeAdsIconShowsOnlyOnlineForPlayInstallsWithoutPurchase() throws Exception {
        StartActivity home = home();
        // Without an installer set, the remove-ads icon is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.img_ad_free).getVisibility());

        installedFromGooglePlay();
        home = home();
        assertEquals(View.VISIBLE, home.findViewById(R.id.img_ad_free).getVisibility());

        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network leaves the next home screen offline, and the icon is hidden
        // again even for a store install.
        shadowOf(cm).setActiveNetworkInfo(null);
        home = home();
        assertEquals(View.GONE, home.findViewById(R.id.img_ad_free).getVisibility());
    }

    @Test
    public void purchaseFlowFromTheIconEndsUnpaid() throws Exception {
        installedFromGooglePlay();
        StartActivity home = home();
        tap(home, R.id.img_ad_free);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("In-App Purchase", ((TextView) confirm.findViewById(R.id.dialog_conform_txt_header)).getText().toString());
        // Tapping yes dismisses the dialog. After a second of idle time no purchase has been
        // recorded and the icon stays visible.
        confirm.findViewById(R.id.dialog_conform_btn_yes).performClick();
        assertFalse(confirm.isShowing());
        AppDriver.idle(1_000);
        assertFalse(FireBaseInitializeApp.IsAdPurchased());
        assertEquals(View.VISIBLE, home.findViewById(R.id.img_ad_free).getVisibility());
    }

    /**
     * Builds a purchase from JSON with the remove-ads product id, the given token, purchase state
     * and acknowledged flag.
     */
    private static Purchase purchase(String token, int state, boolean acknowledged) throws Exception {
        return new Purchase("{\"productId\":\"" + EUGeneralHelper.REMOVE_ADS_PRODUCT_ID + "\",\"purchaseToken\":\"" + token
                + "\",\"purchaseState\":" + state + ",\"acknowledged\":" + acknowledged + "}", "signature");
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    @Test
    public void purchasesAreAcknowledgedAndRemoveTheAds() throws Exception {
        installedFromGooglePlay();
        StartActivity home = home();
        // A null purchase list with an OK code must be handled without throwing.
        home.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), null);
        Purchase pending = purchase("pending-token", Purchase.PurchaseState.PENDING, false);
        // A pending purchase leaves the ads in place.
        home.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), Collections.singletonList(pending));
        assertFalse(FireBaseInitializeApp.IsAdPurchased());

        Purchase bought = purchase("bought-token", Purchase.PurchaseState.PURCHASED, false);
        // The purchase is also put in the owned list before the callback. After it, the purchase
        // is acknowledged, the purchase flag is set, and both the remove-ads icon and the ad
        // layout are hidden.
        BillingClient.addOwnedPurchaseForTest(bought);
        home.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), Collections.singletonList(bought));
        assertTrue(bought.isAcknowledged());
        assertTrue(FireBaseInitializeApp.IsAdPurchased());
        assertEquals(View.GONE, home.findViewById(R.id.img_ad_free).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ad_layout).getVisibility());
    }

    @Test
    public void ownedPurchaseIsRestoredAtStart() throws Exception {
        installedFromGooglePlay();
        // An acknowledged purchase already owned before the home screen is built is enough for
        // REMOVE_ADS to be stored as true in FastSave and for the icon to be hidden, with no
        // purchase callback from the test.
        BillingClient.addOwnedPurchaseForTest(purchase("owned-token", Purchase.PurchaseState.PURCHASED, true));
        StartActivity home = home();
        assertTrue(FastSave.getInstance().getBoolean("REMOVE_ADS", false));
        assertEquals(View.GONE, home.findViewById(R.id.img_ad_free).getVisibility());
    }

    @Test
    public void backOnHomeAsksBeforeTheAppCloses() throws Exception {
        StartActivity home = home();
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        // Choosing no closes the exit dialog and leaves the activity running. A second back press
        // shows a new dialog whose yes button finishes it.
        exit.findViewById(R.id.dialog_conform_btn_no).performClick();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_conform_btn_yes).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void backOnHomeForPlayUsersOpensTheExitScreen() throws Exception {
        installedFromGooglePlay();
        StartActivity home = home();
        // For a store install, back finishes the home screen without any confirmation dialog being
        // answered.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
