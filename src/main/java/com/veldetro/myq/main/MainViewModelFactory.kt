/*
 * Supplies the home screen's view model with the account, badge, remote config, diagnostics,
 * Amazon key and analytics dependencies it was given.
 */
package com.veldetro.myq.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import myq.sdk.common.misc.features.badge.manager.BadgeUpdateListener
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.AccountApi3
import myq.sdk.external.api.AmazonKeyApi
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.external.api.RemoteConfigApi
import myq.sdk.external.api.account.AccountEvents

class MainViewModelFactory(
    private val accountChangesObservable: AccountEvents,
    private val profileChangesObservable: AccountEvents,
    private val accountApi: AccountApi,
    private val inAppBadgeManager: BadgeUpdateListener,
    private val chipsApi: RemoteConfigApi,
    private val diagnosticsApi: AccountApi3,
    private val amazonKeyAdsApi: AmazonKeyApi,
    private val tracker: AnalyticsApi,
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Returns a HomeTabsViewModel whatever class is requested. The unchecked cast does not
        // check modelClass, so a request for another type fails only where the result is used.
        // Arguments follow HomeTabsViewModel's parameter order, which puts tracker before
        // chipsApi, unlike this constructor.
        return HomeTabsViewModel(
            accountChangesObservable,
            profileChangesObservable,
            accountApi,
            inAppBadgeManager,
            tracker,
            chipsApi,
            diagnosticsApi,
            amazonKeyAdsApi,
        ) as T
    }
}
