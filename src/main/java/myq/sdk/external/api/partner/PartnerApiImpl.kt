/*
 * Exposes partner listing, linking, unlinking, device status and token lookup by delegating to an
 * injected internal partner API, which is PartnerService by default. Each method that takes a
 * callback turns the internal Success or Error into the public ApiResult. Success data is wrapped
 * in a public model, while the error value goes through unchanged as a Failure.
 */
package myq.sdk.external.api.partner

import androidx.core.util.Consumer
import myq.sdk.external.api.PartnerApi
import myq.sdk.external.api.model.ApiResult
import myq.sdk.external.api.partner.model.NewPartnerList
import myq.sdk.external.api.partner.model.PartnerList
import myq.sdk.external.api.partner.model.PartnerPair
import myq.sdk.external.api.partner.model.PartnerPlaceholder
import myq.sdk.external.api.partner.model.PartnerToken
import myq.sdk.internal.api.partner.PartnerService

/**
 * Adapts the internal [PartnerService] into
 * a public [PartnerApi]
 */
class PartnerApiImpl(private val interactor: myq.sdk.internal.api.partner.PartnerApi = PartnerService()) : PartnerApi {
    override fun getPartners(callback: Consumer<ApiResult<PartnerPair, PartnerList>>) {
        // The when covers both internal variants, Success and Error, so the callback gets exactly
        // one ApiResult for each internal result.
        interactor.fetchPartners { result ->
            callback.accept(
                when (result) {
                    is myq.sdk.internal.api.ApiResult.Success -> {
                        // The raw internal data is wrapped in PartnerList with no filtering or
                        // mapping here.
                        ApiResult.Success(
                            PartnerList(result.data)
                        )
                    }
                    is myq.sdk.internal.api.ApiResult.Error ->
                        ApiResult.Failure(result.errorType)
                }
            )
        }
    }

    override fun linkPartner(partnerId: String, callback: Consumer<ApiResult<PartnerPair, PartnerPlaceholder>>) {
        interactor.linkPartner(partnerId) { result ->
            callback.accept(
                when (result) {
                    is myq.sdk.internal.api.ApiResult.Success -> {
                        // A successful link always yields an empty PartnerPlaceholder, and the
                        // data from the internal success is discarded.
                        ApiResult.Success(
                            PartnerPlaceholder()
                        )
                    }
                    is myq.sdk.internal.api.ApiResult.Error ->
                        ApiResult.Failure(result.errorType)
                }
            )
        }
    }

    /**
     * No callback is taken, so no result or error is reported to the caller of this method.
     */
    override fun unlinkPartners() {
        interactor.unlinkAllPartners()
    }

    override fun getPartnerStatus(callback: Consumer<ApiResult<PartnerPair, NewPartnerList>>) {
        interactor.fetchPartnerDevices { result ->
            callback.accept(
                when (result) {
                    is myq.sdk.internal.api.ApiResult.Success -> {
                         // Device data is wrapped as NewPartnerList, whereas getPartners uses
                         // PartnerList.
                         ApiResult.Success(
                            NewPartnerList(result.data)
                        )
                    }
                    is myq.sdk.internal.api.ApiResult.Error -> ApiResult.Failure(result.errorType)
                }
            )
        }
    }

    override fun getPartnerInfo(partnerId: String, callback: Consumer<ApiResult<PartnerPair, PartnerToken>>) {
        // The partner id is forwarded as given, with no checks at this layer.
        interactor.fetchPartnerToken(partnerId) { result ->
            callback.accept(
                when (result) {
                    is myq.sdk.internal.api.ApiResult.Success -> {
                        // The internal success data becomes a PartnerToken, while failures carry
                        // the internal error value as it is.
                        ApiResult.Success(
                            PartnerToken(result.data)
                        )
                    }
                    is myq.sdk.internal.api.ApiResult.Error -> ApiResult.Failure(result.errorType)
                }
            )
        }
    }
}
