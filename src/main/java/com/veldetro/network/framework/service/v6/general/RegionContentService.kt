/*
 * Requests region content by name and brand alone through an injected ContentLookupApi. It passes
 * the caller's apiVersion value and hands the call to the inherited enqueueCall, typed as
 * RegionContentV6Dto.
 */
package com.veldetro.network.framework.service.v6.general

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.model.v6.general.RegionContentV6Dto
import com.veldetro.network.framework.network.retrofit.v6.general.ContentLookupApi
import com.veldetro.network.framework.service.ApiService
import com.veldetro.network.framework.service.api.v6.general.GeneralRegionApi
import javax.inject.Inject

internal class RegionContentService : ApiService(), GeneralRegionApi {

    @Inject
    lateinit var authenticatedGeneralServiceV6Api: ContentLookupApi

    init {
        // Must run before getRegionContent, since the lateinit client is only set by this
        // injection.
        FrameworkComponentHolder.getComponent().injectRegionContentService(this)
    }

    override fun getRegionContent(
        name: String,
        brand: String,
        callback: RequestCallback<RegionContentV6Dto>,
        apiVersion: ApiVersion
    ) {
        // Unlike GeneralService.getRegionContent, no region argument is sent; the result type is
        // the same RegionContentV6Dto.
        val call = authenticatedGeneralServiceV6Api.getContent(apiVersion.value, name, brand)
        enqueueCall(call, callback, RegionContentV6Dto::class.java, "getRegionContent")
    }
}
