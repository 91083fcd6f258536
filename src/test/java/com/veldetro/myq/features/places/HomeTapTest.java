package com.veldetro.myq.features.places;

import static com.veldetro.myq.features.places.HomeScreen.device;

import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.main.HomeTabsActivity;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * Taps on the home's device cards, as the sign-in opens it: a closed door opens and, once the cloud
 * reports it open, closes; a light that is off turns on and then off.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeTapTest {

    private static final String HUB = device("HB0001", "gateway", "hub", "Barn hub", "", "");

    private static String door(String state) {
        return device("GD0001", "garagedoor", "garagedooropener", "Left door", "HB0001", "\"door_state\":\"" + state + "\"");
    }

    private static String light(String state) {
        return device("LP0001", "lamp", "lamp", "Porch", "HB0001", "\"lamp_state\":\"" + state + "\"");
    }

    @Test
    public void aTapOpensAndClosesTheDoorAndTurnsTheLightOnAndOff() throws Exception {
        DevicesCloud cloud = DevicesCloud.start(ApplicationProvider.getApplicationContext());
        cloud.answer("/door_openers/GD0001/", new MockResponse().setResponseCode(202));
        cloud.answer("/lamps/LP0001/", new MockResponse().setResponseCode(202));
        HomeTabsActivity home = HomeScreen.open(cloud, HUB + "," + door("closed") + "," + light("off"));
        View pager = home.findViewById(R.id.view_pager);

        HomeScreen.tapIcon(HomeScreen.card(pager, "Left door"));
        DevicesCloud.await("open command", () -> cloud.find("PUT", "/door_openers/GD0001/open") != null);
        HomeScreen.tapIcon(HomeScreen.card(pager, "Porch"));
        DevicesCloud.await("light on command", () -> cloud.find("PUT", "/lamps/LP0001/on") != null);

        listAgain(cloud, HUB + "," + door("open") + "," + light("on"));
        HomeScreen.await("the door shown open", () -> HomeScreen.texts(HomeScreen.card(pager, "Left door")).contains("Open"), 15);
        HomeScreen.await("the light shown on", () -> HomeScreen.texts(HomeScreen.card(pager, "Porch")).contains("On"), 15);
        HomeScreen.tapIcon(HomeScreen.card(pager, "Left door"));
        DevicesCloud.await("close command", () -> cloud.find("PUT", "/door_openers/GD0001/close") != null);
        HomeScreen.tapIcon(HomeScreen.card(pager, "Porch"));
        DevicesCloud.await("light off command", () -> cloud.find("PUT", "/lamps/LP0001/off") != null);
    }

    private static void listAgain(DevicesCloud cloud, String items) {
        cloud.answer("/api/v6.0/Accounts/acc-1/Devices",
                "{\"href\":\"/api/v6.0/Accounts/acc-1/Devices\",\"items\":[" + items + "]}");
    }
}
