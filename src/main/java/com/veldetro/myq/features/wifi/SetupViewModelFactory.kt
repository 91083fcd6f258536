/*
 * Creates the setup view models with the Application instance and rejects any other requested
 * class.
 */
package com.veldetro.myq.features.wifi

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.veldetro.myq.features.setup.SetupViewModel2

class SetupViewModelFactory(private val application: Application) :
    ViewModelProvider.AndroidViewModelFactory(application) {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The first matching branch wins. isAssignableFrom is also true for a supertype, so a
        // request for a common supertype receives SetupViewModel2.
        return when {
            modelClass.isAssignableFrom(SetupViewModel2::class.java) -> {
                SetupViewModel2(application) as T
            }
            modelClass.isAssignableFrom(WiFiSetupViewModel::class.java) -> {
                WiFiSetupViewModel(application) as T
            }
            else -> {
                // Any class not matched above fails at creation time rather than returning a wrong
                // type.
                throw IllegalArgumentException("Unknown ViewModel class")
            }
        }
    }
}
