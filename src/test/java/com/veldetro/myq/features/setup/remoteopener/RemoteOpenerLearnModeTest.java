package com.veldetro.myq.features.setup.remoteopener;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.setup.SetupDeviceActivity;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * Programming a remote (as the add-device list starts it): the opener is picked, the safety
 * warning and the remote type are passed, and "Get started" puts the opener into learn mode
 * through the cloud.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RemoteOpenerLearnModeTest {

    private static final String OPENER = "{\"serial_number\":\"CG0800000002\",\"device_family\":\"garagedoor\","
            + "\"device_platform\":\"myq\",\"device_type\":\"wifigaragedooropener\",\"name\":\"Garage\","
            + "\"state\":{\"door_state\":\"closed\",\"online\":true}}";

    private static RecyclerView list(SetupDeviceActivity setup, int id) throws InterruptedException {
        DevicesCloud.await("a filled list", () -> {
            RecyclerView list = setup.findViewById(id);
            return list != null && list.getChildCount() > 0;
        });
        return setup.findViewById(id);
    }

    @Test
    public void getStartedSendsTheLearnModeRequestForThePickedOpener() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        DevicesCloud cloud = DevicesCloud.start(app);
        cloud.signInAndList(OPENER);
        cloud.answer("/door_openers/CG0800000002/enter_all_learn_mode", new MockResponse().setResponseCode(204));

        Intent intent = new Intent(app, SetupDeviceActivity.class)
                .putExtra("request_tag", "tag_setup_select_gdo")
                .putExtra("device_type", "type_remote_opener");
        SetupDeviceActivity setup = Robolectric.buildActivity(SetupDeviceActivity.class, intent).setup().get();

        list(setup, R.id.setup_select_gdo_recycler).getChildAt(0).performClick();
        setup.findViewById(R.id.setup_select_gdo_btn_next).performClick();
        DevicesCloud.await("the safety warning", () -> setup.findViewById(R.id.button_next) != null);
        setup.findViewById(R.id.button_next).performClick();
        list(setup, R.id.identify_remote_recycler).getChildAt(0).performClick();
        DevicesCloud.await("the program mode step", () -> setup.findViewById(R.id.button_get_started) != null);

        Button getStarted = setup.findViewById(R.id.button_get_started);
        assertFalse("the button has a word", getStarted.getText().toString().trim().isEmpty());
        getStarted.performClick();

        DevicesCloud.await("the learn mode request",
                () -> cloud.find("PUT", "/accounts/acc-1/door_openers/CG0800000002/enter_all_learn_mode") != null);
        assertNull("the opener is not removed", cloud.find("DELETE", "/door_openers/CG0800000002"));
    }
}
