package myq.sdk.external.api;

import java.util.List;

import androidx.core.util.a;

import myq.sdk.external.api.model.ApiError;
import myq.sdk.external.api.model.ApiResult;

public interface UserPermissionApi {
    void fetchPermissionList(String userId, a<ApiResult<ApiError, List<String>>> callback);

    void grantPermission(String userId, String permission, a<ApiResult<ApiError, Boolean>> callback);

    /**
     * Unlike grantPermission, this takes no userId, only the permission string.
     */
    void revokePermission(String permission, a<ApiResult<ApiError, Boolean>> callback);
}
