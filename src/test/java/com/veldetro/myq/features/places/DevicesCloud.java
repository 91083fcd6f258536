package com.veldetro.myq.features.places;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.gson.JsonParser;
import com.renriza.im.ConnectionManager;
import com.renriza.util.MyStaticObject;
import com.veldetro.cloud.CameraHub;
import com.veldetro.cloud.DocumentStore;

import java.io.InputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import myq.sdk.ApiRegistry;
import myq.sdk.SdkTestServer;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.helpers.NetworkHelper;
import myq.sdk.data.model.Account;
import myq.sdk.data.model.Device2;
import myq.sdk.external.api.model.ApiResult;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The device tests' cloud (the SDK tests' server, which the app's network stack reaches) with the
 * account the screens show: a signed-in user with one home, whose devices the cloud lists, on a
 * phone that is online.
 */
public final class DevicesCloud {

    private final SdkTestServer server;

    private DevicesCloud(SdkTestServer server) {
        this.server = server;
    }

    public static DevicesCloud start(Application application) throws Exception {
        DevicesCloud cloud = new DevicesCloud(SdkTestServer.start(application));
        MyQTools.getAccountManager().setAccounts(java.util.Collections.singletonList(
                new Account("acc-1", "Home", "", new Account.MaxUsers(0, 0), null, null)));
        MyQTools.getAccountManager().setSelectedAccountId("acc-1");
        online(application);
        return cloud;
    }

    /** The platform reports its default network to the app's listener. */
    public static void online(Application application) {
        ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkHelper.getInstance().registerNetworkCallback(application);
        for (ConnectivityManager.NetworkCallback callback : Shadows.shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
    }

    public void answer(String pathPart, MockResponse response) {
        server.answer(pathPart, response);
    }

    public void answer(String pathPart, String json) {
        answer(pathPart, new MockResponse().setBody(json));
    }

    public RecordedRequest find(String method, String pathPart) {
        return server.find(method, pathPart);
    }

    private static final String TOKENS =
            "{\"access_token\":\"access-2\",\"refresh_token\":\"refresh-2\",\"expires_in\":3600,\"token_type\":\"Bearer\"}";

    /** Signs in with a stored refresh token, then loads the account's devices (the given items). */
    public void signInAndList(String deviceItems) throws InterruptedException {
        answer("/connect/token", TOKENS);
        answer("/api/v6.0/Accounts/acc-1/Devices",
                "{\"href\":\"/api/v6.0/Accounts/acc-1/Devices\",\"items\":[" + deviceItems + "]}");
        MyQTools.getOAuthManager().setAccessToken("");
        MyQTools.getOAuthManager().setRefreshToken("refresh-1");
        AtomicReference<Object> signedIn = new AtomicReference<>();
        ApiRegistry.createAuthApi().verifyCredentials("", "", signedIn::set);
        await("sign-in answer", () -> signedIn.get() != null);
        assertTrue("signed in: " + signedIn.get(), signedIn.get() instanceof ApiResult.Success);
        // Listed once signed in: a list fetched meanwhile would start a token refresh of its own.
        AtomicReference<List<Device2>> listed = new AtomicReference<>();
        ApiRegistry.getDeviceApi().setRemoteCallback((result, list) -> listed.set(list));
        await("devices listed", () -> listed.get() != null);
    }

    /**
     * The camera cloud's sign-in hub (the stand-in's, with this cloud's certificate, on a free
     * port), signing the camera SDK in as the user owner-alias; the SDK finds it through its
     * stored server port, as after a data-center switch, and HubAddress.
     */
    public static CameraHub startCameraHub(Application application) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = DevicesCloud.class.getResourceAsStream("/myq/sdk/sdk-test-server.p12")) {
            keyStore.load(in, "sdktest".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "sdktest".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        DocumentStore store = new DocumentStore(JsonParser.parseString(
                "{\"/cxs/api/users/self\":{\"id\":\"u-1\",\"alias\":\"owner-alias\"}}").getAsJsonObject());
        CameraHub hub = new CameraHub(context.getServerSocketFactory(), InetAddress.getLoopbackAddress(), 0,
                Executors.newCachedThreadPool(), store);
        PreferenceManager.getDefaultSharedPreferences(application).edit()
                .putString("settings_SSL_port", String.valueOf(hub.port())).commit();
        ConnectionManager.init();
        return hub;
    }

    /**
     * The tests' name service for the camera SDK's sockets: the camera cloud's hosts
     * (*.camera-vendor.example, *.camera-legacy.example) lead to this machine.
     */
    @Implements(MyStaticObject.class)
    public static final class HubAddress {
        @Implementation
        protected static byte[] getIpInByteArray(String ip) {
            if (ip.matches(".*\\.camera-(vendor|legacy)\\.example")) {
                return new byte[]{127, 0, 0, 1};
            }
            return reflector(Real.class).getIpInByteArray(ip);
        }

        @ForType(MyStaticObject.class)
        interface Real {
            @Static
            @Direct
            byte[] getIpInByteArray(String ip);
        }
    }

    /**
     * Runs the main looper until the condition holds (the SDK answers on the main thread), for up
     * to 30 seconds: CI runs three test JVMs side by side.
     */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no " + what, condition.getAsBoolean());
    }
}
