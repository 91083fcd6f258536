package myq.sdk.common.misc.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.veldetro.network.ApiVersion;
import com.veldetro.network.framework.ClientFactory;
import com.veldetro.network.framework.NoOpLogger;
import com.veldetro.network.framework.ServiceConfig;
import com.veldetro.network.framework.ServiceProvider;
import com.veldetro.network.framework.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import myq.sdk.common.DoorState;
import myq.sdk.common.misc.communication.method.DeviceCommands;
import myq.sdk.common.misc.communication.method.DeviceServices;
import myq.sdk.common.misc.communication.method.v6.UserPinMethod;
import myq.sdk.data.model.AccountRole;
import myq.sdk.data.model.Device2;
import myq.sdk.data.model.PinInfo;
import myq.sdk.data.model.communication.Communication;
import myq.sdk.data.model.communication.method.base.MethodResult;
import myq.sdk.data.model.devices.GarageDoor;
import myq.sdk.data.model.devices.LampDevice;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The communication methods against a local server: the request each one sends and how it hands
 * the answer (or the failure) to its caller.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunicationMethodsTest {

    private final MockWebServer server = new MockWebServer();
    private ServiceProvider services;
    private ProxySelector previousProxySelector;

    @Before
    public void setUp() throws Exception {
        com.veldetro.utility.helpers.Logger.INSTANCE.configure(false, "test");
        // Straight to this test's server, whatever default proxy another test of the JVM set.
        previousProxySelector = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override public List<Proxy> select(URI uri) { return Collections.singletonList(Proxy.NO_PROXY); }
            @Override public void connectFailed(URI uri, SocketAddress address, IOException e) { }
        });
        server.start();
        ServiceConfig config = new ServiceConfig.ServiceConfigBuilder(server.url("/").toString(), false).build();
        services = ClientFactory.createSecureClient(config, new SignedInSession(), new NoOpLogger());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        ProxySelector.setDefault(previousProxySelector);
    }

    /** The next request the server received (fails instead of waiting forever). */
    private RecordedRequest next() throws InterruptedException {
        // Work the framework posts to the main looper (an app-check token, say) may come first.
        long end = System.currentTimeMillis() + 15_000;
        RecordedRequest request = null;
        while (request == null && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            request = server.takeRequest(10, TimeUnit.MILLISECONDS);
        }
        assertNotNull("no request reached the server", request);
        return request;
    }

    /** Waits for the answer, which the framework delivers on the main looper. */
    private static <T> T await(AtomicReference<T> answer) {
        long end = System.currentTimeMillis() + 15_000;
        while (answer.get() == null && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("no answer", answer.get() != null);
        return answer.get();
    }

    private static final class Loaded {
        final Communication.ApiResult result;
        final ArrayList<Device2> devices;

        Loaded(Communication.ApiResult result, ArrayList<Device2> devices) {
            this.result = result;
            this.devices = devices;
        }
    }

    @Test
    public void deviceListIsFetchedForTheAccountAndBecomesDeviceModels() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"count\":2,\"items\":["
                + "{\"serial_number\":\"CG0812345678\",\"device_family\":\"garagedoor\",\"device_platform\":\"myq\","
                + "\"device_type\":\"garagedooropener\",\"name\":\"Garage\",\"parent_device_id\":\"GW0112345678\","
                + "\"state\":{\"door_state\":\"open\",\"online\":true}},"
                + "{\"serial_number\":\"LP0012345678\",\"device_family\":\"lamp\",\"device_platform\":\"myq\","
                + "\"device_type\":\"lamp\",\"name\":\"Porch\",\"state\":{\"lamp_state\":\"off\"}}]}"));

        AtomicReference<Loaded> answer = new AtomicReference<>();
        new DeviceServices(services).fetchDeviceList("acc-1", ApiVersion.v6_0,
                (result, devices) -> answer.set(new Loaded(result, devices)));

        RecordedRequest request = next();
        assertEquals("GET", request.getMethod());
        assertEquals("/api/v6.0/Accounts/acc-1/Devices", request.getPath());
        Loaded loaded = await(answer);
        assertTrue(loaded.result.isEmptyError());
        assertEquals("acc-1", loaded.result.getTag());
        assertEquals(2, loaded.devices.size());
        Device2 door = loaded.devices.get(0);
        assertTrue(door instanceof GarageDoor);
        assertEquals("acc-1", door.getAccountId());
        assertEquals("GW0112345678", door.getGatewayId());
        assertEquals(DoorState.OPEN, door.getState2());
        assertTrue(door.isOnline());
        Device2 lamp = loaded.devices.get(1);
        assertTrue(lamp instanceof LampDevice);
        assertEquals(DoorState.OFF, lamp.getState2());
    }

    @Test
    public void failedDeviceListGivesTheErrorAndNoList() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500).setBody("{\"code\":\"500.1\",\"message\":\"down\"}"));

        AtomicReference<Loaded> answer = new AtomicReference<>();
        new DeviceServices(services).fetchDeviceList("acc-1", ApiVersion.v6_0,
                (result, devices) -> answer.set(new Loaded(result, devices)));

        Loaded loaded = await(answer);
        assertFalse(loaded.result.isEmptyError());
        assertNull(loaded.devices);
    }

    @Test
    public void doorCommandsGoToTheDoorOpenerEndpoints() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(204));
        server.enqueue(new MockResponse().setResponseCode(500));
        Device2 door = new GarageDoor();
        door.setAccountId("acc-1");
        door.setLabel("CG0812345678");
        DeviceCommands commands = new DeviceCommands(services.getDevicesListApi());

        AtomicReference<Communication.ApiResult> opened = new AtomicReference<>();
        commands.openDevice(door, opened::set);
        assertEquals("PUT /api/v6.0/accounts/acc-1/door_openers/CG0812345678/open HTTP/1.1",
                next().getRequestLine());
        assertTrue(await(opened).isEmptyError());

        AtomicReference<Communication.ApiResult> closed = new AtomicReference<>();
        commands.closeDevice(door, closed::set);
        assertEquals("PUT /api/v6.0/accounts/acc-1/door_openers/CG0812345678/close HTTP/1.1",
                next().getRequestLine());
        assertFalse(await(closed).isEmptyError());
    }

    @Test
    public void pinsAreReadAndDecodedOrReportedAsError() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"items\":[{\"account_id\":\"acc-1\",\"account_user_id\":\"u1\","
                + "\"account_user_role\":\"co_owner\",\"serial_number\":\"KP0012345678\",\"myq_pin_id\":3,"
                + "\"pin\":\"MTIzNA==\",\"name\":\"Anna\",\"sync_status\":\"synced\"}]}"));
        server.enqueue(new MockResponse().setResponseCode(404).setBody("{\"code\":\"404.1\",\"message\":\"no device\"}"));
        UserPinMethod pins = new UserPinMethod(services.getPinApi());

        AtomicReference<Object> listed = new AtomicReference<>();
        pins.getPins("acc-1", "KP0012345678", result -> {
            listed.set(result);
            return kotlin.Unit.INSTANCE;
        });
        assertEquals("/api/v6.0/accounts/acc-1/devices/KP0012345678/pins", next().getPath());
        @SuppressWarnings("unchecked")
        PinInfo pin = ((MethodResult.Result.Success<List<PinInfo>>) await(listed)).getValue().get(0);
        assertEquals("1234", pin.getPin());
        assertEquals(3, pin.getMyQPinId());
        assertEquals(AccountRole.RoleType.CoOwner, pin.getAccountUserRole());
        assertEquals(PinInfo.SyncStatus.SYNCED, pin.getSyncStatus());

        AtomicReference<Object> failed = new AtomicReference<>();
        pins.getPins("acc-1", "KP0012345678", result -> {
            failed.set(result);
            return kotlin.Unit.INSTANCE;
        });
        assertTrue(await(failed) instanceof MethodResult.Result.Error);
    }

    /** A signed-in session whose access token never needs a refresh. */
    private static final class SignedInSession implements Session {
        @Override public void addListener(SessionListener listener) { listener.onSessionOpened(); }
        @Override public void connect() { }
        @Override public boolean isConnected() { return true; }
        @Override public boolean isAuthenticated() { return true; }
        @Override public String getToken() { return "refresh-token"; }
        @Override public boolean isExpired() { return false; }
        @Override public String getUserId() { return "user"; }
        @Override public String getHost() { return "access-token"; }
        @Override public String getRegion() { return ""; }
        @Override public void refresh() { }
        @Override public void logout() { }
        @Override public void clearSession() { }
        @Override public void reset() { }
    }
}
