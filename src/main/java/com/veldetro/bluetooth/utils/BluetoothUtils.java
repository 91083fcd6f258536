/*
 * Static checks for BLE support, adapter state and runtime permissions, split by platform level at
 * Android 12 (VERSION_CODES.S, API 31). Below Android 12, scan and connect count as granted and
 * coarse location is checked. From Android 12, location counts as granted and BLUETOOTH_SCAN and
 * BLUETOOTH_CONNECT are checked. hasAllPermissions combines the three checks, and
 * requestPermissions asks for the pair that matches the running level.
 */
package com.veldetro.bluetooth.utils;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Objects;

public final class BluetoothUtils {

    public static boolean isBleSupported(Context context) {
        // Both a default adapter and the BLE feature flag are needed. If either is missing the
        // result is false.
        if (BluetoothAdapter.getDefaultAdapter() != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return true;
        }
        return false;
    }

    public static boolean isBluetoothEnabled(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Throws NullPointerException when the system service is unavailable. An absent adapter,
        // by contrast, yields false.
        Objects.requireNonNull(bluetoothManager);
        BluetoothAdapter adapter = bluetoothManager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static boolean hasAllPermissions(Context context) {

        boolean hasPermissionScanBT = hasScanPermission(context);
        boolean hasPermissionConnect = hasConnectPermission(context);
        boolean hasLocationPermission = hasLocationPermission(context);

        // All three checks run before they are combined, so each one is evaluated even when an
        // earlier one already fails.
        return hasPermissionScanBT && hasPermissionConnect && hasLocationPermission;
    }

    public static boolean hasScanPermission(Context context) {
        if (isPreAndroid12()) {
            return true;
        }
        boolean hasPermissionScanBT;
        // Example: on API 31 with BLUETOOTH_SCAN denied, the status is PERMISSION_DENIED and the
        // method returns false.
        int permissionStatus = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN);
        hasPermissionScanBT = permissionStatus == PackageManager.PERMISSION_GRANTED;
        return hasPermissionScanBT;
    }

    public static boolean hasConnectPermission(Context context) {
        if (isPreAndroid12()) {
            return true;
        }
        boolean hasPermissionConnect;
        int permissionStatus = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT);
        hasPermissionConnect = permissionStatus == PackageManager.PERMISSION_GRANTED;
        return hasPermissionConnect;
    }

    public static boolean hasCoarseLocationPermission(Context context) {
        // Checked on every platform level. The level rule lives in hasLocationPermission.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    // Location permission is only required before Android 12
    public static boolean hasLocationPermission(Context context) {
        if (!isPreAndroid12()) {
            return true;
        }
        return hasCoarseLocationPermission(context);
    }

    public static void requestPermissions(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, getRequiredPermissions(), requestCode);
    }

    private static String[] getRequiredPermissions() {
        String firstPermission;
        String secondPermission;

        // Before Android 12 the request asks for both fine and coarse location, while
        // hasLocationPermission checks only coarse.
        if (isPreAndroid12()) {
            firstPermission = Manifest.permission.ACCESS_FINE_LOCATION;
            secondPermission = Manifest.permission.ACCESS_COARSE_LOCATION;
        } else {
            firstPermission = Manifest.permission.BLUETOOTH_SCAN;
            secondPermission = Manifest.permission.BLUETOOTH_CONNECT;
        }

        return new String[]{
                firstPermission,
                secondPermission
        };
    }

    private static boolean isPreAndroid12() {
        // An SDK_INT below 31 counts as pre-Android 12.
        return android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.S;
    }
}
