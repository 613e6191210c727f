/*
 * Answers whether the app declares or holds Android permissions. Declared permissions are read
 * once from the app's package info and cached in a static set shared by all callers. Grant checks
 * use the platform self-check on API 23 and up. Below that, camera access is probed by actually
 * opening the camera, and other permissions use a pid/uid check.
 */
package com.dorvedor.h5.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PermissionsUtil {
    /**
     * Filled lazily on first lookup and never cleared. An empty set means "not loaded yet", so an
     * app that requests no permissions rereads package info on every call.
     */
    private static final Set<String> manifestPermissionSet = new HashSet<>();


    @NonNull
    private static Set<String> getManifestPermissionSet(@NonNull Context context) {
        if (!manifestPermissionSet.isEmpty()) {
            return manifestPermissionSet;
        }

        PackageManager pm = context.getPackageManager();

        try {
            String[] permissionNames = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;

            // requestedPermissions can be null when the manifest requests nothing.
            if (permissionNames != null && permissionNames.length != 0) {
                Collections.addAll(manifestPermissionSet, permissionNames);
            }

            return manifestPermissionSet;
        } catch (PackageManager.NameNotFoundException e) {
            // Rethrown unchecked, so callers handle no checked exception for their own package
            // lookup.
            throw new RuntimeException("getPackageInfo failed.", e);
        }
    }

    public static boolean isPermissionExistsInManifest(@NonNull Context context, @NonNull String permission) {
        return getManifestPermissionSet(context).contains(permission);
    }

    public static boolean isCameraPermissionGranted(Activity context) {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            return context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        } else {
            return haveCameraPermissionBelowMarshmallow();
        }
    }

    /**
     * Below sdk_version marshmallow (API 23), we can't check "PackageManager.PERMISSION_GRANTED" to
     * check whether have camera access, the only way is to try open camera and trigger catch
     * executed.
     * <p>
     * This method must be called below marshmallow.
     */
    public static boolean haveCameraPermissionBelowMarshmallow() {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            throw new RuntimeException("haveCameraPermission method require SDK_INT < M.");
        }

        Camera camera = null;
        boolean haveCameraPermission = true;
        // Any exception counts as no permission. For example, if Camera.open returns null because
        // there is no back camera, getParameters throws and the result is false.
        try {
            camera = Camera.open();
            Camera.Parameters params = camera.getParameters();
            camera.setParameters(params);
        } catch (Exception e) {
            haveCameraPermission = false;
        }

        // Released whether or not the probe succeeded, so the check never keeps the camera held.
        if (camera != null) {
            camera.release();
        }

        return haveCameraPermission;
    }

    public static boolean isPermissionGranted(Activity context, String permission) {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } else if (Manifest.permission.CAMERA.equals(permission)) {
            return haveCameraPermissionBelowMarshmallow();
        } else {
            // Below API 23, permissions other than camera are checked against this process's pid
            // and uid.
            return context.checkPermission(permission, android.os.Process.myPid(),
                    android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
        }
    }
}
