/*
 * Builds LoginViewModel from shared objects held by MyQTools, ApiRegistry and AppState. Along the
 * way it constructs the helpers the view model needs: LoginTracker with an AmazonKeyEligibility,
 * AppLaunchRouter over DeepLinkNavigator, and LoginStateResolver. create does not inspect
 * modelClass and returns a LoginViewModel cast to T, so it suits only requests for that class.
 */
package com.veldetro.myq.features.login

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.veldetro.android.liftmaster.myq.AppState
import com.veldetro.android.liftmaster.myq.DeepLinkNavigator
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools

class LoginViewModelFactory(private val application: Application) :
    ViewModelProvider.AndroidViewModelFactory(application) {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {

        val networkClient = MyQTools.networkClient
        val accountApi = ApiRegistry.accountApi
        val tracker = ApiRegistry.internalTracker
        val amazonKeyEligibility = AmazonKeyEligibility(
            application,
            networkClient,
            accountApi,
            tracker,
            MyQTools.tealiumCDPTool,
            ApiRegistry.generalApi
        )

        val appLaunchInfo = AppState.appLaunchInfo
        val userPrefs = MyQTools.preferenceHelper
        // The view model and LoginStateResolver each receive the result of a separate
        // createAuthApi call.
        val auth = ApiRegistry.createAuthApi()
        val biometrics = MyQTools.biometricManager
        val onetrust = MyQTools.oneTrustManager
        val crashlytics = MyQTools.crashlytics
        val appLaunch = AppLaunchRouter(DeepLinkNavigator.getInstance())
        val loginTracker = LoginTracker(accountApi, MyQTools.crashlytics, amazonKeyEligibility, tracker)
        val loginStateResolver = LoginStateResolver(
            AppState.appLaunchInfo,
            MyQTools.preferenceHelper,
            MyQTools.getNetworkFramework(),
            ApiRegistry.createAuthApi()
        )

        // stopWatchFactory keeps its default, so the stored-account timing uses the system elapsed
        // clock.
        return LoginViewModel(
            application,
            appLaunchInfo,
            userPrefs,
            auth,
            biometrics,
            accountApi,
            onetrust,
            crashlytics,
            appLaunch,
            loginTracker,
            loginStateResolver,
            tracker
        ) as T
    }
}
