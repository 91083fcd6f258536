/*
 * Builds LockSetupViewModel from the four setup identifiers, leaving its other collaborators at
 * their defaults.
 */
package com.veldetro.myq.features.setup.lock

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class LockSetupViewModelFactory(
    private val serialNumber: String,
    private val deviceBroadcastId: String,
    private val deviceAddress: String,
    private val deviceName: String
) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is not consulted, so this factory must only be asked for LockSetupViewModel.
        return LockSetupViewModel(serialNumber, deviceBroadcastId, deviceAddress, deviceName)
                as T
    }
}
