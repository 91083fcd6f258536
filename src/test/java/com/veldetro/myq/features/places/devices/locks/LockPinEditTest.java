package com.veldetro.myq.features.places.devices.locks;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;

/**
 * A PIN of the hub-connected lock, from the lock's settings (the kebab of its card on the home):
 * the PIN opens with its name, and a new name and code are saved to the cloud; opened again and
 * deleted, it leaves the cloud and the list with no error.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LockPinEditTest {

    /** Opens the PIN of the lock's PIN list that shows the name; the PIN's form. */
    private static View openPin(AddDeviceActivity settings, String name) throws InterruptedException {
        HomeScreen.row(DeviceSettingsScreen.shown(settings, "lock_pins_list").requireView().findViewById(R.id.lock_pins_recycler_view), name)
                .performClick();
        return DeviceSettingsScreen.shown(settings, "lock_pin_edit").requireView();
    }

    @Test
    public void aPinIsEditedSavedAndDeleted() throws Exception {
        StandInCloud cloud = StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        AddDeviceActivity settings = DeviceSettingsScreen.open(HomeScreen.openWithStoredSession(),
                "Front Door Lock", AddDeviceActivity.class);
        DeviceSettingsScreen.shown(settings, "lock_settings").requireView().findViewById(R.id.lock_details_view_pins_row).performClick();
        View form = openPin(settings, "Dog walker");
        TextView name = form.findViewById(R.id.lock_upsert_pin_edit_txt_name);
        HomeScreen.await("the PIN's name", () -> "Dog walker".equals(name.getText().toString()), 5);
        form.findViewById(R.id.lock_upsert_pin_edit_txt_pin_code).performClick();
        HomeScreen.tapInDialog("Yes");
        name.setText("Dog sitter");
        ((TextView) form.findViewById(R.id.lock_upsert_pin_edit_txt_pin_code)).setText("2468");
        form.findViewById(R.id.lock_upsert_pin_btn_save).performClick();

        HomeScreen.await("the PIN saved", () -> cloud.requests.stream().anyMatch(r -> r.startsWith("PUT ") && r.endsWith("/devices/locks/LTRON0000001/pins/pin-1")), 15);
        String saved = cloud.store().get("/api/v6.0/accounts/acc-1/devices/locks/LTRON0000001/pins").toString();
        assertTrue(saved, saved.contains("Dog sitter"));

        HomeScreen.await("back at the list", () -> settings.getSupportFragmentManager().findFragmentByTag("lock_pin_edit") == null, 15);
        openPin(settings, "Dog sitter").findViewById(R.id.lock_upsert_pin_btn_delete).performClick();
        HomeScreen.tapInDialog("Yes");
        HomeScreen.await("the PIN deleted", () -> !cloud.store().get("/api/v6.0/accounts/acc-1/devices/locks/LTRON0000001/pins").toString().contains("pin-1")
                && settings.getSupportFragmentManager().findFragmentByTag("lock_pin_edit") == null, 15);
        assertFalse(HomeScreen.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(settings.getString(R.string.delete_error)));
        RecyclerView pins = DeviceSettingsScreen.shown(settings, "lock_pins_list").requireView().findViewById(R.id.lock_pins_recycler_view);
        HomeScreen.await("the PIN gone from the list", () -> pins.getAdapter() != null && pins.getAdapter().getItemCount() == 0, 10);
    }
}
