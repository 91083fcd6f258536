/*
 * Builds LockPinsViewModel with the lock id, serial number and broadcast id, which the view model
 * provider cannot supply itself; the other two dependencies keep their defaults.
 */
package com.veldetro.myq.features.places.devices.locks.pins

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * factory creating the lock pins view model
 */
class LockPinsViewModelFactory(
    private val lockId: String,
    private val serialNumber: String,
    private val broadcastId: String,
) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The requested class is never checked; the fragment asks only for LockPinsViewModel.
        return LockPinsViewModel(lockId, serialNumber, broadcastId) as T
    }
}
