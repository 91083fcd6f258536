package com.veldetro.network.framework.di.v6

import com.veldetro.network.framework.ServiceConfig
import com.veldetro.network.framework.network.retrofit.v6.guestaccess.AccessScheduleApi
import com.veldetro.network.framework.network.retrofit.v6.guestaccess.AccountUserApi
import com.veldetro.network.framework.network.retrofit.v6.guestaccess.InvitationApi
import com.veldetro.network.framework.network.retrofit.v6.guestaccess.InvitationScheduleApi
import com.veldetro.network.framework.network.retrofit.v6.guestaccess.MyInvitationApi
import retrofit2.Retrofit

/**
 * All five APIs here share guestAccessUrl as their base, so changing that one config value moves
 * every guest access endpoint together.
 */
open class GuestAccessModule {

    /**
     * baseUrl() changes the builder that was passed in and leaves it set to guestAccessUrl after
     * return. Every factory sets its own URL before build(), so call order never decides the host.
     */
    open fun createGuestAccessApi(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): AccessScheduleApi {
        return retrofitBuilder
            .baseUrl(frameworkConfiguration.getGuestAccessUrl())
            .build()
            .create(AccessScheduleApi::class.java)
    }

    open fun createGuestAccessSettingsApi(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): AccountUserApi {
        return retrofitBuilder
            .baseUrl(frameworkConfiguration.getGuestAccessUrl())
            .build()
            .create(AccountUserApi::class.java)
    }

    open fun createGuestAccessInviteApi(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): InvitationScheduleApi {
        return retrofitBuilder
            .baseUrl(frameworkConfiguration.getGuestAccessUrl())
            .build()
            .create(InvitationScheduleApi::class.java)
    }

    /**
     * Retrofit rejects a base URL whose path does not end in '/', so guestAccessUrl must keep its
     * trailing slash.
     */
    open fun createGuestAccessCodeApi(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): InvitationApi {
        return retrofitBuilder
            .baseUrl(frameworkConfiguration.getGuestAccessUrl())
            .build()
            .create(InvitationApi::class.java)
    }

    open fun createGuestAccessLogApi(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): MyInvitationApi {
        return retrofitBuilder
            .baseUrl(frameworkConfiguration.getGuestAccessUrl())
            .build()
            .create(MyInvitationApi::class.java)
    }

}
