/*
 * Checks and requests the fine and coarse location permissions, using the activity stored by the
 * most recent constructor call. The static checks read that static field, so a PermissionClass
 * must have been built before HasPermission, checkRequestPermissionRationale or openSettingDialog
 * is called.
 */
package com.ixdetix.bluetooth.finder;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permissions that scanning needs. The activity is only kept when this is built, since
 * StartActivity builds it in a field initialiser; the checks run later against it.
 */
public class PermissionClass {

    public static final int PERMISSION_REQUEST_CODE = 100;
    /**
     * Both permissions must be granted; HasPermission returns false at the first one that is
     * missing.
     */
    static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Static, so each new instance replaces the activity used by every static method.
     */
    private static Activity activity;

    public PermissionClass(Activity activity) {
        PermissionClass.activity = activity;
    }

    public static boolean HasPermission() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns at once. The system shows its prompt and delivers the answer to the activity's
     * onRequestPermissionsResult with request code 100.
     */
    public void RequestPermissions() {
        ActivityCompat.requestPermissions(activity, PERMISSIONS, PERMISSION_REQUEST_CODE);
    }

    /**
     * False once the user has denied with "never ask again", when the system no longer shows the
     * prompt.
     */
    public static boolean checkRequestPermissionRationale() {
        for (String permission : PERMISSIONS) {
            // True if either permission still allows a rationale. The platform also returns false
            // before the first request has ever been made.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static void openSettingDialog() {
        new AlertDialog.Builder(activity)
                .setTitle("Permissions Required")
                .setMessage("Location permission is needed to find nearby Bluetooth devices. Please allow it in the app settings.")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package URI built from this app's name opens this app's own page in
                        // the system settings.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
