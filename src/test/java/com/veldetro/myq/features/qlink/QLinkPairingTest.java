package com.veldetro.myq.features.qlink;

import static org.junit.Assert.assertFalse;

import android.app.Application;

import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * Q-Link pairing from its screen (as the other-devices list starts it): the signed-in user picks
 * the Wi-Fi opener, the opener is put into learn mode through the cloud and the pairing step opens;
 * after it, the test step's Yes shows the success message.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class QLinkPairingTest {

    private static final String OPENER = "{\"serial_number\":\"CG0800000001\",\"device_family\":\"garagedoor\","
            + "\"device_platform\":\"myq\",\"device_type\":\"wifigaragedooropener\",\"name\":\"Garage\","
            + "\"state\":{\"door_state\":\"closed\",\"online\":true}}";

    @Test
    public void theChosenOpenerEntersLearnModeAndPairingOpens() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        DevicesCloud cloud = DevicesCloud.start(app);
        cloud.signInAndList(OPENER);
        cloud.answer("/door_openers/CG0800000001/enter_all_learn_mode", new MockResponse().setResponseCode(204));

        QLinkActivity qlink = Robolectric.buildActivity(QLinkActivity.class, QLinkActivity.createIntent(app)).setup().get();
        DevicesCloud.await("the opener listed", () -> ((RecyclerView) qlink.findViewById(R.id.qlink_devices)).getChildCount() == 1);
        assertFalse("the screen stays open", qlink.isFinishing());

        ((RecyclerView) qlink.findViewById(R.id.qlink_devices)).getChildAt(0).findViewById(R.id.device_item).performClick();
        DevicesCloud.await("the instructions", () -> qlink.findViewById(R.id.enterLearnModeButton) != null);
        qlink.findViewById(R.id.enterLearnModeButton).performClick();

        DevicesCloud.await("the learn mode request",
                () -> cloud.find("PUT", "/accounts/acc-1/door_openers/CG0800000001/enter_all_learn_mode") != null);
        NavHostFragment host = (NavHostFragment) qlink.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        DevicesCloud.await("the pairing step",
                () -> host.getNavController().getCurrentDestination().getId() == R.id.QLinkPairingFragment);

        // Once the opener leaves learn mode, Next leads to the test; a door that moved ends in success.
        DevicesCloud.await("Next enabled", () -> qlink.findViewById(R.id.next_button).isEnabled());
        qlink.findViewById(R.id.next_button).performClick();
        DevicesCloud.await("the test step", () -> qlink.findViewById(R.id.success_button) != null);
        qlink.findViewById(R.id.success_button).performClick();
        DevicesCloud.await("the success message", () -> HomeScreen.texts(qlink.getWindow().getDecorView())
                .contains("Your remote is programmed."));
    }
}
