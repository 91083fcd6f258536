package com.veldetro.myq.features.places;

import static com.veldetro.myq.features.places.HomeScreen.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import org.robolectric.shadows.ShadowDialog;

/**
 * Manage devices, opened as the app opens it after a device setup (the home screen with
 * requested_fragment=manage_devices): it lists the hubs by name, renames one and removes one.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeManageDevicesTest {

    static final String HUBS = device("HB0001", "gateway", "hub", "Barn hub", "", "")
            + "," + device("HB0002", "gateway", "hub", "Shop hub", "", "")
            + "," + device("GD0001", "garagedoor", "garagedooropener", "Left door", "HB0001", "\"door_state\":\"closed\"");

    @Test
    public void theHubsAreListedByNameAndOneIsRenamedAndOneRemoved() throws Exception {
        DevicesCloud cloud = DevicesCloud.start(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.open(cloud, HUBS);
        cloud.answer("/HB0001", new MockResponse().setResponseCode(204));
        cloud.answer("/HB0002", new MockResponse().setResponseCode(204));

        Intent manage = new Intent(home, HomeTabsActivity.class).putExtra("requested_fragment", "manage_devices");
        HomeTabsActivity screen = Robolectric.buildActivity(HomeTabsActivity.class, manage).setup().get();
        View root = screen.getWindow().getDecorView();
        DevicesCloud.await("hubs listed", () -> HomeScreen.find(root, "Shop hub") != null);
        assertNotNull(HomeScreen.find(root, "Barn hub"));

        longPress(root, "Shop hub");
        HomeScreen.tapInDialog("Edit Name");
        Intent edit = HomeScreen.awaitStarted(screen, GatewayActivity.class);
        assertEquals("HB0002", edit.getStringExtra("gateway_id"));
        GatewayActivity editor = Robolectric.buildActivity(GatewayActivity.class, edit).setup().get();
        EditText name = editor.findViewById(R.id.edit_device_name);
        assertEquals("Shop hub", name.getText().toString());
        name.setText("Workshop");
        HomeScreen.find(editor.getWindow().getDecorView(), "Save").performClick();
        DevicesCloud.await("rename", () -> cloud.find("PUT", "/HB0002") != null);
        assertTrue(cloud.find("PUT", "/HB0002").getBody().readUtf8().contains("Workshop"));

        longPress(root, "Barn hub");
        HomeScreen.tapInDialog("Delete");
        HomeScreen.tapInDialog("Delete");
        DevicesCloud.await("removal", () -> cloud.find("DELETE", "/HB0001") != null);
        HomeScreen.await("removal dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing(), 5);
    }

    private static void longPress(View root, String hub) {
        View row = HomeScreen.find(root, hub);
        while (!"change_gw_name".equals(row.getTag())) {
            row = (View) row.getParent();
        }
        row.performLongClick();
    }
}
