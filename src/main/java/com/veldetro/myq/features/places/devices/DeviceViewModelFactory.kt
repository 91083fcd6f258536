package com.veldetro.myq.features.places.devices

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.veldetro.communication.common.DeviceRenamer
import com.veldetro.myq.features.places.RenameDeviceViewModel

/**
 * Create the [RenameDeviceViewModel]. This is required so that we can pass in a value for the deviceServiceHelper
 * parameter
 */
class DeviceViewModelFactory(private val application: Application,
                             private val deviceServiceHelper: DeviceRenamer) : ViewModelProvider.AndroidViewModelFactory(application) {
    /**
     * Always builds a RenameDeviceViewModel whatever modelClass is. The unchecked cast means
     * asking for another class throws ClassCastException where the result is used.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return RenameDeviceViewModel(deviceServiceHelper, application) as T
    }
}
