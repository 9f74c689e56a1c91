/*
 * Shows the help text from AppHelper and wires three taps: back, the licence screen and the
 * privacy policy screen. The shared flag EUGeneralHelper.is_show_open_ad is set to true both when
 * the screen is created and again when it is left.
 */
package com.ixdetix.bluetooth.finder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Help text and the way to the licences and the privacy policy.
 */
public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        EUGeneralHelper.is_show_open_ad = true;

        ((TextView) findViewById(R.id.txt_help_message)).setText(AppHelper.help_message);

        findViewById(R.id.rel_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.rel_license).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(InfoActivity.this, LicenseActivity.class));
            }
        });
        findViewById(R.id.rel_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(InfoActivity.this, PrivacyPolicyActivity.class));
            }
        });
    }

    /**
     * Both the system back key and the rel_back tap come here, so every exit sets the flag and
     * skips the exit animation.
     */
    @Override
    public void onBackPressed() {
        BackScreen();
    }

    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        // Zero for both animations makes the return to the previous screen instant.
        overridePendingTransition(0, 0);
    }
}
