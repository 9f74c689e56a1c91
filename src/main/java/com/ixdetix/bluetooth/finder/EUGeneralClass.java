/*
 * Static helpers that the screens call with their own context: three helpers that each show a
 * short toast, a connectivity check, a two-button exit dialog and a consent flow through Google's
 * User Messaging Platform. No state is held between calls except the two flags the consent flow
 * writes to FastSave, EEA_USER and ADS_CONSENT_SET. These reads and writes rely on FastSave having
 * been initialised, which the application class does at start.
 */
package com.ixdetix.bluetooth.finder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Toasts, the network check, the exit dialog and the consent steps shared by the screens.
 */
public class EUGeneralClass {

    public static void ShowErrorToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void ShowSuccessToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void ShowInfoToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The result comes only from the active network. With no active network, as in airplane mode,
     * getActiveNetworkInfo returns null, so the null check has to run before isConnected.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as offline here; only a usable connection
        // returns true.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Yes closes every screen of the app; No only closes the dialog.
     */
    public static void ExitDialog(Context context, final Activity activity) {
        // The title feature is requested before setContentView, because the platform rejects
        // requestWindowFeature once content has been set.
        final Dialog exit_dialog = new Dialog(context, R.style.TransparentBackground);
        exit_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reuses the rating dialog's layout. The header, the message and both button labels are
        // overwritten below, so the layout's own texts are never shown.
        exit_dialog.setContentView(R.layout.dialog_rate);
        Button yes_button = exit_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button no_button = exit_dialog.findViewById(R.id.dialog_conform_btn_no);
        ((TextView) exit_dialog.findViewById(R.id.dialog_conform_txt_header)).setText("Exit");
        ((TextView) exit_dialog.findViewById(R.id.dialog_conform_txt_message)).setText("Are you sure you want to exit?");
        yes_button.setText("Exit");
        no_button.setText("Cancel");

        yes_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit_dialog.dismiss();
                // The dialog is dismissed first so its window is not left attached. finishAffinity
                // then closes this activity and the ones below it in the task that share its
                // affinity.
                activity.finishAffinity();
            }
        });
        no_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit_dialog.dismiss();
            }
        });
        exit_dialog.show();
    }

    /**
     * The splash screen's consent steps in short: record whether consent is required, and show the
     * form once when one is available.
     */
    public static void DoConsentProcess(final Context context, final Activity activity) {
        // requestConsentInfoUpdate runs asynchronously and reports through exactly one of the two
        // listeners passed below.
        final ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(context);
        // The request tags the user as not under the age of consent.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
        consentInformation.requestConsentInfoUpdate(activity, params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // Only the NOT_REQUIRED status stores false; REQUIRED, OBTAINED and
                        // UNKNOWN all store true. The flag is rewritten on every successful
                        // update, so it follows the latest answer.
                        FastSave.getInstance().saveBoolean("EEA_USER",
                                consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.NOT_REQUIRED);
                        // Once ADS_CONSENT_SET has been saved as true, later runs skip the form
                        // and only refresh EEA_USER.
                        if (consentInformation.isConsentFormAvailable() && !FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                            UserMessagingPlatform.loadConsentForm(context,
                                    new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                                        @Override
                                        public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                                            consentForm.show(activity, new ConsentForm.OnConsentFormDismissedListener() {
                                                @Override
                                                public void onConsentFormDismissed(FormError formError) {
                                                    // Saved even when formError is non-null, so a
                                                    // dismissal that carries an error also counts as
                                                    // consent handled.
                                                    FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
                                                }
                                            });
                                        }
                                    },
                                    new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                                        // If the form fails to load, no flag changes, so the form
                                        // is tried again on the next call.
                                        @Override
                                        public void onConsentFormLoadFailure(FormError formError) {
                                        }
                                    });
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    // If the update fails, both flags keep whatever values were saved earlier.
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                    }
                });
    }
}
