/*
 * Decides whether an outage notice should be shown, using a MyQStatus supplied by the repository.
 * The decision is available either once, through a suspend call that returns it, or continuously,
 * through a Listener. A status qualifies when its production notice wants display, or when the
 * outage feature flag is enabled and its optional flagged notice wants display.
 */
package com.veldetro.myq.features.firebase.firestore.outage

import com.veldetro.android.liftmaster.myq.AppState
import com.veldetro.myq.features.firebase.firestore.MyQStatusRepository
import myq.sdk.common.misc.MyQTools

class MyQOutageFeature(private val firestoreManager: MyQStatusRepository = AppState.firestoreManager) {

    /**
     * onOutage receives the status when a notice should be shown; onServerError receives the
     * caller's errorMessage for any status that does not qualify.
     */
    interface Listener {
        fun onServerError(message: String)
        fun onOutage(status: MyQStatus)
    }

    companion object {

        /**
         * Gets whether the feature flag override is turned on
         *
         * @return true if the MyQ feature flag is enabled
         */
        @JvmStatic
        fun hasMyQFeatureFlag(): Boolean {
            return MyQTools.features.isFlaggedOutageMessageEnabled()
        }
    }

    private fun shouldDisplayFeatureFlaggedMessage(status: MyQStatus): Boolean {
        return hasMyQFeatureFlag() && status.featureFlagged?.shouldDisplayMessage() == true
    }

    private fun shouldDisplayProductionMessage(status: MyQStatus): Boolean {
        return status.production.shouldDisplayMessage()
    }

    private fun shouldDisplayMessage(status: MyQStatus): Boolean {
        return shouldDisplayFeatureFlaggedMessage(status) || shouldDisplayProductionMessage(status)
    }

    suspend fun checkOutage(): Boolean {
        val status = firestoreManager.fetchStatus()
        return shouldDisplayMessage(status)
    }

    fun checkOutage(callback: Listener, errorMessage: String) {
        firestoreManager.observeStatus {
            if (shouldDisplayMessage(it)) {
                callback.onOutage(status = it)
            } else {
                callback.onServerError(message = errorMessage)
            }
        }
    }

}
