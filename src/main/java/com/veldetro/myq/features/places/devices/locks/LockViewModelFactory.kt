/*
 * Builds LockDirectionViewModel for a ViewModelProvider, passing along the given lock, which may
 * be null, and letting the view model use its default DeviceApi; a request for any unrelated class
 * throws IllegalArgumentException.
 */
package com.veldetro.myq.features.places.devices.locks

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import myq.sdk.data.model.devices.LockDevice

class LockViewModelFactory(private val lockDevice: LockDevice?) : ViewModelProvider.Factory {
	override fun <T : ViewModel> create(modelClass: Class<T>): T {
		if (modelClass.isAssignableFrom(LockDirectionViewModel::class.java)) {
			@Suppress("UNCHECKED_CAST")
			return LockDirectionViewModel(lockDevice) as T
		}
		throw IllegalArgumentException("Unknown ViewModel class")
	}
}
