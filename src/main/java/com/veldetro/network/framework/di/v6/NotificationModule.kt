package com.veldetro.network.framework.di.v6

import com.veldetro.network.framework.ServiceConfig
import com.veldetro.network.framework.network.retrofit.v6.notification.NotificationPhoneApi
import retrofit2.Retrofit

open class NotificationModule {

    /**
     * NotificationPhoneApi is rooted at notificationUrl. Each call yields a new Retrofit and proxy,
     * and nothing is reused.
     */
    open fun createNotificationApi(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): NotificationPhoneApi {
        return retrofitBuilder
            .baseUrl(frameworkConfiguration.getNotificationUrl())
            .build()
            .create(NotificationPhoneApi::class.java)
    }

}
