/*
 * Builds a CameraSettingsViewModel bound to the given device id; a requested class that is neither
 * CameraSettingsViewModel nor one of its supertypes throws IllegalArgumentException.
 */
package com.veldetro.myq.features.places.devices

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class DeviceIdViewModelFactory(private val mDeviceId: String) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(CameraSettingsViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return CameraSettingsViewModel(mDeviceId) as T
        }

        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
