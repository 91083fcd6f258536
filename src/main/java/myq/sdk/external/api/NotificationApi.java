/*
 * Declares two asynchronous calls keyed by a registration id, both reporting a Boolean success or
 * an ApiError through an AndroidX Consumer.
 */
package myq.sdk.external.api;

import androidx.core.util.Consumer;

import com.veldetro.network.framework.model.v6.notification.CreatePhoneNotificationMetadataV6Dto;
import myq.sdk.external.api.model.ApiError;
import myq.sdk.external.api.model.ApiResult;

public interface NotificationApi {
    void checkNotifications(String regId, Consumer<ApiResult<ApiError, Boolean>> callback);

    /**
     * Sends the phone notification metadata DTO along with the id.
     */
    void updateNotification(String regId, CreatePhoneNotificationMetadataV6Dto metaData, Consumer<ApiResult<ApiError, Boolean>> callback);
}
