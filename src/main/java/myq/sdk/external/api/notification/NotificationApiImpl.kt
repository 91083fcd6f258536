/*
 * Exposes notification status checks and settings updates by forwarding each call to an injected
 * internal notification API, which is NotificationService by default. Each call passes the phone
 * id through. Each internal result is handed, together with the caller's Consumer, to
 * deliverResult.
 */
package myq.sdk.external.api.notification

import androidx.core.util.Consumer
import com.veldetro.network.framework.model.v6.notification.CreatePhoneNotificationMetadataV6Dto
import myq.sdk.external.api.NotificationApi
import myq.sdk.external.api.model.ApiError
import myq.sdk.external.api.model.ApiResult
import myq.sdk.internal.api.notification.NotificationService
import myq.sdk.internal.api.utils.deliverResult

/**
 * Adapts the internal [NotificationService] into
 * a public [NotificationApi]
 */
class NotificationApiImpl(private val notificationInteractor: myq.sdk.internal.api.notification.NotificationApi = NotificationService()) : NotificationApi {
    override fun checkNotifications(
        phoneId: String,
        callback: Consumer<ApiResult<ApiError, Boolean>>,
    ) {
        // The Consumer is never called directly here; it only gets what deliverResult produces
        // from the internal result.
        notificationInteractor.fetchNotificationStatus(phoneId) { result ->
            result.deliverResult(callback)
        }
    }

    override fun updateNotification(
        phoneId: String,
        dto: CreatePhoneNotificationMetadataV6Dto,
        callback: Consumer<ApiResult<ApiError, Boolean>>,
    ) {
        // The dto and phone id are passed through unchanged, and no validation happens at this
        // layer.
        notificationInteractor.updateNotificationSettings(phoneId, dto) { result ->
            result.deliverResult(callback)
        }
    }
}
