/*
 * Chooses which device categories to offer from the user's region flags, the two-factor and
 * verification arguments, and the camera-equipped openers known to the device manager.
 * getProDealerDevices reads four region flags from the profile interactor and groups three of them
 * as privileged. It then appends categories in a fixed order, so WGDOS comes first when present
 * and OTHER_OPENERS last. isProDealer depends only on the profile's isUsa flag and the craftsman
 * setting.
 */
package myq.sdk.internal.api.prodealer

import myq.sdk.common.misc.DeviceManager
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.SdkSettings
import myq.sdk.common.misc.utils.feature.FeatureFlags
import myq.sdk.data.model.devices.DeviceCategory
import myq.sdk.internal.api.profile.ProfileApi
import myq.sdk.internal.api.profile.ProfileInteractor

/**
 * The craftsman default is evaluated once, when the provider is built, so isProDealer keeps that
 * value for the provider's lifetime.
 */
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
        val isUsaOrCanada = profileInteractor.isUsaOrCanada
        val isUsaTerritory = profileInteractor.isUsaTerritory
        val isLatinAmerica = profileInteractor.isLatinAmerica
        val isMiddleEast = profileInteractor.isMiddleEast

        // Middle East is left out of this group: it can still get WGDOS but never SMART_HUBS or
        // the camera path for VIDEO_SOLUTIONS.
        val isPrivileged = isUsaOrCanada || isUsaTerritory || isLatinAmerica

        val deviceList = mutableListOf<DeviceCategory>()
        // Example: with both arguments false and no region flag set, the list is WGDOS,
        // SMART_ACCESS_ACCESSORIES, OTHER_OPENERS.
        if (
            isPrivileged || isMiddleEast ||
            (!isTwoFactorEnabled && !isMiddleEast) ||
            (!isTwoFactorEnabled && !isVerified)
        ) {
            // WGDOS is omitted only when two-factor is enabled and the user is neither privileged
            // nor in the Middle East; isVerified never changes this outcome. For example,
            // two-factor on, verified and no region flag fails every clause.
            deviceList.add(DeviceCategory.WGDOS)
        }

        if (isPrivileged) {
            deviceList.add(DeviceCategory.SMART_HUBS)
        }

        // Every category below requires both two-factor and verification to be off.
        if (!isTwoFactorEnabled && !isVerified) {
            // USA or Canada always gets VIDEO_SOLUTIONS, while US territory or Latin America needs
            // at least one camera-equipped opener; for example, Latin America with no cameras gets
            // no video entry.
            if (isPrivileged && deviceManager.gdosWithCameras.isNotEmpty()) {
                deviceList.add(DeviceCategory.VIDEO_SOLUTIONS)
            } else if (isUsaOrCanada) {
                deviceList.add(DeviceCategory.VIDEO_SOLUTIONS)
            }

            if (isUsaOrCanada || isUsaTerritory) {
                deviceList.add(DeviceCategory.SMART_LOCKS)
            }

            // These two are added for every region once this branch is reached.
            deviceList.add(DeviceCategory.SMART_ACCESS_ACCESSORIES)
            deviceList.add(DeviceCategory.OTHER_OPENERS)
        }
        return deviceList
    }

    override fun isProDealer() = profileInteractor.isUsa && !craftsman
}
