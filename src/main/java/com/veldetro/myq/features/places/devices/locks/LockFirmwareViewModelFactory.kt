/*
 * Creates LockFirmwareUpdateViewModel with the selected lock device, which ViewModelProvider
 * cannot supply on its own.
 */
package com.veldetro.myq.features.places.devices.locks

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import myq.sdk.data.model.devices.LockDevice

class LockFirmwareViewModelFactory(
    private val selectedDevice: LockDevice
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // True for LockFirmwareUpdateViewModel or any of its supertypes; every other class reaches
        // the IllegalArgumentException.
        if (modelClass.isAssignableFrom(
                LockFirmwareUpdateViewModel::class.java
            )
        ) {
            return LockFirmwareUpdateViewModel(
                selectedDevice = selectedDevice
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
