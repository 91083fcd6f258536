/*
 * Loads an announcement for a destination from remote config in the ViewModel's coroutine scope
 * and publishes it, paired with that destination, through announcementState.
 */
package com.veldetro.myq.features.announcement.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.veldetro.myq.common.SingleLiveEvent
import kotlinx.coroutines.launch
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.features.firebase_remote_config.RemoteConfigManager
import myq.sdk.data.model.announcement.Announcement
import myq.sdk.data.model.announcement.AnnouncementDestination

class AnnouncementViewModel(
    private val remoteConfigManager: RemoteConfigManager = MyQTools.remoteConfigManager
) : ViewModel() {

    val announcementState = SingleLiveEvent<Announcement>()

    fun fetchAnnouncement(announcementType: AnnouncementDestination) {
        // The coroutine is cancelled when the ViewModel is cleared, so no result is published
        // after that. Each call starts its own fetch, and overlapping fetches each publish their
        // result.
        viewModelScope.launch {
            val model = remoteConfigManager.fetchAnnouncement(announcementType)
            announcementState.value = Announcement(
                announcementType,
                model
            )
        }
    }
}
