/*
 * Supplies a GuestDetailsViewModel built around one GuestUser. The account, profile, invitation
 * and guest APIs, the two trackers, the ResponseCallback and the invitation analytics tracker are
 * all held from construction and passed through unchanged on each create call.
 */
package com.veldetro.myq.features.multiuser.guest

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import myq.sdk.common.misc.ResponseCallback
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.GuestApi
import myq.sdk.external.api.InvitationApi
import myq.sdk.external.api.ProfileApi
import myq.sdk.internal.api.tracker.analytics.InvitationAnalyticsTracker
import myq.sdk.internal.api.tracker.other.AccessUpdateTracker
import myq.sdk.internal.api.tracker.other.GuestTracker

class GuestDetailViewModelFactory(
    private val guest: GuestUser,
    private val accountApi: AccountApi,
    private val profileApi: ProfileApi,
    private val invitationApi: InvitationApi,
    private val guestApi: GuestApi,
    private val guestsTracker: AccessUpdateTracker,
    private val invitationTracker: GuestTracker,
    private val crashlytics: ResponseCallback,
    private val tracker: InvitationAnalyticsTracker
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored, so every request yields a GuestDetailsViewModel. Because the cast
        // is unchecked, a mismatched class is not detected here.
        return GuestDetailsViewModel(
            guest, accountApi, profileApi, invitationApi,
            guestApi, guestsTracker,
            invitationTracker, crashlytics, tracker
        ) as T
    }
}
