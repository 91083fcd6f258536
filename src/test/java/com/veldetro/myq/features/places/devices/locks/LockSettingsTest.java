package com.veldetro.myq.features.places.devices.locks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.features.places.DeviceTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

/**
 * The lock settings, opened from the home as the app opens them, show the lock's battery level
 * (not its relock time).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LockSettingsTest {

    @Test
    public void theLockSettingsShowTheBatteryLevel() throws Exception {
        LockCloud.signedInOwner();
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        DeviceTypes.openLockSettings(home, "LK0001");
        Intent opened = Shadows.shadowOf(home).getNextStartedActivity();
        AddDeviceActivity settings = Robolectric.buildActivity(AddDeviceActivity.class, opened).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        TextView battery = settings.findViewById(R.id.lock_details_txt_battery);
        assertNotNull("lock settings shown", battery);
        assertEquals("87%", battery.getText().toString());
    }
}
