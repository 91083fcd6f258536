/*
 * Works out a 0-or-1 badge that prompts the user toward a dealer and loads it in the background.
 * refresh runs syncBadge on the class's own coroutine scope, then calls the callback on the main
 * dispatcher. syncBadge clears the count when the feature flag is off, when the user already
 * reached the dealer through the badge, or when account details exist. Otherwise it sets 1 only if
 * account settings return data. shouldShowBadge reads that result.
 */
package myq.sdk.common.misc.features.badge

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.UserPreferences
import myq.sdk.common.misc.utils.feature.FeatureFlags
import myq.sdk.external.api.AccountApi3

class MyDealerBadge(private val diagnosticsApi: AccountApi3 = ApiRegistry.diagnosticsApi,
                    private val preferenceHelper: UserPreferences = MyQTools.preferenceHelper,
                    private val features: FeatureFlags = MyQTools.features) : BaseBadge() {
    private var refreshJob: Job? = null
    /**
     * A SupervisorJob keeps one failed refresh from cancelling the scope, so later refreshes can
     * still launch.
     */
    private val scope = CoroutineScope(SupervisorJob())

    fun shouldShowBadge(): Boolean = count == 1

    private suspend fun doesDealerExist(): Boolean {
        var exists = false
        diagnosticsApi.getAccountDetails().fold(
            doSuccess = { data -> exists = data != null },
            doError = { exists = false }
        )
        return exists
    }

    /**
     * Updates the MyDealer badge once any data changes made to an existing instance of [MyDealerBadge],
     * then calls [refreshCallback] on the main thread
     */
    override fun refresh(refreshCallback: () -> Unit) {
        // A call made while a sync is still running is dropped, and its callback is never invoked.
        if(refreshJob?.isActive == true) return
        refreshJob = scope.launch {
            syncBadge()
            withContext(Dispatchers.Main) { refreshCallback() }
        }
    }

    suspend fun syncBadge() {
        if (!features.isDealerPromptEnabled() || preferenceHelper.isNavigatedToDealerViaBadge()) {
            count = 0
            return
        }
        // A failed account-details call counts as no dealer, so the settings call below still
        // decides the badge.
        if (doesDealerExist()) {
            count = 0
            return
        }
        diagnosticsApi.getAccountSettings().fold(
            doSuccess = { data -> count = if (data != null) 1 else 0 },
            doError = { count = 0 }
        )
    }
}
