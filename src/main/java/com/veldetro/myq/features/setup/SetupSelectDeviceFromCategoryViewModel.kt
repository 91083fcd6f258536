package com.veldetro.myq.features.setup

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.veldetro.myq.common.SingleLiveEvent
import com.veldetro.myq.model.CategoryDeviceUiItem
import com.veldetro.myq.model.createCategoryDeviceUiItem
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.utils.feature.FeatureFlags
import myq.sdk.data.model.devices.DeviceCategory
import myq.sdk.data.model.devices.DeviceType
import myq.sdk.data.model.devices.property.isStatusExpired
import myq.sdk.data.model.devices.property.isStatusReady
import myq.sdk.data.model.devices.property.isStatusWarning
import myq.sdk.external.api.ProfileApi

class SetupSelectDeviceFromCategoryViewModel(private val profileApi: ProfileApi = ApiRegistry.profileApi,
                                             private val features: FeatureFlags = MyQTools.getFeatures(),
                                             private val dispatcher: CoroutineDispatcher = Dispatchers.Main,
                                             private val deviceApi: myq.sdk.external.api.DeviceApi = ApiRegistry.getDeviceApi()) : ViewModel() {

    private val devicesState = SingleLiveEvent<List<CategoryDeviceUiItem>>()

    fun getDevices(): LiveData<List<CategoryDeviceUiItem>> {
        return devicesState
    }

    /**
     * False when the API returns no devices of this type.
     */
    fun isSupportedDeviceType(deviceType: String) = this.deviceApi.getDevicesByType(deviceType).isNotEmpty()

    /**
     * Runs on IO because hasDoorSensorDevice queries deviceApi. The add order is the display
     * order.
     */
    suspend fun loadAccessAccessories(hasActiveAccount: Boolean, isNonLockBrand: Boolean, isBBY52: Boolean, isCameraDisabled: Boolean, isGarageDisabled: Boolean): List<CategoryDeviceUiItem> = withContext(Dispatchers.IO) {
        val items = mutableListOf<CategoryDeviceUiItem>()
        if (features.hasVideoKeypad()) items.add(createCategoryDeviceUiItem(DeviceType.VIDEO_KEYPAD))
        if (features.hasRemoteOpener()) items.add(createCategoryDeviceUiItem(DeviceType.REMOTE_OPENER))
        // Both disable flags must be false for any of these items to appear.
        if (!isCameraDisabled && !isGarageDisabled) {
            if (hasActiveAccount && hasDoorSensorDevice()) items.add(createCategoryDeviceUiItem(DeviceType.DOOR_SENSOR_SMART_HUB))
            items.add(createCategoryDeviceUiItem(DeviceType.INTERNET_GATEWAY_ACCESSORY))
            items.add(createCategoryDeviceUiItem(DeviceType.HOME_BRIDGE_SMART_HUB))
            if (!isNonLockBrand && !isBBY52) {
                items.add(createCategoryDeviceUiItem(DeviceType.LIGHT_CONTROL_SWITCH_ACCESSORY))
                items.add(createCategoryDeviceUiItem(DeviceType.LIGHT_CONTROL_PLUG_ACCESSORY))
            }
        }
        items
    }

    fun loadDevices(isCameraDisabled: Boolean, isGarageDisabled: Boolean, isLiftSubscribed: Boolean, category: DeviceCategory) {
        viewModelScope.launch(dispatcher) {
            val isActive = profileApi.isActive()
            val isEnabled = profileApi.isEnabled()
            val isVerified = profileApi.isVerified()
            val isSwitchedToMq = profileApi.isSwitchedToMq()
            // Any one of the three profile flags counts as an active account, but the video loader
            // gets only isActive.
            val hasActiveAccount = isActive || isEnabled || isVerified
            val isNonLockBrand: Boolean = profileApi.isNonLockBrand()
            val isBBY52: Boolean = profileApi.isBBY52()
            // This `when` has no else branch, so a new DeviceCategory value will not compile until
            // it is mapped to a loader here.
            val items = when (category) {
                DeviceCategory.WGDOS -> loadWGDOS(hasActiveAccount, isSwitchedToMq, isCameraDisabled, isGarageDisabled, isLiftSubscribed)
                DeviceCategory.SMART_HUBS -> loadSmartHubs(hasActiveAccount, isCameraDisabled, isGarageDisabled)
                DeviceCategory.VIDEO_SOLUTIONS -> loadVideoSolutions(isActive, isCameraDisabled, isGarageDisabled)
                DeviceCategory.SMART_LOCKS -> loadSmartLocks()
                DeviceCategory.SMART_ACCESS_ACCESSORIES -> loadAccessAccessories(hasActiveAccount, isNonLockBrand, isBBY52, isCameraDisabled, isGarageDisabled)
                DeviceCategory.OTHER_OPENERS -> loadOtherOpeners(isNonLockBrand, isCameraDisabled, isGarageDisabled)
            }
            // LiveData.setValue must run on the main thread, so the injected dispatcher has to be
            // a main-thread one. The IO loaders switch back via withContext before this line.
            devicesState.value = items
        }
    }

    /**
     * Not suspend, and it makes no device calls, so it runs on the caller's dispatcher.
     */
    fun loadOtherOpeners(isNonLockBrand: Boolean, isCameraDisabled: Boolean, isGarageDisabled: Boolean): List<CategoryDeviceUiItem> {
        val items = mutableListOf<CategoryDeviceUiItem>()
        if (!isCameraDisabled && !isGarageDisabled) {
            if (!isNonLockBrand) items.add(createCategoryDeviceUiItem(DeviceType.COMMERCIAL_OPERATOR))
            items.add(createCategoryDeviceUiItem(DeviceType.GATE_OPERATOR))
        }
        return items
    }

    suspend fun loadSmartHubs(hasActiveAccount: Boolean, isCameraDisabled: Boolean, isGarageDisabled: Boolean): List<CategoryDeviceUiItem> = withContext(Dispatchers.IO) {
        val items = mutableListOf<CategoryDeviceUiItem>()
        if (!isCameraDisabled) {
            if (hasActiveAccount) items.add(createCategoryDeviceUiItem(DeviceType.CHUB_SMART_HUB))
        }
        // This ignores both disable flags. With an active account and the camera disabled, this is
        // the only hub listed.
        if (hasActiveAccount) items.add(createCategoryDeviceUiItem(DeviceType.SMART_GARAGE_HUB_SMART_HUB))
        if (!isCameraDisabled && !isGarageDisabled) {
            items.add(createCategoryDeviceUiItem(DeviceType.INTERNET_GATEWAY_SMART_HUB))
            if (hasActiveAccount) {
                items.add(createCategoryDeviceUiItem(DeviceType.HOME_BRIDGE_SMART_HUB))
                // Door sensor is offered only when an existing device is expired or warning and
                // not ready.
                if (hasDoorSensorDevice()) items.add(createCategoryDeviceUiItem(DeviceType.DOOR_SENSOR_SMART_HUB))
            }
        }
        items
    }

    /**
     * Always empty, so this category shows no items.
     */
    fun loadSmartLocks(): List<CategoryDeviceUiItem> = listOf()

    suspend fun loadVideoSolutions(isActive: Boolean, isCameraDisabled: Boolean, isGarageDisabled: Boolean): List<CategoryDeviceUiItem> = withContext(Dispatchers.IO) {
        val items = mutableListOf<CategoryDeviceUiItem>()
        if (!isCameraDisabled && !isGarageDisabled) {
            // This checks isActive alone, not the combined hasActiveAccount.
            if (isActive) items.add(createCategoryDeviceUiItem(DeviceType.SMART_GARAGE_CAMERA_VIDEO))
            if (deviceApi.getCameraDevices().isNotEmpty()) items.add(createCategoryDeviceUiItem(DeviceType.CAMERA_FOR_OPENER_WITH_CAMERA_GDO))
            items.add(createCategoryDeviceUiItem(DeviceType.FALCON_GDO))
            if (features.hasVideoKeypad()) items.add(createCategoryDeviceUiItem(DeviceType.VIDEO_KEYPAD))
        }
        items
    }

    suspend fun loadWGDOS(hasActiveAccount: Boolean, isSwitchedToMq: Boolean, isCameraDisabled: Boolean, isGarageDisabled: Boolean, isLiftSubscribed: Boolean): List<CategoryDeviceUiItem> = withContext(Dispatchers.IO) {
        val items = mutableListOf<CategoryDeviceUiItem>()
        // The ceiling opener also appears for a switched account with no active flags.
        if (hasActiveAccount || isSwitchedToMq) items.add(createCategoryDeviceUiItem(DeviceType.CEILING_INSTALLED_GDO))
        if (!isCameraDisabled && !isGarageDisabled) items.add(createCategoryDeviceUiItem(DeviceType.FALCON_GDO))
        // This ignores isGarageDisabled but hides the wall-installed opener once the account is
        // switched.
        if (!isCameraDisabled && !isSwitchedToMq) items.add(createCategoryDeviceUiItem(DeviceType.WALL_INSTALLED_GDO))
        if (!isCameraDisabled && !isGarageDisabled && deviceApi.getCameraDevices().isNotEmpty()) items.add(createCategoryDeviceUiItem(DeviceType.CAMERA_FOR_OPENER_WITH_CAMERA_GDO))
        // Amazon Key is always listed when subscribed, but it is enabled only if a
        // "type_remote_opener" device already exists.
        if (isLiftSubscribed) items.add(createCategoryDeviceUiItem(DeviceType.AMAZON_KEY, enabled = isSupportedDeviceType("type_remote_opener")))
        items
    }

    // True if any known device is expired or in warning state and not ready.
    fun hasDoorSensorDevice(): Boolean {
        // An empty device list gives false.
        return deviceApi.getDevices().any {
            (it.isStatusExpired() || it.isStatusWarning()) && !it.isStatusReady()
        }
    }
}
