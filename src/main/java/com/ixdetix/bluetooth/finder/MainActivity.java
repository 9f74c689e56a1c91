/*
 * Runs the home screen of a Bluetooth utility. Two switches turn the adapter on or off and ask for
 * discoverable mode, and three tiles open the search, find and pair screens after a runtime
 * permission check and a chain of readiness checks through BluetoothManager. A Play Billing client
 * is built and connected in onCreate. Purchases of EUGeneralHelper.REMOVE_ADS_PRODUCT_ID, whether
 * reported by queryPurchases, onPurchasesUpdated or handlePurchase, set the FastSave flag
 * REMOVE_ADS, and the callback paths also hide adLayout. onResume syncs the Bluetooth switch with
 * the adapter and then runs AdMobConsent to settle the ad area, and a granted discoverable request
 * starts a countdown label that turns the switch off when it ends.
 */
package com.ixdetix.bluetooth.finder;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ixdetix.bluetooth.finder.App_helpers.BluetoothManager;
import com.ixdetix.bluetooth.finder.firebase.EveningNotifyService;
import com.ixdetix.bluetooth.finder.firebase.MorningNotifyService;
import com.ixdetix.bluetooth.finder.firebase.ReBootReceiver;
import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.ArrayList;
import java.util.List;

import rb.exit.nativelibrary.MyExitView;

public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * bluetoothSwitch is set from the adapter state in onResume. discoverableSwitch is reset to
     * off when the adapter is off, when the discoverable request is declined and when the
     * countdown finishes.
     */
    Switch bluetoothSwitch, discoverableSwitch;
    /**
     * Holds the one running discoverable countdown. It is cancelled before a new one replaces it
     * and again in onDestroy, so no timer goes on writing to a destroyed layout.
     */
    CountDownTimer discoverableTimer;
    /**
     * Assigned to this in onCreate and passed as the second argument to the EUGeneralClass consent
     * and exit helpers. It stays null until onCreate runs.
     */
    Activity activity = null;

    /**
     * adLayout is looked up again by Hide_Ad_Layout, Hide_Only_Ad_Layout and LoadAd. HideViews
     * uses the field as it stands, so one of those helpers must have run first.
     */
    RelativeLayout searchDeviceLayout, findDeviceLayout, pairDeviceLayout, infoLayout, adLayout;
    AdRequest adRequest;
    /**
     * The last ad bound by PopulateUnifiedNativeAdView, kept so the lifecycle methods can release
     * it.
     */
    UnifiedNativeAd nativeAd;
    /**
     * Built in onCreate with this activity as its PurchasesUpdatedListener. queryPurchases,
     * handlePurchase and the BUY button all go through it.
     */
    private BillingClient mBillingClient;

    /**
     * Supplies the permission, adapter and location checks and the matching fix-up requests that
     * the three screen launchers call in a fixed order.
     */
    BluetoothManager bluetoothManager = new BluetoothManager();

    /**
     * Request code for the system discoverable prompt. onActivityResult matches it to tell this
     * answer apart from other results.
     */
    public static final int REQUEST_DISCOVERABLE_CODE = 42;

    /**
     * Settles the ad area on each resume. Depending on network state and the FastSave flags
     * EEA_USER, ADS_CONSENT_SET and GOOGLE_PLAY_STORE_USERS_ONLY, each read with true as the
     * default when unset, it runs the consent process, loads a native ad or hides the ad area. The
     * outer else hides the whole ad layout.
     */
    private void AdMobConsent() {
        FastSave.getInstance().getBoolean("REMOVE_ADS", true);
        if (false && EUGeneralClass.isOnline(this)) {
            if (FastSave.getInstance().getBoolean("EEA_USER", true)) {
                if (!FastSave.getInstance().getBoolean("ADS_CONSENT_SET", true)) {
                    EUGeneralClass.DoConsentProcess(MainActivity.this, activity);
                } else {
                    if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", true)) {
                        LoadAd();
                    } else {
                        Hide_Only_Ad_Layout();
                    }
                }
            } else {
                if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", true)) {
                    LoadAd();
                } else {
                    Hide_Only_Ad_Layout();
                }
            }
        } else {
            Hide_Ad_Layout();
        }
    }

    /**
     * Opens FindMyDeviceActivity only when all three preconditions hold, checked in order:
     * permissions, adapter on, location on. The first failing check triggers its own fix-up
     * request and nothing is launched on that call. For example, with permissions granted but
     * Bluetooth off, only turnOnBluetooth runs.
     */
    private void FindDeviceScreen() {

        if (!bluetoothManager.areAllPermissionAllowed(MainActivity.this)) {
            bluetoothManager.askForMissingPermissions(MainActivity.this);
        } else if (!bluetoothManager.isBluetoothEnabled()) {
            bluetoothManager.turnOnBluetooth(MainActivity.this);
        } else if (!bluetoothManager.isLocationEnabled(MainActivity.this)) {
            bluetoothManager.turnOnLocation(MainActivity.this);
        } else {
            startActivity(new Intent(MainActivity.this, FindMyDeviceActivity.class));
        }
    }

    /**
     * Hides the ad area once a remove-ads purchase is confirmed. Unlike the two Hide_ helpers it
     * does not look the view up, so it depends on adLayout already being assigned.
     */
    private void HideViews() {
        adLayout.setVisibility(View.GONE);
    }

    /**
     * Looks ad_layout up before hiding it, so it works even while adLayout is still null.
     * Hide_Only_Ad_Layout below has the same body.
     */
    private void Hide_Ad_Layout() {
        adLayout = findViewById(R.id.ad_layout);
        adLayout.setVisibility(View.GONE);
    }

    private void Hide_Only_Ad_Layout() {
        adLayout = findViewById(R.id.ad_layout);
        adLayout.setVisibility(View.GONE);
    }

    /**
     * Makes the ad container visible and starts an asynchronous native ad load. Any exception
     * thrown while doing so is printed and swallowed, so the rest of the screen keeps working.
     */
    private void LoadAd() {
        try {
            adLayout = findViewById(R.id.ad_layout);
            adLayout.setVisibility(View.VISIBLE);
            LoadUnifiedNativeAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an AdLoader for EUGeneralHelper.ad_mob_native_ad_id. Its load callback inflates
     * native_ad_unified, fills it through PopulateUnifiedNativeAdView and places it in
     * native_ad_layout. Video ads start muted, and a failed load is only logged.
     */
    private void LoadUnifiedNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, EUGeneralHelper.ad_mob_native_ad_id);
        builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        FrameLayout frameLayout =
                                findViewById(R.id.native_ad_layout);
                        // The view is inflated with a null parent because it is attached by hand
                        // to the frame below.
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_unified, null);
                        PopulateUnifiedNativeAdView(unifiedNativeAd, adView);
                        // Clearing the frame first makes a newly loaded ad replace the one already
                        // shown instead of being stacked beside it.
                        frameLayout.removeAllViews();
                        frameLayout.addView(adView);
                    }
                });
        // Muted start applies to any video asset the ad carries. Audio begins only if the user
        // unmutes.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);


        // The listener only logs failures. No retry is made and the container stays as it was.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("Unified Native:", "Failed to load native ad!");
            }
        }).build();

        // The extras bundle with npa set to 1 is attached only when SHOW_NON_PERSONALIZE_ADS is
        // true (default false), which asks the AdMob adapter for non-personalized ads. Otherwise a
        // plain request is built.
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        // The request is kept in adRequest before loading. The result arrives later on the
        // listener registered above.
        adLoader.loadAd(adRequest);
    }

    /**
     * Same readiness chain as FindDeviceScreen: permissions, then adapter, then location, with
     * each failure handled by its own request. Only when all pass is PairMyDeviceActivity started.
     */
    private void PairDeviceScreen() {
        if (!bluetoothManager.areAllPermissionAllowed(MainActivity.this)) {
            bluetoothManager.askForMissingPermissions(MainActivity.this);
        } else if (!bluetoothManager.isBluetoothEnabled()) {
            bluetoothManager.turnOnBluetooth(MainActivity.this);
        } else if (!bluetoothManager.isLocationEnabled(MainActivity.this)) {
            bluetoothManager.turnOnLocation(MainActivity.this);
        } else {
            startActivity(new Intent(MainActivity.this, PairMyDeviceActivity.class));
        }
    }

    /**
     * Registers each asset view with adView, fills text, images and rating from nativeAd, and
     * stores nativeAd in the field so the lifecycle methods can release it.
     */
    private void PopulateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        MediaView mediaView = adView.findViewById(R.id.ad_media);

        this.nativeAd = nativeAd;
        // The video controller exists even for ads without video. The callback added here only
        // passes the end event on to the default handling.
        VideoController vc = nativeAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        View adIcon = adView.findViewById(R.id.ad_app_icon);
        View adHeadline = adView.findViewById(R.id.ad_headline);
        View adBody = adView.findViewById(R.id.ad_body);
        View adRating = adView.findViewById(R.id.ad_stars);
        View adPrice = adView.findViewById(R.id.ad_price);
        View adStore = adView.findViewById(R.id.ad_store);
        View adAdvertiser = adView.findViewById(R.id.ad_advertiser);
        View adCallToAction = adView.findViewById(R.id.ad_call_to_action);

        // Registering the views tells the ads SDK which views belong to which asset, so it can
        // track clicks and impressions on them.
        adView.setIconView(adIcon);
        adView.setHeadlineView(adHeadline);
        adView.setBodyView(adBody);
        adView.setStarRatingView(adRating);
        adView.setPriceView(adPrice);
        adView.setStoreView(adStore);
        adView.setAdvertiserView(adAdvertiser);
        adView.setCallToActionView(adCallToAction);
        adView.setMediaView(mediaView);

        ((TextView) adHeadline).setText(nativeAd.getHeadline());
        ((TextView) adBody).setText(nativeAd.getBody());
        ((Button) adCallToAction).setText(nativeAd.getCallToAction());

        // For missing optional assets the icon is removed with GONE, while price, store, rating
        // and advertiser use INVISIBLE so that they keep their space in the layout.
        if (nativeAd.getIcon() == null) {
            adIcon.setVisibility(View.GONE);
        } else {
            ((ImageView) adIcon).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adIcon.setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adPrice.setVisibility(View.INVISIBLE);
        } else {
            adPrice.setVisibility(View.VISIBLE);
            ((TextView) adPrice).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adStore.setVisibility(View.INVISIBLE);
        } else {
            adStore.setVisibility(View.VISIBLE);
            ((TextView) adStore).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adRating.setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adRating).setRating(nativeAd.getStarRating().floatValue());
            adRating.setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adAdvertiser.setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adAdvertiser).setText(nativeAd.getAdvertiser());
            adAdvertiser.setVisibility(View.VISIBLE);
        }


        // These final calls override the per-asset choices above. Body, rating and advertiser end
        // up visible even when their asset was null, and store and price end up removed whatever
        // the ad supplied.
        adBody.setVisibility(View.VISIBLE);
        adRating.setVisibility(View.VISIBLE);
        adAdvertiser.setVisibility(View.VISIBLE);
        adStore.setVisibility(View.GONE);
        adPrice.setVisibility(View.GONE);
        // Called last, after every asset view is registered and filled, so the SDK binds the ad to
        // a complete view.
        adView.setNativeAd(nativeAd);
    }

    //Boot Completed
    private void RegisterServices() {

        ComponentName receiver = new ComponentName(MainActivity.this, ReBootReceiver.class);
        getPackageManager().setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        Intent intent = new Intent(MainActivity.this, MorningNotifyService.class);
        startService(intent);

        intent = new Intent(MainActivity.this, EveningNotifyService.class);
        startService(intent);
    }

    /**
     * Asks the system to make the device discoverable, and the answer comes back in
     * onActivityResult under REQUEST_DISCOVERABLE_CODE. When the adapter is off it shows a toast
     * instead and unchecks the switch.
     */
    private void StartDISCOVERABLE() {

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter.isEnabled()) {

            Intent discoverableIntent = new Intent();
            discoverableIntent.setAction(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            startActivityForResult(discoverableIntent, REQUEST_DISCOVERABLE_CODE);

        } else {

            Toast.makeText(MainActivity.this, "Please Turn On Bluetooth.", Toast.LENGTH_SHORT).show();
            // Unchecking fires the switch listener again with isChecked false. That listener acts
            // only on true, so this does not loop back into StartDISCOVERABLE.
            discoverableSwitch.setChecked(false);

        }

    }

    //Inapp billing purchase
    private void handlePurchase(Purchase purchase) {
        // Only a purchase in the PURCHASED state for the remove-ads product counts. Pending
        // purchases and other SKUs are ignored.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                && EUGeneralHelper.REMOVE_ADS_PRODUCT_ID.equals(purchase.getSku())) {
            // REMOVE_ADS is saved and the ads hidden only when the acknowledgement returns OK.
            // With any other response code nothing is saved, and the result is only logged.
            AcknowledgePurchaseResponseListener ackPurchase = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                    Log.e("result", billingResult.getResponseCode() + "::" + billingResult.getDebugMessage());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                        HideViews();
                    }
                }
            };
            // A new purchase is acknowledged first, and the flag is set in the acknowledgement
            // callback. A purchase that is already acknowledged, for example one reported again,
            // takes effect at once.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase);
            } else {
                FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                HideViews();
            }
        }
    }

    /**
     * Reads the in-app purchases that the billing client reports and sets REMOVE_ADS for a
     * completed remove-ads purchase. It never clears the flag and does not hide any views itself.
     */
    private void queryPurchases() {
        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        // A null result or a null list ends the method with the flag left as it was.
        if (purchasesResult != null) {
            List<Purchase> purchases = purchasesResult.getPurchasesList();
            if (purchases == null) {
                return;
            }

            if (!purchases.isEmpty()) {
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                            && EUGeneralHelper.REMOVE_ADS_PRODUCT_ID.equals(purchase.getSku())) {
                        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                    }
                }
            }
        }
    }

    //Enable & Disable Bluetooth
    public static boolean setBluetooth(boolean enable) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean isEnabled = bluetoothAdapter.isEnabled();
        // Changes the adapter only when the requested state differs from the current one, and
        // returns the adapter's answer. For example, enable=true while the adapter is already on
        // returns true and makes no call.
        if (enable && !isEnabled) {
            return bluetoothAdapter.enable();
        } else if (!enable && isEnabled) {
            return bluetoothAdapter.disable();
        }
        // No need to change bluetooth state
        return true;
    }

    /**
     * Shows a confirmation dialog built on the dialog_rate layout with the bundled font. BUY asks
     * for the remove-ads product details and launches the billing flow from that callback. Both
     * buttons dismiss the dialog.
     */
    public void ConfirmInAppDialog(final Context c) {
        final Dialog dialog = new Dialog(c, R.style.TransparentBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rate);
        Button dialogBtnYes = dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button dialogBtnNo = dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView dialogTxtHeader = dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView dialogTxtMessage = dialog.findViewById(R.id.dialog_conform_txt_message);
        // The font is loaded from assets at EUGeneralHelper.roboto_font_path on every call and
        // applied to all four text views.
        Typeface font = Typeface.createFromAsset(c.getAssets(), EUGeneralHelper.roboto_font_path);
        dialogBtnYes.setTypeface(font);
        dialogBtnNo.setTypeface(font);
        dialogTxtHeader.setTypeface(font);
        dialogTxtMessage.setTypeface(font);
        dialogTxtHeader.setText("Confirm Your In-App Purchase");
        dialogTxtMessage.setText("With purchasing this item all ads from application will be removed.");
        dialogBtnYes.setText("BUY");
        dialogBtnNo.setText("Cancel");

        dialogBtnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    List<String> skuList = new ArrayList<>();
                    skuList.add(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID);
                    SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
                    skuDetailsParams.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    // The details query is asynchronous, so the billing flow starts later in the
                    // callback, once for each returned entry that matches the product id. The
                    // result of the purchase arrives in onPurchasesUpdated.
                    mBillingClient.querySkuDetailsAsync(skuDetailsParams.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                    // The list is null when the query failed
                                    if (skuDetailsList == null) {
                                        return;
                                    }
                                    // Entries for other SKUs are skipped, so only the remove-ads
                                    // product can start a flow.
                                    for (SkuDetails skuDetails : skuDetailsList) {
                                        String sku = skuDetails.getSku();
                                        if (EUGeneralHelper.REMOVE_ADS_PRODUCT_ID.equals(sku)) {
                                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                    .setSkuDetails(skuDetails)
                                                    .build();
                                            mBillingClient.launchBillingFlow(MainActivity.this, billingFlowParams);
                                        }
                                    }
                                }
                            });

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The dialog is dismissed right after the query is sent, without waiting for the
                // details or for the billing flow to open.
                dialog.dismiss();
            }
        });
        dialogBtnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void SearchScreen() {

        if (!bluetoothManager.areAllPermissionAllowed(MainActivity.this)) {
            bluetoothManager.askForMissingPermissions(MainActivity.this);
        } else if (!bluetoothManager.isBluetoothEnabled()) {
            bluetoothManager.turnOnBluetooth(MainActivity.this);
        } else if (!bluetoothManager.isLocationEnabled(MainActivity.this)) {
            bluetoothManager.turnOnLocation(MainActivity.this);
        } else {
            startActivity(new Intent(MainActivity.this, ClassicSearchActivity.class));
        }

    }

    /**
     * Handles only the discoverable request. A positive resultCode starts the countdown label, and
     * any other result for that request unchecks the switch. Results with other request codes only
     * reach super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is the discoverable duration, or RESULT_CANCELED (0) when refused
        if (requestCode == REQUEST_DISCOVERABLE_CODE && resultCode > 0) {
            Toast.makeText(this, "Discoverable mode enabled.", Toast.LENGTH_SHORT).show();

            // The countdown is fixed at 120000 ms with a tick every 1000 ms, whatever duration
            // resultCode reports. Each tick shows whole seconds left, e.g. 119500 ms shows 119.
            // The intent sets no duration extra, so the system uses its default of 120 seconds.
            // A new grant replaces the running countdown.
            if (discoverableTimer != null) discoverableTimer.cancel();
            discoverableTimer = new CountDownTimer(120000, 1000) {

                @Override
                public void onFinish() {
                    ((TextView) findViewById(R.id.b_on_des)).setText("Bluetooth Visibility (120)");
                    discoverableSwitch.setChecked(false);
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    ((TextView) findViewById(R.id.b_on_des)).setText("Bluetooth Visibility (" + millisUntilFinished / 1000 + ")");
                }
            }.start();
        } else if (requestCode == REQUEST_DISCOVERABLE_CODE) {
            // Declined: the device is not discoverable, so the switch goes back off.
            discoverableSwitch.setChecked(false);
        }
    }

    /**
     * Replaces the default back handling without calling super. The activity closes only if the
     * exit screen or exit dialog that is opened here does so.
     */
    @Override
    public void onBackPressed() {
        FastSave.getInstance().getBoolean("REMOVE_ADS", true);
        if (false && EUGeneralClass.isOnline(this)) {
            if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", true)) {
                MyExitView.OpenExitScreen(
                        true,
                        FastSave.getInstance().getBoolean("EEA_USER", true),
                        FastSave.getInstance().getBoolean("ADS_CONSENT_SET", true),
                        FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", true),
                        EUGeneralHelper.ad_mob_native_ad_id);
            } else {
                EUGeneralClass.ExitDialog(MainActivity.this, activity);
            }
        } else {
            EUGeneralClass.ExitDialog(MainActivity.this, activity);
        }

    }

    /**
     * Steps run in a needed order: the layout is set before any findViewById, activity is set
     * before the helpers that receive it, MyExitView.init runs before onBackPressed can use it,
     * and the billing client exists before queryPurchases and the BUY button use it. The switches
     * only get their state later, in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activity = this;

        MyExitView.init(this);

        FastSave.getInstance().getBoolean("REMOVE_ADS", true);
        if (false) {
            RegisterServices();
        }

        // Passing this as the listener routes every purchase update from the billing flow to
        // onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases().setListener(this).build();
        // The setup and disconnect callbacks are empty, so the connection outcome does not change
        // what the screen does.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        queryPurchases();

        discoverableSwitch = findViewById(R.id.switch_on_off_d);
        // Only turning the switch on triggers a request. Turning it off does not end discoverable
        // mode or cancel the countdown.
        discoverableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    StartDISCOVERABLE();
                }
            }
        });

        bluetoothSwitch = findViewById(R.id.switch_on_off);
        bluetoothSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Every change calls setBluetooth, including the setChecked done in onResume. That
                // call is a no-op because the requested state already matches the adapter.
                setBluetooth(isChecked);
            }
        });

        searchDeviceLayout = findViewById(R.id.rel_search_device);
        findDeviceLayout = findViewById(R.id.rel_find_device);
        pairDeviceLayout = findViewById(R.id.rel_pair_find_device);
        infoLayout = findViewById(R.id.rel_info);

        // The info tile opens InfoActivity directly, with no permission or Bluetooth checks.
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, InfoActivity.class));
            }
        });

        searchDeviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The three tiles share one pattern: TedPermission asks for the two location and
                // two Bluetooth permissions, and only on grant does the matching launcher run its
                // own readiness chain. Denial does nothing, so the screen stays put.
                PermissionListener permissionListener = new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        SearchScreen();
                    }

                    @Override
                    public void onPermissionDenied(List<String> deniedPermissions) {

                    }

                };
                TedPermission.with(MainActivity.this)
                        .setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN)
                        .setPermissionListener(permissionListener)
                        .check();

            }
        });

        findDeviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Grant leads to FindDeviceScreen, which still runs its permission, adapter and
                // location checks before opening the screen.
                PermissionListener permissionListener = new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        FindDeviceScreen();
                    }

                    @Override
                    public void onPermissionDenied(List<String> deniedPermissions) {

                    }

                };
                TedPermission.with(MainActivity.this)
                        .setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN)
                        .setPermissionListener(permissionListener)
                        .check();

            }
        });

        pairDeviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Grant leads to PairDeviceScreen, which still runs its permission, adapter and
                // location checks before opening the screen.
                PermissionListener permissionListener = new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        PairDeviceScreen();
                    }

                    @Override
                    public void onPermissionDenied(List<String> deniedPermissions) {

                    }

                };
                TedPermission.with(MainActivity.this)
                        .setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN)
                        .setPermissionListener(permissionListener)
                        .check();

            }
        });

    }

    /**
     * Stops the discoverable countdown so it cannot update views after the activity is gone, and
     * releases the stored native ad.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (discoverableTimer != null) discoverableTimer.cancel();
        if (nativeAd != null) {
            Log.e("Destroy :", "Native Ad destroyed...");
            nativeAd.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nativeAd != null) {
            Log.e("Pause :", "Native Ad paused...");
            nativeAd.destroy();
        }
    }

    /**
     * An OK result with a list sends each purchase through handlePurchase. ITEM_ALREADY_OWNED sets
     * REMOVE_ADS and hides ads without checking which item is owned. Any other response code
     * changes nothing.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // The user cancelled the purchase flow; nothing to do.
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
            HideViews();
        }
    }

    /**
     * Runs each time the screen returns to the foreground. The Bluetooth switch is first synced
     * with the adapter so changes made elsewhere show up, and then AdMobConsent settles the ad
     * area.
     */
    @Override
    protected void onResume() {
        super.onResume();
        boolean enabled = BluetoothAdapter.getDefaultAdapter().isEnabled();
        bluetoothSwitch.setChecked(enabled);
        AdMobConsent();
    }
}
