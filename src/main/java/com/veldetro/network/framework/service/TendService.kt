/*
 * Fetches a Wi-Fi list and system info from URLs the caller supplies, through the injected
 * ExternalUrlService, and queues each call with enqueueCall under its method's name.
 */
package com.veldetro.network.framework.service

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.model.tendservices.TendSystemInfo
import com.veldetro.network.framework.model.tendservices.WifiList
import com.veldetro.network.framework.network.retrofit.ExternalUrlService
import javax.inject.Inject

class TendService : ApiService() {
    init {
        FrameworkComponentHolder.getComponent().injectTendService(this)
    }

    @Inject
    lateinit var tendServiceV5: ExternalUrlService

    /**
     * Uses getRawUrl, while getSetupInfo uses getUrl; in both, the caller's url is passed in
     * unchanged.
     */
    internal fun getAvailableWiFi(url: String, callback: RequestCallback<WifiList>) = enqueueCall(
        tendServiceV5.getRawUrl(url),
        callback,
        WifiList::class.java,
        "getAvailableWiFi"
    )

    internal fun getSetupInfo(url: String, callback: RequestCallback<TendSystemInfo>) = enqueueCall(
        tendServiceV5.getUrl(url),
        callback,
        TendSystemInfo::class.java,
        "getSetupInfo"
    )
}
