/*
 * Checks and requests Android runtime permissions for an AppCompatActivity. request asks for the
 * whole array only when at least one entry is not yet granted, and the result reaches the
 * activity's permission callback with request code 1.
 */
package com.zalmezo.base.util;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public class PermissionRequest {
    /**
     * Returns false at the first permission that is not granted. An empty array counts as fully
     * granted, so request then asks for nothing.
     */
    public static boolean hasPermissionsGranted(AppCompatActivity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void request(AppCompatActivity activity, String[] permissions)
    {

        boolean hasPermissions = hasPermissionsGranted(activity, permissions);
        if(!hasPermissions) {
            requestAllPermissions(activity, permissions);
        }
    }

    /**
     * Activity.shouldShowRequestPermissionRationale exists from API level 23, hence the
     * annotation. The method returns true if any permission in the array should show a rationale.
     */
    @TargetApi(23)
    private static boolean shouldShowRequestPermissionRationale(AppCompatActivity activity, String[] permissions) {
        for (String permission : permissions) {
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }

        return false;
    }

    private static void requestAllPermissions(AppCompatActivity activity, String[] permissions) {
        // Do not have permissions, request them now
        if (shouldShowRequestPermissionRationale(activity, permissions)) {
            ActivityCompat.requestPermissions(activity,
                    permissions, 1);

        } else {
            ActivityCompat.requestPermissions(activity,
                    permissions, 1);
        }
    }
    private static void requestAllPermissions(AppCompatActivity activity, String[] permissions, int requestCode) {
        // Do not have permissions, request them now
        if (shouldShowRequestPermissionRationale(activity, permissions)) {
            ActivityCompat.requestPermissions(activity,
                    permissions, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity,
                    permissions, requestCode);
        }
    }
}
