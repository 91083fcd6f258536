package com.veldetro.myq.features.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.DocumentStore;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;

import myq.sdk.ApiRegistry;
import myq.sdk.StandInCloudRunner;
import myq.sdk.data.model.Device2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.LooperMode;

/**
 * A hub registered by its serial against the stand-in cloud, as the add-device list's Internet
 * Gateway starts it: the serial typed in the app is added to the account, and the new hub is
 * listed and offered for naming.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HubBySerialStandInCloudTest {

    @Test
    public void aHubTypedBySerialIsRegisteredAndShows() throws Exception {
        DocumentStore store = StandInCloud.start(new File("stubs/cloud")).store();
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.openWithStoredSession();
        // What the add-device list's Internet Gateway starts (SetupSelectDeviceFragment.launchGatewaySetup).
        GatewayActivity register = Robolectric.buildActivity(GatewayActivity.class, new Intent(home, GatewayActivity.class)
                .putExtra("requested_fragment", "register_gateway")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) register.findViewById(R.id.edit_register_gateway_serial1)).setText("03");
        ((EditText) register.findViewById(R.id.edit_register_gateway_serial2)).setText("0000");
        ((EditText) register.findViewById(R.id.edit_register_gateway_serial3)).setText("0042");
        shadowOf(register).clickMenuItem(R.id.submit);

        EditText name = register.findViewById(R.id.edit_register_gateway_name);
        HomeScreen.await("the new hub's name", () -> name.isShown() && "Hub".contentEquals(name.getText()), 15);
        Device2 hub = ApiRegistry.getDeviceApi().getAllDevices().stream()
                .filter(device -> "GW0300000042".equals(device.getSerialNumber())).findFirst().orElse(null);
        assertNotNull("the hub listed", hub);
        assertEquals("hub", store.get("/api/v6.0/Accounts/acc-1/Devices/GW0300000042").getAsJsonObject().get("device_type").getAsString());
    }
}
