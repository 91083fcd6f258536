/*
 * Declares partner operations that report through androidx Consumer callbacks rather than Kotlin
 * functions, with PartnerPair as the error side of each ApiResult.
 */
package myq.sdk.internal.api.partner;

import com.veldetro.network.framework.model.partnerservice.PartnerDetails;
import com.veldetro.network.framework.model.partnerservice.PartnerSummary;

import java.util.ArrayList;

import kotlin.Unit;

import myq.sdk.external.api.partner.model.PartnerPair;
import myq.sdk.internal.api.ApiResult;
import androidx.core.util.Consumer;

public interface PartnerApi {
    void fetchPartnerDevices(Consumer<ApiResult<PartnerPair, ArrayList<PartnerSummary>>> callback);

    void fetchPartnerToken(String partnerId, Consumer<ApiResult<PartnerPair, String>> callback);

    void fetchPartners(Consumer<ApiResult<PartnerPair, ArrayList<PartnerDetails>>> callback);

    /**
     * Success carries Unit, so a caller learns only whether linking worked.
     */
    void linkPartner(String partnerId, Consumer<ApiResult<PartnerPair, Unit>> callback);

    /**
     * Takes no callback, so callers get no result or error from unlinking.
     */
    void unlinkAllPartners();
}
