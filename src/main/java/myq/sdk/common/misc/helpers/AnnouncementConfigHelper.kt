/*
 * Reads an announcement stored as JSON in remote config and turns it into an AnnouncementModel,
 * choosing the config key from the kind of destination. The constructor gives the Firebase
 * instance to the base helper, so getAnnouncement can read as soon as the object exists.
 */
package myq.sdk.common.misc.helpers

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import myq.sdk.data.model.announcement.AnnouncementDestination
import myq.sdk.data.model.announcement.AnnouncementModel

internal class AnnouncementConfigHelper(firebaseRemoteConfig: FirebaseRemoteConfig) :
    RemoteConfigHelper() {

    init {
        setFirebaseConfig(firebaseRemoteConfig)
    }

    fun getAnnouncement(announcementType: AnnouncementDestination): AnnouncementModel? {
        val json = getString(getAnnouncementKey(announcementType))
        // Malformed JSON is caught here and gives null. A parsed model whose carouselContent is
        // null or empty also gives null, so callers need only one null check.
        return try {
            Gson().fromJson(
                json,
                AnnouncementModel::class.java
            )?.takeIf { !it.carouselContent.isNullOrEmpty() }
        } catch (e: JsonSyntaxException) {
            null
        }
    }

    fun getAnnouncementKey(announcementType: AnnouncementDestination): String = when (announcementType) {
        is AnnouncementDestination.ScreenDestination -> {
            "motion_detection_announcement"
        }
        is AnnouncementDestination.UrlDestination -> {
            // A null URL and an empty URL both pick the unsubscribed key. Any non-empty URL picks
            // the subscribed key.
            if (announcementType.url.isNullOrEmpty()) {
                "person_detection_announcement_for_unsubscribed_users"
            } else {
                "person_detection_announcement_for_subscribed_users"
            }
        }
    }
}
