package myq.sdk.external.api.partner.model

import com.veldetro.network.framework.model.partnerservice.PartnerSummary

/**
 * Data object used to return a list of new Connected Partner account information.
 */
class NewPartnerList(val partnersNewList: ArrayList<PartnerSummary>)
