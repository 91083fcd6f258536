package com.renriza.mobilesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.renriza.im.ServerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The cloud client (HttpRequestManager, RestApi, Services, Events, Friends) against a local HTTPS
 * server whose certificate the platform trusts for the test.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesCloudClientTest {

    private static final char[] PASSWORD = "camera".toCharArray();

    private final MockWebServer cloud = new MockWebServer();
    /** The answer to the next services request; other requests the SDK makes on its own get 404. */
    private volatile MockResponse servicesResponse;
    private SSLSocketFactory defaultSocketFactory;
    private HostnameVerifier defaultHostnameVerifier;

    @Before
    public void setUp() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        File trustStore = File.createTempFile("camera-test", ".p12");
        try (InputStream in = getClass().getResourceAsStream("test-server.p12")) {
            Files.copy(in, trustStore.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        try (InputStream in = Files.newInputStream(trustStore.toPath())) {
            keyStore.load(in, PASSWORD);
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", "camera");

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);
        cloud.useHttps(serverContext.getSocketFactory(), false);
        cloud.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().startsWith("/cxs/api/services/")
                        ? servicesResponse : new MockResponse().setResponseCode(404).setBody("{}");
            }
        });
        cloud.start();

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), null);
        defaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> "127.0.0.1".equals(host));

        SdkConfig.prepareSdk(ApplicationProvider.getApplicationContext(), "partner-1", "en_US");
        SdkConfig.setApiHost("https://127.0.0.1:" + cloud.getPort());
        Properties serverProperties = new Properties();
        serverProperties.put("sid", "session-7");
        ServerManager.parseServerProperties(serverProperties);
    }

    @After
    public void tearDown() throws Exception {
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultSocketFactory);
        HttpsURLConnection.setDefaultHostnameVerifier(defaultHostnameVerifier);
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStoreType");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        ServerManager.reset();
        cloud.shutdown();
    }

    private static Device device(String id) {
        return GsonUtils.getGson().fromJson("{\"id\":\"" + id + "\",\"alias\":\"" + id + "-alias\"}", TendDevice.class);
    }

    @Test
    public void productsForADeviceAreRequestedWithTheKnownFiltersAndParsed() throws Exception {
        servicesResponse = new MockResponse().setBody("{\"list\":[{\"product\":{\"id\":\"p-1\",\"billingType\":\"Prepay\","
                + "\"productType\":\"VIDEO_DVR_AND_NOTIFY\",\"features\":[]}}]}");
        Map<String, Object> filters = new HashMap<>();
        filters.put("billingType", "Prepay");
        filters.put("paymentProcessorId", "Unknown");
        AtomicReference<Object> result = new AtomicReference<>();
        CountDownLatch answered = new CountDownLatch(1);
        ServicesManager.getInstance().retrieveProductsForDevice(device("cam-1"), filters, productsListener(result, answered));

        assertTrue("no answer", answered.await(30, TimeUnit.SECONDS));
        @SuppressWarnings("unchecked")
        List<AvailablePrepayProduct> products = (List<AvailablePrepayProduct>) result.get();
        assertEquals("p-1", products.get(0).getId());
        assertEquals(ServiceProduct.BillingType.PREPAY, products.get(0).getBillingType());
        assertEquals(ServiceProduct.ProductType.VIDEO_DVR_AND_NOTIFY, products.get(0).getProductType());

        RecordedRequest request = takeServicesRequest();
        assertEquals("GET", request.getMethod());
        String path = request.getPath();
        assertTrue(path, path.startsWith("/cxs/api/services/forDevice/cam-1/products?timestamp="));
        assertTrue(path, path.endsWith("&billingType=Prepay"));
        assertEquals("partner-1", request.getHeader("partnerId"));
        assertEquals("en_US", request.getHeader("RenrizaLocale"));
        assertEquals("RenrizaSession session-7", request.getHeader("Authorization"));
    }

    @Test
    public void aRefusedRequestReportsTheCodeAndTheServersErrors() throws Exception {
        servicesResponse = new MockResponse().setResponseCode(404)
                .setBody("{\"errors\":[{\"code\":\"deviceNotFound\",\"field\":\"deviceId\",\"descr\":\"No such device\"}]}");
        AtomicReference<Object> result = new AtomicReference<>();
        CountDownLatch answered = new CountDownLatch(1);
        ServicesManager.getInstance().retrieveProductsForDevice(device("cam-2"), null, productsListener(result, answered));

        assertTrue("no answer", answered.await(30, TimeUnit.SECONDS));
        assertEquals("404 deviceNotFound No such device", result.get());
        assertEquals("/cxs/api/services/forDevice/cam-2/products",
                takeServicesRequest().getPath().replaceFirst("\\?timestamp=\\d+$", ""));
    }

    @Test
    public void aRequestRefusedWith401IsSentAgainAndItsAnswerReported() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        cloud.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (!request.getPath().startsWith("/cxs/api/services/")) {
                    return new MockResponse().setResponseCode(404).setBody("{}");
                }
                return asked.getAndIncrement() == 0 ? new MockResponse().setResponseCode(401).setBody("{}")
                        : new MockResponse().setBody("{\"list\":[{\"product\":{\"id\":\"p-3\",\"billingType\":\"Prepay\","
                                + "\"productType\":\"VIDEO_DVR_AND_NOTIFY\",\"features\":[]}}]}");
            }
        });
        AtomicReference<Object> result = new AtomicReference<>();
        CountDownLatch answered = new CountDownLatch(1);
        ServicesManager.getInstance().retrieveProductsForDevice(device("cam-3"), null, productsListener(result, answered));

        // the SDK sends the request again a second later (the clock moves as the main looper idles)
        long end = System.currentTimeMillis() + 30_000;
        while (!answered.await(100, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("no answer", answered.getCount() == 0);
        @SuppressWarnings("unchecked")
        List<AvailablePrepayProduct> products = (List<AvailablePrepayProduct>) result.get();
        assertEquals("p-3", products.get(0).getId());
        assertEquals(2, asked.get());
    }

    @Test
    public void theMediaDurationsOfAnEventAreReadAsWholeNumbers() throws Exception {
        cloud.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().contains("/events/ev-1/media/durations")
                        ? new MockResponse().setBody("{\"durations\":[30.0,12.5,45]}")
                        : new MockResponse().setResponseCode(404).setBody("{}");
            }
        });
        AtomicReference<Object> result = new AtomicReference<>();
        CountDownLatch answered = new CountDownLatch(1);
        new EventsManager().retrieveEventDurations("ev-1", new EventsManager.OnEventDurationRetrievalListener() {
            @Override
            public void onEventDurationRetrievalSucceeded(ArrayList<Integer> eventDurations) {
                result.set(eventDurations);
                answered.countDown();
            }

            @Override
            public void onEventDurationRetrievalFailed() {
                result.set("failed");
                answered.countDown();
            }
        });

        assertTrue("no answer", answered.await(30, TimeUnit.SECONDS));
        assertEquals(Arrays.asList(30, 12, 45), result.get());
    }

    @Test
    public void aFriendRemovedOnTheServerIsGoneFromTheNextFriendsList() throws Exception {
        AtomicReference<String> friends = new AtomicReference<>(
                "{\"items\":[{\"id\":\"u-1\",\"alias\":\"ann\"},{\"id\":\"u-2\",\"alias\":\"ben\"}]}");
        cloud.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().startsWith("/cxs/api/friends")
                        ? new MockResponse().setBody(friends.get()) : new MockResponse().setResponseCode(404).setBody("{}");
            }
        });
        retrieveFriends();
        assertEquals(2, FriendsManager.getInstance().getFriends().size());

        // Ben is no longer a friend on the server.
        friends.set("{\"items\":[{\"id\":\"u-1\",\"alias\":\"ann\"}]}");
        retrieveFriends();
        List<RenrizaUser> listed = FriendsManager.getInstance().getFriends();
        assertEquals(1, listed.size());
        assertEquals("ann", listed.get(0).getAlias());
    }

    private static void retrieveFriends() throws InterruptedException {
        CountDownLatch answered = new CountDownLatch(1);
        FriendsManager.getInstance().retrieveFriendsList(new FriendsManager.FriendListListener() {
            @Override
            public void onFriendListRetrievalSucceeded() {
                answered.countDown();
            }

            @Override
            public void onFriendListRetrievalFailed(int errorCode, ErrorResponse errorResponse) {
            }
        });
        assertTrue("no answer", answered.await(30, TimeUnit.SECONDS));
    }

    private RecordedRequest takeServicesRequest() throws InterruptedException {
        RecordedRequest request;
        do {
            request = cloud.takeRequest(30, TimeUnit.SECONDS);
        } while (request != null && !request.getPath().startsWith("/cxs/api/services/"));
        return request;
    }

    private static ServicesManager.AvailablePrepayProductsListener productsListener(AtomicReference<Object> result, CountDownLatch done) {
        return new ServicesManager.AvailablePrepayProductsListener() {
            @Override
            public void onRetrievalSucceeded(List<AvailablePrepayProduct> availableProductList) {
                result.set(availableProductList);
                done.countDown();
            }

            @Override
            public void onRetrievalFailed(int responseCode, ErrorResponse errorResponse) {
                Error error = errorResponse.getErrors().get(0);
                result.set(responseCode + " " + error.getCode() + " " + error.getDescription());
                done.countDown();
            }
        };
    }
}
