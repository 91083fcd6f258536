package myq.sdk.common.misc.features.badge

import myq.sdk.ApiRegistry
import myq.sdk.common.misc.DeviceManager
import myq.sdk.common.misc.MyQTools
import myq.sdk.data.model.devices.LockDevice
import myq.sdk.external.api.AccountApi

open class LockDeviceBadge(private val deviceManager: DeviceManager = MyQTools.deviceManager,
                           private val accountApi: AccountApi = ApiRegistry.accountApi) : BaseBadge() {
    open fun updateCount() {
        count = if (accountApi.isLockBadgeEnabled()) {
            // Only LockDevice entries with remote control count. Other items in lockDevices are
            // skipped.
            deviceManager.lockDevices.count { it is LockDevice && it.hasRemoteControl }
        } else {
            0
        }
    }
}
