/*
 * Creates the AlertsApi proxy rooted at the alerts service URL from ServiceConfig, building a new
 * Retrofit instance on every call.
 */
package com.veldetro.network.framework.di.v6

import com.veldetro.network.framework.ServiceConfig
import com.veldetro.network.framework.network.retrofit.v6.alerts.AlertsApi
import retrofit2.Retrofit

open class AlertsModule {

    open fun createAlertsApi(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): AlertsApi {
        return retrofitBuilder
            .baseUrl(frameworkConfiguration.getAlertsServiceUrl())
            .build()
            .create(AlertsApi::class.java)
    }

}
