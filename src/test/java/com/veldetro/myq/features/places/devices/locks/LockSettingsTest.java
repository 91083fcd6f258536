package com.veldetro.myq.features.places.devices.locks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.features.places.DeviceSettingsScreen;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;

import java.io.File;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;

/**
 * The hub's lock's settings, opened from the home against the stand-in cloud, read the lock's state
 * (their Loading dialog closes once the lock has answered), show its battery level and Timer to
 * Lock, and its orientation screen has the lock's orientation checked.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LockSettingsTest {

    @Test
    public void theLockSettingsShowTheLocksState() throws Exception {
        StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        AddDeviceActivity settings = DeviceSettingsScreen.open(HomeScreen.openWithStoredSession(), "Front Door Lock", AddDeviceActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        HomeScreen.await("the lock's state read", () -> !settings.getMessageHelper().isAnyDialogShowing(), 10);

        assertEquals("87%", ((TextView) settings.findViewById(R.id.lock_details_txt_battery)).getText().toString());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.lock_details_view_timer_to_lock_row).getVisibility());
        settings.findViewById(R.id.lock_details_view_orientation_row).performClick();
        View orientation = DeviceSettingsScreen.shown(settings, "lock_handedness").requireView();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.radio_button_left, ((RadioGroup) orientation.findViewById(R.id.radioGroupHandedness)).getCheckedRadioButtonId());
    }
}
