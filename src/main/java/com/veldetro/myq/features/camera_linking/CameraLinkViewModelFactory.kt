/*
 * Returns a CameraLinkViewModel bound to the given device ID whatever class is requested, so it
 * should only serve that view model.
 */
package com.veldetro.myq.features.camera_linking

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class CameraLinkViewModelFactory(private val deviceId: String) : ViewModelProvider.NewInstanceFactory() {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return CameraLinkViewModel(deviceId) as T
    }
}
