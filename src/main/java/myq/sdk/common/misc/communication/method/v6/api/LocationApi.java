/*
 * Declares calls that list an account's locations, typed as AccountGuestV6, and update one
 * location by id, answered through Kotlin callbacks.
 */
package myq.sdk.common.misc.communication.method.v6.api;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import myq.sdk.data.model.communication.method.base.MethodResult;
import myq.sdk.data.model.v6.AccountGuestV6;

public interface LocationApi {
    void getLocations(String accountId, Function1<? super MethodResult.Result<? extends List<AccountGuestV6>>, Unit> callback);
    void updateLocation(String accountId, String locationId, Function1<? super MethodResult.Unsuccessful, Unit> callback);
}
