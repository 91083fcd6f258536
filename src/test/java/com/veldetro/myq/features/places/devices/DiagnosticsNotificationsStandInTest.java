package com.veldetro.myq.features.places.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.features.places.DeviceSettingsScreen;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;

import java.io.File;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;

/**
 * A door's diagnostics notifications, from its details (the kebab of its card on the home): once
 * the cloud's answer is in, the switch shows the door's setting and can be turned off.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DiagnosticsNotificationsStandInTest {

    @Test
    public void theSwitchShowsTheDoorsSettingOnceLoaded() throws Exception {
        StandInCloud cloud = StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(ApplicationProvider.getApplicationContext());
        AddDeviceActivity details = DeviceSettingsScreen.open(HomeScreen.openWithStoredSession(),
                "Right Garage Door", AddDeviceActivity.class);
        View row = DeviceSettingsScreen.shown(details, "change_name").requireView().findViewById(R.id.layoutDiagnosticsNotifications);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        View screen = DeviceSettingsScreen.shown(details, "device_diagnostics_notifications").requireView();
        HomeScreen.await("the setting asked for", () ->
                cloud.requests.contains("GET /api/v6.0/accounts/acc-1/fault_alert/device/CG0A00000001"), 10);

        SwitchMaterial toggle = screen.findViewById(R.id.diagnostics_notifications_toggle);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) screen;
        HomeScreen.await("the switch usable", toggle::isEnabled, 10);
        assertTrue("the door's setting is on", toggle.isChecked());
        assertFalse("no spinner once loaded", refresh.isRefreshing());

        // Turned off, the door is opted out of the alerts; its health report stays shared.
        toggle.performClick();
        HomeScreen.await("the opt-out sent", () -> cloud.requests.contains("PUT /api/v6.0/accounts/acc-1/fault_alert"), 10);
        assertFalse("the switch is off", toggle.isChecked());
        assertNotNull("the health report kept", cloud.store().get("/api/v6.0/accounts/acc-1/device/CG0A00000001/healthreport"));
    }
}
