package com.veldetro.myq.features.devicehealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.test.core.app.ApplicationProvider;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.cloud.StandInCloud;
import com.veldetro.myq.features.notifications.azure.MyQMessagingService;
import com.veldetro.myq.features.places.DevicesCloud;
import com.veldetro.myq.features.places.HomeScreen;
import com.veldetro.myq.main.HomeTabsActivity;

import java.io.File;

import myq.sdk.StandInCloudRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.LooperMode;

/**
 * A diagnostics push about the door opener: its tap opens the health screens of that opener, whose
 * first page (Device health) shows the opener's values, as its Health report does those of its
 * latest report.
 */
@RunWith(StandInCloudRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DiagnosticsPushTest {

    @Test
    public void thePushsTapShowsTheOpenersHealthReport() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        StandInCloud cloud = StandInCloud.start(new File("stubs/cloud"));
        DevicesCloud.online(app);
        HomeScreen.openWithStoredSession();

        Robolectric.buildService(MyQMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("notificationType", "diagnostics_event").putExtra("serial_number", "CG0800000001")
                .putExtra("accountId", "acc-1").putExtra("title", "Left Garage Door")
                .putExtra("alert", "Your door opener needs attention")).create().startCommand(0, 1);
        Notification push = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        Intent tap = shadowOf(push.contentIntent).getSavedIntent();
        HomeTabsActivity home = Robolectric.buildActivity(HomeTabsActivity.class, tap).setup().get();

        HomeScreen.await("the health sequence", () -> home.getSupportFragmentManager().findFragmentByTag("ScreenSequenceDialogFragment") != null, 10);
        View sheet = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("ScreenSequenceDialogFragment"))
                .getDialog().getWindow().getDecorView();
        // The opener's report is asked for, and the opener's hub is shown.
        HomeScreen.await("the opener's health", () -> HomeScreen.find(sheet, "GW0300000001") != null, 10);
        assertTrue(cloud.requests.contains("GET /api/v6.0/accounts/acc-1/device/CG0800000001/healthreport"));
        assertOpenersValues(sheet.findViewById(R.id.device_status_layout));

        // The opener's latest report holds its values.
        tapWhenShown(sheet, R.id.device_status_button_health_report);
        HomeScreen.await("the report", () -> sheet.findViewById(R.id.health_report) != null && sheet.findViewById(R.id.health_report).isShown(), 10);
        assertOpenersValues(sheet.findViewById(R.id.health_report));
    }

    private static void assertOpenersValues(View page) {
        assertEquals("1482 cycles", text(page, R.id.health_status_txt_cycles));
        assertEquals("Battery charged", text(page, R.id.health_status_txt_battery));
        assertEquals("Sensors aligned", text(page, R.id.health_status_txt_sensors));
        assertEquals("Good", text(page, R.id.health_status_txt_wifi));
        assertEquals("HUB-1", text(page, R.id.health_status_txt_model));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void tapWhenShown(View sheet, int id) throws InterruptedException {
        HomeScreen.await("button " + id, () -> sheet.findViewById(id) != null && sheet.findViewById(id).isShown(), 10);
        sheet.findViewById(id).performClick();
    }
}
