package com.veldetro.myq.features.places;

import static com.veldetro.myq.features.places.HomeScreen.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.main.HomeTabsActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * The home screen's gallery, as the sign-in opens it: one page for each of the account's devices
 * under its hub, with the device's own name and state (the hub itself gets no page).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeGalleryTest {

    static final String HUB_DEVICES = device("HB0001", "gateway", "hub", "Barn hub", "", "")
            + "," + device("GD0001", "garagedoor", "garagedooropener", "Left door", "HB0001", "\"door_state\":\"closed\"")
            + "," + device("GT0001", "gate", "gate", "Front gate", "HB0001", "\"door_state\":\"closed\"")
            + "," + device("LP0001", "lamp", "lamp", "Porch", "HB0001", "\"lamp_state\":\"off\"");

    @Test
    public void theGalleryShowsTheAccountsDevices() throws Exception {
        DevicesCloud cloud = DevicesCloud.start(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.open(cloud, HUB_DEVICES);

        ViewPager pager = home.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        List<String> shown = HomeScreen.texts(pager);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Left door", "Front gate", "Porch", "Off")));
        assertEquals(2, Collections.frequency(shown, "Closed"));
    }
}
