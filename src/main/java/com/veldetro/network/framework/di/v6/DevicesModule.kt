/*
 * Provides six device-related Retrofit proxies, each bound to its own ServiceConfig URL getter:
 * camera, door opener, lamp, lock, accounts and vkp. Every factory runs the same sequence of
 * baseUrl on the passed-in builder, then build, then create. Only the URL getter and the interface
 * class differ between them. The module holds no fields.
 */
package com.veldetro.network.framework.di.v6

import com.veldetro.network.framework.ServiceConfig
import com.veldetro.network.framework.network.retrofit.v6.devices.CameraApi
import com.veldetro.network.framework.network.retrofit.v6.devices.DoorOpenerApi
import com.veldetro.network.framework.network.retrofit.v6.devices.DoorOpenerWorkflowApi
import com.veldetro.network.framework.network.retrofit.v6.devices.LampApi
import com.veldetro.network.framework.network.retrofit.v6.devices.LockApi
import com.veldetro.network.framework.network.retrofit.v6.devices.VkpApi
import retrofit2.Retrofit

open class DevicesModule {

    /**
     * createDevicesApi returns CameraApi, rooted at cameraServiceUrl.
     */
    open fun createDevicesApi(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): CameraApi {
        return retrofitBuilder
            .baseUrl(frameworkConfiguration.getCameraServiceUrl())
            .build()
            .create(CameraApi::class.java)
    }

    /**
     * gdoServiceCustomUrl is distinct from the historyUrl used in AccountHistoryModule, and
     * changing one leaves the other alone.
     */
    open fun createDevicesSettingsApi(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): DoorOpenerApi {
        // Door opener calls go through DoorOpenerApi on gdoServiceCustomUrl.
        return retrofitBuilder
            .baseUrl(frameworkConfiguration.getGdoServiceCustomUrl())
            .build()
            .create(DoorOpenerApi::class.java)
    }

    /**
     * Builds LampApi, resolved against lampServiceCustomUrl.
     */
    open fun createDevicesStatusApi(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): LampApi {
        return retrofitBuilder
            .baseUrl(frameworkConfiguration.getLampServiceCustomUrl())
            .build()
            .create(LampApi::class.java)
    }

    /**
     * Builds LockApi, resolved against lockServiceUrl.
     */
    open fun createDevicesCommandApi(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): LockApi {
        return retrofitBuilder
            .baseUrl(frameworkConfiguration.getLockServiceUrl())
            .build()
            .create(LockApi::class.java)
    }

    /**
     * DoorOpenerWorkflowApi uses accountsUrl, the same host as the AccountsModule APIs.
     */
    open fun createDevicesHistoryApi(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): DoorOpenerWorkflowApi {
        // Changing what getAccountsUrl returns moves this client together with every
        // AccountsModule client.
        return retrofitBuilder
            .baseUrl(frameworkConfiguration.getAccountsUrl())
            .build()
            .create(DoorOpenerWorkflowApi::class.java)
    }

    /**
     * Builds VkpApi on vkpUrl. If vkpUrl is invalid or lacks a trailing slash, baseUrl throws
     * IllegalArgumentException before build() runs.
     */
    open fun createDevicesFirmwareApi(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): VkpApi {
        return retrofitBuilder
            .baseUrl(frameworkConfiguration.getVkpUrl())
            .build()
            .create(VkpApi::class.java)
    }

}
