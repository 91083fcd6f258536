/*
 * Declares three asynchronous lookups that report through an AndroidX Consumer with ApiError on
 * failure.
 */
package myq.sdk.external.api;

import androidx.core.util.Consumer;

import java.util.List;

import com.veldetro.network.framework.model.userservice.Country;
import myq.sdk.data.model.TimeZoneInfo;
import myq.sdk.external.api.model.ApiError;
import myq.sdk.external.api.model.ApiResult;

public interface UserServiceApi {
    void getUserServices(Consumer<ApiResult<ApiError, List<Country>>> callback);

    /**
     * Succeeds with a list of TimeZoneInfo, while getUserServices succeeds with a list of Country.
     */
    void getServiceList(Consumer<ApiResult<ApiError, List<TimeZoneInfo>>> callback);

    /**
     * Takes a url and clientId and succeeds with a plain String.
     */
    void getServiceToken(String url, String clientId, Consumer<ApiResult<ApiError, String>> callback);
}
