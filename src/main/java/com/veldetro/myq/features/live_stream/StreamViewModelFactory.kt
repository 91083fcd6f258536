/*
 * Builds LiveStreamViewModel for a ViewModelProvider from a stream session and a camera serial,
 * which can be omitted and then defaults to an empty string; a request for any other class throws
 * IllegalArgumentException.
 */
package com.veldetro.myq.features.live_stream

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import myq.sdk.data.model.live_stream.LiveStreamSession

class StreamViewModelFactory(private val video: LiveStreamSession, private val cameraSerial: String = "") : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(LiveStreamViewModel::class.java)) {
            return LiveStreamViewModel(video, cameraSerial) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }

}
