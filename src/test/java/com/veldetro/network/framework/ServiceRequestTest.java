package com.veldetro.network.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParseException;
import com.veldetro.network.ApiVersion;
import com.veldetro.network.framework.NetworkTestSupport.Result;
import com.veldetro.network.framework.NetworkTestSupport.TestSession;
import com.veldetro.network.framework.di.NetworkModule;
import com.veldetro.network.framework.di.RetrofitServiceFactory;
import com.veldetro.network.framework.model.route_tag.RouteTag;
import com.veldetro.network.framework.model.deviceservice.Device2;
import com.veldetro.network.framework.model.deviceservice.DeviceList;
import com.veldetro.network.framework.model.ruleservice.RuleListResponse;
import com.veldetro.network.framework.model.ruleservice.Schedule;
import com.veldetro.network.framework.model.v6.accounts.AccountsV6Dto;
import com.veldetro.network.framework.network.retrofit.TokenService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ServiceRequestTest {

    private final MockWebServer server = new MockWebServer();
    private final TestSession session = new TestSession("access-1", "access-2");
    private ServiceProvider services;

    @Before
    public void setUp() throws IOException {
        server.start();
        services = NetworkTestSupport.client(server, session);
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    @Test
    public void requestCarriesRouteVersionBearerTokenAndConfiguredHeaders() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"accounts\":[{\"id\":\"a1\",\"name\":\"Home\",\"max_users\":{\"guest\":4}}]}"));

        Result<AccountsV6Dto> result = new Result<>();
        services.getAccountsApi().listAccounts(result);

        RecordedRequest request = server.takeRequest();
        assertEquals("GET /api/v6.0/accounts HTTP/1.1", request.getRequestLine());
        assertEquals("Bearer access-1", request.getHeader("Authorization"));
        assertEquals("2", request.getHeader("BrandId"));
        AccountsV6Dto.Account account = result.await().response.getModel().getAccounts().get(0);
        assertEquals("a1", account.getId());
        assertEquals(Integer.valueOf(4), account.getMaxUsers().getGuest());
    }

    @Test
    public void refreshCallIsSentAsRefreshTokenFormWithoutBearer() throws Exception {
        ServiceConfig config = new ServiceConfig.ServiceConfigBuilder(server.url("/").toString(), false).build();
        NoOpLogger logger = new NoOpLogger();
        NetworkModule module = new NetworkModule(config, session, logger);
        OkHttpClient client = module.provideOkHttpClient(module.provideHeaderInterceptor(config, logger),
                module.provideHttpLoggingInterceptor(logger), module.provideTokenAuthenticatorHelper(logger),
                module.providePrecheckInterceptor(logger), config, logger);
        TokenService tokens = new RetrofitServiceFactory().provideTokenService(
                module.provideRetrofitBuilder(client, new com.google.gson.Gson()), config);
        server.enqueue(new MockResponse().setBody("{\"access_token\":\"access-2\"}"));

        assertEquals(200, tokens.requestTokenRefresh(RouteTag.OAUTH).execute().code());

        RecordedRequest request = server.takeRequest();
        assertEquals("POST /connect/token HTTP/1.1", request.getRequestLine());
        assertNull(request.getHeader("Authorization"));
        assertEquals("client_id=android-app&scope=openid%20offline_access&redirect_uri=com.myqops%3A%2F%2Fandroid"
                + "&grant_type=refresh_token&refresh_token=refresh-token", request.getBody().readUtf8());
    }

    @Test
    public void rejectedTokenIsRefreshedOnceAndTheRequestRepeated() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(401).setBody("{\"code\":\"401.102\"}"));
        server.enqueue(new MockResponse().setBody("{\"count\":0,\"items\":[]}"));

        Result<DeviceList> result = new Result<>();
        services.getNotificationServiceApi().getDeviceDetailsList(ApiVersion.v5_1, "acc", result);

        assertEquals("Bearer access-1", server.takeRequest().getHeader("Authorization"));
        assertEquals("Bearer access-2", server.takeRequest().getHeader("Authorization"));
        assertTrue(result.await().response.isSuccessful());
        assertEquals(1, session.refreshes);

        // A 401 whose body names another error is not a token problem: no refresh, no retry.
        server.enqueue(new MockResponse().setResponseCode(401).setBody("{\"code\":\"401.209\"}"));
        Result<DeviceList> rejected = new Result<>();
        services.getNotificationServiceApi().getDeviceDetailsList(ApiVersion.v5_1, "acc", rejected);
        assertEquals(401, rejected.await().response.getStatusCode());
        assertEquals(1, session.refreshes);
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void deserializersReadSchedulesAndDevices() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"count\":1,\"items\":[{\"id\":\"s1\",\"name\":\"Close at night\","
                + "\"is_enabled\":true,\"timezone\":\"Europe/Paris\",\"notification_types\":[\"push_notification\"],"
                + "\"device_states\":[{\"serial_number\":\"GW1\",\"state\":\"close\"}],"
                + "\"schedules\":[{\"start_time\":\"22:30\",\"day\":\"Monday\"},{\"start_time\":\"22:30\",\"day\":\"sunday\"}]}]}"));
        Result<RuleListResponse> scenes = new Result<>();
        services.getNetworkServiceApi().getScene(ApiVersion.v6_0, "acc", scenes);

        Schedule schedule = scenes.await().response.getModel().getItems()[0];
        assertEquals("s1", schedule.getLabel());
        assertEquals("Close at night", schedule.getNotes());
        assertEquals("Europe/Paris", schedule.getTimeZone());
        assertTrue(schedule.isRepeating());
        assertFalse(schedule.isHoliday());
        assertEquals(22 * 3600 + 30 * 60, schedule.getSortOrder());
        assertArrayEquals(new boolean[] {true, false, false, false, false, false, true}, schedule.getDayFlags());
        assertEquals("M, Su", schedule.getSummaryText());
        assertEquals("GW1", schedule.getWindows().get(0).getStartTime());
        assertEquals("close", schedule.getWindows().get(0).getLabel());

        server.enqueue(new MockResponse().setBody("{\"count\":1,\"items\":[{\"serial_number\":\"CG0001\",\"device_type\":\"WifiGarageDoorOpener\","
                + "\"device_platform\":\"myq\",\"name\":\"Garage\",\"parent_device_id\":\"GW1\",\"created_date\":\"2021-03-04T05:06:07.1234567Z\"}]}"));
        Result<DeviceList> devices = new Result<>();
        services.getNotificationServiceApi().getDeviceDetailsList(ApiVersion.v5_1, "acc", devices);

        Device2 device = devices.await().response.getModel().items[0];
        assertEquals("wifigaragedooropener", device.getDeviceType());
        assertEquals(17, device.getSignal());
        assertEquals("GW1", device.getGatewayId());
        assertEquals("CG0001", device.getSerialNumber());
    }

    @Test
    public void failuresReachTheCallerAsErrorResponseOrError() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404).setBody("{\"code\":\"404.110\",\"description\":\"Not found\"}"));
        Result<AccountsV6Dto> notFound = new Result<>();
        services.getAccountsApi().listAccounts(notFound);
        notFound.await();
        assertFalse(notFound.response.isSuccessful());
        assertEquals(404, notFound.response.getStatusCode());
        assertNull(notFound.response.getModel());
        assertEquals("{\"code\":\"404.110\",\"description\":\"Not found\"}", notFound.response.getErrorBody());

        server.enqueue(new MockResponse().setBody("{\"accounts\":"));
        Result<AccountsV6Dto> unreadable = new Result<>();
        services.getAccountsApi().listAccounts(unreadable);
        assertTrue(unreadable.await().error instanceof JsonParseException);

        server.shutdown();
        Result<AccountsV6Dto> offline = new Result<>();
        services.getAccountsApi().listAccounts(offline);
        assertTrue(offline.await().error instanceof IOException);
    }
}
