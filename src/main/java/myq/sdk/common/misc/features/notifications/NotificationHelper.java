/*
 * Wraps MyQTools' notification objects. startNotificationService hands the activity and a Service
 * class to the Azure notification register call, and resetNotifications undoes that registration.
 */
package myq.sdk.common.misc.features.notifications;

import android.app.Activity;
import android.app.Service;

import myq.sdk.common.misc.MyQTools;

public class NotificationHelper {
    public void startNotificationService(Activity activity, Class<? extends Service> notificationServiceClosure) {
        MyQTools.getAzureNotification().register(activity, notificationServiceClosure);
    }
    /**
     * Unregisters from the notification hub, then clears the stored notification info.
     */
    public void resetNotifications() {
        MyQTools.getAzureNotification().unregister();
        MyQTools.getNotificationInfo().reset();
    }
}
