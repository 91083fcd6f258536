/*
 * Keeps one process-wide ServiceComponent, built through ServiceComponentImpl's builder from a
 * NetworkModule, a RetrofitServiceFactory and an AppCheckTokenHolder. getOrCreateComponent builds
 * it only on the first call and ignores its arguments afterwards. reinitializeComponent always
 * rebuilds and replaces it. getComponent returns whichever instance is current.
 */
package com.veldetro.network.framework.di

import com.veldetro.network.framework.NetworkLogger
import com.veldetro.network.framework.ServiceConfig
import com.veldetro.network.framework.Session
import com.veldetro.network.framework.SuccessCallbackInvoker

object FrameworkComponentHolder {

    private lateinit var frameworkComponent: ServiceComponent

    private fun buildComponent(configuration: ServiceConfig, oAuthManager: Session, networkLogger: NetworkLogger) {
        // When the config gives no client config, SuccessCallbackInvoker is used, so
        // AppCheckTokenHolder never receives null.
        val appCheckTokenProvider = configuration.getClientConfig() ?: SuccessCallbackInvoker
        frameworkComponent = ServiceComponentImpl.builder()
            .setNetworkModule(NetworkModule(configuration, oAuthManager, networkLogger))
            .setRetrofitServiceFactory(RetrofitServiceFactory())
            .setAppCheckTokenHolder(AppCheckTokenHolder(appCheckTokenProvider))
            .build()
    }

    fun getOrCreateComponent(
        configuration: ServiceConfig,
        oAuthManager: Session,
        networkLogger: NetworkLogger,
    ): ServiceComponent {
        if (!::frameworkComponent.isInitialized) {
            buildComponent(configuration, oAuthManager, networkLogger)
        }
        return frameworkComponent
    }

    /**
     * Throws UninitializedPropertyAccessException if neither builder method has run yet.
     */
    fun getComponent(): ServiceComponent = frameworkComponent

    fun reinitializeComponent(
        configuration: ServiceConfig,
        oAuthManager: Session,
        networkLogger: NetworkLogger,
    ): ServiceComponent {
        // Callers holding the previous component keep using it; only later lookups see the new
        // one.
        buildComponent(configuration, oAuthManager, networkLogger)
        return frameworkComponent
    }
}
