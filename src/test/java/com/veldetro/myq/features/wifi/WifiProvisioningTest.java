package com.veldetro.myq.features.wifi;

import static com.veldetro.myq.features.setup.SetupTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.renriza.mobilesdk.SdkConfig;
import com.veldetro.myq.features.setup.SetupTestSupport;
import com.veldetro.network.framework.model.provisioningservice.WiFiScanInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Wi-Fi provisioning of a camera over its own access point: the view model the setup screens
 * share asks the camera, at its setup address, which networks it sees. The setup address is a
 * setting; here it points at a local server that stands for the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiProvisioningTest {

    private final MockWebServer camera = new MockWebServer();
    private WiFiSetupViewModel viewModel;

    @Before
    public void setUp() throws Exception {
        viewModel = new WiFiSetupViewModel(SetupTestSupport.startSdk());
        camera.start();
        SdkConfig.setDeviceSetupHost("127.0.0.1:" + camera.getPort());
    }

    @After
    public void tearDown() throws Exception {
        SdkConfig.setDeviceSetupHost(System.getProperty("renriza.deviceSetupHost", "10.68.68.22"));
        camera.shutdown();
    }

    @Test
    public void theNetworksACameraSeesAreListedWithoutBlankNames() throws Exception {
        camera.enqueue(new MockResponse().setBody("{\"list\":["
                + "{\"ssid\":\"Home\",\"secure\":true,\"securityProtocol\":\"WPA2\",\"strength\":70},"
                + "{\"ssid\":\"\",\"secure\":false,\"strength\":20},"
                + "{\"ssid\":\"Cafe\",\"secure\":false,\"strength\":40}],\"current\":\"Home\"}"));

        List<WiFiScanInfo> networks = await(viewModel.fetchTendNetworkList());

        assertNotNull(networks);
        assertEquals(2, networks.size());
        assertEquals("Home", networks.get(0).getSsid());
        assertEquals("WPA2", networks.get(0).getSecurity());
        assertEquals(70, networks.get(0).getRssi());
        assertEquals("Cafe", networks.get(1).getSsid());
        assertEquals("open", networks.get(1).getSecurity());
        assertTrue(camera.takeRequest().getPath().startsWith("/setup/device/visibleWifi"));
    }

    @Test
    public void aCameraThatRefusesTheListGivesAnEmptyList() throws Exception {
        camera.enqueue(new MockResponse().setResponseCode(500).setBody("{}"));

        List<WiFiScanInfo> networks = await(viewModel.fetchTendNetworkList());

        assertNotNull(networks);
        assertTrue(networks.isEmpty());
    }
}
