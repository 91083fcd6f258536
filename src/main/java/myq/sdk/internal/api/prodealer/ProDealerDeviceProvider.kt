package myq.sdk.internal.api.prodealer

import myq.sdk.common.misc.DeviceManager
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.SdkSettings
import myq.sdk.common.misc.utils.feature.FeatureFlags
import myq.sdk.data.model.devices.DeviceCategory
import myq.sdk.internal.api.profile.ProfileApi
import myq.sdk.internal.api.profile.ProfileInteractor

internal class ProDealerDeviceProvider(
    private val deviceManager: DeviceManager = MyQTools.deviceManager,
    private val features: FeatureFlags = MyQTools.features,
    private val craftsman: Boolean = SdkSettings.environment.isSBDCraftsman(),
    private val profileInteractor: ProfileApi = ProfileInteractor()
) : ProDealerApi {

    override fun getProDealerDevices(
        isTwoFactorEnabled: Boolean,
        isVerified: Boolean
    ): List<DeviceCategory> {
        // These flags come from profileInteractor, separately from the isTwoFactorEnabled and
        // isVerified arguments, and both sets shape the list.
        val isTwoWay = profileInteractor.isUsaOrCanada
        val isAccountVerified = profileInteractor.isUsaTerritory
        val isEmailVerified = profileInteractor.isLatinAmerica
        val isSubscribed = profileInteractor.isMiddleEast

        val isPrivileged = isTwoWay || isAccountVerified || isEmailVerified

        val deviceList = mutableListOf<DeviceCategory>()
        // Example: with both arguments false and no profile flag set, the list is WGDOS,
        // SMART_ACCESS_ACCESSORIES, OTHER_OPENERS.
        if (
            isPrivileged || isSubscribed ||
            (!isTwoFactorEnabled && !isSubscribed) ||
            (!isTwoFactorEnabled && !isVerified)
        ) {
            deviceList.add(DeviceCategory.WGDOS)
        }

        if (isPrivileged) {
            deviceList.add(DeviceCategory.SMART_HUBS)
        }

        if (!isTwoFactorEnabled && !isVerified) {
            // The else-if adds VIDEO_SOLUTIONS at most once.
            if (isPrivileged && deviceManager.gdosWithCameras.isNotEmpty()) {
                deviceList.add(DeviceCategory.VIDEO_SOLUTIONS)
            } else if (isTwoWay) {
                deviceList.add(DeviceCategory.VIDEO_SOLUTIONS)
            }

            if (isTwoWay || isAccountVerified) {
                deviceList.add(DeviceCategory.SMART_LOCKS)
            }

            deviceList.add(DeviceCategory.SMART_ACCESS_ACCESSORIES)
            deviceList.add(DeviceCategory.OTHER_OPENERS)
        }
        return deviceList
    }

    /**
     * craftsman is read once when the object is built, so a later environment change does not
     * affect this.
     */
    override fun isProDealer() = profileInteractor.isUsa && !craftsman
}
