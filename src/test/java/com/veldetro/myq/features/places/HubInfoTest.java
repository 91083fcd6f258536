package com.veldetro.myq.features.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.main.HomeTabsActivity;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * The hub info screen, opened by a tap on a hub in manage devices: it shows the tapped hub's name
 * and renames that hub.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HubInfoTest {

    @Test
    public void theTappedHubIsShownAndRenamed() throws Exception {
        DevicesCloud cloud = DevicesCloud.start(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.open(cloud, HomeManageDevicesTest.HUBS);
        cloud.answer("/HB0002", new MockResponse().setResponseCode(204));
        Intent manage = new Intent(home, HomeTabsActivity.class).putExtra("requested_fragment", "manage_devices");
        HomeTabsActivity screen = Robolectric.buildActivity(HomeTabsActivity.class, manage).setup().get();
        View root = screen.getWindow().getDecorView();
        DevicesCloud.await("hubs listed", () -> HomeScreen.find(root, "Shop hub") != null);

        View row = HomeScreen.find(root, "Shop hub");
        while (!"change_gw_name".equals(row.getTag())) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent info = HomeScreen.awaitStarted(screen, GatewayActivity.class);
        assertEquals("gateway_info", info.getStringExtra("requested_fragment"));
        GatewayActivity hub = Robolectric.buildActivity(GatewayActivity.class, info).setup().get();
        EditText name = hub.findViewById(R.id.editCameraName);
        assertEquals("Shop hub", name.getText().toString());

        name.setText("Workshop");
        HomeScreen.find(hub.getWindow().getDecorView(), "Save").performClick();
        DevicesCloud.await("rename", () -> cloud.find("PUT", "/HB0002") != null);
        assertTrue(cloud.find("PUT", "/HB0002").getBody().readUtf8().contains("Workshop"));
    }
}
