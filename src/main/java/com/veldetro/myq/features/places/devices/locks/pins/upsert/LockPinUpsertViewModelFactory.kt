/*
 * Gives ViewModelProvider a LockPinUpsertViewModel bound to one broadcast id and lock serial
 * number, using the view model's default pipe manager and lock service.
 */
package com.veldetro.myq.features.places.devices.locks.pins.upsert

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class LockPinUpsertViewModelFactory(broadcastId: String, serialNumber: String) : ViewModelProvider.NewInstanceFactory() {
    private val broadcastId: String
    private val serialNumber: String

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return LockPinUpsertViewModel(broadcastId, serialNumber) as T
    }

    init {
        this.broadcastId = broadcastId
        this.serialNumber = serialNumber
    }
}
