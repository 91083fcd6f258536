/*
 * Declares calls to list contacts, delete one by invitation id, and update contacts, all answered
 * through Kotlin callbacks.
 */
package myq.sdk.common.misc.communication.method.v6.api;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import myq.sdk.data.model.communication.method.base.MethodResult;
import myq.sdk.data.model.v6.MyAccountInvitationV6;

public interface ContactApi {
    void deleteContact(String invitationId, Function1<? super MethodResult.Unsuccessful, Unit> callback);
    void getContacts(Function1<? super MethodResult.Result<? extends List<MyAccountInvitationV6>>, Unit> callback);
    /**
     * The update body is passed as ready-made text rather than as a model object.
     */
    void updateContact(String requestBodyText, Function1<? super MethodResult.Unsuccessful, Unit> callback);
}
