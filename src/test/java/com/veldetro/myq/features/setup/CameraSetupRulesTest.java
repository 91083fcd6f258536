package com.veldetro.myq.features.setup;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.gson.Gson;
import com.veldetro.bluetooth.peripherals.model.ScanResults;
import com.veldetro.bluetooth.peripherals.model.WifiNetwork;
import com.veldetro.myq.features.setup.cameras.SetupCameraViewModel;
import com.veldetro.network.framework.model.provisioningservice.WiFiScanInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Camera setup: how the networks a camera reports are listed, and how its retries end in the error
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSetupRulesTest {

    private SetupCameraViewModel viewModel;

    @Before
    public void setUp() throws Exception {
        Application app = SetupTestSupport.startSdk();
        viewModel = new SetupCameraViewModel(app);
    }

    private static WifiNetwork network(String ssid, int strength) {
        return new Gson().fromJson("{\"ssid\":\"" + ssid + "\",\"strength\":" + strength + ",\"security\":\"WPA2\"}",
                WifiNetwork.class);
    }

    @Test
    public void cameraNetworksKeepTheStrongestOfEachNameOrderedByStrengthThenName() {
        ScanResults scan = new ScanResults();
        scan.setScanResults(Arrays.asList(network("home", 30), network("Attic", 90), network("Home2", 95),
                network("home", 70), network("", 99)));

        viewModel.onScanResults(scan);

        List<WiFiScanInfo> list = viewModel.getNetworkListEvent().getValue();
        assertEquals(3, list.size());
        // 90 and 95 are both "excellent" (bands of 20), so the names decide; "home" kept its 70.
        assertEquals("Attic", list.get(0).getSsid());
        assertEquals("Home2", list.get(1).getSsid());
        assertEquals("home", list.get(2).getSsid());
        assertEquals("good", list.get(2).getStrength());
    }

    @Test
    public void anEmptyScanIsReportedAsNoResults() {
        AtomicInteger none = new AtomicInteger();
        viewModel.getNoResultsEvent().observeForever(v -> none.incrementAndGet());

        viewModel.onScanResults(new ScanResults());

        assertEquals(1, none.get());
    }

    @Test
    public void theThirdRetryOrDiscoveryTimeoutShowsTheError() {
        AtomicInteger first = new AtomicInteger();
        AtomicInteger second = new AtomicInteger();
        AtomicInteger rediscover = new AtomicInteger();
        AtomicInteger errors = new AtomicInteger();
        viewModel.getFirstStepEvent().observeForever(v -> first.incrementAndGet());
        viewModel.getSecondStepEvent().observeForever(v -> second.incrementAndGet());
        viewModel.getRetryDiscoverEvent().observeForever(v -> rediscover.incrementAndGet());
        viewModel.getErrorEvent().observeForever(v -> errors.incrementAndGet());

        viewModel.retry();
        viewModel.retry();
        assertEquals(0, errors.get());
        viewModel.retry();
        assertEquals(1, errors.get());

        viewModel.setTimeout();
        viewModel.setTimeout();
        assertEquals(2, rediscover.get());
        viewModel.setTimeout();

        assertEquals(1, first.get());
        assertEquals(1, second.get());
        assertEquals(2, errors.get());
    }
}
