package com.veldetro.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.bluetooth.framework.BluetoothFramework;

import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * Common setup for tests that drive the BLE framework under Robolectric's Bluetooth shadows.
 */
public final class BleTestSupport {

    private BleTestSupport() {
    }

    public static Application setUp() {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothFramework.getInstance(app, null, () -> { });
        return app;
    }

    /**
     * Runs what is due on the peripherals' "BleThread" loopers, then the main looper (local
     * broadcasts), after moving the clock on by the given time.
     */
    public static void idle(Duration advance) {
        ShadowLooper.idleMainLooper(advance.toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
        for (int round = 0; round < 3; round++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                Thread thread = looper.getThread();
                if ("BleThread".equals(thread.getName()) && thread.isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void idle() {
        idle(Duration.ZERO);
    }
}
