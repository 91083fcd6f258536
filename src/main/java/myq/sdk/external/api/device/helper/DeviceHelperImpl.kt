/*
 * Implements DeviceHelper by delegating to a single DeviceManager, which defaults to the shared
 * MyQTools.deviceManager. Helpers built with that default therefore read and change the same
 * device lists, views, listeners and observers. Almost every method forwards one call.
 * findDevicesByName is the exception: it filters the door devices by a pairing-type string and, in
 * the gateway case, looks up each candidate's gateway through this same manager.
 */
package myq.sdk.external.api.device.helper

import android.app.Activity
import myq.sdk.common.misc.DeviceManager
import myq.sdk.common.misc.ErrorListener
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.view.LiveStreamView
import myq.sdk.data.model.Device2
import myq.sdk.data.model.device_data.DeviceRepository
import myq.sdk.data.model.devices.property.DeviceProperties

internal class DeviceHelperImpl(
    private val deviceManager: DeviceManager = MyQTools.deviceManager
) : DeviceHelper {

    override fun getNonGatewayDevices(): List<Device2> = deviceManager.nonGatewayDevices
    override fun getGdoDevicesExcludeMonitorOnlyMode(): List<Device2> = deviceManager.gdoDevicesExcludeMonitorOnlyMode
    override fun getVkpCameras(): List<Device2> = deviceManager.vkpCameras

    override fun getAllDevices(): List<Device2> = deviceManager.allDevices
    override fun getPairedHawkeyeGdosWithPhysicalCameras(): List<Device2> = deviceManager.pairedHawkeyeGdosWithPhysicalCameras
    override fun getDetailView(): LiveStreamView? = deviceManager.getPrimaryView()
    override fun getViewAdapter(): LiveStreamView? = deviceManager.getSecondaryView()
    override fun getDevicesSupportingAlerts(): List<Device2> = deviceManager.devicesSupportingAlerts

    override fun getDevicesByVisibility(includeIvCameraDevices: Boolean): List<Device2> =
        deviceManager.getMyQDevices(includeIvCameraDevices)

    override fun getNonGatewayDevicesForListView(): List<Device2> = deviceManager.nonGatewayDevicesForListView
    override fun getBleHubs(): List<Device2> = deviceManager.bleHubs
    override fun getUnpairedHawkeyeCameras(): List<Device2> = deviceManager.unpairedHawkeyeCameras
    override fun getUnpairedSgcCameras(): List<Device2> = deviceManager.unpairedSgcCameras
    override fun getUnpairedLockDevices(): List<Device2> = deviceManager.unpairedLockDevices
    override fun getDoorDevices(): List<Device2> = deviceManager.gdosDevices
    override fun getTendCameras(): List<Device2> = deviceManager.tendCameras
    override fun getUnpairedFalconCameras(): List<Device2> = deviceManager.unpairedFalconCameras
    override fun getLockDevices(): List<Device2> = deviceManager.lockDevices
    override fun getMyQCameras(): List<Device2> = deviceManager.myQCameras
    override fun getNonHawkeyeGDOs(): List<Device2> = deviceManager.nonHawkeyeGDOs
    override fun getGdosWithCameras(): List<Device2> = deviceManager.gdosWithCameras
    override fun getCameras(): List<Device2> = deviceManager.cameras
    override fun getNonGatewayDevicesForGalleryView(): List<Device2> = deviceManager.nonGatewayDevicesForGalleryView
    override fun getGatewayDevices(): List<Device2> = deviceManager.gatewayDevices

    /**
     * Refreshing is reported as whether the manager has an active account opener.
     */
    override fun isRefreshing(): Boolean = deviceManager.hasActiveAccountOpener()
    override fun isLoaded(): Boolean = deviceManager.isListLoaded()

    /**
     * A null serial number is passed straight to the manager's visibility check, which decides the
     * result.
     */
    override fun isDeviceOnline(serialNumber: String?): Boolean {
        return deviceManager.isDeviceVisible(serialNumber)
    }

    /**
     * findDeviceBySerial and findDeviceById both call findDevice with the same argument, so they
     * return the same device for the same string.
     */
    override fun findDeviceBySerial(serialNumber: String?): Device2? {
        return deviceManager.findDevice(serialNumber)
    }

    /**
     * The broadcast id is used as the UUID key for the lookup.
     */
    override fun findDeviceByUrl(broadcastId: String): Device2? {
        return deviceManager.findDeviceByUuid(broadcastId)
    }

    override fun findDeviceById(serialNumber: String?): Device2? {
        return deviceManager.findDevice(serialNumber)
    }

    /**
     * Control is allowed exactly when the manager reports that the device supports dealer
     * diagnostics.
     */
    override fun canControl(device: Device2): Boolean {
        return deviceManager.isDeviceSupportingDealerDiagnostics(device)
    }

    /**
     * Only the manager's gdosDevices are candidates. The string picks the rule, and any
     * unrecognised value, including an empty one, keeps every candidate. For example, with
     * "vkpgateway", a WGDO whose gatewayId resolves to an RJO gateway is kept, while a plain GDO
     * is dropped. Each candidate in that branch costs one extra findDevice lookup.
     */
    override fun findDevicesByName(deviceTypeForParing: String): List<Device2> {
        val devices = getDoorDevices()

        return devices.filter { device ->
            val isEligibleByLabel = when (deviceTypeForParing) {
                "type_remote_opener" -> { // Remote Opener
                    // For a remote opener, a device is kept if any one of the three kind checks
                    // holds.
                    DeviceProperties.isWgdo(device) ||
                            DeviceProperties.isGdo(device) ||
                            DeviceProperties.isCdo(device)
                }

                "vkpgateway" -> { // VKP Gateway
                    // The gateway is the device's gateway id. If no device matches, the safe
                    // call yields null and "== true" turns that into false.
                    val childAutoCloseOrRemoteUnlock =
                        findDeviceBySerial(device.gatewayId)?.let { gateway ->
                            DeviceProperties.isWgdoGateway(gateway) ||
                                    DeviceProperties.isRjoGateway(gateway)
                        } == true

                    // Both conditions must hold. For example, a WGDO whose gateway lookup finds
                    // nothing is excluded. So is one whose gateway is neither a WGDO gateway nor
                    // an RJO gateway.
                    DeviceProperties.isWgdo(device) &&
                            childAutoCloseOrRemoteUnlock
                }

                // Other device types keep every GDO
                else -> true
            }

            // The when value is the filter predicate, so the returned list is a new list that
            // keeps the manager's order.
            isEligibleByLabel
        }
    }

    override fun setStatusListener(listener: ErrorListener) = deviceManager.removeListener(listener)
    override fun removeDeviceData(observer: DeviceRepository.DeviceListener?) = deviceManager.setDataObserver(observer)

    /**
     * The id may be null; the manager decides what happens in that case.
     */
    override fun removeDevice(deviceId: String?) = deviceManager.removeDevice(deviceId)
    override fun refresh() = deviceManager.resetState()

    override fun clearSelection() = deviceManager.clearDeviceVisibility()
    override fun resetState() = deviceManager.clearViews()


    override fun setAutoRefresh(clear: Boolean) = deviceManager.setClearViewsEnabled(clear)
    override fun setViewCallback(callback: LiveStreamView?) = deviceManager.setPrimaryView(callback)
    /**
     * Listeners and data observers are registered on the shared manager, so they stay attached
     * across helper instances until the manager drops them.
     */
    override fun setPollListener(listener: ErrorListener) = deviceManager.addListener(listener)
    override fun addDeviceToGroup(gateway: Device2, deviceId: String) = deviceManager.addDeviceToGroup(gateway, deviceId)
    override fun updateDeviceData(data: DeviceRepository.DeviceListener?) = deviceManager.addDataObserver(data)

    /**
     * Returns the manager's devices grouped under this gateway id.
     */
    override fun filterDevicesByType(gatewayId: String): List<Device2> = deviceManager.getDevicesPerGateway(gatewayId)

    override fun stopPolling() = deviceManager.resetDevices()

    override fun hasDevices(): Boolean = deviceManager.hasAnyDevices()

    /**
     * The handler comes back as Any?, so callers must cast it themselves; the activity may be
     * null.
     */
    override fun openDeviceScreen(device: Device2, activity: Activity?): Any? {
        return deviceManager.getDeviceHandler(device, activity)
    }
}
