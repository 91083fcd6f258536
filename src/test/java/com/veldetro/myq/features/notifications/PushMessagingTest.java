package com.veldetro.myq.features.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.test.core.app.ApplicationProvider;

import com.veldetro.myq.features.notifications.azure.RegisterNotificationService;

import java.util.List;

import myq.sdk.common.misc.MyQTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Push messages and token refreshes reach the app's services the way the messaging library
 * delivers them: through the services the manifest declares for its actions.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessagingTest {

    private final Application app = ApplicationProvider.getApplicationContext();

    /** Starts the one service the manifest declares for the action with the intent delivered. */
    @SuppressWarnings("unchecked")
    private void deliver(String action, Intent intent) throws Exception {
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                new Intent(action).setPackage(app.getPackageName()), 0);
        assertEquals(action, 1, services.size());
        Class<? extends Service> service = (Class<? extends Service>) Class.forName(services.get(0).serviceInfo.name);
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    private static Intent motion(String camera, String eventId) {
        return new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("type", "camera_motion_detected")
                .putExtra("accountId", "acc-1")
                .putExtra("serial_number", camera)
                .putExtra("eventId", eventId)
                .putExtra("title", "Garage camera")
                .putExtra("alert", "Motion detected");
    }

    @Test
    public void aSnoozedCamerasMotionIsNotPostedAndAnotherCamerasIs() throws Exception {
        MyQTools.getPreferenceHelper().saveSnoozeMotion("acc-1", System.currentTimeMillis(), "CAM-SNOOZED", true);

        deliver("com.google.firebase.MESSAGING_EVENT", motion("CAM-SNOOZED", "ev-1"));
        deliver("com.google.firebase.MESSAGING_EVENT", motion("CAM-AWAKE", "ev-2"));

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Motion detected", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aRefreshedTokenStartsTheRegistration() throws Exception {
        deliver("com.google.firebase.INSTANCE_ID_EVENT", new Intent("com.google.firebase.INSTANCE_ID_EVENT"));
        Intent registration = shadowOf(app).getNextStartedService();
        assertNotNull(registration);
        assertEquals(RegisterNotificationService.class.getName(), registration.getComponent().getClassName());

        deliver("com.google.firebase.MESSAGING_EVENT",
                new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-2"));
        registration = shadowOf(app).getNextStartedService();
        assertNotNull(registration);
        assertEquals(RegisterNotificationService.class.getName(), registration.getComponent().getClassName());
    }
}
