package com.veldetro.network.framework.di.v6

import com.veldetro.network.framework.ServiceConfig
import com.veldetro.network.framework.network.retrofit.v6.pin.PinApi
import retrofit2.Retrofit

open class PinModule {

    /**
     * PinApi is rooted at pinUrl, not the guestAccessUrl that GuestAccessModule uses.
     */
    open fun createPinApi(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): PinApi {
        return retrofitBuilder
            .baseUrl(frameworkConfiguration.getPinUrl())
            .build()
            .create(PinApi::class.java)
    }

}
