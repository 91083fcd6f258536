/*
 * Builds LiveStreamViewModel2 for a ViewModelProvider, passing the given id as the camera serial
 * and keeping the default device API; a request for any other class throws
 * IllegalArgumentException.
 */
package com.veldetro.myq.features.live_stream

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class LiveStreamViewModelFactory(private val deviceId: String) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(LiveStreamViewModel2::class.java)) {
            return com.veldetro.myq.features.live_stream.LiveStreamViewModel2(deviceId) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
