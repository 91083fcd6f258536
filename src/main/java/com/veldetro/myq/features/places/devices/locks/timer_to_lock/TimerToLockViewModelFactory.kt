/*
 * Builds a TimerToLockViewModel for one lock, taking the network client, account API and encrypted
 * command manager from shared registries; modelClass is ignored, so the factory suits only that
 * class.
 */
package com.veldetro.myq.features.places.devices.locks.timer_to_lock

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.data.model.devices.LockDevice

class TimerToLockViewModelFactory(private val lockDevice: LockDevice)
    : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return TimerToLockViewModel(lockDevice,
            MyQTools.networkClient,
            ApiRegistry.accountApi,
            MyQTools.encryptedPipeManager) as T
    }
}
