package com.veldetro.myq.features.setup.wifigdo;

import static com.veldetro.myq.features.setup.SetupTestSupport.next;
import static com.veldetro.myq.features.setup.SetupTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.features.setup.DeviceSetupActivity;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;
import java.util.Arrays;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;

/**
 * The Wi-Fi openers page's compatibility link from the home: + → Wi-Fi garage door openers → the
 * link → the compatibility check asks about the opener's Wi-Fi logo with Yes and No, and No opens
 * the make-compatible page (its address from the cloud's content) in the browser.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WifiOpenerCompatibilityTest {

    @Test
    public void theLinkAsksAboutTheWifiLogoAndNoOpensTheMakeCompatiblePage() throws Exception {
        StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.openWithStoredSession();

        home.findViewById(R.id.floating_action_button).performClick();
        DeviceSetupActivity add = next(home, DeviceSetupActivity.class);
        tap(add, "Wi-Fi garage door openers");
        tap(add, "Will it work with my door?");
        SetupDeviceActivity check = next(add, SetupDeviceActivity.class);
        assertTrue(HomeScreen.texts(check.getWindow().getDecorView()).containsAll(
                Arrays.asList("Does your opener have the Wi-Fi logo?", "Yes", "No")));

        tap(check, "No");
        DevicesCloud.await("the browser", () -> shadowOf(check).peekNextStartedActivity() != null);
        Intent browser = shadowOf(check).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.garage-app.example/help/make-compatible", browser.getDataString());
    }
}
