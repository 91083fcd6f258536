package com.veldetro.myq.features.places.devices.locks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.features.places.DeviceTypes;
import com.veldetro.myq.features.places.DevicesCloud;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Timer to lock, from the lock settings, for a lock connected to a hub: turning the timer off is
 * sent to the cloud (to be passed on through the hub), confirmed by the lock's state in the cloud,
 * and the screen closes with a toast.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TimerToLockTest {

    @Test
    public void aHubConnectedLocksTimerIsSavedThroughTheCloud() throws Exception {
        DevicesCloud cloud = LockCloud.signedInOwner();
        cloud.answer("/devices/locks/LK0001/auto_relock", new MockResponse().setResponseCode(202).setBody("{}"));
        // The lock's state once the hub has passed the setting on.
        cloud.answer("/api/v6.0/Accounts/acc-1/Devices/LK0001", LockCloud.LOCK.replace("\"auto_relock_enabled\":true", "\"auto_relock_enabled\":false"));
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DeviceTypes.openLockSettings(home, "LK0001");
        Intent opened = Shadows.shadowOf(home).getNextStartedActivity();
        AddDeviceActivity settings = Robolectric.buildActivity(AddDeviceActivity.class, opened).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        settings.findViewById(R.id.lock_details_view_timer_to_lock_row).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View timer = settings.getSupportFragmentManager().findFragmentByTag("timer_to_lock_settings").requireView();
        timer.findViewById(R.id.timer_to_lock_switch).performClick();
        timer.findViewById(R.id.timer_to_lock_save_button).performClick();

        DevicesCloud.await("timer saved and closed",
                () -> settings.getSupportFragmentManager().findFragmentByTag("timer_to_lock_settings") == null);
        assertNotNull("saved toast", ShadowToast.getLatestToast());
        RecordedRequest sent = cloud.find("PUT", "/accounts/acc-1/devices/locks/LK0001/auto_relock");
        assertNotNull(sent);
        assertEquals("true", sent.getRequestUrl().queryParameter("requestRemote"));
        assertTrue(sent.getBody().readUtf8().contains("\"auto_relock_enabled\":false"));
    }
}
