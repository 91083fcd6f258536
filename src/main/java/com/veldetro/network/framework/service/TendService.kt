package com.veldetro.network.framework.service

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.model.tendservices.TendSystemInfo
import com.veldetro.network.framework.model.tendservices.WifiList
import com.veldetro.network.framework.network.retrofit.ExternalUrlService
import javax.inject.Inject

internal class TendService : ApiService() {
    init {
        FrameworkComponentHolder.component.inject(this)
    }

    @Inject
    lateinit var tendServiceV5: ExternalUrlService

    /**
     * The caller supplies the url, and this call uses getRawUrl while getSetupInfo uses getUrl;
     * keep each method on its own variant when editing.
     */
    internal fun getAvailableWiFi(url: String, callback: RequestCallback<WifiList>) = enqueueCall(
        call = tendServiceV5.getRawUrl(url),
        clazzOfT = WifiList::class.java,
        callback = callback,
        serviceApiName = "getAvailableWiFi"
    )

    internal fun getSetupInfo(url: String, callback: RequestCallback<TendSystemInfo>) = enqueueCall(
        call = tendServiceV5.getUrl(url),
        clazzOfT = TendSystemInfo::class.java,
        callback = callback,
        serviceApiName = "getSetupInfo"
    )
}
