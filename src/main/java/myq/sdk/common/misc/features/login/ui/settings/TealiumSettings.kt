/*
 * Exposes the Tealium tracker's trace state as a setting, letting a screen join a trace, end it,
 * and send a test event tagged with it.
 */
package myq.sdk.common.misc.features.login.ui.settings

import com.veldetro.configuration.setting.Setting
import myq.sdk.common.misc.features.analytics.tealium.TealiumCdpTracker

class TealiumSettings(private val tealiumTool: TealiumCdpTracker) : Setting {
    /**
     * Read fresh from the tracker on each access, so the key follows any trace id change.
     */
    override val key: String get() = traceId
    val traceId: String get() = tealiumTool.getTraceId()
    override val title = "Tealium Settings"
    val isTraceJoined get() = tealiumTool.isTraceId(traceId)

    fun setTraceId(traceId: String) {
        tealiumTool.setTraceId(traceId)
    }

    fun endTrace() {
        // Resets the tracker only while its current trace id counts as joined.
        if (isTraceJoined) {
            tealiumTool.reset()
        }
    }

    fun sendTestEvent() {
        tealiumTool.trackEvent("TestEvent", mapOf<String, Any?>(
            "traceId" to traceId,
            "traceJoined" to isTraceJoined,
        ))
    }
}
