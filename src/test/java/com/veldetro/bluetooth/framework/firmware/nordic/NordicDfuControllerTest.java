package com.veldetro.bluetooth.framework.firmware.nordic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldetro.bluetooth.BleTestSupport;
import com.veldetro.bluetooth.framework.AppContext;
import com.veldetro.bluetooth.framework.firmware.FirmwareListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.dfu.DfuBaseService;

@RunWith(RobolectricTestRunner.class)
public class NordicDfuControllerTest {

    private final List<String> events = new ArrayList<>();
    private Application app;
    private FirmwareConfig config;

    @Before
    public void setUp() {
        app = BleTestSupport.setUp();
        AppContext.instance.setContext(app);
        config = new FirmwareConfig(Uri.parse("file:///firmware.zip"), "/firmware.zip", DfuService.class, false);
        NordicDfuController.INSTANCE.registerProgressListener(app, new Recorder());
    }

    @After
    public void tearDown() {
        NordicDfuController.INSTANCE.unregisterProgressListener(app);
    }

    @Test
    public void failedStartIsReportedForTheDeviceId() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        NordicDfuController.INSTANCE.startDfu("lock-7", config);
        assertEquals("error lock-7 85", events.get(0));
    }

    @Test
    public void updateStartsOnTheNamedLockAndRetriesThreeTimes() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        NordicDfuController.INSTANCE.startDfu("lock-7", config);
        ShadowApplication shadowApp = shadowOf(app);

        NordicDfuController.INSTANCE.onDeviceFound(device("AA:AA:AA:AA:AA:01", "lock-8"));
        assertNull(shadowApp.getNextStartedService());
        BluetoothDevice lock = device("AA:AA:AA:AA:AA:07", "lock-7");
        NordicDfuController.INSTANCE.onDeviceFound(lock);
        NordicDfuController.INSTANCE.onDeviceFound(lock);
        Intent started = shadowApp.getNextStartedService();
        assertEquals(DfuService.class.getName(), started.getComponent().getClassName());
        assertEquals("AA:AA:AA:AA:AA:07", started.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        assertNull(shadowApp.getNextStartedService());

        for (int error = 0; error < 4; error++) {
            sendFromService(DfuBaseService.BROADCAST_ERROR, DfuBaseService.ERROR_DEVICE_DISCONNECTED);
        }
        int restarts = 0;
        while (shadowApp.getNextStartedService() != null) {
            restarts++;
        }
        assertEquals(3, restarts);
        assertEquals("error AA:AA:AA:AA:AA:07 " + DfuBaseService.ERROR_DEVICE_DISCONNECTED, events.get(events.size() - 1));

        // after the reported error the next scan result may start a new update, which completes
        NordicDfuController.INSTANCE.onDeviceFound(lock);
        assertEquals(DfuService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        sendFromService(DfuBaseService.BROADCAST_PROGRESS, DfuBaseService.PROGRESS_COMPLETED);
        assertEquals("completed AA:AA:AA:AA:AA:07", events.get(events.size() - 1));
    }

    private BluetoothDevice device(String address, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    private void sendFromService(String action, int data) {
        Intent intent = new Intent(action);
        intent.putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, "AA:AA:AA:AA:AA:07");
        intent.putExtra(DfuBaseService.EXTRA_DATA, data);
        intent.putExtra(DfuBaseService.EXTRA_ERROR_TYPE, DfuBaseService.ERROR_TYPE_COMMUNICATION_STATE);
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        BleTestSupport.idle();
    }

    private class Recorder implements FirmwareListener {
        @Override public void onUpdateStarted(String address) { }
        @Override public void onUpdateStopped(String address) { events.add("stopped " + address); }
        @Override public void onUpdateAborted(String address) { events.add("aborted " + address); }
        @Override public void onUpdateCompleted(String address) { events.add("completed " + address); }
        @Override public void onUpdateRetry(String address) { }
        @Override public void onUpdateTimeout(String address) { }
        @Override public void onDeviceConnected(String address) { }
        @Override public void onDeviceConnecting(String address) { }
        @Override public void onDeviceDisconnected(String address) { }
        @Override public void onDeviceDisconnecting(String address) { }
        @Override public void onFirmwareValidating(String address) { }

        @Override
        public void onError(String address, int errorType, int errorCode, String message) {
            events.add("error " + address + " " + errorType);
        }

        @Override
        public void onProgressChanged(String address, int progress, float currentSpeedBytesPerSecond,
                                      float avgSpeedBytesPerSecond, int bytesSent, int bytesTotal) { }
    }
}
