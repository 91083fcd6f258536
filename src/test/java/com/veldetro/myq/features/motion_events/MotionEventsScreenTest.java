package com.veldetro.myq.features.motion_events;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;

import myq.sdk.data.model.devices.DeviceType3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

/**
 * A camera's motion events, opened as the video screen's Events button opens them: the events page
 * loads in the screen's web view.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MotionEventsScreenTest {

    @Test
    public void theCamerasEventsPageLoads() {
        String events = "https://events.camera-cloud.example/motion?camera=CAM0001";
        // The extras VideoActivity.startMotionEventsActivity puts on the intent.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), MotionEventsActivity.class)
                .putExtra("camera_serial", "CAM0001")
                .putExtra("device_type", DeviceType3.CAMERA_TEND.ordinal())
                .putExtra("web_view_url", events)
                .putExtra("web_view_title", "Driveway");

        MotionEventsActivity screen = Robolectric.buildActivity(MotionEventsActivity.class, intent).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        WebView page = screen.findViewById(R.id.fragment_webview_webview);
        assertEquals(events, Shadows.shadowOf(page).getLastLoadedUrl());
    }
}
