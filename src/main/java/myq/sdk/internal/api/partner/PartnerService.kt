/*
 * Issues partner requests on the legacy alerts API of the network client and delivers their
 * replies through stored callbacks. Each public method first saves the caller's Consumer in the
 * field for its request kind, then passes a private handler as the network callback. The handler
 * builds an ApiResult from the id, error and payload and hands it to whatever Consumer is in that
 * field when the reply arrives. unlinkAllPartners empties every field.
 */
package myq.sdk.internal.api.partner

import androidx.core.util.Consumer
import com.veldetro.network.framework.model.partnerservice.PartnerDetails
import com.veldetro.network.framework.model.partnerservice.PartnerSummary
import java.util.ArrayList
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.external.api.partner.model.PartnerPair
import myq.sdk.internal.api.ApiResult

class PartnerService(
    private val networkClient: ApiCommunicator = MyQTools.networkClient
) : PartnerApi {

    /**
     * One slot per request kind: a second call of the same kind overwrites it, so an earlier reply
     * arriving late goes to the newer callback.
     */
    private var partnerListCallback: Consumer<ApiResult<PartnerPair, ArrayList<PartnerDetails>>>? =
        null
    private var partnerSummaryCallback: Consumer<ApiResult<PartnerPair, ArrayList<PartnerSummary>>>? =
        null
    private var partnerUrlCallback: Consumer<ApiResult<PartnerPair, String>>? = null
    private var partnerLinkCallback: Consumer<ApiResult<PartnerPair, Unit>>? = null

    override fun fetchPartners(
        callback: Consumer<ApiResult<PartnerPair, ArrayList<PartnerDetails>>>
    ) {
        partnerListCallback = callback
        networkClient.alertsLegacyApi.fetchPartnerDetails(
            ::onPartnerListResult
        )
    }

    override fun fetchPartnerDevices(
        callback: Consumer<ApiResult<PartnerPair, ArrayList<PartnerSummary>>>
    ) {
        partnerSummaryCallback = callback
        networkClient.alertsLegacyApi.fetchPartners(
            ::onSummaryResult
        )
    }

    override fun fetchPartnerToken(
        partnerId: String,
        callback: Consumer<ApiResult<PartnerPair, String>>
    ) {
        partnerUrlCallback = callback
        networkClient.alertsLegacyApi.fetchPartnerAuthUrl(
            partnerId,
            ::onUrlResult
        )
    }

    override fun linkPartner(
        partnerId: String,
        callback: Consumer<ApiResult<PartnerPair, Unit>>
    ) {
        partnerLinkCallback = callback
        // The request sent is removePartner, and its reply is handled by onLinkResult.
        networkClient.alertsLegacyApi.removePartner(
            partnerId,
            ::onLinkResult
        )
    }

    /**
     * Pending replies are then dropped, because each handler uses a safe call and does nothing
     * when its slot is null.
     */
    override fun unlinkAllPartners() {
        partnerListCallback = null
        partnerSummaryCallback = null
        partnerUrlCallback = null
        partnerLinkCallback = null
    }

    // region Private

    private fun onPartnerListResult(
        id: String,
        error: String,
        list: ArrayList<PartnerDetails>
    ) {
        partnerListCallback?.accept(
            if ((!networkClient.isEmptyId(error) && list.isEmpty())) {
                ApiResult.Error(PartnerPair(id, error))
            } else {
                ApiResult.Success(list)
            }
        )
    }

    private fun onSummaryResult(
        id: String,
        error: String,
        list: ArrayList<PartnerSummary>
    ) {
        partnerSummaryCallback?.accept(
            if ((!networkClient.isEmptyId(error) && list.isEmpty())) {
                ApiResult.Error(PartnerPair(id, error))
            } else {
                ApiResult.Success(list)
            }
        )
    }

    private fun onUrlResult(
        id: String,
        error: String,
        url: String
    ) {
        partnerUrlCallback?.accept(
            if ((!networkClient.isEmptyId(error) && url.isEmpty())) {
                ApiResult.Error(PartnerPair(id, error))
            } else {
                ApiResult.Success(url)
            }
        )
    }

    private fun onLinkResult(
        id: String,
        error: String
    ) {
        partnerLinkCallback?.accept(
            if ((networkClient.isEmptyId(error))) {
                ApiResult.Success(Unit)
            } else {
                ApiResult.Error(PartnerPair(id, error))
            }
        )
    }

    // endregion Private
}
