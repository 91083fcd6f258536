package myq.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.OAuthManager;
import myq.sdk.data.model.Account;
import myq.sdk.data.model.Device2;
import myq.sdk.data.model.devices.DoorDevice;
import myq.sdk.external.api.auth.model.AuthOutcome;
import myq.sdk.external.api.auth.model.AuthToken;
import myq.sdk.external.api.device.model.DeviceModelPlaceholder;
import myq.sdk.external.api.device.model.ErrorInfo;
import myq.sdk.external.api.model.ApiResult;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

/**
 * The external API (ApiRegistry) down to the tests' own server: sign-in with the stored refresh
 * token, the device list and a door command, and how refusals reach the API results.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SdkApiTest {

    private static final String DEVICES = "{\"href\":\"/api/v6.0/Accounts/acc-1/Devices\",\"count\":1,\"items\":[{"
            + "\"serial_number\":\"GW0001\",\"device_family\":\"garagedoor\",\"device_platform\":\"myq\","
            + "\"device_type\":\"wifigaragedooropener\",\"name\":\"Garage\","
            + "\"state\":{\"door_state\":\"closed\",\"online\":true}}]}";

    private SdkTestServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = SdkTestServer.start(ApplicationProvider.getApplicationContext());
        MyQTools.getAccountManager().setAccounts(Collections.singletonList(
                new Account("acc-1", "Home", "", new Account.MaxUsers(0, 0), null, null)));
        MyQTools.getAccountManager().setSelectedAccountId("acc-1");
    }

    /** Runs the main looper until the answer arrives (the SDK answers on the main thread). */
    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
        while (result.get() == null && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer", result.get());
        return result.get();
    }

    private ApiResult<AuthOutcome, AuthToken> signInWithRefreshToken() throws InterruptedException {
        MyQTools.getOAuthManager().setAccessToken("");
        MyQTools.getOAuthManager().setRefreshToken("refresh-1");
        AtomicReference<ApiResult<AuthOutcome, AuthToken>> result = new AtomicReference<>();
        ApiRegistry.createAuthApi().verifyCredentials("", "", result::set);
        return await(result);
    }

    private static final String TOKENS =
            "{\"access_token\":\"access-2\",\"refresh_token\":\"refresh-2\",\"expires_in\":3600,\"token_type\":\"Bearer\"}";

    /** Signs in (refresh token), then lists the account's devices: one closed garage door. */
    private Device2 listedDoor() throws InterruptedException {
        cloud.answer("/connect/token", new MockResponse().setBody(TOKENS));
        assertTrue(signInWithRefreshToken() instanceof ApiResult.Success);
        cloud.answer("/api/v6.0/Accounts/acc-1/Devices", new MockResponse().setBody(DEVICES));
        AtomicReference<List<Device2>> changed = new AtomicReference<>();
        ApiRegistry.getDeviceApi().setRemoteCallback((result, list) -> changed.set(list));
        await(changed);
        Device2 door = ApiRegistry.getDeviceApi().findDeviceBySerial("GW0001");
        assertNotNull("listed", door);
        return door;
    }

    private ApiResult<ErrorInfo, DeviceModelPlaceholder> doorCommand(Device2 door) throws InterruptedException {
        AtomicReference<ApiResult<ErrorInfo, DeviceModelPlaceholder>> result = new AtomicReference<>();
        ApiRegistry.getDeviceApi().fetchDeviceStatus(door, result::set);
        return await(result);
    }

    @Test
    public void signInWithTheStoredRefreshTokenKeepsTheNewTokens() throws Exception {
        cloud.answer("/connect/token", new MockResponse().setBody(TOKENS));

        ApiResult<AuthOutcome, AuthToken> result = signInWithRefreshToken();

        assertTrue(String.valueOf(result), result instanceof ApiResult.Success);
        RecordedRequest refresh = cloud.find("POST", "/connect/token");
        String form = refresh.getBody().readUtf8();
        assertTrue(form, form.contains("grant_type=refresh_token"));
        assertTrue(form, form.contains("refresh_token=refresh-1"));
        OAuthManager session = MyQTools.getOAuthManager();
        assertEquals("access-2", session.getAccessToken());
        assertEquals("refresh-2", session.getUserId());
        assertTrue(session.hasValidAccessToken());
    }

    @Test
    public void theDevicesAreListedAndAClosedDoorIsOpened() throws Exception {
        Device2 door = listedDoor();
        assertTrue(door instanceof DoorDevice);
        assertEquals("GW0001", door.getSerialNumber());
        cloud.answer("/door_openers/GW0001/", new MockResponse().setResponseCode(202));

        ApiResult<ErrorInfo, DeviceModelPlaceholder> result = doorCommand(door);

        assertTrue(String.valueOf(result), result instanceof ApiResult.Success);
        assertNotNull("open sent", cloud.find("PUT", "/api/v6.0/accounts/acc-1/door_openers/GW0001/open"));
    }

    @Test
    public void refusalsReachTheApiResultsAsFailures() throws Exception {
        cloud.answer("/connect/token", new MockResponse().setResponseCode(400).setBody("{\"error\":\"invalid_grant\"}"));
        ApiResult<AuthOutcome, AuthToken> signIn = signInWithRefreshToken();
        assertTrue(String.valueOf(signIn), signIn instanceof ApiResult.Failure);
        assertTrue(((ApiResult.Failure<?>) signIn).getErrorType() instanceof AuthOutcome.MessageError);
        assertEquals("", MyQTools.getOAuthManager().getAccessToken());

        Device2 door = listedDoor();
        cloud.answer("/door_openers/GW0001/", new MockResponse().setResponseCode(500)
                .setBody("{\"code\":\"500.42\",\"description\":\"Door is not responding\"}"));
        ApiResult<ErrorInfo, DeviceModelPlaceholder> command = doorCommand(door);
        assertTrue(String.valueOf(command), command instanceof ApiResult.Failure);
        // the failure carries the server's message number (the part of the code after "500.")
        assertEquals("42", ((ErrorInfo) ((ApiResult.Failure<?>) command).getErrorType()).getErrorMessage());
    }
}
