/*
 * Static helpers for warning logs, storage permission checks and starting
 * RequestPermissionsActivity or AutoCloseActivity. RequestPermissionsActivity calls
 * isPermissionsGranted to re-check the grant state after returning from settings.
 */
package com.telvinix.resourcesmanager;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

public class Utils {

    private static final String TAG = "TelvinixResourceManager";

    static void logWarn(final String message) {
        Log.w(TAG, message);
    }

    public static boolean isPermissionsGranted(Context context) {
        // Before API 23 permissions are granted at install time, so no runtime check applies.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Returns true only when both read and write are granted; if either is missing, the result
        // is false.
        return checkPermissionGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                checkPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    }

    public static boolean checkPermissionGranted(Context context, String permission) {
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static void requestPermissions(Context context, RequestPermissionsActivity.RequestPermissionsCallback callback) {
        // An Intent cannot carry the callback, so it is stored in the activity's static field
        // before the start. The activity clears it after calling it once.
        RequestPermissionsActivity.sCallback = callback;
        context.startActivity(new Intent(context, RequestPermissionsActivity.class));
    }

    public static void runAutoCloseActivity(Context context) {
        context.startActivity(new Intent(context, AutoCloseActivity.class));
    }
}
