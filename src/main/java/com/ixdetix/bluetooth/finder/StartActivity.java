/*
 * Serves as the app's home screen: two switches mirror and change the Bluetooth adapter state,
 * three tiles open the search, find and paired-device screens, and an icon sells a one-time
 * "remove ads" product through Play Billing. Every protected action first records its name in
 * action_name. If permissions are missing it requests them, and onRequestPermissionsResult then
 * replays the action through NextScreen. Results of the system enable, disable and discoverable
 * requests come back in onActivityResult, which resyncs the switches under the is_state_sync
 * guard. Billing outcomes arrive in onPurchasesUpdated and handlePurchase, which store the
 * REMOVE_ADS flag and hide the ad views.
 */
package com.ixdetix.bluetooth.finder;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.test.espresso.core.internal.deps.guava.collect.ImmutableList;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ixdetix.bluetooth.finder.App_helpers.BluetoothManager;
import com.ixdetix.bluetooth.finder.appads.AdNetworkClass;
import com.appizona.yehiahd.fastsave.FastSave;

import java.util.List;

import rb.exit.nativelibrary.MyExitView;

/**
 * Implements PurchasesUpdatedListener because the billing client built in InAppBillingSetup
 * reports purchase results back to this activity.
 */
public class StartActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * Null on hardware without Bluetooth; CheckBlueToothState reports that case with an error
     * toast.
     */
    BluetoothAdapter bluetoothAdapter;
    Animation push_animation;
    RelativeLayout rel_find_device, rel_pair_find_device, rel_search_device;
    Switch switch_on_off_d, s_on_off;
    private BillingClient mBillingClient;
    ImageView img_ad_free, img_info;
    /**
     * Static handle to the live instance: set in onCreate, cleared in onDestroy, and passed to
     * EUGeneralClass.ExitDialog on back press.
     */
    public static Activity start_activity = null;
    BluetoothManager mBluetoothManager = new BluetoothManager();
    PermissionClass permissionClass = new PermissionClass(StartActivity.this);

    /**
     * Holds the last protected action the user asked for, so that NextScreen can run it again once
     * permissions are granted. It starts empty, so a permission result that arrives before any tap
     * matches no branch and does nothing.
     */
    String action_name = "", SWITCH_SERVICE = "switch_service", SWITCH_DISCOVERABLE = "switch_discoverable", SEARCH_SCREEN = "search_screen", FIND_DEVICE = "find_device", PAIRED_DEVICE = "paired_device";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        start_activity = StartActivity.this;
        MyExitView.init(StartActivity.this);
        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        img_info = findViewById(R.id.img_info);
        img_ad_free = findViewById(R.id.img_ad_free);

        // Runs before the tile and switch views are looked up. It builds mBillingClient and starts
        // the owned-purchase query.
        InAppBillingSetup();

        rel_search_device = findViewById(R.id.rel_search_device);
        rel_find_device = findViewById(R.id.rel_find_device);
        rel_pair_find_device = findViewById(R.id.rel_pair_find_device);
        switch_on_off_d = findViewById(R.id.switch_on_off_d);

        switch_on_off_d.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Skip changes made by CheckBlueToothState, so that mirroring the adapter state
                // never sends a new enable, disable or discoverable request.
                if (is_state_sync) return;

                action_name = SWITCH_DISCOVERABLE;
                if (PermissionClass.HasPermission()) {
                    // Only checking the switch does something. Unchecking it sends no request, and
                    // the device stays visible until the system's own timeout.
                    if (b) {
                        StartDISCOVERABLE();
                    }
                } else {
                    permissionClass.RequestPermissions();
                }

            }
        });

        s_on_off = findViewById(R.id.switch_on_off);
        s_on_off.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (is_state_sync) return;
                // Stored in a field because ServiceOnOff reads it. It may run later from
                // NextScreen after a permission grant, when the listener's argument is no longer
                // at hand.
                is_checked = isChecked;
                action_name = SWITCH_SERVICE;
                if (PermissionClass.HasPermission()) {
                    ServiceOnOff();
                } else {
                    permissionClass.RequestPermissions();
                }
            }
        });

        // The three tiles follow the same pattern: record the action, then open the screen if
        // permissions are held, or request them and let onRequestPermissionsResult replay the
        // action.
        rel_search_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action_name = SEARCH_SCREEN;
                if (PermissionClass.HasPermission()) {
                    SearchScreen();
                } else {
                    permissionClass.RequestPermissions();
                }
            }
        });

        rel_find_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action_name = FIND_DEVICE;
                if (PermissionClass.HasPermission()) {
                    FindDeviceScreen();
                } else {
                    permissionClass.RequestPermissions();
                }
            }
        });

        rel_pair_find_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action_name = PAIRED_DEVICE;
                if (PermissionClass.HasPermission()) {
                    PairDeviceScreen();
                } else {
                    permissionClass.RequestPermissions();
                }
            }
        });

        img_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StartActivity.this, InfoActivity.class);
                startActivity(intent);
            }
        });

        // Opens a confirmation dialog first. The billing flow starts only from its Purchase
        // button.
        img_ad_free.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConformPurchaseDialog();
            }
        });

    }

    /**
     * Last state the user gave the Bluetooth service switch; ServiceOnOff turns the adapter on
     * when it is true and off when it is false.
     */
    boolean is_checked = false;
    /**
     * True while CheckBlueToothState sets the switches, so their listeners ask the system for
     * nothing.
     */
    boolean is_state_sync = false;
    /**
     * Kept in a field so that a new discoverable grant, or onDestroy, can cancel the running
     * countdown.
     */
    CountDownTimer discoverable_timer;

    /**
     * Uses is_checked to choose between turning the adapter on and turning it off.
     */
    private void ServiceOnOff() {
        if (is_checked) {

            // On Android 13 and later the change is requested through a system intent. Its result
            // returns with request code 101 (enable) or 102 (disable), and onActivityResult
            // resyncs the switches from the real adapter state.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 101);
            } else {
                bluetoothAdapter.enable();
            }

        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Intent enableBtIntent = new Intent("android.bluetooth.adapter.action.REQUEST_DISABLE");
                startActivityForResult(enableBtIntent, 102);
            } else {
                bluetoothAdapter.disable();
            }

        }
    }

    /**
     * Ignores requestCode and the grant arrays: after any permission result it checks the
     * permissions again through PermissionClass and acts on that.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionClass.HasPermission()) {
            NextScreen();
        } else {
            if (!PermissionClass.checkRequestPermissionRationale()) {
                // Denied with "never ask again": the user has to grant the permissions from settings.
                PermissionClass.openSettingDialog();
            }
        }
    }

    /**
     * action_name holds a single value, so at most one of these calls runs. For example,
     * "switch_service" calls ServiceOnOff and matches nothing in the chain that follows.
     */
    private void NextScreen() {

        if (action_name.equalsIgnoreCase(SWITCH_SERVICE)) {
            ServiceOnOff();
        }

        if (action_name.equalsIgnoreCase(SWITCH_DISCOVERABLE)) {
            StartDISCOVERABLE();
        } else if (action_name.equalsIgnoreCase(SEARCH_SCREEN)) {
            SearchScreen();
        } else if (action_name.equalsIgnoreCase(FIND_DEVICE)) {
            FindDeviceScreen();
        } else if (action_name.equalsIgnoreCase(PAIRED_DEVICE)) {
            PairDeviceScreen();
        }

    }

    /**
     * Discoverable mode is only requested while the adapter is on. Otherwise the user is told to
     * turn Bluetooth on first, and the switch is unchecked.
     */
    private void StartDISCOVERABLE() {
        // Bluetooth has to be on before the device can be made discoverable.
        if (bluetoothAdapter.isEnabled()) {
            Intent discoverableIntent = new Intent();
            discoverableIntent.setAction(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            startActivityForResult(discoverableIntent, REQUEST_DISCOVERABLE_CODE);
        } else {
            EUGeneralClass.ShowSuccessToast(StartActivity.this, "Please Turn On Bluetooth!");
            switch_on_off_d.setChecked(false);
        }
    }

    /**
     * Request code shared by StartDISCOVERABLE and onActivityResult so the discoverable result can
     * be told apart from requests 101 and 102.
     */
    public static final int REQUEST_DISCOVERABLE_CODE = 42;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The discoverable request returns the granted duration, or RESULT_CANCELED (0) when declined.
        if (requestCode == REQUEST_DISCOVERABLE_CODE && resultCode > 0) {
            EUGeneralClass.ShowSuccessToast(StartActivity.this, "Discoverable mode enabled!");

            // Counts down 120000 ms in 1000 ms ticks and shows whole seconds left: at 119000 ms
            // the label reads "(119)". The length is fixed at 120 s whatever duration came back in
            // resultCode. When it ends, the label resets and the discoverable switch is unchecked.
            // A new grant replaces the running countdown.
            if (discoverable_timer != null) discoverable_timer.cancel();
            discoverable_timer = new CountDownTimer(120000, 1000) {

                public void onTick(long millisUntilFinished) {
                    ((TextView) findViewById(R.id.b_on_des)).setText("Bluetooth Visibility (" + millisUntilFinished / 1000 + ")");
                }

                public void onFinish() {
                    ((TextView) findViewById(R.id.b_on_des)).setText("Bluetooth Visibility (120)");
                    switch_on_off_d.setChecked(false);
                }
            }.start();
        } else if (requestCode == REQUEST_DISCOVERABLE_CODE) {
            // Declined: the device is not discoverable, so the switch goes back off.
            switch_on_off_d.setChecked(false);
        }

        // Both enable and disable results resync the switches, whatever resultCode says. If the
        // user declines to turn Bluetooth on, the adapter stays off, s_on_off is set back to false
        // under is_state_sync, and its listener returns without calling ServiceOnOff again.
        if (requestCode == 101) {
            CheckBlueToothState();
        }
        if (requestCode == 102) {
            CheckBlueToothState();
        }
    }

    /**
     * Mirrors the adapter state onto both switches. A null adapter means the device has no
     * Bluetooth. setChecked runs a switch's change listener whenever the checked state actually
     * changes; is_state_sync keeps this from re-entering ServiceOnOff or StartDISCOVERABLE.
     */
    private void CheckBlueToothState() {
        // Must be raised before the first setChecked below, since each one can fire a change
        // listener synchronously.
        is_state_sync = true;

        if (bluetoothAdapter == null) {
            EUGeneralClass.ShowErrorToast(StartActivity.this, "Bluetooth not supported!");

        } else if (!bluetoothAdapter.isEnabled()) {
            switch_on_off_d.setChecked(false);
            s_on_off.setChecked(false);
        } else if (bluetoothAdapter.isEnabled()) {
            switch_on_off_d.setChecked(true);
            s_on_off.setChecked(true);
        } else if (bluetoothAdapter.isDiscovering()) {
            EUGeneralClass.ShowInfoToast(StartActivity.this, "Bluetooth is currently in device discovery process!");

        } else {
            EUGeneralClass.ShowSuccessToast(StartActivity.this, "Bluetooth is enabled!");
            switch_on_off_d.setChecked(true);
            s_on_off.setChecked(true);
        }
        // Lowered only after both switches are set, so that later taps by the user reach the
        // listeners again.
        is_state_sync = false;
    }

    /**
     * Gates run in order: permissions, then Bluetooth on, then location on. The first failed gate
     * starts its request and the method returns without opening anything. FindMyDeviceActivity
     * opens only on a call where all three checks pass.
     */
    private void FindDeviceScreen() {
        if (mBluetoothManager == null) {
            mBluetoothManager = new BluetoothManager();
        }

        if (!mBluetoothManager.areAllPermissionAllowed(StartActivity.this)) {
            mBluetoothManager.askForMissingPermissions(StartActivity.this);
        } else if (!mBluetoothManager.isBluetoothEnabled()) {
            mBluetoothManager.turnOnBluetooth(StartActivity.this);
        } else if (!mBluetoothManager.isLocationEnabled(StartActivity.this)) {
            mBluetoothManager.turnOnLocation(StartActivity.this);
        } else {

            EUGeneralHelper.is_show_interstitial_ad = true;
            Intent intent = new Intent(StartActivity.this, FindMyDeviceActivity.class);
            startActivity(intent);

            // Resyncs the switches after the launch, because the adapter may have been turned on
            // through the gates above on an earlier call.
            CheckBlueToothState();
        }
    }

    /**
     * Same three gates as FindDeviceScreen, in the same order, ending in ClassicSearchActivity. It
     * is public, while the other two screen methods are private.
     */
    public void SearchScreen() {
        if (mBluetoothManager == null) {
            mBluetoothManager = new BluetoothManager();
        }

        if (!mBluetoothManager.areAllPermissionAllowed(StartActivity.this)) {
            mBluetoothManager.askForMissingPermissions(StartActivity.this);
        } else if (!mBluetoothManager.isBluetoothEnabled()) {
            mBluetoothManager.turnOnBluetooth(StartActivity.this);
        } else if (!mBluetoothManager.isLocationEnabled(StartActivity.this)) {
            mBluetoothManager.turnOnLocation(StartActivity.this);
        } else {
            EUGeneralHelper.is_show_interstitial_ad = true;
            Intent intent = new Intent(StartActivity.this, ClassicSearchActivity.class);
            startActivity(intent);
            CheckBlueToothState();
        }
    }

    /**
     * Same three gates as FindDeviceScreen, ending in PairMyDeviceActivity.
     */
    private void PairDeviceScreen() {
        if (mBluetoothManager == null) {
            mBluetoothManager = new BluetoothManager();
        }

        if (!mBluetoothManager.areAllPermissionAllowed(StartActivity.this)) {
            mBluetoothManager.askForMissingPermissions(StartActivity.this);
        } else if (!mBluetoothManager.isBluetoothEnabled()) {
            mBluetoothManager.turnOnBluetooth(StartActivity.this);
        } else if (!mBluetoothManager.isLocationEnabled(StartActivity.this)) {
            mBluetoothManager.turnOnLocation(StartActivity.this);
        } else {
            EUGeneralHelper.is_show_interstitial_ad = true;
            Intent intent = new Intent(StartActivity.this, PairMyDeviceActivity.class);
            startActivity(intent);
            CheckBlueToothState();
        }
    }

    /**
     * Pending purchases are enabled for one-time products, and this activity is the purchase
     * listener. Both connection callbacks are empty, so a setup result or a disconnect changes
     * nothing here.
     */
    private void InAppBillingSetup() {
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
        mBillingClient = BillingClient.newBuilder(this).enablePendingPurchases(pendingPurchasesParams).setListener(StartActivity.this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });

        queryPurchases();
    }

    /**
     * Reuses the dialog_rate layout with purchase text. Purchase starts InAppPurchase, catching
     * and printing any exception it throws. The dialog is dismissed on either button.
     */
    private void ConformPurchaseDialog() {
        final Dialog conform_dialog = new Dialog(this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);
        Button yes_button = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button no_button = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView header_text = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView message_text = conform_dialog.findViewById(R.id.dialog_conform_txt_message);

        header_text.setText("In-App Purchase");
        message_text.setText("With purchasing this item all ads from application will be removed.");
        yes_button.setText("Purchase");
        no_button.setText("Cancel");

        yes_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    InAppPurchase();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                conform_dialog.dismiss();
            }
        });

        no_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conform_dialog.dismiss();
            }
        });

        conform_dialog.show();
    }

    /**
     * Asks for the details of the REMOVE_ADS_PRODUCT_ID product as an in-app type. A billing flow
     * is launched for each returned detail whose id matches, so an empty details list opens no
     * flow.
     */
    private void InAppPurchase() {
        ImmutableList productList = ImmutableList.of(QueryProductDetailsParams.Product.newBuilder().setProductId(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID).setProductType(BillingClient.ProductType.INAPP).build());
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();

        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                for (ProductDetails productDetails : productDetailsList) {
                    String product_id = productDetails.getProductId();
                    if (EUGeneralHelper.REMOVE_ADS_PRODUCT_ID.equals(product_id)) {
                        ImmutableList productDetailsParamsList = ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
                        // The result arrives in the purchase listener, onPurchasesUpdated.
                        mBillingClient.launchBillingFlow(StartActivity.this, billingFlowParams);

                    }
                }
            }
        });

    }

    /**
     * Restores the ad-free state for an earlier purchase: any owned in-app purchase whose products
     * include REMOVE_ADS_PRODUCT_ID sets REMOVE_ADS to true. A null or empty list changes nothing,
     * and this query never writes false.
     */
    private void queryPurchases() {

        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        mBillingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

                if (list == null) {
                    return;
                }
                if (!list.isEmpty()) {
                    for (Purchase purchase : list) {
                        List<String> products = purchase.getProducts();
                        if (products.contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                            FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                        }
                    }
                }
            }
        });
    }

    /**
     * An OK result with a purchase list hands each purchase to handlePurchase. ITEM_ALREADY_OWNED
     * grants the ad-free state straight away. Any other response code is ignored.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Nothing to do when the user cancels the purchase flow.
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
            HideViews();
        }
    }

    /**
     * Only purchases in the PURCHASED state count, so pending ones are skipped here. A new
     * purchase is acknowledged by its token, and the flag is stored only when the acknowledgement
     * comes back OK. An already acknowledged purchase sets the flag at once if its products
     * include the remove-ads id.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            AcknowledgePurchaseResponseListener mAcknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    Log.e("result", billingResult.getResponseCode() + "::" + billingResult.getDebugMessage());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                        HideViews();
                    }
                }
            };

            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, mAcknowledgePurchaseResponseListener);
            } else if (purchase.getSkus().contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                HideViews();
            }
        }
    }

    /**
     * Ads and the ad-free icon are refreshed on every return to this screen, which also picks up a
     * purchase made since the last visit.
     */
    @Override
    public void onResume() {
        super.onResume();
        AdMobConsent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled so that no tick or finish callback writes to the views of a destroyed
        // activity.
        if (discoverable_timer != null) discoverable_timer.cancel();
        start_activity = null;
    }

    /**
     * Raises EUGeneralHelper.is_ad_closed, then loads the banner and updates the ad-free icon.
     */
    private void AdMobConsent() {
        EUGeneralHelper.is_ad_closed = true;
        LoadBannerRectangleAd();
        ShowHideAdFreeIcon();
    }

    /**
     * The icon is shown only when the device is online, the user counts as a Google Play user, and
     * the ads have not been bought. Every other combination hides it.
     */
    private void ShowHideAdFreeIcon() {
        if (EUGeneralClass.isOnline(StartActivity.this)) {
            if (FireBaseInitializeApp.IsGooglePlayUser()) {
                if (!FireBaseInitializeApp.IsAdPurchased()) {
                    img_ad_free.setVisibility(View.VISIBLE);
                } else {
                    img_ad_free.setVisibility(View.GONE);
                }
            } else {
                img_ad_free.setVisibility(View.GONE);
            }
        } else {
            img_ad_free.setVisibility(View.GONE);
        }
    }

    private void LoadBannerRectangleAd() {
        RelativeLayout relativeLayout = findViewById(R.id.ad_layout);
        AdNetworkClass.ShowBannerRectangleAd(StartActivity.this, relativeLayout);
    }

    /**
     * Looks img_ad_free up again before hiding it, then hides the ad layout and the icon together.
     */
    private void HideViews() {
        RelativeLayout relativeLayout = findViewById(R.id.ad_layout);
        AdNetworkClass.HideAdLayout(relativeLayout);
        img_ad_free = findViewById(R.id.img_ad_free);
        img_ad_free.setVisibility(View.GONE);
    }

    /**
     * The MyExitView exit screen is used only when ads are not bought, the device is online, and
     * the user is a Google Play user; in that branch is_ad_purchased is always false. Every other
     * case shows EUGeneralClass.ExitDialog.
     */
    @Override
    public void onBackPressed() {
        boolean is_ad_purchased = FireBaseInitializeApp.IsAdPurchased();
        if (!is_ad_purchased) {
            if (EUGeneralClass.isOnline(StartActivity.this)) {
                boolean is_google_play_user = FireBaseInitializeApp.IsGooglePlayUser();
                if (is_google_play_user) {
                    MyExitView.OpenExitScreen(is_ad_purchased, is_google_play_user, EUGeneralHelper.ad_mob_banner_rectangle_ad_id);
                } else {
                    EUGeneralClass.ExitDialog(StartActivity.this, start_activity);
                }
            } else {
                EUGeneralClass.ExitDialog(StartActivity.this, start_activity);
            }
        } else {
            EUGeneralClass.ExitDialog(StartActivity.this, start_activity);
        }
    }

}
