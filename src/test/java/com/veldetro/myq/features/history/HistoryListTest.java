package com.veldetro.myq.features.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.bumptech.glide.Glide;
import com.veldetro.android.liftmaster.myq.R;

import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import myq.sdk.ApiRegistry;
import myq.sdk.data.model.HistoryEvent;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

/**
 * The history tab's list: the account's device history comes from the cloud, newest first, and
 * entries the app cannot show are left out; a page with a continuation token lets the list grow,
 * an empty last page shows the empty state, and a refusal reaches the screen as a message and ends
 * the refresh. An entry's details show its time and device; their image is shared through the
 * chooser, and they close quietly when the user leaves them while that image is downloading.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HistoryListTest {

    private static final String DOOR = "{\"serial_number\":\"GW0001\",\"device_family\":\"garagedoor\","
            + "\"device_platform\":\"myq\",\"device_type\":\"wifigaragedooropener\",\"name\":\"Garage\","
            + "\"state\":{\"door_state\":\"closed\",\"online\":true}}";

    private static String entry(String id, String time, String type, String state) {
        return "{\"id\":\"" + id + "\",\"event_timestamp\":\"" + time + "\",\"event_type\":\"device_action\","
                + "\"event_by\":{\"name\":\"Pat\",\"source\":\"app\"},"
                + "\"event\":{\"device_serial_number\":\"GW0001\",\"device_name\":\"Garage\","
                + "\"device_type\":\"" + type + "\",\"device_event\":\"" + state + "\"}}";
    }

    private DevicesCloud cloud;
    private HistoryFilterViewModel model;

    @Before
    public void setUp() throws Exception {
        cloud = DevicesCloud.start(ApplicationProvider.getApplicationContext());
        cloud.signInAndList(DOOR);
        model = new HistoryFilterViewModel(ApiRegistry.accountApi, ApiRegistry.historyApi,
                ApiRegistry.getDeviceApi());
        model.getStoreAction().observeForever(action -> { });
    }

    @Test
    public void theAccountsHistoryIsListed() throws Exception {
        cloud.answer("istory", "{\"continuation_token\":\"next-1\",\"device_history\":["
                + entry("h-2", "2026-12-15T10:05:00Z", "WifiGarageDoorOpener", "closed") + ","
                + entry("h-1", "2026-12-15T09:00:00Z", "WifiGarageDoorOpener", "open") + ","
                + entry("h-0", "2026-12-15T08:00:00Z", "Thermostat", "open") + "]}");
        model.load();

        DevicesCloud.await("history", () -> !model.getEventStore().isEmpty());
        List<HistoryEvent> events = model.getEventStore().getEvents();
        assertEquals(2, events.size());
        assertEquals("h-2", events.get(0).getId());
        assertEquals("h-1", events.get(1).getId());
    }

    @Test
    public void anEmptyLastPageShowsTheEmptyStateAndEndsTheList() throws Exception {
        cloud.answer("istory", "{\"device_history\":[]}");
        AtomicReference<Boolean> empty = new AtomicReference<>();
        model.getEmptyState().observeForever(empty::set);

        model.load();

        DevicesCloud.await("empty state", () -> Boolean.TRUE.equals(empty.get()));
        assertTrue(model.getEventStore().isEmpty());
        assertFalse("no next page", model.canLoadMore());
    }

    @Test
    public void aRefusalReachesTheScreenAsAMessage() throws Exception {
        cloud.answer("istory", new MockResponse().setResponseCode(500)
                .setBody("{\"code\":\"500.1\",\"description\":\"History is not available\"}"));
        AtomicReference<String> message = new AtomicReference<>();
        model.getMessage().observeForever(message::set);

        model.load();

        DevicesCloud.await("message", () -> message.get() != null);
        // The dialog reads the cloud's description, not the bare sub-code ("1").
        assertEquals("History is not available (1)", message.get());
        assertTrue(model.getEventStore().isEmpty());
        assertEquals("spinner off", Boolean.FALSE, model.getRefreshing().getValue());
    }

    @Test
    public void anEventsDetailsShowItsTimeAndDevice() {
        EventDetailsActivity details = Robolectric.buildActivity(EventDetailsActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), EventDetailsActivity.class)
                        .putExtra("timestamp", "Dec 15, 10:05 AM").putExtra("device_name", "Garage")).setup().get();
        List<String> texts = HomeScreen.texts(details.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Dec 15, 10:05 AM") && texts.contains("Garage"));
    }

    /** A camera's event image, served twice: to show and to share. */
    private static MockWebServer imageServer() throws Exception {
        MockWebServer images = new MockWebServer();
        byte[] frame = Files.readAllBytes(Paths.get("stubs/cloud/snapshot.jpg"));
        for (int i = 0; i < 2; i++) {
            images.enqueue(new MockResponse().setHeader("Content-Type", "image/jpeg").setBody(new Buffer().write(frame)));
        }
        images.start();
        return images;
    }

    /** An event's details with its image, once the image is shown. */
    private static ActivityController<EventDetailsActivity> openWithImage(MockWebServer images) throws Exception {
        // Glide keeps its disk cache in the cache folder of the app that first used it: this test's.
        Glide.tearDown();
        ActivityController<EventDetailsActivity> screen = Robolectric.buildActivity(EventDetailsActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), EventDetailsActivity.class)
                        .putExtra("timestamp", "Dec 15, 10:05 AM").putExtra("device_name", "Front camera")
                        .putExtra("image_url", images.url("/events/e-1.jpg").toString())).setup();
        View spinner = screen.get().findViewById(R.id.progress_eventdetails);
        DevicesCloud.await("image shown", () -> spinner.getVisibility() == View.GONE);
        return screen;
    }

    @Test
    public void anEventsImageIsSharedThroughTheChooser() throws Exception {
        MockWebServer images = imageServer();
        try {
            ActivityController<EventDetailsActivity> screen = openWithImage(images);
            screen.get().findViewById(R.id.image_eventdetails_share).performClick();

            DevicesCloud.await("share chooser", () -> Shadows.shadowOf(screen.get()).peekNextStartedActivity() != null);
            Intent chooser = Shadows.shadowOf(screen.get()).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("image/gif", share.getType());
            assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        } finally {
            images.shutdown();
        }
    }

    @Test
    public void leavingTheDetailsWhileTheSharedImageDownloadsClosesThemQuietly() throws Exception {
        MockWebServer images = imageServer();
        try {
            ActivityController<EventDetailsActivity> screen = openWithImage(images);
            screen.get().findViewById(R.id.image_eventdetails_share).performClick();
            // The image file is fetched off the main thread; its result waits for the main thread,
            // which the user leaves the screen on first.
            long end = System.currentTimeMillis() + 30_000;
            while (Shadows.shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            screen.get().onBackPressed();
            screen.pause().stop().destroy();
            Shadows.shadowOf(Looper.getMainLooper()).idle();

            assertNull("no share chooser", Shadows.shadowOf(screen.get()).getNextStartedActivity());
        } finally {
            images.shutdown();
        }
    }
}
