// Stand-in for TedPermission 2 (not served here): checks permissions for real, asks for the missing ones
// and calls back with the user's answer.
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class TedPermission {

    private TedPermission() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {

        private final Context context;
        private String[] permissions = new String[0];
        private PermissionListener listener;
        private ActivityResultLauncher<String[]> request;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public void check() {
            List<String> missing = missing();
            if (missing.isEmpty()) {
                report(missing);
                return;
            }
            // The context must be a ComponentActivity or this cast throws, unlike TedPermission,
            // which takes any Context and asks from its own activity.
            request = ((ComponentActivity) context).getActivityResultRegistry().register("TedPermission",
                    new ActivityResultContracts.RequestMultiplePermissions(), answers -> {
                        request.unregister();
                        report(missing());
                    });
            request.launch(missing.toArray(new String[0]));
        }

        private List<String> missing() {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            return missing;
        }

        private void report(List<String> denied) {
            if (listener == null) {
                return;
            }
            if (denied.isEmpty()) {
                listener.onPermissionGranted();
            } else {
                listener.onPermissionDenied(denied);
            }
        }
    }
}
