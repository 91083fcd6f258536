package com.renriza.mobilesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The setup calls to a camera's own access point, against a local server standing in for the
 * camera.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceWifiSetupManagerTest {

    private final MockWebServer camera = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        camera.start();
        SdkConfig.setDeviceSetupHost("127.0.0.1:" + camera.getPort());
    }

    @After
    public void tearDown() throws Exception {
        SdkConfig.setDeviceSetupHost(DeviceWifiSetupConstants.DEVICE_SETUP_ADDRESS);
        camera.shutdown();
    }

    private static <T> T await(CountDownLatch latch, AtomicReference<T> result) throws InterruptedException {
        // The SDK's retries wait on the Robolectric clock, which idling the main looper moves on.
        for (int i = 0; i < 300 && !latch.await(100, TimeUnit.MILLISECONDS); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue("no answer", latch.await(0, TimeUnit.SECONDS));
        return result.get();
    }

    @Test
    public void listsVisibleNetworksAndReportsARefusedWifiUpdate() throws Exception {
        camera.enqueue(new MockResponse().setBody(
                "{\"list\":[{\"ssid\":\"Home\",\"secure\":true,\"securityProtocol\":\"WPA2\",\"strength\":70}],\"current\":\"Home\"}"));
        CountDownLatch listed = new CountDownLatch(1);
        AtomicReference<Object[]> networks = new AtomicReference<>();
        DeviceWifiSetupManager.retrieveVisibleWifi(new DeviceNativeSetupManager.VisibleWifiRetrievalListener() {
            @Override
            public void onVisibleWifiRetrievalSucceeded(List<DeviceSetupVisibleWifi> visibleWifiList, String currentSsid) {
                networks.set(new Object[]{visibleWifiList, currentSsid});
                listed.countDown();
            }

            @Override
            public void onVisibleWifiRetrievalFailed(int responseCode, ErrorResponse errorResponse) {
                listed.countDown();
            }
        });
        Object[] result = await(listed, networks);
        @SuppressWarnings("unchecked")
        List<DeviceSetupVisibleWifi> list = (List<DeviceSetupVisibleWifi>) result[0];
        assertEquals("Home", list.get(0).getSsid());
        assertEquals(70, list.get(0).getStrength());
        assertEquals("Home", result[1]);
        RecordedRequest request = camera.takeRequest();
        assertEquals("GET", request.getMethod());
        assertTrue(request.getPath(), request.getPath().startsWith("/setup/device/visibleWifi?timestamp="));

        camera.enqueue(new MockResponse().setResponseCode(400)
                .setBody("{\"errors\":[{\"code\":\"wifiConnectFailed\",\"field\":\"password\"}]}"));
        DeviceSetupWifiSettings settings = new DeviceSetupWifiSettings();
        settings.setSsid("Home");
        settings.setPassword("pass phrase");
        CountDownLatch updated = new CountDownLatch(1);
        AtomicReference<String> failure = new AtomicReference<>();
        DeviceWifiSetupManager.updateWifi(settings, new DeviceNativeSetupManager.WifiSettingsUpdateListener() {
            @Override
            public void onWifiSettingsUpdateSucceeded(DeviceSetupResponse response) {
                updated.countDown();
            }

            @Override
            public void onWifiSettingsUpdateFailed(int responseCode, ErrorResponse errorResponse) {
                failure.set(responseCode + " " + errorResponse.getErrors().get(0).getCode());
                updated.countDown();
            }
        });
        assertEquals("400 wifiConnectFailed", await(updated, failure));
        request = camera.takeRequest();
        assertEquals("PUT", request.getMethod());
        assertEquals("/setup/device/wifi", request.getPath());
        JsonObject body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
        assertEquals("Home", body.get("ssid").getAsString());
        assertEquals("pass phrase", body.get("password").getAsString());
    }

    @Test
    public void ownerLoginChecksTheCredentialsBeforeAskingTheCamera() throws Exception {
        AtomicReference<String> outcome = new AtomicReference<>();
        CountDownLatch refused = new CountDownLatch(1);
        DeviceWifiSetupManager.ownerLogin("owner1", "12345", loginListener(outcome, refused));
        assertEquals("failed 0 loginFailed", await(refused, outcome));
        assertEquals(0, camera.getRequestCount());

        camera.enqueue(new MockResponse().setBody("{\"success\":true,\"statusCode\":0}"));
        CountDownLatch accepted = new CountDownLatch(1);
        DeviceWifiSetupManager.ownerLogin(" Owner1 ", "secret1", loginListener(outcome, accepted));
        assertEquals("succeeded true", await(accepted, outcome));
        RecordedRequest request = camera.takeRequest();
        assertEquals("/setup/owner/do/login", request.getPath());
        JsonObject body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
        assertEquals("owner1", body.get("username").getAsString());
        assertEquals("secret1", body.get("password").getAsString());
    }

    @Test
    public void ownerLoginRefusedByTheCameraReportsTheRefusal() throws Exception {
        for (int i = 0; i < 7; i++) {
            camera.enqueue(new MockResponse().setResponseCode(401).setBody("{\"errors\":[{\"code\":\"loginFailed\"}]}"));
        }
        AtomicReference<String> outcome = new AtomicReference<>();
        CountDownLatch refused = new CountDownLatch(1);
        DeviceWifiSetupManager.ownerLogin("owner1", "wrong1", loginListener(outcome, refused));
        assertEquals("failed 401 loginFailed", await(refused, outcome));
        assertEquals(7, camera.getRequestCount());
    }

    private static DeviceNativeSetupManager.OwnerLoginListener loginListener(AtomicReference<String> outcome, CountDownLatch done) {
        return new DeviceNativeSetupManager.OwnerLoginListener() {
            @Override
            public void onOwnerLoginSucceeded(DeviceSetupResponse response) {
                outcome.set("succeeded " + response.isSuccess());
                done.countDown();
            }

            @Override
            public void onOwnerLoginFailed(int responseCode, ErrorResponse errorResponse) {
                outcome.set("failed " + responseCode + " " + errorResponse.getErrors().get(0).getCode());
                done.countDown();
            }
        };
    }
}
