package com.veldetro.network.framework.service

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.model.partnerservice.NewestPartnersResponse
import com.veldetro.network.framework.model.partnerservice.PartnerAuthUrl
import com.veldetro.network.framework.model.partnerservice.PartnersResponse
import com.veldetro.network.framework.network.retrofit.PartnerService
import javax.inject.Inject

/**
 * Partner service calls: the partner catalogue, linking a partner account and unlinking it.
 */
class DataStore : ApiService() {

    @Inject
    lateinit var partnerService: PartnerService

    /**
     * Injection must run here, before any method reads the lateinit partnerService.
     */
    init {
        FrameworkComponentHolder.getComponent().injectDataStore(this)
    }

    fun getPartners(params: Map<String, String>, callback: RequestCallback<PartnersResponse>) {
        enqueueCall(partnerService.getPartners(params), callback, PartnersResponse::class.java, "getPartners")
    }

    fun getNewestPartners(brandId: String, callback: RequestCallback<NewestPartnersResponse>) {
        enqueueCall(partnerService.getNewestPartners(brandId), callback, NewestPartnersResponse::class.java, "getNewestPartners")
    }

    /**
     * The link call answers with the URL where the user signs in to the partner.
     */
    fun getPartnerAuthUrl(partnerId: String, callback: RequestCallback<PartnerAuthUrl>) {
        enqueueCall(partnerService.linkPartner(partnerId), callback, PartnerAuthUrl::class.java, "getPartnerAuthUrl")
    }

    fun deletePartner(partnerId: String, callback: RequestCallback<Void>) {
        enqueueCall(partnerService.unlinkPartner(partnerId), callback, Void::class.java, "deletePartner")
    }
}
