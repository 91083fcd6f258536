/*
 * Declares one call that authenticates a partner by partner id and auth id, handing the callback a
 * DeliverySetupToken or an ApiError.
 */
package myq.sdk.internal.api.partner_auth;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import com.veldetro.network.framework.model.auth.DeliverySetupToken;
import myq.sdk.external.api.model.ApiError;
import myq.sdk.internal.api.ApiResult;

public interface PartnerAuthApi {
    void authenticatePartner(String partnerId, String authId, Function1<? super ApiResult<? extends ApiError, DeliverySetupToken>, Unit> callback);
}
