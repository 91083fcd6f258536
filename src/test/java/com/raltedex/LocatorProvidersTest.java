package com.raltedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.raltedex.RaltedexMobileSDK.common.connection.CollectorConfig;
import com.raltedex.RaltedexMobileSDK.models.CollectorRequest;
import com.raltedex.RaltedexMobileSDK.models.EventType;
import com.raltedex.RaltedexMobileSDK.models.LocationListResponse;
import com.raltedex.RaltedexMobileSDK.models.LocatorSearchRequest;
import com.raltedex.RaltedexMobileSDK.models.ResponseCallback;
import com.raltedex.RaltedexMobileSDK.models.StoreLocation;
import com.raltedex.RaltedexMobileSDK.providers.FaultCode;
import com.raltedex.RaltedexMobileSDK.providers.GetListProvider;
import com.raltedex.RaltedexMobileSDK.providers.LocationUpdateSender;
import com.raltedex.RaltedexMobileSDK.providers.LocatorProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Scanner;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocatorProvidersTest {

    private static final String LOCATION = "{\"clientkey\":\"42\",\"name\":\"Door Pros\",\"address1\":\"1 Main St\","
            + "\"city\":\"Springfield\",\"state\":\"IL\",\"postalcode\":\"62701\",\"phone\":\"555-0100\","
            + "\"externalid\":\"910001234\",\"latitude\":39.8,\"longitude\":-89.6}";
    private static final String ATTRIBUTES = "{\"centerpoint\":\"-89.65,39.78\",\"country\":\"US\",\"address\":\"\","
            + "\"city\":\"Springfield\",\"state\":\"IL\",\"postalcode\":\"62701\",\"province\":\"\",\"radius\":25,\"radiusuom\":\"mile\"}";

    private MockWebServer server;
    private Context context;

    /** The SDK's cached config (read over the bundled sdkconfig.json) points its hosts at the local server. */
    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        context = ApplicationProvider.getApplicationContext();
        JSONObject bundled;
        try (InputStream in = context.getAssets().open("sdkconfig.json")) {
            bundled = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        bundled.getJSONObject("config")
                .put("appkey", "test-key")
                .put("accountName", "test-account")
                .put("locatorSearchRestURL", server.url("/locatorsearch").toString())
                .put("getListURL", server.url("/getlist").toString());
        try (FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), "sdkconfig.json"))) {
            out.write(bundled.toString().getBytes(StandardCharsets.UTF_8));
        }
        FaultCode.initialize(context, false, false, false);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static void await(boolean[] done) throws InterruptedException {
        for (int i = 0; i < 500 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("callback ran", done[0]);
    }

    private static <T extends com.raltedex.RaltedexMobileSDK.models.BaseModel> ResponseCallback<T> callback(boolean[] done) {
        return new ResponseCallback<T>() {
            @Override
            public void run() {
                done[0] = true;
            }
        };
    }

    private static HashMap<String, String> clause(String operator, String value) {
        HashMap<String, String> clause = new HashMap<>();
        clause.put(operator, value);
        return clause;
    }

    @Test
    public void searchPostsTheLocatorRequestAndParsesTheLocations() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":1,\"response\":[{\"collectionname\":\"poi\",\"attributes\":"
                + ATTRIBUTES + ",\"collection\":[" + LOCATION + "]}]}"));
        LocatorSearchRequest request = new LocatorSearchRequest();
        request.addressLine = "62701";
        request.limit = 150;
        request.radiusOptions = new java.util.ArrayList<>(Arrays.asList(100, 25, 50));
        request.complexWhere.put("country", clause("in", "US"));
        boolean[] done = {false};
        ResponseCallback<LocationListResponse> callback = callback(done);

        new LocatorProvider().searchLocations(new CollectorConfig(context), request, false, callback);
        await(done);

        RecordedRequest recorded = server.takeRequest();
        assertEquals("POST", recorded.getMethod());
        assertEquals("/locatorsearch", recorded.getPath());
        JSONObject sent = new JSONObject(recorded.getBody().readUtf8()).getJSONObject("request");
        assertEquals("test-key", sent.getString("appkey"));
        assertFalse(sent.getBoolean("geoip"));
        JSONObject formData = sent.getJSONObject("formdata");
        assertEquals("25|50|100", formData.getString("searchradius"));
        assertEquals(150, formData.getInt("limit"));
        assertEquals("US", formData.getJSONObject("where").getJSONObject("country").getString("in"));
        assertFalse(formData.getJSONObject("where").has("name"));
        assertEquals("62701", formData.getJSONObject("geolocs").getJSONArray("geoloc").getJSONObject(0).getString("addressline"));

        LocationListResponse response = callback.model;
        assertEquals(-89.65, response.centerLongitude, 0.001);
        assertEquals(1, response.locations.size());
        StoreLocation location = response.locations.get(0);
        assertEquals("Door Pros", location.name);
        assertEquals("62701", location.postalCode);
        assertEquals("910001234", location.getAttribute("externalid"));
    }

    @Test
    public void getListGoesToTheGetListHostAndReadsTheObjectForm() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":1,\"response\":{\"poi\":{\"attributes\":{},\"collection\":["
                + LOCATION + "]}}}"));
        LocatorSearchRequest request = new LocatorSearchRequest();
        request.type = LocatorSearchRequest.SearchType.GETLIST;
        request.complexWhere.put("externalid", clause("in", "910001234"));
        boolean[] done = {false};
        ResponseCallback<LocationListResponse> callback = callback(done);

        new GetListProvider().fetchLocations(new CollectorConfig(context), request, callback);
        await(done);

        RecordedRequest recorded = server.takeRequest();
        assertEquals("/getlist", recorded.getPath());
        JSONObject sent = new JSONObject(recorded.getBody().readUtf8()).getJSONObject("request");
        assertEquals("test-account", sent.getString("account"));
        assertFalse(sent.has("geoip"));
        assertEquals("Locator::Base", sent.getJSONObject("formdata").getString("objectname"));
        assertEquals("910001234", sent.getJSONObject("formdata").getJSONObject("where").getJSONObject("externalid").getString("in"));
        assertEquals("42", callback.model.locations.get(0).clientKey);
    }

    @Test
    public void aFailedSearchReportsNoModel() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        boolean[] done = {false};
        ResponseCallback<LocationListResponse> callback = callback(done);

        new LocatorProvider().searchLocations(new CollectorConfig(context), new LocatorSearchRequest(), false, callback);
        await(done);

        assertNull(callback.model);
    }

    @Test
    public void locationUpdateIsPostedToTheCollector() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"Status\":{\"Code\":0,\"Description\":\"Saved\"}}"));
        CollectorConfig config = new CollectorConfig(context);
        config.collectorUrl = server.url("/rest/collector").toString();
        CollectorRequest update = new CollectorRequest();
        update.eventType = EventType.UpdateLocation;
        update.latitude = 39.8f;
        boolean[] done = {false};
        ResponseCallback<CollectorRequest> callback = callback(done);

        new LocationUpdateSender().sendLocationUpdate(config, update, callback);
        await(done);

        JSONObject sent = new JSONObject(server.takeRequest().getBody().readUtf8());
        assertEquals("mobilesdk", sent.getString("operation"));
        JSONObject data = new JSONObject(sent.getString("data"));
        assertEquals("UpdateLocation", data.getString("EventType"));
        assertEquals("test-key", data.getString("AppKey"));
        assertEquals(Integer.valueOf(0), callback.model.status.code);
    }
}
