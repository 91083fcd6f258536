/*
 * Supplies the device id to CameraFirmwareUpdateViewModel, which has no no-argument constructor,
 * so the view model provider can build it; the other constructor parameters keep their defaults.
 */
package com.veldetro.myq.features.places.devices.camera_firmware_update

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class CameraFirmwareUpdateViewModelFactory(private val mDeviceId: String) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any other requested class is rejected with an exception instead of being built.
        if (modelClass.isAssignableFrom(CameraFirmwareUpdateViewModel::class.java)) {
            return CameraFirmwareUpdateViewModel(mDeviceId) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
