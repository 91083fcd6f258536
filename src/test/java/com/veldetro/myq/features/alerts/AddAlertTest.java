package com.veldetro.myq.features.alerts;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.main.HomeTabsActivity;

import java.util.Collections;

import myq.sdk.common.misc.MyQTools;
import myq.sdk.data.model.AccountPermissions;
import myq.sdk.data.model.AccountRole;
import myq.sdk.data.model.v6.MyAccountAccessV6;
import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

/**
 * An alert set up from the home screen's alert link (its launch extra): a device is chosen, the
 * alert named and saved to the cloud.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AddAlertTest {

    @Test
    public void anAlertForAChosenDeviceIsSaved() throws Exception {
        DevicesCloud cloud = DevicesCloud.start(ApplicationProvider.getApplicationContext());
        cloud.signInAndList(HomeScreen.device("GW0001", "garagedoor", "wifigaragedooropener", "Garage", "",
                "\"door_state\":\"closed\""));
        MyQTools.getAccountManager().setMembers(Collections.singletonList(new MyAccountAccessV6("acc-1",
                new AccountRole(null, AccountRole.RoleType.Owner, new AccountPermissions()))));
        cloud.answer("/alerts", new MockResponse().setResponseCode(201).setBody("{}"));

        HomeTabsActivity home = Robolectric.buildActivity(HomeTabsActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), HomeTabsActivity.class)
                        .putExtra("navigate_to_add_alert", true)).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ScreenSequenceDialogFragment sheet = (ScreenSequenceDialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag("ScreenSequenceDialogFragment");
        assertNotNull("alert set-up shown", sheet);

        RecyclerView devices = sheet.requireView().findViewById(R.id.device_list);
        devices.measure(0, 0);
        devices.layout(0, 0, 1080, 2000);
        View row = HomeScreen.find(devices, "Garage");
        assertNotNull("Garage listed", row);
        while (row.getParent() != devices) {
            row = (View) row.getParent();
        }
        row.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ((EditText) sheet.requireView().findViewById(R.id.alert_notification_setup_name_input_edit_text)).setText("Left open");
        sheet.requireView().findViewById(R.id.alert_notification_setup_save_btn).performClick();

        DevicesCloud.await("alert saved", () -> cloud.find("POST", "/alerts") != null);
        String body = cloud.find("POST", "/alerts").getBody().readUtf8();
        assertTrue(body, body.contains("Left open") && body.contains("GW0001"));
    }
}
