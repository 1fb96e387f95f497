/*
 * Runs a storage permission request with no UI and reports the outcome through the static callback
 * sCallback, which a caller sets before starting the activity. onCreate either shows the system
 * permission dialog or opens this app's settings page. It opens settings when an earlier permanent
 * denial was recorded in shared preferences. Dialog answers arrive in onRequestPermissionsResult
 * and returns from settings arrive in onActivityResult. Each path calls the callback, clears it so
 * it fires at most once, then finishes the activity.
 */
package com.telvinix.resourcesmanager;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

/**
 * Activity starts request permissions dialog without any UI
 */
public class RequestPermissionsActivity extends Activity {

    /**
     * Request code matched in onRequestPermissionsResult to recognise the dialog's answer.
     */
    private static final int REQUEST_EXTERNAL_STORAGE_PERMISSION = 7377;
    /**
     * Request code matched in onActivityResult to recognise the return from the app settings
     * screen.
     */
    private static final int REQUEST_PERMISSION_SETTING_CODE = 1;

    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Preferences file name and key for the flag recording a "don't ask again" denial; when the
     * flag is set, the next launch goes straight to settings.
     */
    private static final String REQUEST_SETTINGS = "request_settings";
    private static final String REQUEST_DENIED = "request_denied";
    /**
     * The caller sets this before the activity starts, and the activity clears it after use. A
     * launch without it still finishes but reports nothing.
     */
    static RequestPermissionsCallback sCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        System.out.println("Permission result");
        // Starts true only if at least one result came back, so an empty array, as from a
        // cancelled request, counts as not granted.
        boolean permissionGranted = grantResults.length > 0;
        if (requestCode == REQUEST_EXTERNAL_STORAGE_PERMISSION) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // shouldShowRequestPermissionRationale returns false after a permanent denial,
                    // so the flag is stored as true. A later ordinary denial overwrites it with
                    // false. If both permissions are denied, the last one checked decides the
                    // flag.
                    setRequestDenied(!shouldShowRequestPermissionRationale(permissions[i]));
                    permissionGranted = false;
                }
            }
        }

        if (sCallback != null) {
            sCallback.onRequestPermissionsResult(permissionGranted);
            sCallback = null;
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PERMISSION_SETTING_CODE) {
            if (sCallback != null) {
                // The settings screen returns no grant result, so the current state is checked
                // again.
                sCallback.onRequestPermissionsResult(Utils.isPermissionsGranted(this));
                sCallback = null;
            }
            finish();
        }
    }

    private void requestPermissions() {
        // The system dialog stops appearing for permanently denied permissions, which leaves
        // settings as the only place to grant them.
        if (isRequestDenied()) {
            openSettings();
        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_EXTERNAL_STORAGE_PERMISSION);
        }
    }

    private void openSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package" scheme URI naming this app makes settings open this app's details page.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, REQUEST_PERMISSION_SETTING_CODE);
    }

    private boolean isRequestDenied() {
        SharedPreferences prefs = getSharedPreferences(REQUEST_SETTINGS, MODE_PRIVATE);
        return prefs.getBoolean(REQUEST_DENIED, false);
    }

    private void setRequestDenied(boolean isDenied) {
        SharedPreferences.Editor prefs = getSharedPreferences(REQUEST_SETTINGS, MODE_PRIVATE).edit();
        prefs.putBoolean(REQUEST_DENIED, isDenied);
        prefs.apply();
    }

    interface RequestPermissionsCallback {
        void onRequestPermissionsResult(boolean isPermissionsGranted);
    }
}
