/*
 * Builds BhubLockPairingViewModel for the view model provider from lock id, serial and gateway id,
 * leaving every other dependency at its default.
 */
package com.veldetro.myq.features.setup.bhub

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class BhubLockPairingViewModelFactory(
    private val lockId: String,
    private val lockSerialNumber: String,
    private val selectedGatewayId: String
) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return BhubLockPairingViewModel(lockId, lockSerialNumber, selectedGatewayId) as T
    }
}
