package com.veldetro.network.framework.service.api.v6.general

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.model.v6.general.GetCountriesV6Dto
import com.veldetro.network.framework.model.v6.general.GetTimezonesV6Dto
import com.veldetro.network.framework.model.v6.general.RegionContentV6Dto

/**
 * Api for interactions with general service
 */
interface GeneralApi {
    /**
     * Takes no account or user, and the result comes back only through the callback.
     */
    fun getTimezones(
        callback: RequestCallback<GetTimezonesV6Dto>,
        version: ApiVersion = ApiVersion.v6_0
    )

    fun getCountries(
        callback: RequestCallback<GetCountriesV6Dto>,
        version: ApiVersion = ApiVersion.v6_0
    )

    /**
     * locale pushes version to position 4. The GeneralRegionApi variant has no locale.
     */
    fun getRegionContent(
        accountId: String,
        userId: String,
        locale: String,
        callback: RequestCallback<RegionContentV6Dto>,
        version: ApiVersion = ApiVersion.v6_0
    )
}
