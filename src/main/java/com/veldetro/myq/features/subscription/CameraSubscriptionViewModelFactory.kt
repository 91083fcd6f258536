/*
 * Builds CameraSubscriptionViewModel for ViewModelProviders, handing it the application stored
 * here so the view model receives the Application.
 */
package com.veldetro.myq.features.subscription

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class CameraSubscriptionViewModelFactory(private val application: Application) : ViewModelProvider.AndroidViewModelFactory(
    application,
) {
    override
    fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when {
            // Any other requested class is rejected with an exception.
            modelClass.isAssignableFrom(CameraSubscriptionViewModel::class.java) ->
                CameraSubscriptionViewModel(application) as T

            else -> throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
