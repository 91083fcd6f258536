/*
 * Fetches shared reference data through an injected GeneralInfoApi client: region content by name,
 * brand and region, the timezone list and the country list. Each method builds a call with the
 * caller's apiVersion value. It passes that call to the inherited enqueueCall with the response
 * class and a label equal to the method name.
 */
package com.veldetro.network.framework.service.v6.general

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.model.v6.general.GetCountriesV6Dto
import com.veldetro.network.framework.model.v6.general.GetTimezonesV6Dto
import com.veldetro.network.framework.model.v6.general.RegionContentV6Dto
import com.veldetro.network.framework.network.retrofit.v6.general.GeneralInfoApi
import com.veldetro.network.framework.service.ApiService
import com.veldetro.network.framework.service.api.v6.general.GeneralApi
import javax.inject.Inject

internal class GeneralService: ApiService(), GeneralApi {

    @Inject
    lateinit var generalServiceV6Api: GeneralInfoApi

    /**
     * Injection during construction fills generalServiceV6Api before any fetch can use it.
     */
    init {
        FrameworkComponentHolder.getComponent().injectGeneralService(this)
    }

    override fun getRegionContent(
        name: String,
        brand: String,
        region: String,
        callback: RequestCallback<RegionContentV6Dto>,
        apiVersion: ApiVersion
    ) {
        // Arguments go to getContent in the order name, brand, region; RegionContentService offers
        // a variant without region.
        val call = generalServiceV6Api.getContent(apiVersion.value, name, brand, region)
        enqueueCall(call, callback, RegionContentV6Dto::class.java, "getRegionContent")
    }

    override fun getTimezones(
        callback: RequestCallback<GetTimezonesV6Dto>,
        apiVersion: ApiVersion
    ) {
        // Only the version is needed; timezones and countries take no other input.
        val call = generalServiceV6Api.getTimezones(apiVersion.value)
        enqueueCall(call, callback, GetTimezonesV6Dto::class.java, "getTimezones")
    }

    override fun getCountries(
        callback: RequestCallback<GetCountriesV6Dto>,
        apiVersion: ApiVersion
    ) {
        val call = generalServiceV6Api.getCountries(apiVersion.value)
        enqueueCall(call, callback, GetCountriesV6Dto::class.java, "getCountries")
    }
}
