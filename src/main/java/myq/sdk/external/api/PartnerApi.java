/*
 * Declares partner operations whose callbacks all use PartnerPair as the failure type of
 * ApiResult, each with a different partner model on success; unlinkPartners alone has no callback
 * and so gives the caller no result.
 */
package myq.sdk.external.api;

import androidx.core.util.Consumer;

import myq.sdk.external.api.model.ApiResult;
import myq.sdk.external.api.partner.model.NewPartnerList;
import myq.sdk.external.api.partner.model.PartnerList;
import myq.sdk.external.api.partner.model.PartnerPair;
import myq.sdk.external.api.partner.model.PartnerPlaceholder;
import myq.sdk.external.api.partner.model.PartnerToken;

public interface PartnerApi {
    void getPartners(Consumer<ApiResult<PartnerPair, PartnerList>> callback);

    void linkPartner(String partnerId, Consumer<ApiResult<PartnerPair, PartnerPlaceholder>> callback);

    void unlinkPartners();

    void getPartnerStatus(Consumer<ApiResult<PartnerPair, NewPartnerList>> callback);

    /**
     * Takes a url and succeeds with a PartnerToken.
     */
    void getPartnerInfo(String url, Consumer<ApiResult<PartnerPair, PartnerToken>> callback);
}
