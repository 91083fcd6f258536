/*
 * Declares three lookups: getUsers delivers Country items, getPermissions delivers TimeZoneInfo
 * items, and getUserId delivers a String.
 */
package myq.sdk.common.misc.communication.method.v6.api;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import com.veldetro.network.framework.model.userservice.Country;
import myq.sdk.data.model.TimeZoneInfo;
import myq.sdk.data.model.communication.method.base.MethodResult;

public interface UserApi {
    void getUsers(Function1<? super MethodResult.Result<? extends List<Country>>, Unit> callback);
    void getPermissions(Function1<? super MethodResult.Result<? extends List<? extends TimeZoneInfo>>, Unit> callback);
    /**
     * Takes a short token, username and domain, and delivers the id as a String result through the
     * callback.
     */
    void getUserId(String shortToken, String username, String domain, Function1<? super MethodResult.Result<String>, Unit> callback);
}
