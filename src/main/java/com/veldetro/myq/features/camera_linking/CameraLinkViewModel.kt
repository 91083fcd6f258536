/*
 * Holds the state for linking a camera to a garage door device and unlinking it, and publishes
 * each result as a one-shot event. loadGdoDevice must run first, because loadDeviceList and
 * loadCameraFromDevice both read its value. loadDeviceList also drops the current camera, so
 * loading the camera beforehand keeps it out of the list. linkCamera and unlinkCamera call the
 * network client with a callback. On success they ask the device manager to reload and fire a
 * success event; on failure they fire the dismiss event and then an error event. Each private
 * event has a read-only LiveData getter and a mutable getter that return the same instance.
 */
package com.veldetro.myq.features.camera_linking

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.veldetro.myq.common.SingleLiveEvent
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.data.model.Device2
import myq.sdk.data.model.devices.CameraDevice
import myq.sdk.data.model.devices.DoorDevice
import myq.sdk.external.api.DeviceApi

class CameraLinkViewModel(
    private val deviceId: String,
    private val networkClient: ApiCommunicator = MyQTools.networkClient,
    private val deviceApi: DeviceApi = ApiRegistry.getDeviceApi()
) : ViewModel() {

    private val gdoDevice: SingleLiveEvent<Device2> = SingleLiveEvent()
    private val cameraDevice: SingleLiveEvent<Device2> = SingleLiveEvent()
    private val deviceList: SingleLiveEvent<List<Device2>> = SingleLiveEvent()
    private val linkSucceeded: SingleLiveEvent<Void> = SingleLiveEvent()
    private val errorMessage: SingleLiveEvent<String> = SingleLiveEvent()
    private val unlinkSucceeded: SingleLiveEvent<Void> = SingleLiveEvent()
    private val unlinkFailed: SingleLiveEvent<Void> = SingleLiveEvent()
    private val dismissEvent: SingleLiveEvent<Void> = SingleLiveEvent()

    fun loadGdoDevice() {
        // deviceId is looked up as a serial, and the result, which may be null, is stored for the
        // other loaders to read.
        gdoDevice.value = deviceApi.findDeviceBySerial(deviceId)
    }

    fun loadDeviceList() {
        // With no loaded device the list is empty. A Bluetooth camera draws from nonHawkeyeGDOs,
        // anything else from doorDevices. The source is copied into a mutable list before the
        // loaded camera is removed.
        val listOfDevices = gdoDevice.value?.let {
            (if (it.isBluetoothCamera) deviceApi.nonHawkeyeGDOs else deviceApi.doorDevices)
                .toMutableList().apply { remove(cameraDevice.value) }
        } ?: mutableListOf()
        // removeAll drops every element for which ExcludeFilter returns true, so only devices
        // whose isTiltSensorType is true remain. Every element must be a DoorDevice or the cast
        // throws.
        listOfDevices.removeAll(ExcludeFilter)
        if (listOfDevices.size > 1) {
            listOfDevices.sortWith(NamedFirstComparator())
        }
        deviceList.value = listOfDevices
    }

    val cameraDeviceMutable: SingleLiveEvent<Device2>
        get() = cameraDevice

    val liveDismissEvent: LiveData<Void>
        get() = dismissEvent

    fun loadCameraFromDevice() {
        // Precondition: gdoDevice must hold a CameraDevice, or this cast throws. The device it
        // reports as paired is then looked up by serial.
        cameraDevice.value = deviceApi.findDeviceBySerial((gdoDevice.value as CameraDevice).findPairedDeviceId())
    }

    val dismissEventMutable: SingleLiveEvent<Void>
        get() = dismissEvent

    /**
     * On failure, dismiss fires before unlinkFailed, so observers see both in that order.
     */
    fun unlinkCamera() {
        networkClient.cameraLegacyApi.removeCameraGdoAssociation(deviceId) { success, _ ->
            val event = if (success) {
                // The reload is requested before observers hear of success.
                MyQTools.deviceManager.reloadDevices()
                unlinkSucceededMutable
            } else {
                dismissEventMutable.call()
                unlinkFailedMutable
            }
            event.call()
        }
    }

    fun linkCamera(gdoSerialNumber: String) {
        networkClient.cameraLegacyApi.createCameraGdoAssociation(deviceId, gdoSerialNumber) { success, _ ->
            if (success) {
                MyQTools.deviceManager.reloadDevices()
                linkSucceededMutable.call()
            } else {
                dismissEventMutable.call()
                // The error event carries the serial that failed to link, not a message text.
                errorMessageMutable.value = gdoSerialNumber
            }
        }
    }

    /**
     * Boolean order puts false before true, so comparing in reverse sorts devices with a serial first. The
     * sort is stable, so ties keep their fetched order.
     */
    private class NamedFirstComparator : Comparator<Device2> {
        override fun compare(o1: Device2, o2: Device2): Int {
            val o1HasName = (o1 as DoorDevice).deviceSerial.isNullOrEmpty().not()
            val o2HasName = (o2 as DoorDevice).deviceSerial.isNullOrEmpty().not()
            // Example: A has no serial and B has one, so compare(A, B) is true.compareTo(false) =
            // 1 and B sorts ahead of A.
            return o2HasName.compareTo(o1HasName)
        }
    }

    /**
     * As a Function1 the companion object can be passed straight to removeAll as a predicate. It
     * returns true for devices that are not tilt sensors, which marks them for removal.
     */
    private companion object ExcludeFilter : Function1<Device2, Boolean> {
        override fun invoke(it: Device2): Boolean {
            return (it as DoorDevice).isTiltSensorType.not()
        }
    }

    val liveDeviceList: LiveData<List<Device2>>
        get() = deviceList

    val liveLinkSucceeded: LiveData<Void>
        get() = linkSucceeded

    val linkSucceededMutable: SingleLiveEvent<Void>
        get() = linkSucceeded

    val liveErrorMessage: LiveData<String>
        get() = errorMessage

    val errorMessageMutable: SingleLiveEvent<String>
        get() = errorMessage

    val liveUnlinkFailed: LiveData<Void>
        get() = unlinkFailed

    val unlinkFailedMutable: SingleLiveEvent<Void>
        get() = unlinkFailed

    val liveUnlinkSucceeded: LiveData<Void>
        get() = unlinkSucceeded

    val unlinkSucceededMutable: SingleLiveEvent<Void>
        get() = unlinkSucceeded

    val liveGdoDevice: LiveData<Device2>
        get() = gdoDevice

    val liveCameraDevice: LiveData<Device2>
        get() = cameraDevice
}
