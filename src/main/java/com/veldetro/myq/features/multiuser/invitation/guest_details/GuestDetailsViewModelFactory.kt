/*
 * Builds a GuestDetailsViewModel from the seven dependencies given to the factory, so
 * ViewModelProvider can create one with constructor arguments.
 */
package com.veldetro.myq.features.multiuser.invitation.guest_details

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.veldetro.utils.ContactPicker
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.GuestApi
import myq.sdk.external.api.InvitationApi
import myq.sdk.external.api.ProfileApi
import myq.sdk.internal.api.tracker.analytics.InvitationAnalyticsTracker
import myq.sdk.internal.api.tracker.other.GuestTracker

class GuestDetailsViewModelFactory(
    private val contactPicker: ContactPicker,
    private val accountApi: AccountApi,
    private val profileApi: ProfileApi,
    private val invitationApi: InvitationApi,
    private val guestApi: GuestApi,
    private val invitationTracker: GuestTracker,
    private val invitationMcdpTracker: InvitationAnalyticsTracker,
) : ViewModelProvider.NewInstanceFactory() {

    /**
     * modelClass is ignored and a GuestDetailsViewModel is always returned, so this factory should
     * only be asked for that class.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return GuestDetailsViewModel(
            contactPicker,
            accountApi,
            profileApi,
            invitationApi,
            guestApi,
            invitationTracker,
            invitationMcdpTracker,
        ) as T
    }
}
