package com.veldetro.myq.features.setup;

import static com.veldetro.myq.features.setup.SetupTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Parcel;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.veldetro.bluetooth.peripherals.hub.ProvisionState;
import com.veldetro.bluetooth.peripherals.hub.RouterError;
import com.veldetro.bluetooth.peripherals.model.ScanResults;
import com.veldetro.bluetooth.peripherals.model.WifiNetwork;
import com.veldetro.myq.features.wifi.SetupViewModelFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import myq.sdk.common.DoorState;
import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * Setting up a hub over Bluetooth: the setup view model fed with what the Bluetooth framework
 * reports: discovered advertisers, the hub's broadcasts (device info, Wi-Fi list, provisioning
 * status) and connection drops.
 */
@RunWith(RobolectricTestRunner.class)
public class BleHubSetupTest {

    private static final String HUB = "00:11:22:33:44:55";
    private Application app;
    private SetupViewModel2 viewModel;

    @Before
    public void setUp() throws Exception {
        app = SetupTestSupport.startSdk();
        viewModel = new SetupViewModelFactory(app).create(SetupViewModel2.class);
        viewModel.setDeviceType("chub");
        viewModel.startListening();
    }

    /** An advertisement whose manufacturer data starts with the given product id (little-endian). */
    private static ScanResult advertiser(String address, int productId) throws Exception {
        byte[] record = {5, (byte) 0xFF, 0x59, 0x00, (byte) productId, (byte) (productId >> 8)};
        Method parse = ScanRecord.class.getDeclaredMethod("parseFromBytes", byte[].class);
        parse.setAccessible(true);
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address),
                (ScanRecord) parse.invoke(null, (Object) record), -50, 0L);
    }

    private void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
    }

    private void discoverHub() throws Exception {
        viewModel.onDeviceStateChanged(HUB, DoorState.BLUETOOTH_DEVICE_DISCOVERED, "MyQ hub", advertiser(HUB, 34));
    }

    @Test
    public void onlyAdvertisersOfTheChosenFamilyAreListed() throws Exception {
        discoverHub();
        viewModel.onDeviceStateChanged("00:11:22:33:44:66", DoorState.BLUETOOTH_DEVICE_DISCOVERED, "opener", advertiser("00:11:22:33:44:66", 35));
        discoverHub();

        assertEquals(1, viewModel.getDevices().size());
        assertEquals("chub", viewModel.getDevices().get(0).getType());
    }

    @Test
    public void hubDeviceInfoGivesTheGatewaySerialOfTheConnectedHub() throws Exception {
        AtomicInteger infos = new AtomicInteger();
        viewModel.getDeviceInfoReceived().observeForever(v -> infos.incrementAndGet());
        discoverHub();

        broadcast(new Intent("BLE_ACTION_DEVICE_INFO")
                .putExtra("BLE_DATA_DEVICE_ID", HUB)
                .putExtra("BLE_DATA_SERIAL_NUMBER", "CH0123ABCD"));

        assertTrue(await(() -> infos.get() == 1));
        assertEquals("GWCH0123ABCD", viewModel.getSerialNumber());
        assertEquals(HUB, viewModel.getConnectedDeviceId());
    }

    @Test
    public void hubNetworkListKeepsTheStrongestEntryOfEachNameStrongestFirst() throws Exception {
        Gson gson = new Gson();
        ScanResults scan = new ScanResults();
        scan.setScanResults(Arrays.asList(
                gson.fromJson("{\"ssid\":\"Garage\",\"rssi\":-80,\"security\":\"WPA2\"}", WifiNetwork.class),
                gson.fromJson("{\"ssid\":\"Home\",\"rssi\":-70,\"security\":\"WPA2\"}", WifiNetwork.class),
                gson.fromJson("{\"ssid\":\"Home\",\"rssi\":-45,\"security\":\"WPA2\"}", WifiNetwork.class),
                gson.fromJson("{\"ssid\":\"\",\"rssi\":-30,\"security\":\"open\"}", WifiNetwork.class)));

        viewModel.onNetworkListReceived(scan);

        assertEquals(2, viewModel.getNetworks().size());
        assertEquals("Home", viewModel.getNetworks().get(0).getSsid());
        assertEquals(-45, viewModel.getNetworks().get(0).getRssi());
        assertEquals("Garage", viewModel.getNetworks().get(1).getSsid());
    }

    @Test
    public void aHubNetworkListStillArrivesAfterItsIntentIsParceled() throws Exception {
        ScanResults scan = new ScanResults();
        scan.setScanResults(Arrays.asList(new Gson().fromJson("{\"ssid\":\"Home\",\"rssi\":-45}", WifiNetwork.class)));
        Parcel parcel = Parcel.obtain();
        new Intent("BLE_ACTION_WIFI_LIST").putExtra("BLE_DATA_WIFI_LIST", scan).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        broadcast(Intent.CREATOR.createFromParcel(parcel));

        assertTrue(await(() -> viewModel.getNetworks().size() == 1));
        assertEquals("Home", viewModel.getNetworks().get(0).getSsid());
    }

    @Test
    public void routerErrorsTheHubReportsPickTheScreenSignal() throws Exception {
        AtomicInteger badPassword = new AtomicInteger();
        AtomicInteger timeouts = new AtomicInteger();
        AtomicInteger notFound = new AtomicInteger();
        viewModel.getWifiSaveFailureSignal().observeForever(v -> badPassword.incrementAndGet());
        viewModel.getHandshakeTimeoutSignal().observeForever(v -> timeouts.incrementAndGet());
        viewModel.getNetworkNotFoundSignal().observeForever(v -> notFound.incrementAndGet());
        discoverHub();

        broadcast(new Intent("BLE_DEVICE_STATUS")
                .putExtra("BLE_DATA_DEVICE_STATUS", ProvisionState.PROVISION_FAILURE)
                .putExtra("BLE_DATA_ERROR_REASON", RouterError.HANDSHAKE_TIMEOUT));
        assertTrue(await(() -> RouterError.HANDSHAKE_TIMEOUT.getMessage().equals(viewModel.getErrorMessage())));
        viewModel.publishErrorSignal();
        assertEquals(1, badPassword.get());
        assertEquals(1, timeouts.get());

        broadcast(new Intent("BLE_DEVICE_STATUS")
                .putExtra("BLE_DATA_DEVICE_STATUS", ProvisionState.PROVISION_FAILURE)
                .putExtra("BLE_DATA_ERROR_REASON", RouterError.NETWORK_NOT_FOUND));
        assertTrue(await(() -> RouterError.NETWORK_NOT_FOUND.getMessage().equals(viewModel.getErrorMessage())));
        viewModel.publishErrorSignal();
        assertEquals(1, notFound.get());
        assertEquals(1, timeouts.get());
    }

    @Test
    public void statusBeforeAnyHubIsFoundIsIgnored() throws Exception {
        broadcast(new Intent("BLE_DEVICE_STATUS")
                .putExtra("BLE_DATA_DEVICE_STATUS", ProvisionState.PROVISION_FAILURE)
                .putExtra("BLE_DATA_ERROR_REASON", RouterError.BAD_PASSWORD));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        assertEquals("", viewModel.getErrorMessage());
    }

    @Test
    public void aDroppedConnectionIsRetriedOnceThenReportedAsRepeatedFailure() throws Exception {
        AtomicInteger retries = new AtomicInteger();
        AtomicInteger repeated = new AtomicInteger();
        viewModel.getRetryConnectSignal().observeForever(v -> retries.incrementAndGet());
        viewModel.getRepeatedFailureSignal().observeForever(v -> repeated.incrementAndGet());
        discoverHub();

        viewModel.onDeviceStateChanged(HUB, DoorState.BLUETOOTH_CONNECTED, null, null);
        viewModel.onDeviceStateChanged(HUB, DoorState.BLUETOOTH_DISCONNECTED, null, null);
        viewModel.onDeviceStateChanged(HUB, DoorState.BLUETOOTH_CONNECTED, null, null);
        viewModel.onDeviceStateChanged(HUB, DoorState.BLUETOOTH_CONNECT_FAILURE, null, null);

        assertEquals(1, retries.get());
        assertEquals(1, repeated.get());
    }
}
