/*
 * Holds process-wide shared instances that initialize must set before any of its lateinit
 * properties is read, since reading one earlier throws UninitializedPropertyAccessException.
 */
package com.veldetro.android.liftmaster.myq

import com.veldetro.myq.features.firebase.firestore.MyQStatusRepository
import com.veldetro.myq.features.firebase_remote_config.DefaultRemoteConfigNavigator
import com.veldetro.myq.features.firebase_remote_config.RemoteConfigListener
import com.veldetro.myq.model.DeepLinkParams

object AppState {

    private var isInitialized = false

    @JvmStatic
    lateinit var application: MyQApplication
        private set

    @JvmStatic
    lateinit var appLaunchInfo: DeepLinkParams
        private set

    @JvmStatic
    lateinit var firestoreManager: MyQStatusRepository
        private set

    @JvmStatic
    lateinit var internalNavigationManager: RemoteConfigListener

    @JvmStatic
    fun initialize(application: MyQApplication) {
        // Repeat calls return early, so the first application passed is kept and nothing is
        // recreated.
        if (isInitialized) return

        // Qualified with the object name because the parameter shadows the property.
        AppState.application = application
        appLaunchInfo = DeepLinkParams()
        firestoreManager = MyQStatusRepository()
        internalNavigationManager = DefaultRemoteConfigNavigator()
        isInitialized = true
    }
}
