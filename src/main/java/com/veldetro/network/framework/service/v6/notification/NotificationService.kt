/*
 * Sends phone notification metadata requests through an injected NotificationPhoneApi and hands
 * each built call to the inherited enqueueCall. Each hand-off carries the caller's callback, a
 * response class and a label string. The component from FrameworkComponentHolder fills the API
 * field in the init block, so the methods rely on construction having finished. Both methods put
 * the caller-chosen ApiVersion's value first in the request.
 */
package com.veldetro.network.framework.service.v6.notification

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.model.v6.notification.CreatePhoneNotificationMetadataV6Dto
import com.veldetro.network.framework.network.retrofit.v6.notification.NotificationPhoneApi
import com.veldetro.network.framework.service.ApiService
import com.veldetro.network.framework.service.api.v6.notfication.NotificationApi
import javax.inject.Inject

class NotificationService : ApiService(), NotificationApi {

    @Inject
    lateinit var notificationServiceV6Api: NotificationPhoneApi

    init {
        // This must run before either override is called: until it does, the lateinit field is
        // unset, and reading it throws UninitializedPropertyAccessException.
        FrameworkComponentHolder.getComponent().injectNotificationService(this)
    }

    override fun createPhoneNotificationMetadata(
        phoneId: String,
        dto: CreatePhoneNotificationMetadataV6Dto,
        callback: RequestCallback<Void>,
        apiVersion: ApiVersion,
    ) {
        // Creating metadata goes through the API's updateNotificationPhone call, and the callback
        // is typed to Void to match the Void class passed here.
        enqueueCall(
            notificationServiceV6Api.updateNotificationPhone(apiVersion.value, phoneId, dto),
            callback,
            Void::class.java,
            "createPhoneNotificationMetadata"
        )
    }

    override fun deletePhoneNotificationMetadata(
        phoneId: String,
        callback: RequestCallback<Void>,
        apiVersion: ApiVersion,
    ) {
        // Deleting takes no body, only the version value and the phone id.
        enqueueCall(
            notificationServiceV6Api.deleteNotificationPhone(apiVersion.value, phoneId),
            callback,
            Void::class.java,
            "deletePhoneNotificationMetadata"
        )
    }
}
