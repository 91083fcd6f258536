/*
 * Declares notification calls keyed by a device id: one reads a Boolean status, and the other
 * sends settings as a CreatePhoneNotificationMetadataV6Dto.
 */
package myq.sdk.internal.api.notification;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import com.veldetro.network.framework.model.v6.notification.CreatePhoneNotificationMetadataV6Dto;
import myq.sdk.external.api.model.ApiError;
import myq.sdk.internal.api.ApiResult;

public interface NotificationApi {
    void fetchNotificationStatus(String deviceId, Function1<? super ApiResult<? extends ApiError, Boolean>, Unit> callback);

    /**
     * Uses the same result shape as fetchNotificationStatus: a Boolean on success and an ApiError
     * on failure.
     */
    void updateNotificationSettings(String deviceId, CreatePhoneNotificationMetadataV6Dto settings, Function1<? super ApiResult<? extends ApiError, Boolean>, Unit> callback);
}
