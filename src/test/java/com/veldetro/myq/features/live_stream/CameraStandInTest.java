package com.veldetro.myq.features.live_stream;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.CameraHub;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.camera_linking.CameraLinkingActivity;
import com.veldetro.myq.features.motion_events.MotionEventsActivity;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;

import myq.sdk.StandInCloudRunner;
import myq.sdk.common.misc.utils.feature.AppFeatures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.android.controller.ActivityController;

/**
 * The camera's card against the stand-in cloud: the video screen it opens asks the camera, through
 * the camera hub, for its video; its Events button opens the camera's events page from the camera
 * cloud's page URLs; its Device Linking lists the account's tilt-sensor doors (none here). The
 * screen turns to landscape and back (it handles the turn itself, as the manifest declares), in the
 * device-details design and in the old one, and shows its volume slider on a volume key.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CameraStandInTest {

    @Test
    public void theCameraCardStreamsOpensItsEventsAndLinkingAndTurns() throws Exception {
        CameraHub hub = StandInCloud.start(new File("stubs/cloud")).hub();
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.openWithStoredSession();
        View pager = home.findViewById(R.id.view_pager);
        HomeScreen.await("the camera card", () -> HomeScreen.find(pager, "Driveway Camera") != null, 10);

        HomeScreen.tapIcon(HomeScreen.card(pager, "Driveway Camera"));
        Intent started = HomeScreen.awaitStarted(home, VideoActivity.class);
        ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class, started).setup();
        VideoActivity video = screen.get();
        HomeScreen.await("the video asked for", () -> hub.seen.contains("require-video-send|sam@example.com|0| to Driveway Camera"), 20);

        View events = video.findViewById(R.id.button_motion_events);
        HomeScreen.await("Events shown and enabled", () -> events.isShown() && events.isEnabled(), 10);
        events.performClick();
        MotionEventsActivity page = Robolectric.buildActivity(MotionEventsActivity.class, HomeScreen.awaitStarted(video, MotionEventsActivity.class)).setup().get();
        WebView web = page.findViewById(R.id.fragment_webview_webview);
        HomeScreen.await("the events page", () -> Shadows.shadowOf(web).getLastLoadedUrl() != null, 10);
        assertTrue(Shadows.shadowOf(web).getLastLoadedUrl(), Shadows.shadowOf(web).getLastLoadedUrl()
                .startsWith("https://web.us.camera-vendor.example/app/events?locale=en-us&partnerId=myQ&appVersion=5#/events?ownerAlias=acc-1&deviceId=CM0001"));

        View link = video.findViewById(R.id.link_gdo_button);
        HomeScreen.await("Device Linking shown", link::isShown, 10);
        link.performClick();
        CameraLinkingActivity linking = Robolectric.buildActivity(CameraLinkingActivity.class, HomeScreen.awaitStarted(video, CameraLinkingActivity.class)).setup().get();
        HomeScreen.await("the empty door list", () -> HomeScreen.find(linking.getWindow().getDecorView(), "No garage door opener found to link.") != null, 10);

        turnWithVolume(screen);
        // The old design: the card's screen opened again with the flags cleared.
        AppFeatures.INSTANCE.overrideFeatures("");
        turnWithVolume(Robolectric.buildActivity(VideoActivity.class, started).setup());
    }

    /** Slider and talk hint hidden at first; turned to landscape a volume key shows the slider, which stays turned back. */
    private static void turnWithVolume(ActivityController<VideoActivity> screen) throws InterruptedException {
        VideoActivity video = screen.get();
        View slider = video.findViewById(R.id.seekbar_Volume);
        assertFalse(slider.isShown() || video.findViewById(R.id.push_to_talk_text).isShown());
        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange();
        video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        HomeScreen.await("the volume slider", slider::isShown, 5);
        RuntimeEnvironment.setQualifiers("+port");
        screen.configurationChange();
        assertTrue(slider.isShown());
    }
}
