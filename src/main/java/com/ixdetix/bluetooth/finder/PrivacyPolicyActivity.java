/*
 * Shows the privacy policy page from a remote URL in a WebView, covered by a transparent loading
 * dialog until the page finishes. SetView clears the shared open-ad flag, shows the dialog,
 * configures the WebView and starts the load. The WebView client keeps every navigation inside the
 * WebView and closes the dialog once progress reaches 100. Back press runs BackScreen.
 */
package com.ixdetix.bluetooth.finder;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class PrivacyPolicyActivity extends Activity {

    protected WebView privacy_web_view;
    /**
     * Static, so it holds the dialog created by the latest ShowLoadingDialog call.
     */
    private static Dialog loading_dialog;
    private static TextView loading_dialog_message;

    String dialog_message = "Fetching Privacy & Policy";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView in SetView, because window features cannot be requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        SetView();
    }

    private void SetView() {
        setContentView(R.layout.activity_privacy_policy);

        EUGeneralHelper.is_show_open_ad = false;
        ShowLoadingDialog(dialog_message);

        privacy_web_view = findViewById(R.id.privacy_web_view);
        privacy_web_view.setWebViewClient(new MyWebViewClient());
        // Clearing the cache, disk included, makes each visit fetch the policy again from the
        // network.
        privacy_web_view.clearCache(true);

        // The wide viewport combined with overview mode zooms the page out so its full width fits
        // the screen.
        privacy_web_view.getSettings().setUseWideViewPort(true);
        privacy_web_view.getSettings().setLoadWithOverviewMode(true);

        privacy_web_view.getSettings().setSupportZoom(true);
        privacy_web_view.getSettings().setBuiltInZoomControls(true);

        // If this load never finishes, the dialog stays up until back press dismisses it through
        // BackScreen.
        privacy_web_view.loadUrl("http://privacy.example/privacy_policy.html");

    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links stay inside this WebView; returning true marks the navigation as handled by
            // the host.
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
            // onPageFinished can arrive while progress is below 100. In that case the dialog stays
            // up until a later call reports 100.
            if (privacy_web_view.getProgress() == 100) {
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
        // Guards against no dialog having been created, and skips a dialog that is already closed.
        if (loading_dialog != null) {
            if (loading_dialog.isShowing()) {
                loading_dialog.dismiss();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the screen closes only through the finish call in
        // BackScreen.
        BackScreen();
    }

    /**
     * Restores the open-ad flag, closes a loading dialog still showing, then closes with no
     * transition animation.
     */
    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        DismissLoadingDialog();
        finish();
        overridePendingTransition(0, 0);
    }
}
