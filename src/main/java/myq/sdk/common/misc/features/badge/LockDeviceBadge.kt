package myq.sdk.common.misc.features.badge

import myq.sdk.common.misc.DeviceManager
import myq.sdk.common.misc.MyQTools
import myq.sdk.data.model.devices.LockDevice
import myq.sdk.common.misc.AccountManager

open class LockDeviceBadge(private val deviceManager: DeviceManager = MyQTools.deviceManager,
                           private val accountManager: AccountManager = MyQTools.accountManager) : BaseBadge() {
    open fun updateCount() {
        // Only the owner of the selected account manages its locks, so only an owner sees the badge.
        count = if (accountManager.isAccountOwner()) {
            // Only LockDevice entries with remote control count. Other items in lockDevices are
            // skipped.
            deviceManager.lockDevices.count { it is LockDevice && it.hasRemoteControl }
        } else {
            0
        }
    }
}
