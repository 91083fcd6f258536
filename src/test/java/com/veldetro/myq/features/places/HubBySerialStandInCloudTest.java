package com.veldetro.myq.features.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.DocumentStore;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.setup.DeviceSetupActivity;
import com.veldetro.myq.features.setup.SetupTestSupport;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;

import myq.sdk.ApiRegistry;
import myq.sdk.StandInCloudRunner;
import myq.sdk.data.model.Device2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;

/**
 * A hub registered by its serial against the stand-in cloud, from the home's add button
 * (accessories, Internet Gateway): the serial typed in the app is added to the account, and the new hub is
 * listed and offered for naming.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HubBySerialStandInCloudTest {

    /** Lays the lists out tall enough to show every item (the screen would scroll to them). */
    private static void tallLists(View view) {
        if (view instanceof RecyclerView) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 6000);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            tallLists(((ViewGroup) view).getChildAt(i));
        }
    }

    @Test
    public void aHubTypedBySerialIsRegisteredAndShows() throws Exception {
        DocumentStore store = StandInCloud.start(new File("stubs/cloud")).store();
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        HomeTabsActivity home = HomeScreen.openWithStoredSession();
        home.findViewById(R.id.floating_action_button).performClick();
        DeviceSetupActivity add = SetupTestSupport.next(home, DeviceSetupActivity.class);
        SetupTestSupport.tap(add, add.getString(R.string.smart_access_accessories_title));
        tallLists(add.getWindow().getDecorView());
        SetupTestSupport.tap(add, add.getString(R.string.InternetGateway));
        GatewayActivity register = SetupTestSupport.next(add, GatewayActivity.class);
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
