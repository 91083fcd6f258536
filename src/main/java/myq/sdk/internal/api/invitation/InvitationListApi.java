/*
 * Declares a single call that loads invitations and hands its callback an ApiResult holding either
 * an ApiError or a list of Invitation objects.
 */
package myq.sdk.internal.api.invitation;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import myq.sdk.data.model.Invitation;
import myq.sdk.external.api.model.ApiError;
import myq.sdk.internal.api.ApiResult;

public interface InvitationListApi {
    void loadInvitations(Function1<? super ApiResult<? extends ApiError, ? extends List<Invitation>>, Unit> callback);
}
