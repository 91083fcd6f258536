/*
 * Tracks key linking as MYQ_KEY_LINKING events, reusing the base setup flow with its own started
 * and success names and its own serial key.
 */
package myq.sdk.internal.api.tracker.other

import android.os.Bundle
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsEvent
import myq.sdk.internal.api.analytics.AnalyticsTracker
import myq.sdk.internal.api.tracker.other.KeyLinkTracker.KeyLinkEvent
import myq.sdk.internal.api.tracker.other.KeyLinkTracker.KeyLinkParam
import myq.sdk.internal.api.tracker.other.SetupEventTracker.BundleKey

class KeyLinkingTracker (tracker: AnalyticsTracker): BaseTracker(tracker), KeyLinkTracker{

    init {
        analyticsEvent = AnalyticsEvent.MYQ_KEY_LINKING
        setupStartedName = KeyLinkEvent.SETUP_STARTED.value
        // parentSerialNumParamName stays unassigned, so the parent serial must remain null for
        // sendEvent to work.
        serialNumParamName = KeyLinkParam.KEY_SERIAL_NUMBER.value
    }

    override fun trackKeyLinkCompleted() {
        sendSetupEvent(KeyLinkEvent.SETUP_SUCCESS.value)
    }

    /**
     * Replaces the base error event: AMZN_ERROR is the name and the text goes under ERROR_CODE,
     * with no error-name key.
     */
    override fun reportError(error: String) {
        val bundle = Bundle().apply {
            putString(BundleKey.KEY_NAME.value, KeyLinkEvent.AMZN_ERROR.value)
            putString(KeyLinkParam.ERROR_CODE.value, error)
        }
        sendEvent(bundle)
    }
}
