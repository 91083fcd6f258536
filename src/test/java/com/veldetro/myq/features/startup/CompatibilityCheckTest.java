package com.veldetro.myq.features.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.common.WebViewFragmentActivity;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;

import java.io.File;

import myq.sdk.StandInCloudRunner;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

/**
 * The compatibility check that the compatibility link opens from the launcher, after the stored
 * session's sign-in: its first screen offers the opener brands, each a labelled button, and a brand
 * leads on to the next question; an opener without the Wi-Fi logo is asked about the logo shown.
 * Another brand's Buy now opens its page (the address the cloud's content names) in the web view.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
// The sign-in from the link comes first in the class's JVM; the turned phone's case needs no cloud.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CompatibilityCheckTest {

    @Test
    public void theBrandChoicesAreOfferedAndLeadOn() throws Exception {
        StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        Intent link = HomeScreen.startFromLink("https://links.garage-app.example/partners/compatibility");
        assertEquals(CompatibilityActivity.class.getName(), link.getComponent().getClassName());
        CompatibilityActivity check = Robolectric.buildActivity(CompatibilityActivity.class, link).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        int[] brands = {R.id.button_compatibility_veldetro_logo, R.id.button_compatibility_liftmaster_logo,
                R.id.button_compatibility_merlin_logo, R.id.button_compatibility_craftsman_logo,
                R.id.button_compatibility_other};
        for (int brand : brands) {
            Button choice = check.findViewById(brand);
            assertTrue(choice.isShown());
            assertFalse(choice.getText().toString().trim().isEmpty());
        }

        check.findViewById(R.id.button_compatibility_liftmaster_logo).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(check.getSupportFragmentManager().findFragmentByTag("Compatibility_WiFi_Logo"));

        // No Wi-Fi logo: the next question asks about the logo it shows.
        check.findViewById(R.id.button_compatibility_wifi_no).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View logo = check.getSupportFragmentManager().findFragmentByTag("Compatibility_MyQ_Logo").requireView();
        assertTrue(HomeScreen.texts(logo).contains("Does your opener have this logo?"));

        // The link opened again: another brand -> Buy now.
        CompatibilityActivity again = Robolectric.buildActivity(CompatibilityActivity.class, link).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        again.findViewById(R.id.button_compatibility_other).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        again.findViewById(R.id.button_compatibility_buy_now).performClick();
        assertEquals("https://www.garage-app.example/buy/smart-garage",
                HomeScreen.awaitStarted(again, WebViewFragmentActivity.class).getStringExtra("web_view_url"));
    }

    @Test
    public void turningThePhoneKeepsTheBrandChoice() throws Exception {
        ActivityController<CompatibilityActivity> controller = Robolectric.buildActivity(CompatibilityActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), CompatibilityActivity.class)).setup();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        controller.get().findViewById(R.id.button_compatibility_craftsman_logo).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // Turned on the Wi-Fi question: it stays on screen, and a Craftsman without the Wi-Fi
        // logo still goes on to Buy now.
        controller.recreate();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        CompatibilityActivity check = controller.get();
        View brand = check.findViewById(R.id.button_compatibility_craftsman_logo);
        assertFalse(brand != null && brand.isShown());
        check.findViewById(R.id.button_compatibility_wifi_no).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(check.getSupportFragmentManager().findFragmentByTag("Compatibility_Buy_Now"));
        controller.pause().stop().destroy();
    }
}
