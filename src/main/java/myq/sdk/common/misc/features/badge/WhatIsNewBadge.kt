/*
 * Shows 1 only when the profile is in the USA or Canada and remote config reports ready, and 0
 * otherwise. refresh runs syncBadge on a private supervisor scope and ignores calls while one is
 * still active. It then runs the callback on the main dispatcher.
 */
package myq.sdk.common.misc.features.badge

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import myq.sdk.ApiRegistry
import myq.sdk.external.api.FirebaseConfigApi
import myq.sdk.external.api.ProfileApi

class WhatIsNewBadge(private val profileApi: ProfileApi = ApiRegistry.profileApi,
                     private val whatsNewApi: FirebaseConfigApi = ApiRegistry.whatsNewApi) : BaseBadge() {
    private var refreshJob: Job? = null
    private val scope = CoroutineScope(SupervisorJob())

    override fun refresh(refreshCallback: ()->Unit) {
        if(refreshJob?.isActive == true) return
        refreshJob = scope.launch {
            syncBadge()
            withContext(Dispatchers.Main) { refreshCallback() }
        }
    }

    /**
     * Also returns the count, so callers can await the value directly without using refresh.
     */
    suspend fun syncBadge(): Int {
        if (!profileApi.isUsaOrCanada) {
            count = 0
            return count
        }
        count = if (whatsNewApi.isRemoteConfigReady()) 1 else 0
        return count
    }
}
