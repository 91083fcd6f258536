package com.veldetro.network.framework.di.v6

import com.veldetro.network.framework.ServiceConfig
import com.veldetro.network.framework.network.retrofit.v6.general.ContentLookupApi
import com.veldetro.network.framework.network.retrofit.v6.general.GeneralInfoApi
import retrofit2.Retrofit

/**
 * Both general APIs share generalUrl, the general server's URL.
 */
open class GeneralModule {
    open fun createGeneralApi(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): GeneralInfoApi {
        return retrofitBuilder
            .baseUrl(frameworkConfiguration.getGeneralUrl())
            .build()
            .create(GeneralInfoApi::class.java)
    }

    open fun createContentLookupApi(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): ContentLookupApi {
        return retrofitBuilder
            .baseUrl(frameworkConfiguration.getGeneralUrl())
            .build()
            .create(ContentLookupApi::class.java)
    }
}
