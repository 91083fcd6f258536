/*
 * Shared state and event sending for device setup flows: one object holds a group id, a serial, a
 * parent serial and a device type, and sendEvent stamps each event with whichever of these are
 * set. Subclasses choose the analytics event and the parameter names by assigning the lateinit
 * fields in their init blocks, and start and complete both send the event named setupStartedName.
 * reset begins a new flow with a fresh random group id and clears the other three values, so
 * events sent before and after it fall into different groups.
 */
package myq.sdk.internal.api.tracker.other

import android.os.Bundle
import java.util.UUID
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsEvent
import myq.sdk.internal.api.analytics.AnalyticsTracker
import myq.sdk.internal.api.tracker.other.SetupEventTracker.BundleKey.KEY_DEVICE_TYPE
import myq.sdk.internal.api.tracker.other.SetupEventTracker.BundleKey.KEY_MYQ_ERROR_CODE
import myq.sdk.internal.api.tracker.other.SetupEventTracker.BundleKey.KEY_MYQ_ERROR_NAME
import myq.sdk.internal.api.tracker.other.SetupEventTracker.BundleKey.KEY_MYQ_GROUP_ID
import myq.sdk.internal.api.tracker.other.SetupEventTracker.BundleKey.KEY_NAME
import myq.sdk.internal.api.tracker.other.SetupEventTracker.ErrorEvent

abstract class BaseTracker (protected val tracker: AnalyticsTracker): SetupEventTracker {

    /**
     * Must be assigned in a subclass init before any event is sent, or reading it throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var analyticsEvent: AnalyticsEvent
    protected lateinit var setupStartedName: String
    protected lateinit var serialNumParamName: String
    /**
     * Starts with a random id, so events sent before the first reset already share a group.
     */
    private var groupId: UUID? = UUID.randomUUID()
    private var serialNumber: String? = null
    /**
     * Read only when a parent serial is set, so a subclass may leave it unassigned as long as its
     * parent serial stays null.
     */
    protected lateinit var parentSerialNumParamName: String
    private var parentSerialNumber: String? = null
    private var deviceType: String? = null

    override fun getGroupId(): UUID? {
        return groupId
    }

    override fun setSerialNumber2(serialNumber: String?) {
        this.serialNumber = serialNumber
    }

    override fun complete() {
        sendSetupEvent(setupStartedName)
    }

    override fun setDeviceType2(deviceType: String?) {
        this.deviceType = deviceType
    }

    open fun getDeviceType(): String? {
        return deviceType
    }

    open fun getParentSerialNumber(): String? {
        return parentSerialNumber
    }

    open fun setParentSerialNumber(parentSerialNumber: String?){
        this.parentSerialNumber = parentSerialNumber
    }

    /**
     * Starts tracking a flow for one device: fresh context, then its serial. Flows with a
     * reconfiguration step (WifiReconfigurationTracker) also send an event here.
     */
    override fun setDeviceId(deviceId: String?) {
        reset()
        setSerialNumber2(deviceId)
    }

    override fun start() {
        sendSetupEvent(setupStartedName)
    }

    /** Only the wifi flows have a discovery step (WifiReconfigurationTracker); nothing to send here. */
    override fun finishDiscovery() {
    }

    override fun setGroupId(groupId: UUID?) {
        this.groupId = groupId
    }

    open fun getSerialNumber(): String? {
        return serialNumber
    }

    override fun reportError(error: String) {
        val bundle = Bundle().apply {
            putString(KEY_NAME.value, ErrorEvent.ERROR_OCCURRED.value)
            putString(KEY_MYQ_ERROR_NAME.value, error)
        }
        sendEvent(bundle)
    }

    override fun addProperty(error: String, code: String) {
        val bundle = Bundle().apply {
            putString(KEY_NAME.value,ErrorEvent.ERROR_OCCURRED.value)
            putString(KEY_MYQ_ERROR_NAME.value, error)
            putString(KEY_MYQ_ERROR_CODE.value, code)
        }
        sendEvent(bundle)
    }

    /**
     * Writes into the caller's bundle, so the caller's own keys are kept and sent alongside the
     * error name and the tracked context.
     */
    open fun reportErrorWithBundle(error: String, bundle: Bundle) {
        bundle.putString(KEY_NAME.value, ErrorEvent.ERROR_OCCURRED.value)
        bundle.putString(KEY_MYQ_ERROR_NAME.value, error)
        sendEvent(bundle)
    }

    protected fun sendEvent(parameters: Bundle) {
        // A null group id goes through toString and is sent as the text "null". The other three
        // values are added only when non-null, under the keys the subclass chose.
        parameters.putString(KEY_MYQ_GROUP_ID.value, getGroupId().toString())
        getSerialNumber()?.let { parameters.putString(serialNumParamName, it) }
        getParentSerialNumber()?.let { parameters.putString(parentSerialNumParamName, it) }
        getDeviceType()?.let { parameters.putString(KEY_DEVICE_TYPE.value, it) }

        tracker.logEventWithBundle(analyticsEvent, parameters)
    }

    protected fun sendSetupEvent(setupEventName: String) {
        val bundle = Bundle().apply { putString(KEY_NAME.value, setupEventName) }
        sendEvent(bundle)
    }

    override fun reset() {
        setGroupId(UUID.randomUUID())
        setSerialNumber2(null)
        setParentSerialNumber(null)
        setDeviceType2(null)
    }
}
