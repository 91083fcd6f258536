/*
 * Creates the motion events view model for one device type and id, and throws
 * IllegalArgumentException for any other requested class.
 */
package com.veldetro.myq.features.motion_events

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import myq.sdk.data.model.devices.DeviceType3 as DeviceType

class MotionEventsViewModelFactory(
    private val mDeviceType: DeviceType,
    private val mDeviceId: String
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a supertype of MotionEventsViewModel as the requested
        // class.
        if (modelClass.isAssignableFrom(MotionEventsViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return MotionEventsViewModel(
                deviceType = mDeviceType,
                deviceId = mDeviceId
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
