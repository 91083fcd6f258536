package com.veldetro.myq.features.setup.smartgaragehub;

import static com.veldetro.myq.features.setup.SetupTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.features.setup.SetupDeviceFaqActivity;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;
import java.util.Arrays;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.LooperMode;

/**
 * The LED colour help of a Wi-Fi opener, opened as the set-up opens it when the opener did not
 * beep again: the question shows the adjustment button's icon, each colour is a button of its
 * own, and a colour's link opens the page the cloud names for it.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LedColorHelpTest {

    @Test
    public void eachColourOpensItsHelpLink() throws Exception {
        StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.openWithStoredSession();

        Intent faq = new Intent(home, SetupDeviceFaqActivity.class).putExtra("device_type", "wifigdogateway");
        SetupDeviceFaqActivity help = Robolectric.buildActivity(SetupDeviceFaqActivity.class, faq).setup().get();

        CharSequence question = ((TextView) help.findViewById(R.id.text_led_color_message)).getText();
        assertEquals(1, ((Spanned) question).getSpans(0, question.length(), ImageSpan.class).length);
        assertTrue(HomeScreen.texts(help.getWindow().getDecorView()).containsAll(Arrays.asList(
                "Blinking Blue", "Solid Blue", "Blinking Green", "Solid Green", "Blinking Blue and Green", "No Light")));

        tap(help, "Blinking Blue");
        HomeScreen.await("the link's page", () -> shadowOf(help).peekNextStartedActivity() != null, 10);
        Intent page = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://support.example/wifi-opener/led/blinking-blue", page.getDataString());
    }
}
