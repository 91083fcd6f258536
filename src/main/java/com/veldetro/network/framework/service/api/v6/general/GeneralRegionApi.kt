package com.veldetro.network.framework.service.api.v6.general

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.model.v6.general.RegionContentV6Dto

/**
 * Api for interactions with general service
 */
interface GeneralRegionApi {
    /**
     * Unlike GeneralApi.getRegionContent, this takes no locale. Version is at position 3.
     */
    fun getRegionContent(
        accountId: String,
        userId: String,
        callback: RequestCallback<RegionContentV6Dto>,
        version: ApiVersion = ApiVersion.v6_0
    )
}
