/*
 * Builds activity intents and one-shot, immutable PendingIntents for notifications.
 * createNotificationIntent copies selected fields of a notification payload map into extras named
 * by the companion constants. createUrlPendingIntent builds an ACTION_VIEW intent for a URL and
 * wraps it through createActivityPendingIntent.
 */
package myq.sdk.common.misc.helpers

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import java.security.SecureRandom

class NotificationIntents {
    companion object {
        const val NOTIFICATION_ID = "Notification_Id"
        const val NOTIFICATION_RECEIVED = "Notification_Received"
        const val NOTIFICATION_EVENT_ID = "Notification_EventId"
        const val NOTIFICATION_DEVICE_ID = "Notification_DeviceId"
        const val NOTIFICATION_ACCOUNT_ID = "Notification_AccountId"
        const val NOTIFICATION_TYPE = "Notification_Type"
        const val NOTIFICATION_SUB_TYPE = "Notification_SubType"
        const val NOTIFICATION_ACCOUNT_INVITATION_ID = "account_invitation_id"
    }

    fun createUrlPendingIntent(context: Context, actionUrl: String): PendingIntent {
        val actionIntent = Intent(Intent.ACTION_VIEW)
        actionIntent.data = Uri.parse(actionUrl)
        return createActivityPendingIntent(context, actionIntent)
    }

    fun createNotificationIntent(context: Context, clazz: Class<out Activity>, @Intent.Flags flags: Int, notificationMap: Map<String, String>): Intent {
        val intentValue = Intent(context, clazz)
        with(intentValue) {
            setFlags(flags)
            // This is a random id from 0 until Int.MAX_VALUE. The other extras are null when the
            // map lacks their key, and the map's serial_number value goes into the device id
            // extra.
            putExtra(NOTIFICATION_ID, SecureRandom().nextInt(Int.MAX_VALUE))
            putExtra(NOTIFICATION_RECEIVED, true)
            putExtra(NOTIFICATION_EVENT_ID, notificationMap["eventId"])
            putExtra(NOTIFICATION_DEVICE_ID, notificationMap["serial_number"])
            putExtra(NOTIFICATION_ACCOUNT_ID, notificationMap["accountId"])
            putExtra(NOTIFICATION_TYPE, notificationMap["type"])
            putExtra(NOTIFICATION_SUB_TYPE, notificationMap["subType"])
            putExtra(NOTIFICATION_ACCOUNT_INVITATION_ID, notificationMap["account_invitation_id"])
        }
        return intentValue
    }

    fun createActivityPendingIntent(context: Context, intent: Intent): PendingIntent {
        // The random request code keeps this PendingIntent from matching an existing one for an
        // equal intent, which would otherwise be returned or updated in its place. FLAG_ONE_SHOT
        // lets it be sent only once, and FLAG_IMMUTABLE stops holders from changing the wrapped
        // intent.
        return PendingIntent.getActivity(
            context,
            SecureRandom().nextInt(Int.MAX_VALUE),
            intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )
    }
}
