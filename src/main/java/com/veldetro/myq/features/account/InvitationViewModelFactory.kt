/*
 * Builds an InvitationViewModel for one invitation id and ignores the requested modelClass, so
 * asking it for any other ViewModel type returns an object of the wrong class.
 */
package com.veldetro.myq.features.account

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.external.api.InvitationApi

class InvitationViewModelFactory(
    private val invitationId: String,
    private val invitationApi: InvitationApi,
    private val accountApi: AccountApi,
    private val tracker: AnalyticsApi
) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The constructor takes tracker before accountApi.
        return InvitationViewModel(invitationId, invitationApi, tracker, accountApi) as T
    }
}
