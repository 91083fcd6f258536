/*
 * Handles a snooze action from a push notification. When the broadcast carries both a camera id
 * and an account id, it logs a snooze analytics event and stores a motion snooze for that account
 * and camera, stamped with the current time. It then cancels the notification named by the tag and
 * id extras.
 */
package com.veldetro.myq.features.notifications.azure

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory

class SnoozeBroadcastReceiver : BroadcastReceiver() {

    /**
     * Read when a broadcast arrives: the host may build the receiver before the SDK is started.
     */
    private val session by lazy { MyQTools.preferenceHelper }
    private val api by lazy { ApiRegistry.trackerApi }

    override fun onReceive(context: Context?, intent: Intent?) {

        val cameraId = intent?.getStringExtra("cameraId")
        val accountId = intent?.getStringExtra("accountId")
        // getIntExtra falls back to 0, so notifyId is null only when the intent itself is null.
        val notifyId = intent?.getIntExtra("notifyId", 0)
        val notifyTag = intent?.getStringExtra("notifyTag")

        // Without both ids nothing happens, not even the cancel.
        if (cameraId != null && accountId != null) {
            api.logSimpleEvent(AnalyticsCategory.PUSH_NOTIFICATION, AnalyticsAction.SNOOZE_BUTTON)
            session.saveSnoozeMotion(accountId, System.currentTimeMillis(), cameraId, true)

            // A non-null cameraId implies a non-null intent, so in effect this checks only that
            // notifyTag was sent.
            if (notifyId != null && notifyTag != null) {
                val notificationManager = context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // The cancel matches the tag and id the notification was posted with. A missing
                // notifyId extra cancels id 0 under that tag.
                notificationManager.cancel(notifyTag, notifyId)
            }
        }
    }
}
