/*
 * Shows the app's open-source license notices as HTML in a WebView, behind a transparent loading
 * dialog. onCreate drops the title bar and calls SetView, which clears the shared open-ad flag,
 * shows the dialog and configures the WebView. It then has GetLicenseText parse the raw notices
 * XML into a Notices model, render it to HTML with a style from string resources, and load that
 * HTML straight into the WebView. The WebView client closes the dialog once the page reports full
 * progress, and back press restores the open-ad flag before finishing.
 */
package com.ixdetix.bluetooth.finder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.InputStream;

import de.psdev.licensesdialog.LicensesDialog;
import de.psdev.licensesdialog.NoticesHtmlBuilder;
import de.psdev.licensesdialog.NoticesXmlParser;
import de.psdev.licensesdialog.model.Notices;

public class LicenseActivity extends Activity {

    private Integer mRawNoticesId;
    protected WebView license_web_view;
    /**
     * Static, so it holds the dialog from the most recent ShowLoadingDialog call;
     * DismissLoadingDialog closes whichever dialog this currently points to.
     */
    private static Dialog loading_dialog;
    private static TextView loading_dialog_message;

    String dialog_message = "Fetching License";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is added, so this has to run before
        // setContentView inside SetView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        SetView();
    }

    private void SetView() {
        setContentView(R.layout.activity_license);

        // The open-ad flag stays false while this screen is open; BackScreen sets it back to true.
        EUGeneralHelper.is_show_open_ad = false;
        // The dialog is shown before anything loads, so it covers the WebView until onPageFinished
        // dismisses it.
        ShowLoadingDialog(dialog_message);

        license_web_view = findViewById(R.id.license_web_view);
        license_web_view.setWebViewClient(new MyWebViewClient());
        // Passing true clears the disk cache as well as the memory cache.
        license_web_view.clearCache(true);

        // With the wide viewport off, the page is laid out at the device width instead of a
        // desktop-style viewport.
        license_web_view.getSettings().setUseWideViewPort(false);
        license_web_view.getSettings().setLoadWithOverviewMode(true);

        license_web_view.getSettings().setSupportZoom(true);
        license_web_view.getSettings().setBuiltInZoomControls(true);

        GetLicenseText();

    }

    private void GetLicenseText() {
        mRawNoticesId = R.raw.notices;

        // The two false arguments render only each notice's summary, not the full license text,
        // and leave the library's own notice off the list.
        String text = getLicensesText(this,
                getNotices(this, this.mRawNoticesId),
                false, false,
                getResources().getString(R.string.notices_default_style));

        // The null base URL means the HTML is treated as a standalone document with no origin for
        // relative links.
        license_web_view.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
    }

    /**
     * Any resource that is not of type raw is rejected. Every failure, including an XML parse
     * error, is rethrown as an IllegalStateException, so a bad notices file stops the screen from
     * opening.
     */
    private static Notices getNotices(Context context, int rawNoticesId) {
        try {
            Resources resources = context.getResources();
            String typeName = resources.getResourceTypeName(rawNoticesId);
            if (!"raw".equals(typeName)) {
                throw new IllegalStateException("not a raw resource");
            } else {
                InputStream notices = resources.openRawResource(rawNoticesId);
                return NoticesXmlParser.parse(notices);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * When addLicensesDialogNotice is true, the library's notice is added to the passed-in Notices
     * list itself. Any exception from building the HTML is wrapped in an IllegalStateException.
     */
    private static String getLicensesText(Context context, Notices notices, boolean showFullLicenseText, boolean addLicensesDialogNotice, String notices_style) {
        try {
            if (addLicensesDialogNotice) {
                notices.getNotices().add(LicensesDialog.LICENSES_DIALOG_NOTICE);
            }

            NoticesHtmlBuilder builder = NoticesHtmlBuilder.create(context)
                    .setShowFullLicenseText(showFullLicenseText)
                    .setNotices(notices)
                    .setStyle(notices_style);

            return builder.build();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link the user taps loads inside this same WebView. Returning true tells the
            // WebView that the host has handled the navigation.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The dialog closes only when progress reads 100. If a page finishes with lower
            // progress, the dialog stays up until a later onPageFinished call reaches 100.
            if(license_web_view.getProgress()==100){
                DismissLoadingDialog();
            }

        }
    }

    private void ShowLoadingDialog(String value) {
        loading_dialog = new Dialog(this, R.style.TransparentBackground);
        loading_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loading_dialog.setContentView(R.layout.dialog_loading);
        loading_dialog_message = loading_dialog.findViewById(R.id.dialog_loading_txt_message);
        loading_dialog_message.setText(value);
        loading_dialog.show();
    }

    private void DismissLoadingDialog() {
        // The null check covers the case where no dialog was ever created. The isShowing check
        // skips a dialog that is already closed.
        if (loading_dialog != null) {
            if (loading_dialog.isShowing()) {
                loading_dialog.dismiss();
            }
        }
    }

    @Override
    public void onBackPressed() {
        BackScreen();
    }

    private void BackScreen() {
        // The flag is restored and the dialog is closed before finish, so no dialog outlives the
        // activity's window.
        EUGeneralHelper.is_show_open_ad = true;
        DismissLoadingDialog();
        finish();
        // Zero for both resource ids turns off the exit transition animation.
        overridePendingTransition(0, 0);
    }
}
