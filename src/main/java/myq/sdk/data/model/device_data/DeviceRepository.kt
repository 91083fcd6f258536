/*
 * Keeps devices in a cache and exposes filtered views of them, each recomputed on every read and
 * limited to devices whose accountId equals the selected account's id. mergeDevices is the write
 * path: it asks the update filter which incoming devices to return and clears their isStale flag.
 * It then drops the account's cached devices, stores the new list and notifies listeners.
 * resetDevices and removeDevice also notify registered DeviceListeners after changing the cache.
 * Many views relate devices by looking up a paired id or a serial through findDeviceById.
 */
package myq.sdk.data.model.device_data

import myq.sdk.common.misc.AccountManager
import myq.sdk.data.model.Device2
import myq.sdk.data.model.devices.CameraDevice
import myq.sdk.data.model.devices.DoorDevice
import myq.sdk.data.model.devices.EthernetGateway
import myq.sdk.data.model.devices.LockDevice
import myq.sdk.data.model.devices.property.DeviceProperties

open class DeviceRepository(private val accountManager: AccountManager) {

    /**
     * The callback carries no detail of what changed, so listeners must re-read the views they
     * need.
     */
    interface DeviceListener {
        fun onDevicesChanged()
    }
    
    /**
     * Centralized device data store
     */
    private val deviceStore = DeviceDataCache()

    /**
     * Listener management
     */
    private val listenerRegistry = DeviceListenerRegistry()

    /**
     * Filtering helper
     */
    private val deviceFilter = DeviceUpdateFilter(deviceStore)
    
    private val deviceQuery = DeviceDataCacheHolder(deviceStore)

    // ==================== Device Query Methods ====================
    
    val allDevices: List<Device2>
        get() = deviceStore.allDevices

    // True when the device belongs to the currently selected account
    private fun DeviceRepository.matchesAccount(device: Device2): Boolean =
        accountManager.getSelectedAccountId() == device.accountId

    val automationDevices: List<Device2>
        get() = allDevices.filter { DeviceProperties.isGatewayWgdo(it) && matchesAccount(it) }

    // The gateways, and the devices that are their own gateway (a Wi-Fi opener without a hub)
    val bridgedDevices: List<Device2>
        get() = allDevices.filter { (DeviceProperties.isGateway(it) || it.gatewayId == it.deviceId) && matchesAccount(it) }

    val commDevices: List<Device2>
        get() = allDevices.filter { it.isCamera && matchesAccount(it) }

    val enabledCommDevices: List<Device2>
        get() = allDevices.filter { it.isHawkeye && matchesAccount(it) }

    /**
     * This view keeps a camera only when its paired id is null or getDevice returns null for it.
     * For example, a camera paired to "X" drops out once a device with id "X" is cached.
     */
    val disabledUnboundDevices: List<Device2>
        get() = allDevices.filter { dev -> 
            dev.isCamera && dev is CameraDevice && 
            dev.findPairedDeviceId()?.let { findDeviceById(it) } == null &&
            matchesAccount(dev)
        }
    
    val hubDevices: List<Device2>
        get() = allDevices.filter { DeviceProperties.isLockDevice(it) && matchesAccount(it) }
    
    val lockDevices: List<Device2>
        get() = allDevices.filter { dev -> 
            dev.isFalcon && dev is CameraDevice && 
            dev.findPairedDeviceId()?.let { findDeviceById(it) } == null &&
            matchesAccount(dev)
        }

    /**
     * The deviceSerial is looked up as a device id. A null serial also counts as unresolved.
     */
    val unlinkedOwnedDevices: List<Device2>
        get() = allDevices.filter { dev -> 
            dev.isRegistered && dev is DoorDevice && 
            dev.deviceSerial?.let { findDeviceById(it) } == null &&
            matchesAccount(dev)
        }

    val nonLocalDevices: List<Device2>
        get() = allDevices.filter { it.isGarageDoor && !it.isRegistered && matchesAccount(it) }

    val namelessDevices: List<Device2>
        get() = allDevices.filter { DeviceProperties.isLockDevice(it) && it.gatewayId.isNullOrEmpty() && matchesAccount(it) }

    /**
     * The chain equals true only when the serial resolves to a device whose isFalcon is false. A
     * null serial or a failed lookup yields null and is excluded.
     */
    val linkedDisabledDevices: List<Device2>
        get() = allDevices.filter { d -> 
            (DeviceProperties.isGdo(d) || DeviceProperties.isWgdo(d) || DeviceProperties.isVgdo(d)) && 
            !d.isRegistered && d is DoorDevice && 
            d.deviceSerial?.let { findDeviceById(it)?.isFalcon == false } == true &&
            matchesAccount(d)
        }

    val openDevices: List<Device2>
        get() = allDevices.filter { it.isCameraVkp && matchesAccount(it) }

    val switchDevices: List<Device2>
        get() = allDevices.filter { DeviceProperties.isGarageDoor(it) && matchesAccount(it) }
    
    /**
     * This view needs all three: gateway properties, the EthernetGateway type and a bootloader.
     */
    val remoteControllers: List<Device2>
        get() = allDevices.filter { dev -> 
            DeviceProperties.isGateway(dev) && 
            dev is EthernetGateway && 
            dev.hasBootloader() &&
            matchesAccount(dev)
        }

    val smartDevices: List<Device2>
        get() = allDevices.filter { it.isFalcon && matchesAccount(it) }

    val linkedCommDevices: List<Device2>
        get() = allDevices.filter { dev -> 
            (DeviceProperties.isGdo(dev) || DeviceProperties.isWgdo(dev) || DeviceProperties.isVgdo(dev)) && 
            !dev.isRegistered && dev is DoorDevice && 
            dev.deviceSerial?.let { findDeviceById(it) != null } == true &&
            matchesAccount(dev)
        }

    val openableDevices: List<Device2>
        get() = allDevices.filter { dev -> 
            dev.isCameraVkp && dev is CameraDevice && 
            dev.findPairedDeviceId()?.let { findDeviceById(it) } == null &&
            matchesAccount(dev)
        }

    /**
     * Unlike the views around it, this one only checks that a serial is present and does no
     * lookup.
     */
    val accessoryDevices: List<Device2>
        get() = allDevices.filter { dev -> 
            dev is DoorDevice && !dev.deviceSerial.isNullOrEmpty() &&
            matchesAccount(dev)
        }

    val linkedDevices: List<Device2>
        get() = allDevices.filter { d -> 
            !d.isRegistered && d is DoorDevice && 
            d.deviceSerial?.let { findDeviceById(it)?.isFalcon == true } == true &&
            matchesAccount(d)
        }

    val misfitDevices: List<Device2>
        get() = allDevices.filter { d -> 
            d.isRegistered && d is DoorDevice && 
            d.deviceSerial?.let { findDeviceById(it) != null } == true &&
            matchesAccount(d)
        }

    val unboundCommDevices: List<Device2>
        get() = allDevices.filter { dev -> 
            dev.isHawkeye && dev is CameraDevice && 
            dev.findPairedDeviceId()?.let { findDeviceById(it) } == null &&
            matchesAccount(dev)
        }

    /**
     * Among unregistered door openers, this is the complement of linkedCommDevices: the serial is
     * null or resolves to nothing.
     */
    val unboundDevices: List<Device2>
        get() = allDevices.filter { dev -> 
            (DeviceProperties.isGdo(dev) || DeviceProperties.isWgdo(dev) || DeviceProperties.isVgdo(dev)) && 
            !dev.isRegistered && dev is DoorDevice && 
            dev.deviceSerial?.let { findDeviceById(it) } == null &&
            matchesAccount(dev)
        }

    /**
     * Because the test is != true, a serial that finds no device counts as unlinked, just like one
     * that finds a non-Hawkeye device. Only a null serial is excluded.
     */
    val unlinkedDevices: List<Device2>
        get() = allDevices.filter { d -> 
            d.isRegistered && d is DoorDevice && 
            d.deviceSerial?.let { findDeviceById(it)?.isHawkeye != true } == true &&
            matchesAccount(d)
        }

    /**
     * This concatenation keeps duplicates. A device that is both isCamera and isHawkeye appears
     * twice, and the order decides which match findByName returns first.
     */
    val everyDevice: List<Device2>
        get() = automationDevices + commDevices + openDevices + enabledCommDevices + smartDevices

    /**
     * Searches every cached account, since there is no matchesAccount check here.
     */
    fun findBySerialNumber(serialNumber: String): Device2? =
        allDevices.firstOrNull { it.serialNumber == serialNumber }

    /**
     * Only the account-filtered views in everyDevice are searched, with names compared
     * case-insensitively.
     */
    @Synchronized
    fun findByName(cameraName: String): Device2? =
        everyDevice.firstOrNull { it.name.equals(cameraName, ignoreCase = true) }

    /**
     * Only LockDevice instances can match, across all accounts.
     */
    fun findByBroadcastId(broadcastId: String): Device2? =
        allDevices.firstOrNull { device -> 
            device is LockDevice && device.broadcastId == broadcastId 
        }

    /**
     * When no cached device has gatewayId as its deviceId, this returns empty. Otherwise it
     * returns every device, of any account, whose gatewayId matches. A self-gatewayed device is
     * therefore its own child.
     */
    fun getGatewayChildren(gatewayId: String): List<Device2> {
        if (allDevices.firstOrNull { it.deviceId == gatewayId } == null) return emptyList()
        return allDevices.filter { dev -> !dev.gatewayId.isNullOrEmpty() && dev.gatewayId == gatewayId }
    }

    /**
     * The lookup goes straight to the cache with no account check.
     */
    @Synchronized
    fun findDeviceById(id: String?): Device2? = deviceStore.getDevice(id)

    // ==================== Device Management Methods ====================

    private fun replaceDevices(accountId: String, list: ArrayList<Device2>) {
        // Removing first drops the account's devices that are missing from the new list, while
        // other accounts' devices stay. Entries in the list are stored whatever their accountId.
        removeNamed(accountId)
        deviceStore.putDevices(list.toList())
    }

    // ==================== Device Lifecycle Methods ====================

    @Synchronized
    fun addListener(listener: DeviceListener) {
        listenerRegistry.addListener(listener)
    }

    @Synchronized
    fun removeListener(listener: DeviceListener?) {
        listenerRegistry.removeListener(listener)
    }

    private fun removeNamed(accountId: String) {
        // This match ignores case, while matchesAccount compares exactly.
        deviceStore.removeDevicesIf { dev -> dev.accountId.equals(accountId, ignoreCase = true) }
    }

    /**
     * No data changes here; every registered listener is simply told to re-read.
     */
    fun refreshDevices() {
        listenerRegistry.notifyListeners()
    }

    fun resetDevices() {
        // Clears every account, not just the selected one.
        deviceStore.clear()
        refreshDevices()
    }

    fun mergeDevices(accountId: String, list: ArrayList<Device2>?): List<Device2> {
        // A null list leaves the cache and listeners untouched. An empty non-null list wipes that
        // account.
        if (list == null) return emptyList()
        
        // The filter runs before replaceDevices, while the cache still holds the pre-merge
        // devices.
        val staleDevices = partitionStale(list)
        replaceDevices(accountId, list)
        refreshDevices()
        
        return staleDevices
    }

    fun removeDevice(deviceId: String?) {
        // Listeners are notified only when the store reports a removal.
        if (deviceStore.removeDevice(deviceId)) {
            refreshDevices()
        }
    }

    /**
     * Returns the devices accepted by the update filter, with their updated flag cleared
     */
    private fun partitionStale(list: ArrayList<Device2>): List<Device2> {
        // The returned devices are the same objects later stored by replaceDevices, since toList
        // copies only the list. Clearing isStale here therefore also changes the cached entries.
        val staleDevices = list.filter { dev -> 
            deviceFilter.shouldUpdate(dev)
        }
        staleDevices.forEach { dev -> dev.isStale = false }
        return staleDevices
    }
}
