/*
 * Tracks smart hub setup on top of WifiReconfigurationTracker and adds an optional VGDO serial to
 * events. Init gives each instance a random group id and sets the event and step names the parent
 * uses. Most step methods go through a private two-argument sendEvent, which writes the event name
 * and, when one is set, the VGDO serial before it delegates to the inherited sendEvent. Setting
 * the serial number first derives the hub type from it, and reset also clears the VGDO serial.
 */
package myq.sdk.internal.api.tracker.other

import android.os.Bundle
import myq.sdk.common.misc.MyQUtils
import myq.sdk.common.misc.communication.method.DoorControlApi.LearnStatus
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsEvent
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsParam
import myq.sdk.internal.api.analytics.AnalyticsTracker
import java.util.UUID
import myq.sdk.internal.api.tracker.other.HubTracker.HubEvent
import myq.sdk.internal.api.tracker.other.HubTracker.HubParam
import myq.sdk.internal.api.tracker.other.HubTracker.HubType

internal class SmartHubSetupTracker(tracker: AnalyticsTracker) : WifiReconfigurationTracker(tracker), HubTracker {

    /**
     * Set by setVgdoSerialNumber and cleared by reset(). While it is set, every event sent
     * through the two-argument sendEvent carries it as the VGDO serial.
     */
    private var vgdoSerialNumber: String? = null

    init {
        setGroupId(UUID.randomUUID())
        analyticsEvent = AnalyticsEvent.SMARTHUB_SETUP
        setupStartedName = HubEvent.HUB_SETUP_STARTED.value
        serialNumParamName = HubParam.KEY_HUB_SERIAL_NUMBER.value
        connectedToDeviceName = HubEvent.MYQ_CONNECTED_TO_HUB.value
        deviceRegisteredName = HubEvent.HUB_REGISTERED.value
    }

    /**
     * Mutates the bundle passed in, so callers build a new one for each event.
     */
    private fun sendEvent(b: Bundle, eventName: String) {
        b.putString(SetupEventTracker.BundleKey.KEY_NAME.value, eventName)
        if (currentVgdoSerialNumber != null) {
            b.putString(HubParam.KEY_VGDO_SERIAL_NUMBER.value, currentVgdoSerialNumber)
        }
        sendEvent(b)
    }

    private fun sendSimpleEvent(eventName: String) {
        sendEvent(Bundle(), eventName)
    }

    override fun trackWorkflowContinued() {
        sendSimpleEvent(HubEvent.OEMTX_WORKFLOW_CONTINUED.value)
    }

    override fun setVgdoSerialNumber(vgdoSerialNumber: String?) {
        this.vgdoSerialNumber = vgdoSerialNumber
    }

    override fun trackMotorPaired() {
        sendSimpleEvent(HubEvent.MOTOR_PAIRED.value)
    }

    override fun trackSensorSetupStarted() {
        sendSetupEvent(HubEvent.SENSOR_SETUP_STARTED.value)
    }

    override fun trackMotorSetupStarted() {
        sendSimpleEvent(HubEvent.MOTOR_SETUP_STARTED.value)
    }

    override fun trackWorkflowCancelled() {
        sendSimpleEvent(HubEvent.OEMTX_WORKFLOW_CANCELLED.value)
    }

    override fun trackSensorPairedShown() {
        sendSimpleEvent(HubEvent.SENSOR_PAIRED.value)
    }

    override fun trackMyqConnectedToHub() = finishDiscovery()

    override fun trackHubRegistered() = start()

    /**
     * Calls the inherited one-argument sendEvent directly, so no VGDO serial is attached even when
     * one is set.
     */
    override fun trackHubType(type: HubType) {
        setDeviceType2(type.value)
        val bundle = Bundle()
        bundle.putString(SetupEventTracker.BundleKey.KEY_NAME.value, HubEvent.HUB_SETUP_STARTED.value)
        sendEvent(bundle)
    }

    override fun trackWorkflowStatusUpdated(result: LearnStatus, freq: Int?) {
        val b = Bundle()
        b.putString(AnalyticsParam.STRING_VALUE.value, result.statusString)
        // The frequency is written as an Int only when given; a null freq leaves the VALUE key
        // out.
        if (freq != null) {
            b.putInt(AnalyticsParam.VALUE.value, freq)
        }
        sendEvent(b, HubEvent.OEMTX_WORKFLOW_STATUS_UPDATED.value)
    }

    override fun trackWorkflowStarted(value: String?) {
        val b = Bundle()
        // A null value is stored as a null string, not skipped.
        b.putString(AnalyticsParam.STRING_VALUE.value, value)
        sendEvent(b, HubEvent.OEMTX_WORKFLOW_STARTED.value)
    }

    val currentVgdoSerialNumber: String?
        get() = vgdoSerialNumber

    override fun setSerialNumber2(serialNumber: String?) {
        // A serial whose normalized type is "hub" or "smarthub" gives SMART_HUB_TYPE and "chub"
        // gives CHUB_TYPE. Any other result, including null, sets the device type to null.
        val normalizedType = MyQUtils.getDeviceType(serialNumber)
        val deviceType: String? = if (normalizedType == "hub") {
            HubType.SMART_HUB_TYPE.value
        } else if (normalizedType == "smarthub") {
            HubType.SMART_HUB_TYPE.value
        } else if (normalizedType == "chub") {
            HubType.CHUB_TYPE.value
        } else {
            null
        }
        // The device type is set before the serial is passed to the parent.
        setDeviceType2(deviceType)
        super<WifiReconfigurationTracker>.setSerialNumber2(serialNumber)
    }

    public override fun reset() {
        super.reset()
        // Clearing the VGDO serial keeps it out of later events.
        setVgdoSerialNumber(null)
    }

    override fun resetForHub(hubSn: String?) {
        // Resets first and then applies the hub serial, so the hub type derived from it is set
        // after the reset.
        reset()
        setSerialNumber2(hubSn)
    }
}
