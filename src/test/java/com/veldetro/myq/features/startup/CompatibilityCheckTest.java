package com.veldetro.myq.features.startup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.places.HomeScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

/**
 * The compatibility check the compatibility link opens: its first screen offers the opener brands,
 * each a labelled button, and a brand leads on to the next question; an opener without the Wi-Fi
 * logo is asked about the logo shown.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CompatibilityCheckTest {

    @Test
    public void theBrandChoicesAreOfferedAndLeadOn() {
        // As DeepLinkNavigator starts it for the compatibility link.
        Intent link = new Intent(ApplicationProvider.getApplicationContext(), CompatibilityActivity.class)
                .putExtra("key_from_deep_link", true);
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
    }
}
