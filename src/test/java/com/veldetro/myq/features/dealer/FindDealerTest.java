package com.veldetro.myq.features.dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.raltedex.RaltedexMobileSDK.providers.FaultCode;
import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.SessionActivity;
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import myq.sdk.SdkTestServer;
import myq.sdk.common.misc.helpers.NetworkHelper;
import myq.sdk.data.model.DealerRecord;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

/**
 * Finding a dealer by zip code: the search tab's view model asks the dealer locator (pointed at the
 * test's own server) and lists what it answers.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FindDealerTest {

    private static final String LOCATIONS = "{\"code\":1,\"response\":[{\"collectionname\":\"poi\",\"attributes\":"
            + "{\"centerpoint\":\"-89.65,39.78\",\"country\":\"US\",\"address\":\"\",\"city\":\"Springfield\","
            + "\"state\":\"IL\",\"postalcode\":\"62701\",\"province\":\"\",\"radius\":25,\"radiusuom\":\"mile\"},"
            + "\"collection\":[{\"clientkey\":\"42\",\"name\":\"Door Pros\",\"address1\":\"1 Main St\","
            + "\"city\":\"Springfield\",\"state\":\"IL\",\"postalcode\":\"62701\",\"phone\":\"555-0100\","
            + "\"externalid\":\"910001234\",\"soldto\":\"S-1001\",\"province\":\"IL\",\"latitude\":39.8,"
            + "\"longitude\":-89.6}]}]}";

    private final MockWebServer locator = new MockWebServer();
    private Application application;

    /** The locator's cached config (read over the bundled sdkconfig.json) points it at the local server. */
    @Before
    public void setUp() throws Exception {
        application = ApplicationProvider.getApplicationContext();
        SdkTestServer.start(application);
        locator.start();
        JSONObject config;
        try (InputStream in = application.getAssets().open("sdkconfig.json")) {
            config = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        config.getJSONObject("config")
                .put("appkey", "test-key")
                .put("accountName", "test-account")
                .put("locatorSearchRestURL", locator.url("/locatorsearch").toString())
                .put("getListURL", locator.url("/getlist").toString());
        try (FileOutputStream out = new FileOutputStream(new File(application.getCacheDir(), "sdkconfig.json"))) {
            out.write(config.toString().getBytes(StandardCharsets.UTF_8));
        }
        FaultCode.initialize(application, false, false, false);
        // The phone is online (the connectivity callback the app registers).
        NetworkHelper.getInstance().onAvailable(null);
    }

    @After
    public void tearDown() throws Exception {
        locator.shutdown();
    }

    private static <T> T await(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
        while (value.get() == null && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer", value.get());
        return value.get();
    }

    @Test
    public void aZipCodeSearchListsTheDealersTheLocatorFinds() throws Exception {
        locator.enqueue(new MockResponse().setBody(LOCATIONS));
        FindDealerViewModel search = new FindDealerViewModel(application);

        search.findDealerRecordsByZipCode("62701");
        List<DealerRecord> dealers = await(() -> {
            List<DealerRecord> list = search.getDealers().getValue();
            return list == null || list.isEmpty() ? null : list;
        });

        assertEquals(1, dealers.size());
        assertEquals("Door Pros", dealers.get(0).getDealerName());
        assertTrue(locator.takeRequest(1, TimeUnit.SECONDS).getBody().readUtf8().contains("62701"));
    }

    @Test
    public void aZipCodeWithLettersIsNotSearched() throws Exception {
        FindDealerViewModel search = new FindDealerViewModel(application);

        search.findDealerRecordsByZipCode("6270A");

        assertTrue(await(() -> search.getNoResults().getValue()));
        assertEquals(0, locator.getRequestCount());
    }

    @Test
    public void aLocatorFailureIsShownAsAnError() throws Exception {
        locator.enqueue(new MockResponse().setResponseCode(500).setBody("{}"));
        FindDealerViewModel search = new FindDealerViewModel(application);

        search.findDealerRecordsByZipCode("62701");

        assertTrue(await(() -> search.getHasError().getValue()));
        assertTrue(search.getDealers().getValue().isEmpty());
    }

    @Test
    public void aFailedNameSearchIsShownAsAnError() throws Exception {
        locator.enqueue(new MockResponse().setResponseCode(500).setBody("{}"));
        FindDealerViewModel search = new FindDealerViewModel(application);

        search.findDealerByName("Door Pros");

        assertTrue(await(() -> search.getHasError().getValue()));
        assertTrue(search.getDealers().getValue().isEmpty());
    }

    /** The host the search sheet needs (the app's base activity). */
    public static class Host extends SessionActivity {
    }

    @Test
    public void aDealerRatedJustUnderFiveShowsFiveFullStarsInTheList() throws Exception {
        // The locator's Google review rates the dealer 4.96.
        locator.enqueue(new MockResponse().setBody(LOCATIONS.replace("-89.6}]}]}", "-89.6}]},{\"collectionname\":\"reviews\","
                + "\"collection\":[{\"clientkey\":\"42\",\"graphsource\":\"googleplaces\",\"profilerating\":\"4.96\"}]}]}")));
        // The search sheet, as the home's "add a dealer" opens it.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ScreenSequenceDialogFragment sheet = ScreenSequenceDialogFragment.newInstance(
                new ScreenSequenceDialogFragment.SupportedSequence.DealerFlowEntry(FindDealerViewModel.FlowType.ADD, false), null);
        sheet.show(host.getSupportFragmentManager(), "dealer");
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // What the zip code tab does with the digits entered.
        sheet.getFindDealerViewModel().findDealerRecordsByZipCode("62701");
        RecyclerView list = sheet.requireView().findViewById(R.id.recyclerView);
        ViewGroup stars = await(() -> list.getChildCount() == 0 ? null : list.getChildAt(0).findViewById(R.id.starRatingView));

        for (int i = 0; i < 5; i++) {
            int drawn = Shadows.shadowOf(((ImageView) stars.getChildAt(i)).getDrawable()).getCreatedFromResId();
            assertEquals("star " + (i + 1), "ic_rate_star_selected", application.getResources().getResourceEntryName(drawn));
        }
    }
}
