/*
 * Supplies the Wi-Fi setup controller that ManagePlacesViewModel has no default for, leaving its
 * other dependencies at their defaults.
 */
package com.veldetro.myq.features.places.manage_places

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.veldetro.myq.features.wifi.WifiSetupController

/**
 * Factory for creating [ManagePlacesViewModel] instances.
 */
class ManagePlacesViewModelFactory(private val wiFiProvisionManager: WifiSetupController) :
    ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom holds for ManagePlacesViewModel and its supertypes, so asking for a
        // subclass of it reaches the exception.
        if (modelClass.isAssignableFrom(ManagePlacesViewModel::class.java)) {
            return ManagePlacesViewModel(
                wiFiProvisionManager = wiFiProvisionManager,
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
