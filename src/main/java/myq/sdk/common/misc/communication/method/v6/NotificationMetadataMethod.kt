/*
 * Sends phone notification metadata create and delete requests to the injected v6 notification
 * service and reports each outcome to the caller as a single Unsuccessful value. Each public
 * method wraps the caller's lambda in its own RequestCallback subclass, and that lambda is invoked
 * from either onSuccess or onError. Unsuccessful.Empty.EMPTY signals success.
 * Unsuccessful.Rejected carries an ApiResult built from either the failing response or the thrown
 * error.
 */
package myq.sdk.common.misc.communication.method.v6

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.model.v6.notification.CreatePhoneNotificationMetadataV6Dto
import com.veldetro.network.framework.network.GenericNetworkResponse
import com.veldetro.network.framework.service.api.v6.notfication.NotificationApi as NotificationApiDefaults
import com.veldetro.utility.helpers.Logger
import myq.sdk.common.misc.communication.method.v6.api.NotificationApi
import myq.sdk.data.model.communication.Communication.ApiResult
import myq.sdk.data.model.communication.method.base.MethodResult.Unsuccessful

internal class NotificationMetadataMethod(
    notificationV6Service: NotificationApiDefaults
) : NotificationApi {

    private val notificationService = notificationV6Service

    override fun deleteNotification(phoneId: String, callback: (Unsuccessful) -> Unit) {
        notificationService.deletePhoneNotificationMetadata(
            phoneId,
            DeleteMetadataCallback(callback)
        )
    }

    /**
     * The update goes through the service's create call, so an update and a first write share the
     * same request and callback path.
     */
    override fun updateNotification(
        phoneId: String,
        dto: CreatePhoneNotificationMetadataV6Dto,
        callback: (Unsuccessful) -> Unit
    ) {
        notificationService.createPhoneNotificationMetadata(
            phoneId,
            dto,
            CreateMetadataCallback(callback)
        )
    }

    class CreateMetadataCallback(
        private val callback: (Unsuccessful) -> Unit
    ) : RequestCallback<Void>() {
        /**
         * A response reaching onSuccess is still checked with isSuccessful. A failing status is
         * reported as Rejected, with an ApiResult built from the response, instead of going
         * through onError.
         */
        override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
            if (networkResponse.isSuccessful) {
                Logger.debugTagged("AzureNotification", "createPhoneNotificationMetadata is successful")
                callback(Unsuccessful.Empty.EMPTY)

            } else {
                Logger.debugTagged("AzureNotification", "createPhoneNotificationMetadata failed with error: ${ApiResult(networkResponse).errorMessage}")
                callback(Unsuccessful.Rejected(ApiResult(networkResponse)))
            }
        }

        /**
         * Errors that produce no response end in the same lambda as Rejected, so callers handle
         * one result type for every failure.
         */
        override fun onError(throwable: Throwable) {
            Logger.debugTagged("AzureNotification", "createPhoneNotificationMetadata failed with error: ${ApiResult(throwable).errorMessage}")
            callback(Unsuccessful.Rejected(ApiResult(throwable)))
        }
    }

    /**
     * Follows the same success and rejection mapping as CreateMetadataCallback for the delete
     * request; only the log text differs.
     */
    class DeleteMetadataCallback(
        private val callback: (Unsuccessful) -> Unit
    ) : RequestCallback<Void>() {
        override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
            if (networkResponse.isSuccessful) {
                Logger.debugTagged("AzureNotification", "deletePhoneNotificationMetadata is successful")
                callback(Unsuccessful.Empty.EMPTY)

            } else {
                Logger.debugTagged("AzureNotification", "deletePhoneNotificationMetadata failed with error: ${ApiResult(networkResponse).errorMessage}")
                callback(Unsuccessful.Rejected(ApiResult(networkResponse)))
            }
        }

        override fun onError(throwable: Throwable) {
            Logger.debugTagged("AzureNotification", "deletePhoneNotificationMetadata failed with error: ${ApiResult(throwable).errorMessage}")
            callback(Unsuccessful.Rejected(ApiResult(throwable)))
        }
    }
}
