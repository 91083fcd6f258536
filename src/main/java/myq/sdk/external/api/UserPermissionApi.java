/*
 * Lists, grants and revokes string permissions, and reports each result through a Consumer as an
 * ApiResult. revokePermission takes no user id, while the other two methods do.
 */
package myq.sdk.external.api;

import java.util.List;


import myq.sdk.external.api.model.ApiError;
import myq.sdk.external.api.model.ApiResult;
import androidx.core.util.Consumer;

public interface UserPermissionApi {
    void fetchPermissionList(String userId, Consumer<ApiResult<ApiError, List<String>>> callback);

    void grantPermission(String userId, String permission, Consumer<ApiResult<ApiError, Boolean>> callback);

    void revokePermission(String permission, Consumer<ApiResult<ApiError, Boolean>> callback);
}
