package com.lanvevan.tracker.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtil {

    /**
     * Whether every given permission is granted.
     */
    public static boolean checkPermission(Context context, String... permissions) {
        // Stops at the first permission not granted. An empty list returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether fine or coarse location is granted.
     */
    public static boolean checkLocationPermission(Context context) {
        // Either permission is enough, so callers must work with coarse location alone.
        return checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Asks for the permissions; the answer comes to the activity's onRequestPermissionsResult
     * with requestCode.
     */
    public static void askPermissions(Activity activity, int requestCode, String... permissions) {
        // Returns at once; the answer arrives later and asynchronously.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
