/*
 * Creates a DeliveryApi proxy whose relative endpoint paths resolve against deliveryUrl, and
 * builds a separate Retrofit from the shared builder on every call.
 */
package com.veldetro.network.framework.di.v6

import com.veldetro.network.framework.ServiceConfig
import com.veldetro.network.framework.network.retrofit.v6.delivery.DeliveryApi
import retrofit2.Retrofit

open class DeliveryModule {

    open fun createDeliveryApi(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): DeliveryApi {
        return retrofitBuilder
            .baseUrl(frameworkConfiguration.getDeliveryUrl())
            .build()
            .create(DeliveryApi::class.java)
    }

}
