/*
 * Reports in-home linking setup to analytics on top of BaseTracker. Init sets the event, the
 * setup-started name and the serial-number key. reportError sends a bundle holding the error event
 * name and code, and completion is sent as a setup-success setup event.
 */
package myq.sdk.internal.api.tracker.other

import android.os.Bundle
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsEvent
import myq.sdk.internal.api.analytics.AnalyticsTracker
import myq.sdk.internal.api.tracker.other.InHomeTracker.InHomeEvent
import myq.sdk.internal.api.tracker.other.InHomeTracker.InHomeParam

internal class InHomeLinkingTracker(tracker: AnalyticsTracker) : BaseTracker(tracker), InHomeTracker {

    init {
        analyticsEvent = AnalyticsEvent.MYQ_INHOME_LINKING
        setupStartedName = InHomeEvent.SETUP_STARTED.value
        serialNumParamName = InHomeParam.INHOME_SERIAL_NUMBER.value
    }

    override fun reportError(errorCode: String) {
        // Builds a fresh bundle per call that holds only the error event name and the given code.
        val bundle = Bundle()
        bundle.putString(SetupEventTracker.BundleKey.KEY_NAME.value, InHomeEvent.INHOME_ERROR.value)
        bundle.putString(InHomeParam.ERROR_CODE.value, errorCode)
        sendEvent(bundle)
    }

    override fun trackInHomeCompleted() {
        sendSetupEvent(InHomeEvent.SETUP_SUCCESS.value)
    }
}
