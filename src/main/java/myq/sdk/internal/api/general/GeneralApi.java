/*
 * Declares three calls that return nothing and report through a delegate: fetching a list of
 * Country records, fetching a list of TimeZoneInfo records, and updating one setting by key and
 * value.
 */
package myq.sdk.internal.api.general;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import com.veldetro.network.framework.model.userservice.Country;
import myq.sdk.data.model.TimeZoneInfo;
import myq.sdk.external.api.model.ApiError;
import myq.sdk.internal.api.ApiResult;

public interface GeneralApi {

    void fetchUserServices(Function1<? super ApiResult<? extends ApiError, ? extends List<Country>>, Unit> resultDelegate);

    /**
     * The delegate here is typed for a list of TimeZoneInfo items.
     */
    void fetchNotifications(Function1<? super ApiResult<? extends ApiError, ? extends List<? extends TimeZoneInfo>>, Unit> resultDelegate);

    void updateGeneralSetting(String key, String value, Function1<? super ApiResult<? extends ApiError, String>, Unit> resultDelegate);
}
