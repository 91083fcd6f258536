package com.veldetro.network.framework.di.v6

import com.veldetro.network.framework.ServiceConfig
import com.veldetro.network.framework.network.retrofit.v6.gateways.GatewayApi
import retrofit2.Retrofit

open class GatewaysModule {
    /**
     * GatewayApi is rooted at the gateway service URL, read through getGatewayServiceUrl().
     */
    open fun createGatewayApi(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): GatewayApi {
        return retrofitBuilder
            .baseUrl(frameworkConfiguration.getGatewayServiceUrl())
            .build()
            .create(GatewayApi::class.java)
    }
}
