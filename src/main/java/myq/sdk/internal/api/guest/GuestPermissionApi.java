/*
 * Declares guest permission calls that return nothing and report through delegates: listing
 * guests, removing one by username, refreshing access, and setting two enabled flags that report a
 * Boolean and a GuestApi.IntPair.
 */
package myq.sdk.internal.api.guest;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import myq.sdk.external.api.GuestApi;
import myq.sdk.external.api.guest.model.GuestApiError;
import myq.sdk.internal.api.ApiResult;

public interface GuestPermissionApi {

    /**
     * The refresh flag is the only input, and the list comes back through the delegate as
     * GuestApi.GuestChange items.
     */
    void fetchGuestList(boolean refresh, Function1<? super ApiResult<? extends GuestApiError, ? extends List<? extends GuestApi.GuestChange>>, Unit> delegate);

    void removeGuest(String username, Function1<? super ApiResult<? extends GuestApiError, Unit>, Unit> delegate);

    void refreshGuestAccess(Function1<? super ApiResult<? extends GuestApiError, Unit>, Unit> delegate);

    void setGuestAccessEnabled(boolean enabled, Function1<? super ApiResult<? extends GuestApiError, Boolean>, Unit> delegate);

    void setGuestRights(boolean enabled, Function1<? super ApiResult<? extends GuestApiError, GuestApi.IntPair>, Unit> delegate);
}
