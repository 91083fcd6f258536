/*
 * Builds six profile-related Retrofit proxies from the passed builder and ServiceConfig. Each
 * factory sets the base URL, builds a new Retrofit and creates a proxy for the interface in its
 * return type. Nothing is cached between calls.
 */
package com.veldetro.network.framework.di.v6

import com.veldetro.network.framework.ServiceConfig
import com.veldetro.network.framework.network.retrofit.v6.profiles.DataProtectionApi
import com.veldetro.network.framework.network.retrofit.v6.profiles.MyProfileApi
import com.veldetro.network.framework.network.retrofit.v6.profiles.ProfileAccountApi
import com.veldetro.network.framework.network.retrofit.v6.profiles.SalesforceContactApi
import com.veldetro.network.framework.network.retrofit.v6.profiles.SmartDeviceApi
import com.veldetro.network.framework.network.retrofit.v6.profiles.UserApi
import retrofit2.Retrofit

/**
 * All six factories use userProfileUrl. Each returns the interface in its signature, so
 * createProfilesPhotoApi yields DataProtectionApi and createProfilesAvatarApi yields
 * SalesforceContactApi.
 */
open class ProfilesModule {

    /**
     * The shared builder is left pointing at userProfileUrl after this returns. Later factories
     * overwrite that value before their own build().
     */
    open fun createProfilesApi(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): ProfileAccountApi {
        // If getUserProfileUrl returns a URL whose path lacks a trailing slash, baseUrl throws
        // IllegalArgumentException here and no client is created.
        return retrofitBuilder
            .baseUrl(frameworkConfiguration.getUserProfileUrl())
            .build()
            .create(ProfileAccountApi::class.java)
    }

    /**
     * Each factory builds its own Retrofit, so calling all six yields six independent instances
     * over the same base.
     */
    open fun createProfilesPhotoApi(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): DataProtectionApi {
        return retrofitBuilder
            .baseUrl(frameworkConfiguration.getUserProfileUrl())
            .build()
            .create(DataProtectionApi::class.java)
    }

    /**
     * Returns MyProfileApi. A relative endpoint path is appended under the base's path, while a
     * path starting with '/' replaces the base's path and keeps only its host.
     */
    open fun createProfilesSettingsApi(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): MyProfileApi {
        return retrofitBuilder
            .baseUrl(frameworkConfiguration.getUserProfileUrl())
            .build()
            .create(MyProfileApi::class.java)
    }

    /**
     * Returns SalesforceContactApi, still on userProfileUrl rather than a separate host.
     */
    open fun createProfilesAvatarApi(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): SalesforceContactApi {
        return retrofitBuilder
            .baseUrl(frameworkConfiguration.getUserProfileUrl())
            .build()
            .create(SalesforceContactApi::class.java)
    }

    /**
     * Returns SmartDeviceApi on the same profile base.
     */
    open fun createProfilesPreferencesApi(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): SmartDeviceApi {
        return retrofitBuilder
            .baseUrl(frameworkConfiguration.getUserProfileUrl())
            .build()
            .create(SmartDeviceApi::class.java)
    }

    /**
     * Returns UserApi. getUserProfileUrl is read again on each call, so a config change between
     * calls gives clients different bases.
     */
    open fun createProfilesLinkApi(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): UserApi {
        return retrofitBuilder
            .baseUrl(frameworkConfiguration.getUserProfileUrl())
            .build()
            .create(UserApi::class.java)
    }

}
