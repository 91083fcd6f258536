package com.veldetro.network.framework.model.partnerservice

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Abbreviated partner information returned by the Partner Service.
 */
class PartnerSummary : Serializable {
    /**
     * The JSON keys are capitalized and the property names are not, so Gson needs these
     * annotations to fill the fields.
     */
    @SerializedName("PartnerId")
    var partnerId = 0

    @SerializedName("PartnerName")
    var partnerName = ""

    companion object
}
