package com.veldetro.myq.features.places.devices.locks;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.features.places.DeviceSettingsScreen;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Timer to lock, from the lock settings, for the hub's lock against the stand-in cloud: the
 * duration picker offers its durations; turning the timer off is sent to the cloud, the hub hands
 * it to the lock, whose state confirms it, and the screen closes with a toast, back to the
 * settings, which read the lock's state again.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TimerToLockTest {

    @Test
    public void aHubConnectedLocksTimerIsSavedThroughTheCloud() throws Exception {
        StandInCloud cloud = StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        AddDeviceActivity settings = DeviceSettingsScreen.open(HomeScreen.openWithStoredSession(), "Front Door Lock", AddDeviceActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        HomeScreen.await("the lock's state read", () -> !settings.getMessageHelper().isAnyDialogShowing(), 10);

        settings.findViewById(R.id.lock_details_view_timer_to_lock_row).performClick();
        View timer = DeviceSettingsScreen.shown(settings, "timer_to_lock_settings").requireView();
        timer.findViewById(R.id.timer_to_lock_duration_value).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> choices = HomeScreen.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(choices.toString(), choices.containsAll(Arrays.asList("30 seconds", "60 seconds", "90 seconds", "120 seconds", "180 seconds")));
        HomeScreen.tapInDialog("Cancel");
        timer.findViewById(R.id.timer_to_lock_switch).performClick();
        timer.findViewById(R.id.timer_to_lock_save_button).performClick();

        HomeScreen.await("timer saved and closed",
                () -> settings.getSupportFragmentManager().findFragmentByTag("timer_to_lock_settings") == null, 30);
        assertNotNull("saved toast", ShadowToast.getLatestToast());
        HomeScreen.await("the lock's state read again", () -> !settings.getMessageHelper().isAnyDialogShowing(), 10);
        JsonObject lock = cloud.store().get("/api/v6.0/Accounts/acc-1/Devices/LTRON0000001").getAsJsonObject();
        assertFalse(lock.toString(), lock.getAsJsonObject("state").get("auto_relock_enabled").getAsBoolean());
    }
}
