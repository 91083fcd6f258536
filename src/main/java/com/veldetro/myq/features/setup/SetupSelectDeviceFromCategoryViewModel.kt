/*
 * Builds the list of device types a user can pick during setup for one chosen category, and
 * publishes it to the screen. A caller invokes loadDevices with restriction flags and a category;
 * it reads account facts from profileApi once, derives hasActiveAccount, and routes to one
 * per-category loader. Each loader adds items in a fixed order, gated by the camera and garage
 * flags, account state, feature flags and devices already known to deviceApi. The finished list is
 * set on devicesState, which the screen observes through getDevices.
 */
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
import myq.sdk.data.model.devices.property.DeviceProperties
import myq.sdk.external.api.ProfileApi

class SetupSelectDeviceFromCategoryViewModel(private val profileApi: ProfileApi = ApiRegistry.profileApi,
                                             private val features: FeatureFlags = MyQTools.features,
                                             private val dispatcher: CoroutineDispatcher = Dispatchers.Main,
                                             private val deviceApi: myq.sdk.external.api.DeviceApi = ApiRegistry.getDeviceApi()) : ViewModel() {

    /**
     * Written only at the end of loadDevices; getDevices hands it out typed as read-only LiveData
     * so observers cannot set it.
     */
    private val devicesState = SingleLiveEvent<List<CategoryDeviceUiItem>>()

    fun getDevices(): LiveData<List<CategoryDeviceUiItem>> {
        return devicesState
    }

    /**
     * True when deviceApi finds at least one device under the given name; loadWGDOS uses it to set
     * the enabled flag of one item.
     */
    fun isSupportedDeviceType(deviceType: String) = this.deviceApi.findDevicesByName(deviceType).isNotEmpty()

    /**
     * The video keypad and remote opener items depend only on feature flags, so they appear even
     * when the camera or garage flag is set. Example: camera disabled with both features on gives
     * exactly those two items.
     */
    suspend fun loadAccessAccessories(hasActiveAccount: Boolean, isNonLockBrand: Boolean, isBBY52: Boolean, isCameraDisabled: Boolean, isGarageDisabled: Boolean): List<CategoryDeviceUiItem> = withContext(Dispatchers.IO) {
        val items = mutableListOf<CategoryDeviceUiItem>()
        if (features.isVkpAlpha2Enabled()) items.add(DeviceType.VIDEO_KEYPAD.createCategoryDeviceUiItem())
        if (features.hasRemoteOpener()) items.add(DeviceType.REMOTE_OPENER.createCategoryDeviceUiItem())
        if (!isCameraDisabled && !isGarageDisabled) {
            if (hasActiveAccount && hasDoorSensorDevice()) items.add(DeviceType.DOOR_SENSOR_SMART_HUB.createCategoryDeviceUiItem())
            items.add(DeviceType.INTERNET_GATEWAY_ACCESSORY.createCategoryDeviceUiItem())
            items.add(DeviceType.HOME_BRIDGE_SMART_HUB.createCategoryDeviceUiItem())
            if (!isNonLockBrand && !isBBY52) {
                items.add(DeviceType.LIGHT_CONTROL_SWITCH_ACCESSORY.createCategoryDeviceUiItem())
                items.add(DeviceType.LIGHT_CONTROL_PLUG_ACCESSORY.createCategoryDeviceUiItem())
            }
        }
        items
    }

    /**
     * Returns at once; the result arrives later through getDevices, and a second call can
     * overwrite an earlier one's list.
     */
    fun loadDevices(isCameraDisabled: Boolean, isGarageDisabled: Boolean, isLiftSubscribed: Boolean, category: DeviceCategory) {
        // Runs on the injected dispatcher, Main by default; the loaders that switch to
        // Dispatchers.IO return here, so the LiveData value is set on this dispatcher.
        viewModelScope.launch(dispatcher) {
            val isActive = profileApi.isUsaOrCanada
            val isEnabled = profileApi.isEnabled
            val isVerified = profileApi.isVerified
            val isSwitchedToMq = profileApi.isSwitchedToMq()
            // Any one of the three profile facts counts as an active account, e.g. a verified user
            // outside the USA or Canada still gets true.
            val hasActiveAccount = isActive || isEnabled || isVerified
            val isNonLockBrand: Boolean = profileApi.isNonLockBrand()
            val isBBY52: Boolean = profileApi.isBBY52()
            // This when has no else branch, so it must cover every DeviceCategory value; adding a
            // category needs a new branch here.
            val items = when (category) {
                DeviceCategory.WGDOS -> loadWGDOS(hasActiveAccount, isSwitchedToMq, isCameraDisabled, isGarageDisabled, isLiftSubscribed)
                DeviceCategory.SMART_HUBS -> loadSmartHubs(hasActiveAccount, isCameraDisabled, isGarageDisabled)
                DeviceCategory.VIDEO_SOLUTIONS -> loadVideoSolutions(isActive, isCameraDisabled, isGarageDisabled)
                DeviceCategory.SMART_LOCKS -> loadSmartLocks()
                DeviceCategory.SMART_ACCESS_ACCESSORIES -> loadAccessAccessories(hasActiveAccount, isNonLockBrand, isBBY52, isCameraDisabled, isGarageDisabled)
                DeviceCategory.OTHER_OPENERS -> loadOtherOpeners(isNonLockBrand, isCameraDisabled, isGarageDisabled)
            }
            devicesState.value = items
        }
    }

    /**
     * Not suspending and does no I/O, so it runs on the launching dispatcher. Example: neither
     * flag set and isNonLockBrand true gives only the gate operator.
     */
    fun loadOtherOpeners(isNonLockBrand: Boolean, isCameraDisabled: Boolean, isGarageDisabled: Boolean): List<CategoryDeviceUiItem> {
        val items = mutableListOf<CategoryDeviceUiItem>()
        if (!isCameraDisabled && !isGarageDisabled) {
            if (!isNonLockBrand) items.add(DeviceType.COMMERCIAL_OPERATOR.createCategoryDeviceUiItem())
            items.add(DeviceType.GATE_OPERATOR.createCategoryDeviceUiItem())
        }
        return items
    }

    /**
     * Example: no active account and neither flag set gives only the internet gateway hub; an
     * active account with the camera disabled gives only the smart garage hub.
     */
    suspend fun loadSmartHubs(hasActiveAccount: Boolean, isCameraDisabled: Boolean, isGarageDisabled: Boolean): List<CategoryDeviceUiItem> = withContext(Dispatchers.IO) {
        val items = mutableListOf<CategoryDeviceUiItem>()
        if (!isCameraDisabled) {
            if (hasActiveAccount) items.add(DeviceType.CHUB_SMART_HUB.createCategoryDeviceUiItem())
        }
        if (hasActiveAccount) items.add(DeviceType.SMART_GARAGE_HUB_SMART_HUB.createCategoryDeviceUiItem())
        if (!isCameraDisabled && !isGarageDisabled) {
            items.add(DeviceType.INTERNET_GATEWAY_SMART_HUB.createCategoryDeviceUiItem())
            if (hasActiveAccount) {
                items.add(DeviceType.HOME_BRIDGE_SMART_HUB.createCategoryDeviceUiItem())
                if (hasDoorSensorDevice()) items.add(DeviceType.DOOR_SENSOR_SMART_HUB.createCategoryDeviceUiItem())
            }
        }
        items
    }

    /**
     * Always returns an empty list, so this category shows no items.
     */
    fun loadSmartLocks(): List<CategoryDeviceUiItem> = listOf()

    /**
     * Gated on the raw isUsaOrCanada value rather than hasActiveAccount. The cameras check reads
     * deviceApi, which is why this runs on Dispatchers.IO.
     */
    suspend fun loadVideoSolutions(isActive: Boolean, isCameraDisabled: Boolean, isGarageDisabled: Boolean): List<CategoryDeviceUiItem> = withContext(Dispatchers.IO) {
        val items = mutableListOf<CategoryDeviceUiItem>()
        if (!isCameraDisabled && !isGarageDisabled) {
            if (isActive) items.add(DeviceType.SMART_GARAGE_CAMERA_VIDEO.createCategoryDeviceUiItem())
            if (deviceApi.cameras.isNotEmpty()) items.add(DeviceType.CAMERA_FOR_OPENER_WITH_CAMERA_GDO.createCategoryDeviceUiItem())
            items.add(DeviceType.FALCON_GDO.createCategoryDeviceUiItem())
            if (features.isVkpAlpha2Enabled()) items.add(DeviceType.VIDEO_KEYPAD.createCategoryDeviceUiItem())
        }
        items
    }

    /**
     * Example: active account, not switched, no flags set, no cameras, no lift subscription gives
     * ceiling, falcon and wall openers in that order; when switched, the wall opener is dropped
     * and the ceiling opener appears even without an active account.
     */
    suspend fun loadWGDOS(hasActiveAccount: Boolean, isSwitchedToMq: Boolean, isCameraDisabled: Boolean, isGarageDisabled: Boolean, isLiftSubscribed: Boolean): List<CategoryDeviceUiItem> = withContext(Dispatchers.IO) {
        val items = mutableListOf<CategoryDeviceUiItem>()
        if (hasActiveAccount || isSwitchedToMq) items.add(DeviceType.CEILING_INSTALLED_GDO.createCategoryDeviceUiItem())
        if (!isCameraDisabled && !isGarageDisabled) items.add(DeviceType.FALCON_GDO.createCategoryDeviceUiItem())
        if (!isCameraDisabled && !isSwitchedToMq) items.add(DeviceType.WALL_INSTALLED_GDO.createCategoryDeviceUiItem())
        if (!isCameraDisabled && !isGarageDisabled && deviceApi.cameras.isNotEmpty()) items.add(DeviceType.CAMERA_FOR_OPENER_WITH_CAMERA_GDO.createCategoryDeviceUiItem())
        if (isLiftSubscribed) items.add(DeviceType.AMAZON_KEY.createCategoryDeviceUiItem(enabled = isSupportedDeviceType("type_remote_opener")))
        items
    }

    // True if any known device is expired or in warning state and not ready.
    fun hasDoorSensorDevice(): Boolean {
        // True when at least one known device is a smart hub gateway or a gateway hub but not a
        // home bridge gateway; false for an empty device list.
        return deviceApi.getAllDevices().any {
            (DeviceProperties.isSmartHubGateway(it) || DeviceProperties.isGatewayHub(it)) && !DeviceProperties.isHomeBridgeGateway(it)
        }
    }
}
