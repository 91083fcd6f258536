package myq.sdk.external.api.partner.model

import com.veldetro.network.framework.model.partnerservice.PartnerDetails

/**
 * Data object used to return a list of Connected Partner account information.
 */
class PartnerList(val partnerList: ArrayList<PartnerDetails>)
