package com.veldetro.network.framework.di.v6

import com.veldetro.network.framework.ServiceConfig
import com.veldetro.network.framework.network.retrofit.v6.deliveryintegration.DeliveryIntegrationApi
import retrofit2.Retrofit

open class DeliveryIntegrationModule {

    /**
     * This is rooted at deliveryIntegrationUrl, which is read separately from the deliveryUrl used
     * by DeliveryModule.
     */
    open fun createDeliveryIntegrationApi(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): DeliveryIntegrationApi {
        return retrofitBuilder
            .baseUrl(frameworkConfiguration.getDeliveryIntegrationUrl())
            .build()
            .create(DeliveryIntegrationApi::class.java)
    }

}
