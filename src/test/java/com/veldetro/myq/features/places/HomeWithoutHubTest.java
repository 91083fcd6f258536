package com.veldetro.myq.features.places;

import static com.veldetro.myq.features.places.HomeScreen.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.main.HomeTabsActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * An account with a Wi-Fi opener and no hub: the opener is its own gateway, so the home's gallery
 * shows it (no endless spinner).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeWithoutHubTest {

    @Test
    public void theGalleryShowsAWifiOpenerWithoutAHub() throws Exception {
        DevicesCloud cloud = DevicesCloud.start(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.open(cloud,
                device("GW0001", "garagedoor", "wifigaragedooropener", "Garage", "", "\"door_state\":\"open\""));

        ViewPager pager = home.findViewById(R.id.view_pager);
        assertEquals(1, pager.getAdapter().getCount());
        List<String> shown = HomeScreen.texts(pager);
        assertTrue(shown.toString(), shown.contains("Garage") && shown.contains("Open"));
        assertEquals(View.GONE, home.findViewById(R.id.place_progressBar).getVisibility());
    }
}
