package myq.sdk.internal.api.partner;

import com.veldetro.network.framework.model.partnerservice.PartnerDetails;
import com.veldetro.network.framework.model.partnerservice.PartnerSummary;

import java.util.ArrayList;

import kotlin.Unit;

import myq.sdk.external.api.partner.model.PartnerPair;
import myq.sdk.internal.api.ApiResult;

public interface PartnerApi {
    /**
     * Every callback here receives an ApiResult with PartnerPair as its first type argument.
     */
    void fetchPartnerDevices(androidx.core.util.a<ApiResult<PartnerPair, ArrayList<PartnerSummary>>> callback);

    void fetchPartnerToken(String partnerId, androidx.core.util.a<ApiResult<PartnerPair, String>> callback);

    void fetchPartners(androidx.core.util.a<ApiResult<PartnerPair, ArrayList<PartnerDetails>>> callback);

    void linkPartner(String partnerId, androidx.core.util.a<ApiResult<PartnerPair, Unit>> callback);

    /**
     * This takes no callback, so neither completion nor failure reaches the caller.
     */
    void unlinkAllPartners();
}
