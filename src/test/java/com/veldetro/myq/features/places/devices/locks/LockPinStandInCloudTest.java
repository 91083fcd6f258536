package com.veldetro.myq.features.places.devices.locks;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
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
import org.robolectric.fakes.RoboMenuItem;

/**
 * A new PIN for the hub's lock against the stand-in cloud (the lock card's menu, PINs, Add): the
 * cloud has the hub hand it to the lock, and the app reaches its confirmation.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LockPinStandInCloudTest {

    private static void type(View form, int field, String text) {
        ((TextView) form.findViewById(field)).setText(text);
        form.findViewById(field).getOnFocusChangeListener().onFocusChange(form.findViewById(field), false);
    }

    @Test
    public void aNewPinReachesTheLock() throws Exception {
        StandInCloud cloud = StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        AddDeviceActivity settings = DeviceSettingsScreen.open(HomeScreen.openWithStoredSession(), "Front Door Lock", AddDeviceActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

        settings.findViewById(R.id.lock_details_view_pins_row).performClick();
        Fragment list = DeviceSettingsScreen.shown(settings, "lock_pins_list");
        RecyclerView pins = list.requireView().findViewById(R.id.lock_pins_recycler_view);
        HomeScreen.await("the PINs", () -> pins.getAdapter().getItemCount() == 1, 10);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_add));
        View form = DeviceSettingsScreen.shown(settings, "lock_pin_create").requireView();
        type(form, R.id.lock_upsert_pin_edit_txt_name, "Bob");
        type(form, R.id.lock_upsert_pin_edit_txt_pin_code, "2468");
        form.findViewById(R.id.lock_upsert_pin_btn_save).performClick();

        DeviceSettingsScreen.shown(settings, "key_confirmation_dialog");
        String stored = cloud.store().get("/api/v6.0/accounts/acc-1/devices/locks/LTRON0000001/pins").toString();
        assertTrue(stored, stored.contains("\"Bob\"") && stored.contains("synced"));
    }
}
