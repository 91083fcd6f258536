/*
 * Receives Firebase push messages and turns their data payloads into system notifications.
 * onMessageReceived hands Marketing Cloud pushes to that SDK and sends other non-empty payloads to
 * showDataNotification. That method picks a tap intent through handleNotificationType, may load an
 * image with Glide, then builds and posts the notification in showNotification. The steps share
 * per-message state in instance fields: contentIntent, soundName, accountId, serialNumber and
 * motionNotification are written while the message is classified and read when the notification is
 * built, so classification must run first.
 */
package com.veldetro.myq.features.notifications.azure;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.main.HomeTabsActivity;
import com.veldetro.utility.helpers.Logger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.salesforce.marketingcloud.MarketingCloudSdk;
import com.salesforce.marketingcloud.messages.push.PushMessageManager;

import java.util.Map;

import myq.sdk.common.DoorState;
import myq.sdk.common.misc.helpers.NotificationIntents;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.MyQUtils;
import myq.sdk.data.model.Device2;
import myq.sdk.data.model.devices.CameraDevice;

public class MyQMessagingService extends FirebaseMessagingService {
    /**
     * Helper from MyQTools that builds the notification intents and wraps them in activity
     * PendingIntents.
     */
    private final NotificationIntents settings;
    /**
     * Tap target for the message being handled. Each set*Intent method overwrites it and
     * showNotification attaches it.
     */
    private PendingIntent contentIntent;
    /**
     * Fixed at 1 and used as the request code of the snooze broadcast PendingIntent.
     */
    private final int requestCode;
    /**
     * Values of the payload's "type" key. Motion and people events count as motion notifications
     * that get a snooze action; delivery events do not.
     */
    private final static String CAMERA_MOTION = "camera_motion_detected";
    private final static String CAMERA_PEOPLE = "camera_people_detected";
    private final static String CAMERA_DELIVERY = "camera_key_delivery_detected";
    /**
     * Taken from the payload's "sound" key; isCustomSound reads it to pick the channel.
     */
    private String soundName;
    /**
     * Set only by handleAccountEvent and sent as extras on the snooze action.
     */
    private String accountId;
    private String serialNumber;
    /**
     * Reset to false for every message, so a snooze action appears only when handleAccountEvent
     * sets it for the current one.
     */
    private boolean motionNotification = false;

    public MyQMessagingService() {
        settings = MyQTools.getNotificationIntentHelper();
        requestCode = 1;
    }

    /**
     * Clears every notification this app has posted, whatever its tag or channel.
     */
    public static void cancelAllNotifications(Context context) {
        NotificationManagerCompat.from(context).cancelAll();
    }

    /**
     * Used for camera and call events. It copies the event type and recording URL from the payload
     * and adds the creation time in milliseconds.
     */
    private void setMotionIntent(Map<String, String> data) {
        Intent intent = settings.createNotificationIntent(this, HomeTabsActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP, data);
        intent.putExtra("device_event", data.get("notificationType"));
        intent.putExtra("motion_recording_url", data.get("motion_recording_url"));
        intent.putExtra("notification_creation_time", System.currentTimeMillis());
        contentIntent = settings.createActivityPendingIntent(this, intent);
    }

    /**
     * The device_event extra is a fixed "MotionDetected", not a value copied from the payload.
     */
    private void setMotionDetectedIntent(Map<String, String> data) {
        Intent intent = settings.createNotificationIntent(this, HomeTabsActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP, data);
        intent.putExtra("device_event", "MotionDetected");
        contentIntent = settings.createActivityPendingIntent(this, intent);
    }

    /**
     * The notificationType extra is added only when it is non-empty, and deviceType only when the
     * payload has that key.
     */
    private void setDeviceIntent(Map<String, String> data, String notificationType) {
        Intent intent = settings.createNotificationIntent(this, HomeTabsActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP, data);
        intent.putExtra("Notification_Action", "action_notification_clicked");
        intent.putExtra("alert", data.get("alert"));
        if (!notificationType.isEmpty()) {
            intent.putExtra("notificationType", notificationType);
        }
        if (data.containsKey("deviceType")) {
            intent.putExtra("deviceType", data.get("deviceType"));
        }
        contentIntent = settings.createActivityPendingIntent(this, intent);
    }

    /**
     * Only reached when notificationType is "diagnostics_event", so that is always the value
     * stored here.
     */
    private void setDiagnosticsIntent(Map<String, String> data, String notificationType) {
        Intent intent = settings.createNotificationIntent(this, HomeTabsActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP, data);
        intent.putExtra("Notification_Type", notificationType);
        contentIntent = settings.createActivityPendingIntent(this, intent);
    }

    /**
     * Builds the high-importance garage door channel with the bundled myq_bounce sound. The sound
     * URI is first saved to preferences and then read back, so later messages read that stored
     * sound in showDataNotification. On Android, re-creating an existing channel id does not
     * change its sound.
     */
    @TargetApi(26)
    private void createGarageDoorChannel(Context context) {
        if (isApi26OrAbove()) {
            MyQTools.getPreferenceHelper().setNotificationSound("android.resource://" + this.getApplicationContext().getPackageName() + "/raw/myq_bounce");
            Uri soundUri = Uri.parse(MyQTools.getPreferenceHelper().getNotificationSoundOrDefault());
            NotificationManagerCompat compat = NotificationManagerCompat.from(context);

            NotificationChannel channel = new NotificationChannel("garage_door_channel", "Garage Door", android.app.NotificationManager.IMPORTANCE_HIGH);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            channel.setShowBadge(false);
            channel.setSound(soundUri, audioAttributes);
            compat.createNotificationChannel(channel);
        }
    }

    /**
     * Returns false when the message is not to be shown (a snoozed camera's motion).
     */
    private boolean handleNotificationType(Map<String, String> data, Notification.Builder notification) {
        // Absent keys become empty strings, so the equality checks below compare against "" rather
        // than null.
        String subType = data.containsKey("type") ? data.get("type") : "";
        String notificationType = data.containsKey("notificationType") ? data.get("notificationType") : "";
        // Branches are tried in order and the first match wins. For example, a payload with a
        // non-empty alert and notificationURL and type "device" opens the URL, not the device
        // screen.
        if (hasAlertAndUrl(data)) {
            setUrlIntent(data.get("notificationURL"));
        } else if (data.containsKey("device_event") && data.get("device_event").equals("MotionDetected")) {
            setMotionDetectedIntent(data);
        } else if (isCameraEvent(subType) || "call_received".equals(subType)) {
            return handleAccountEvent(data, subType);
        } else if ("device".equals(subType)) {
            setDeviceIntent(data, notificationType);
        } else if ("diagnostics_event".equals(notificationType)) {
            setDiagnosticsIntent(data, notificationType);
        } else if ("invite".equals(subType)) {
            setInviteIntent(data, notification);
        } else {
            // Fallback for anything unmatched: opens the home screen with SINGLE_TOP, and the
            // payload is handed to the helper.
            Intent intent = settings.createNotificationIntent(this, HomeTabsActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP, data);
            contentIntent = settings.createActivityPendingIntent(this, intent);
        }
        return true;
    }

    private void setInviteIntent(Map<String, String> data, Notification.Builder notification) {
        Intent intent = settings.createNotificationIntent(this, HomeTabsActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP, data);
        // Reads the "subType" key, which differs from the "type" key used for routing.
        String subType = data.get("subType");
        if (subType != null) {
            broadcastSubType(subType);
        }
        intent.putExtra("Notification_Action", "action_notification_clicked");
        // A delete intent is added only while the app is in the foreground. It is built from a
        // copy, so the tap intent keeps action_notification_clicked while dismissal reports
        // action_notification_dismissed.
        if (MyQUtils.isAppInForeground(this)) {
            Intent dismissIntent = new Intent(intent);
            dismissIntent.putExtra("Notification_Action", "action_notification_dismissed");
            notification.setDeleteIntent(settings.createActivityPendingIntent(this, dismissIntent));
        }
        contentIntent = settings.createActivityPendingIntent(this, intent);
    }

    /**
     * Opens the URL with ACTION_VIEW in whatever app handles it; the caller has already checked
     * that the URL is non-empty.
     */
    private void setUrlIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        contentIntent = settings.createActivityPendingIntent(this, intent);
    }

    private boolean isCameraEvent(String subType) {
        return CAMERA_MOTION.equals(subType) || CAMERA_PEOPLE.equals(subType) || CAMERA_DELIVERY.equals(subType);
    }

    private boolean isCustomSound() {
        // A case-insensitive match on custom.caf routes the notification to the garage door
        // channel.
        return soundName != null && soundName.equalsIgnoreCase("custom.caf");
    }

    private boolean hasAlertAndUrl(Map<String, String> data) {
        // TextUtils.isEmpty treats both null and "" as empty, so both keys must be present and
        // non-empty.
        return data.containsKey("alert") && !TextUtils.isEmpty(data.get("alert"))
                && data.containsKey("notificationURL") && !TextUtils.isEmpty(data.get("notificationURL"));
    }

    private static void forwardRemoteMessage(RemoteMessage remoteMessage,
                                             MarketingCloudSdk marketingCloud) {
        // Runs inside the requestSdk callback, once the SDK instance is ready.
        marketingCloud.getPushMessageManager().handleMessage(remoteMessage);
    }

    private static void forwardToken(String token,
                                     MarketingCloudSdk marketingCloud) {
        // Hands the refreshed token to the SDK's push manager so Marketing Cloud can target this
        // device.
        marketingCloud.getPushMessageManager().setPushToken(token);
    }

    private void broadcastSubType(String messageSubType) {
        String s = messageSubType;
        // The local broadcast's action is the subtype string itself, sent through the application
        // context.
        Intent intent = new Intent(s);
        LocalBroadcastManager.getInstance(MyQTools.getApplication().getApplicationContext()).sendBroadcast(intent);
    }

    private void showDataNotification(Map<String, String> data) {
        // The eventId becomes the notification tag in showNotification.
        String notifyId = data.get("eventId");
        String titleText = data.get("title");
        String bodyText = data.get("alert");
        soundName = data.get("sound");
        String imageUrl = data.get("access_photo_url");
        // The sound is read from preferences before classification, so a garage door channel
        // created during this message affects only later messages.
        Uri sound = Uri.parse(MyQTools.getPreferenceHelper().getNotificationSoundOrDefault());
        motionNotification = false;
        Notification.Builder notification = new Notification.Builder(this);
        // Stops here when handleNotificationType reports that the message is suppressed.
        if (!handleNotificationType(data, notification)) {
            return;
        }
        // With a photo URL, posting happens later in the Glide callback; otherwise it happens
        // right away without an image.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            loadImageAndNotify(notifyId, titleText, bodyText, sound, notification, imageUrl);
        } else {
            showNotification(null, notification, titleText, bodyText, sound, notifyId);
        }
    }

    /**
     * The second parameter is the subtype chosen in handleNotificationType.
     */
    private boolean handleAccountEvent(Map<String, String> accountEvent, String data) {
        String subType = data;
        accountId = accountEvent.get("accountId");
        serialNumber = accountEvent.get("serial_number");
        // Only motion and people events count; delivery and call events skip the snooze checks
        // below but still get the motion intent.
        motionNotification = CAMERA_MOTION.equals(subType) || CAMERA_PEOPLE.equals(subType);
        if (isCameraEvent(subType) && accountId != null && serialNumber != null && motionNotification) {
            // 7200000 ms is two hours. When the preference helper reports this camera as snoozed,
            // the message is dropped.
            if (MyQTools.getPreferenceHelper().isMotionSnoozed(accountId, serialNumber, 7200000L, true)) {
                return false;
            }
            // When motion notifications are disabled, the message is dropped only if the camera's
            // paired device is CLOSED. For example, with a closed paired door it is dropped; with
            // an open door or no pairing it is shown.
            if (MyQTools.getPreferenceHelper().isMotionNotificationsDisabled(accountId, serialNumber)) {
                Device2 baseDevice = MyQTools.getDeviceManager().findDevice(serialNumber);
                CameraDevice cameraDevice = (CameraDevice) baseDevice;
                Device2 device = MyQTools.getDeviceManager().findDevice(cameraDevice != null ? cameraDevice.findPairedDeviceId() : null);
                if (device != null && device.getState2() == DoorState.CLOSED) {
                    return false;
                }
            } else {
                // Otherwise it saves a snooze entry with the value 0 for this account and camera.
                MyQTools.getPreferenceHelper().saveSnoozeMotion(accountId, 0L, serialNumber, true);
            }
        }
        setMotionIntent(accountEvent);
        return true;
    }

    private void loadImageAndNotify(final String notifyId, final String titleText, final String bodyText, final Uri sound, final Notification.Builder notification, String imageUrl) {
        // Loads with the application context. A failed load still posts the notification, just
        // without a picture.
        Glide.with(getApplicationContext()).asBitmap().load(imageUrl).into(new CustomTarget<Bitmap>() {
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                showImageNotification(MyQMessagingService.this, null, notification, titleText, bodyText, sound, notifyId);
            }

            @Override
            public void onLoadCleared(Drawable drawable) {
            }

            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                showImageNotification(MyQMessagingService.this, bitmap, notification, titleText, bodyText, sound, notifyId);
            }
        });
    }

    private void showNotification(Bitmap b, Notification.Builder notification, String titleText, String bodyText, Uri sound, String notifyId) {
        // Sets the base look; the tap target comes from the contentIntent chosen earlier.
        notification.setSmallIcon(R.drawable.myq_notification)
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.brand_color))
                .setContentTitle(titleText).setContentText(bodyText)
                .setAutoCancel(true).setStyle(new Notification.BigTextStyle().setBigContentTitle(titleText).bigText(bodyText))
                .setContentIntent(contentIntent)
                .setSound(sound);
        if (b != null) {
            // A loaded bitmap replaces the big text style with a big picture.
            notification.setStyle(new Notification.BigPictureStyle().bigPicture(b));
        }
        if (motionNotification) {
            Intent snoozeIntent = new Intent(this, SnoozeBroadcastReceiver.class);
            snoozeIntent.setAction("snooze");
            snoozeIntent.putExtra("cameraId", serialNumber);
            snoozeIntent.putExtra("accountId", accountId);
            // Notification id 0 and the eventId tag match the pair passed to notify below.
            snoozeIntent.putExtra("notifyId", 0);
            snoozeIntent.putExtra("notifyTag", notifyId);

            // One-shot and immutable: the snooze action fires at most once and its intent cannot
            // be altered.
            PendingIntent snoozePendingIntent = PendingIntent.getBroadcast(this, requestCode, snoozeIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            Notification.Action action = new Notification.Action.Builder(null, getString(R.string.snooze_notification_button), snoozePendingIntent).build();
            notification.addAction(action);
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // With no NotificationManager, nothing is posted.
        if (manager != null) {
            // On Android 8 and above, the channel is created just before posting. The custom sound
            // selects the garage door channel, and anything else selects the general channel.
            if (isApi26OrAbove()) {
                notification.setBadgeIconType(Notification.BADGE_ICON_NONE);
                if (isCustomSound()) {
                    notification.setChannelId("garage_door_channel");
                    createGarageDoorChannel(getApplicationContext());
                } else {
                    notification.setChannelId("myq_channel");
                    createMyqChannel(getApplicationContext());
                }
            } else {
                notification.setSound(sound);
            }
            // Posted with tag eventId and id 0, so a later message with the same eventId replaces
            // this one. Messages without an eventId share a null tag and replace each other.
            manager.notify(notifyId, 0, notification.build());
        }
    }

    static void showImageNotification(com.veldetro.myq.features.notifications.azure.MyQMessagingService receiver, Bitmap b, Notification.Builder notification, String titleText, String bodyText, Uri sound, String notifyId) {
        // Lets the anonymous Glide target call back into the instance that started the load.
        receiver.showNotification(b, notification, titleText, bodyText, sound, notifyId);
    }

    private void createMyqChannel(Context context) {
        if (isApi26OrAbove()) {
            String legacyChannelId = "myQ_channel";
            String channelId = "myq_channel";
            String channelName = "General";
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            // Removes the old channel whose id differs only by a capital Q before creating the
            // current "General" channel.
            if (notificationManager.getNotificationChannel(legacyChannelId) != null) {
                notificationManager.deleteNotificationChannel(legacyChannelId);
                // A deleted channel is no longer returned, so it may be null here
                NotificationChannel legacyChannel = notificationManager.getNotificationChannel(legacyChannelId);
                if (legacyChannel != null) {
                    legacyChannel.setShowBadge(false);
                }
            }

            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, android.app.NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    @TargetApi(26)
    private boolean isApi26OrAbove() {
        // Build.VERSION_CODES.O is API level 26, the first with notification channels.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        // Logs the whole data payload.
        Logger.infoObject(this, data.toString());
        // Marketing Cloud pushes go only to that SDK and never reach showDataNotification.
        if (PushMessageManager.isMarketingCloudPush(message)) {
            MarketingCloudSdk.requestSdk(marketingCloud -> {
                forwardRemoteMessage(message,
                        (MarketingCloudSdk) marketingCloud);
            });
        } else if (!data.isEmpty()) {
            showDataNotification(data);
        }
    }

    @Override
    public void onNewToken(String refreshedToken) {
        Logger.verboseObject(this, "FCM Token Refresh");
        // Every new token goes to Marketing Cloud.
        MarketingCloudSdk.requestSdk(marketingCloud -> {
            forwardToken(refreshedToken, (MarketingCloudSdk) marketingCloud);
        });
        // The registration service is started only while the app is in the foreground.
        if (MyQUtils.isAppInForeground(getApplicationContext())) {
            startService(new Intent((Context) this, RegisterNotificationService.class));
        }
    }
}
