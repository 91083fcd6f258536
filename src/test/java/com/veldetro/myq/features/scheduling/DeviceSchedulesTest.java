package com.veldetro.myq.features.scheduling;

import static org.junit.Assert.assertEquals;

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

/**
 * A door's schedules, from its details (the kebab of its card on the home): the Schedules row
 * opens the list of the door's schedules, where one is deleted and another renamed.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DeviceSchedulesTest {

    @Test
    public void theDoorsSchedulesAreListedDeletedAndEdited() throws Exception {
        StandInCloud cloud = StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        AddDeviceActivity details = DeviceSettingsScreen.open(HomeScreen.openWithStoredSession(),
                "Left Garage Door", AddDeviceActivity.class);
        View schedules = DeviceSettingsScreen.shown(details, "change_name").requireView().findViewById(R.id.layoutSchedules);
        assertEquals(View.VISIBLE, schedules.getVisibility());
        schedules.performClick();
        RecyclerView list = DeviceSettingsScreen.shown(details, "Schedule").requireView()
                .findViewById(R.id.fragment_schedule_list_recyclerview);

        // The one at night is deleted.
        HomeScreen.row(list, "Close at night").performLongClick();
        HomeScreen.tapInDialog("Delete");
        HomeScreen.tapInDialog("Delete");
        HomeScreen.await("the deletion", () -> cloud.store().get("/api/v6.0/accounts/acc-1/scenes/scene-1") == null, 15);
        HomeScreen.await("the list without it", () -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 2000);
            return HomeScreen.find(list, "Close at night") == null;
        }, 10);

        // The one at noon is renamed.
        HomeScreen.row(list, "Close at noon").performClick();
        Fragment sheet = DeviceSettingsScreen.shown(details, "schedule");
        HomeScreen.await("the edit screen", () -> sheet.requireView().findViewById(R.id.schedule_setup_save_button) != null, 10);
        ((TextView) sheet.requireView().findViewById(R.id.schedule_setup_name_input_edit_text)).setText("Close at one");
        sheet.requireView().findViewById(R.id.schedule_setup_save_button).performClick();
        HomeScreen.await("the rename saved", () -> cloud.store().get("/api/v6.0/accounts/acc-1/scenes/scene-2")
                .toString().contains("Close at one"), 15);
        HomeScreen.row(list, "Close at one");
    }
}
