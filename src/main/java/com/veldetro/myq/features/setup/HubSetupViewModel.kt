/*
 * Drives hub setup from a typed serial number: it validates the serial, fetches the matching
 * gateway through the network client and reports each outcome through events that the UI observes.
 * deviceFlow must be set before submitSerial is called. A successful fetch stores gatewayDevice,
 * which registerGateway and isGatewayReady read afterwards. registerGateway saves the gateway
 * label in shared state and installs a device-API callback. That callback later resolves the hub
 * by id and fires deviceFoundEvent or posts an error map.
 */
package com.veldetro.myq.features.setup

import android.text.TextUtils
import androidx.lifecycle.ViewModel
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.SingleLiveEvent
import com.veldetro.myq.helpers.isPartnerErrorCode
import com.veldetro.utility.helpers.Logger
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.MyQUtils
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.common.misc.communication.method.BaseCommunicationMethod
import myq.sdk.data.model.Device2
import myq.sdk.data.model.communication.Communication
import myq.sdk.data.model.devices.EthernetGateway
import myq.sdk.data.model.devices.provisioning.GatewayDeviceType
import myq.sdk.external.api.DeviceApi
import myq.sdk.internal.api.tracker.analytics.DeviceAnalyticsTracker
import myq.sdk.internal.api.tracker.other.HubTracker

class HubSetupViewModel(private val networkClient: ApiCommunicator = MyQTools.networkClient,
                        private val tracker: DeviceAnalyticsTracker = ApiRegistry.trackerApi.deviceAnalyticsTracker,
                        private val smarthubSetupTracker: HubTracker = ApiRegistry.trackerApi.hubSetupTracker,
                        private val deviceApi: DeviceApi = ApiRegistry.getDeviceApi()) : ViewModel() {

    companion object {
        /**
         * These are the keys of every map posted on errorMessages. The value under the second key
         * is a Boolean that tells the UI whether to send the user to the device list.
         */
        private const val ERROR_MSG = "error_msg"
        private const val SHOULD_REDIRECT_TO_SHOW_DEVICES = "should_redirect_to_show_devices"
    }

    /**
     * Reading any of these lateinit fields before it is assigned throws
     * UninitializedPropertyAccessException. deviceType is set either by setDeviceType or by the
     * serial lookup in submitSerial.
     */
    private lateinit var deviceType: String
    private lateinit var deviceFlow: String
    private lateinit var gatewayId: String
    private lateinit var gatewayDevice: EthernetGateway

    /**
     * Events typed Void carry no data and are fired with call(). The UI reacts to which event
     * fires.
     */
    val unsupportedEvent = SingleLiveEvent<Void>()
    val connectingEvent = SingleLiveEvent<Void>()
    val serialTooShortEvent = SingleLiveEvent<Void>()
    val progressEvent = SingleLiveEvent<Void>()
    val errorMessages = SingleLiveEvent<Map<String, Any?>>()
    val hubFailedEvent = SingleLiveEvent<Void>()
    val deviceFoundEvent = SingleLiveEvent<EthernetGateway>()
    val successEvent = SingleLiveEvent<Void>()

    /**
     * A found device is ignored unless the current deviceType is hub or smarthub, compared
     * ignoring case. Otherwise the device is logged to analytics as added and then published.
     */
    private fun onDeviceFound(foundDevice: EthernetGateway) {
        if (!"hub".equals(deviceType, ignoreCase = true) && !"smarthub".equals(deviceType, ignoreCase = true)) {
            return
        }
        // The gateway label goes into the serial-number slot. The firmware version travels as
        // modelSubId and ends up in the DTO's firmwareVersion.
        trackDeviceAdded(deviceType, foundDevice.label, foundDevice.modelNumber, foundDevice.firmwareVersion, foundDevice.brandName)
        deviceFoundEvent.setValue(foundDevice)
    }

    private fun trackDeviceAdded(deviceType: String, deviceSerialNumber: String?, modelId: String?, modelSubId: String?, brand: String?) {
        // A null serial is sent to the tracker as an empty string.
        val dto = DeviceAnalyticsTracker.DeviceAnalyticsDto(deviceType, deviceSerialNumber.orEmpty(), modelNumber = modelId, firmwareVersion = modelSubId, brandName = brand)
        tracker.trackDeviceAdded(dto)
    }

    private fun trackError(deviceType: String, errorDescription: String) {
        val dto = DeviceAnalyticsTracker.DeviceErrorAnalyticsDto(deviceType, errorDescription)
        tracker.trackDeviceError(dto)
    }

    // Hub serials fit either hub flow; any other device must match the selected flow.
    private fun isSupportedDevice(deviceSerial: String): Boolean {
        // A type other than hub or smarthub passes only when deviceFlow equals it, ignoring case.
        // Reading deviceFlow here throws if setDeviceFlow was never called.
        val lookedUpDeviceType = GatewayDeviceType.lookupDeviceType(deviceSerial).typeString
        return ("smarthub".equals(lookedUpDeviceType, ignoreCase = true) || "hub".equals(lookedUpDeviceType, ignoreCase = true)) && ("smarthub".equals(deviceFlow, ignoreCase = true) || "hub".equals(deviceFlow, ignoreCase = true)) || lookedUpDeviceType.equals(deviceFlow, ignoreCase = true)
    }

    /**
     * Validation and deviceType use serialNumber, while the network fetch sends
     * builder.toString().
     */
    fun submitSerial(builder: StringBuilder, serialNumber: String) {
        when {
            // Length is checked first, so a 9-character serial raises serialTooShortEvent without
            // any type lookup.
            serialNumber.length < 10 -> {
                serialTooShortEvent.call()
                return
            }
            !isSupportedDevice(serialNumber) -> {
                unsupportedEvent.call()
                return
            }
        }

        // This replaces any value given earlier to setDeviceType.
        deviceType = GatewayDeviceType.lookupDeviceType(serialNumber).typeString
        connectingEvent.call()
        networkClient.getV6DeviceApi().fetchBySerialNumber(builder.toString(), object : BaseCommunicationMethod.DeviceResultCallback {
            override fun onResult(result: Communication.ApiResult, foundDevice: EthernetGateway?) {
                // progressEvent fires for every result, before any branching.
                progressEvent.call()
                var errorMessage: String? = result.description
                val responseCode: String? = result.errorCode
                Logger.debugObject(HubSetupViewModel, "ErrorMessage: $errorMessage" + "responseCode: $responseCode")
                // Success needs both an empty error and a non-null device. The device is kept for
                // registerGateway and isGatewayReady.
                if (result.isEmptyError() && foundDevice != null) {
                    gatewayDevice = foundDevice
                    successEvent.call()
                    return;
                }

                if (result.isLoginError()) {
                    // Drops the first four characters, and a null code becomes "". A code shorter
                    // than four characters is kept as it is.
                    val errorCode = if (responseCode == null) "" else if (responseCode.length >= 4) responseCode.substring(4) else responseCode

                    val partnerName = result.getPartnerName() ?: ""

                    // The partner check receives the trimmed code and the partner name, which is
                    // empty when the result has none. When it matches, the localized alert
                    // replaces the server message, with the partner name substituted for %s.
                    var shouldRedirectToShowDevices: Boolean = isPartnerErrorCode(errorCode, partnerName)
                    if (shouldRedirectToShowDevices) {
                        errorMessage = MyQTools.application.getString(R.string.dual_account_owner_same_device_alert_message).replace("%s", partnerName)

                    } else {
                        // When there is no server description, a generic add-failed title is shown
                        // instead.
                        if (TextUtils.isEmpty(errorMessage)) {
                            errorMessage = MyQTools.application.getString(R.string.HubAddFailedTitle)
                        }
                    }
                    errorMessages.setValue(mapOf(ERROR_MSG to errorMessage, SHOULD_REDIRECT_TO_SHOW_DEVICES to shouldRedirectToShowDevices))
                    return
                } else if (result.isFailure()) {
                    errorMessages.setValue(mapOf(ERROR_MSG to errorMessage, SHOULD_REDIRECT_TO_SHOW_DEVICES to false))
                    return
                }

                // Only results that are neither a success, a login error nor a failure get here.
                // For non-hub types, the description is posted without a redirect.
                if (!"hub".equals(deviceType, ignoreCase = true) && !"smarthub".equals(deviceType, ignoreCase = true)) {
                    errorMessages.setValue(mapOf(ERROR_MSG to errorMessage, SHOULD_REDIRECT_TO_SHOW_DEVICES to false))
                    return
                }

                if (!"hub".equals(deviceType, ignoreCase = true) && !"smarthub".equals(deviceType, ignoreCase = true)) {
                    return
                }

                // Hub types that reach this point get a fixed registration error. It is reported
                // to both trackers, and then hubFailedEvent fires.
                errorMessage = HubTracker.HubError.UNABLE_TO_REGISTER_HUB.getValue()
                smarthubSetupTracker.reportError(errorMessage)
                trackError(deviceType, errorMessage)
                hubFailedEvent.call()
            }
        })
    }

    fun lookupGateway(gatewayId: String) {
        // This only registers the callback. The lookup runs when the device API invokes it, and
        // the hub found by gatewayId must be an EthernetGateway or the cast throws.
        deviceApi.setRemoteCallback { _, _ ->
            val hub = Device2.findById(gatewayId)
            if (hub != null) {
                progressEvent.call()
                onDeviceFound(hub as EthernetGateway)
            } else {
                // A missing hub produces an empty message and no redirect.
                errorMessages.setValue(mapOf(ERROR_MSG to "", SHOULD_REDIRECT_TO_SHOW_DEVICES to false))
            }
        }
    }

    fun getGatewayId() = gatewayId

    /**
     * This requires an earlier successful fetch, because gatewayDevice is lateinit.
     */
    fun isGatewayReady()  = gatewayDevice.hasBootloader()

    fun setDeviceFlow(deviceType: String) {
        deviceFlow = deviceType
    }

    fun setDeviceType(deviceType: String) {
        this.deviceType = deviceType
    }

    /**
     * Uses the fetched gateway's label as its id and stores it as the first state value. It then
     * waits for that hub through lookupGateway.
     */
    fun registerGateway() {
        gatewayId = gatewayDevice.label
        MyQTools.state.setFirst(gatewayId)
        lookupGateway(gatewayId)
    }

}
