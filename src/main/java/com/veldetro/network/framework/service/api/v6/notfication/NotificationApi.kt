package com.veldetro.network.framework.service.api.v6.notfication

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.model.v6.notification.CreatePhoneNotificationMetadataV6Dto

/**
 * Creates or deletes phone notification metadata for an account. Both methods report only success
 * or failure through Void callbacks.
 */
interface NotificationApi {
    fun createPhoneNotificationMetadata(
        accountId: String,
        pushNotificationMetadata: CreatePhoneNotificationMetadataV6Dto,
        callback: RequestCallback<Void>,
        version: ApiVersion = ApiVersion.v6_0
    )

    fun deletePhoneNotificationMetadata(
        accountId: String,
        callback: RequestCallback<Void>,
        version: ApiVersion = ApiVersion.v6_0
    )
}
