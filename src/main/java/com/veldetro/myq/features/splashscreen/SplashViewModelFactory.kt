package com.veldetro.myq.features.splashscreen

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.veldetro.android.liftmaster.myq.AppState
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.SdkSettings

/**
 * Builds the SplashViewModel with the stored preferences, the app's launch info and the current
 * environment as the version source.
 */
class SplashViewModelFactory(private val application: Application) :
    ViewModelProvider.AndroidViewModelFactory(application) {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return SplashViewModel(
            application,
            MyQTools.preferenceHelper,
            AppState.appLaunchInfo,
            SdkSettings.environment
        ) as T
    }
}
