/*
 * Turns one shared Retrofit.Builder into per-API service proxies. Each method sets the builder's
 * base URL from a ServiceConfig getter, builds a fresh Retrofit and asks it for one interface
 * implementation. Because baseUrl is reset on every call, the calls may run in any order, and each
 * Retrofit keeps the URL it was built with. The client and converters set earlier on the builder
 * are shared by all of them. provideTokenAuthenticator needs no builder and just wraps a
 * TokenAuthenticator in a ServiceRegistry. Every method is open, so a subclass can replace single
 * services.
 */
package com.veldetro.network.framework.di

import com.veldetro.network.framework.ServiceConfig
import com.veldetro.network.framework.ServiceProvider
import com.veldetro.network.framework.ServiceRegistry
import com.veldetro.network.framework.TokenAuthenticator
import com.veldetro.network.framework.network.retrofit.CxsService
import com.veldetro.network.framework.network.retrofit.DeliverySettingsService
import com.veldetro.network.framework.network.retrofit.DeviceV5Service
import com.veldetro.network.framework.network.retrofit.DeviceService
import com.veldetro.network.framework.network.retrofit.DeviceWorkflowApi
import com.veldetro.network.framework.network.retrofit.ExternalUrlService
import com.veldetro.network.framework.network.retrofit.LearnModeService
import com.veldetro.network.framework.network.retrofit.OAuthService
import com.veldetro.network.framework.network.retrofit.PartnerService
import com.veldetro.network.framework.network.retrofit.SceneService
import com.veldetro.network.framework.network.retrofit.TokenService
import com.veldetro.network.framework.network.retrofit.UserDeviceAccessService
import com.veldetro.network.framework.network.retrofit.WifiProvisionService
import retrofit2.Retrofit

open class RetrofitServiceFactory {

    open fun provideOAuthService(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): OAuthService {
        return retrofitBuilder.baseUrl(frameworkConfiguration.getAmazonServiceUrl())
            .build()
            .create(OAuthService::class.java)
    }

    /**
     * Uses a different config getter than OAuthService, so token calls can reach a separate host
     * while sharing the same client and interceptors.
     */
    open fun provideTokenService(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): TokenService {
        return retrofitBuilder.baseUrl(frameworkConfiguration.getAuthServiceUrl())
            .build()
            .create(TokenService::class.java)
    }

    open fun provideDeliverySettingsService(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): DeliverySettingsService {
        return retrofitBuilder.baseUrl(frameworkConfiguration.getDeliveryUrl())
            .build()
            .create(DeliverySettingsService::class.java)
    }

    open fun provideDeviceService(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): DeviceService {
        return retrofitBuilder.baseUrl(frameworkConfiguration.getDeviceUrl())
            .build()
            .create(DeviceService::class.java)
    }

    /**
     * DeviceService and DeviceV5Service read separate getters, so changing the V5 base URL leaves
     * the other device API on its own host.
     */
    open fun provideDeviceServiceV5(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): DeviceV5Service {
        return retrofitBuilder.baseUrl(frameworkConfiguration.getBaseUrlV5())
            .build()
            .create(DeviceV5Service::class.java)
    }

    /**
     * The result depends only on the authenticator, and no URL or builder state is involved.
     */
    open fun provideTokenAuthenticator(tokenAuthenticatorHelper: TokenAuthenticator): ServiceProvider {
        return ServiceRegistry(tokenAuthenticatorHelper)
    }

    open fun providePartnerService(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): PartnerService {
        return retrofitBuilder.baseUrl(frameworkConfiguration.getDefaultUrl())
            .build()
            .create(PartnerService::class.java)
    }

    /**
     * Whatever getWebsocketUrl returns must still pass Retrofit's base URL checks, since it is
     * used the same way as the others.
     */
    open fun provideWifiProvisionService(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): WifiProvisionService {
        return retrofitBuilder.baseUrl(frameworkConfiguration.getWebsocketUrl())
            .build()
            .create(WifiProvisionService::class.java)
    }

    open fun provideLearnModeService(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): LearnModeService {
        return retrofitBuilder.baseUrl(frameworkConfiguration.getQlinkServiceUrl())
            .build()
            .create(LearnModeService::class.java)
    }

    open fun provideSceneService(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): SceneService {
        return retrofitBuilder.baseUrl(frameworkConfiguration.getSceneServiceUrl())
            .build()
            .create(SceneService::class.java)
    }

    /**
     * The proxy's methods resolve their relative paths against getTendCloudUrl, so that getter
     * decides which server CxsService calls reach.
     */
    open fun provideCloudService(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): CxsService {
        return retrofitBuilder.baseUrl(frameworkConfiguration.getTendCloudUrl())
            .build()
            .create(CxsService::class.java)
    }

    open fun provideExternalUrlService(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): ExternalUrlService {
        return retrofitBuilder.baseUrl(frameworkConfiguration.getGeneralUrl())
            .build()
            .create(ExternalUrlService::class.java)
    }

    open fun provideUserDeviceAccessService(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): UserDeviceAccessService {
        return retrofitBuilder.baseUrl(frameworkConfiguration.getAccountServiceUrl())
            .build()
            .create(UserDeviceAccessService::class.java)
    }

    /**
     * Reads getAccountsUrl, not the getAccountServiceUrl used just above, so the two APIs can be
     * pointed at different hosts.
     */
    open fun provideGdoService(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): DeviceWorkflowApi {
        return retrofitBuilder.baseUrl(frameworkConfiguration.getAccountsUrl())
            .build()
            .create(DeviceWorkflowApi::class.java)
    }

    companion object
}
