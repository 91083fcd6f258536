package com.veldetro.network.framework.service.api.v6.user_profile

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.model.v6.myprofile.PushChangeEmailV6Dto
import com.veldetro.network.framework.model.v6.myprofile.ResetPasswordV6Dto

/**
 * Account-security operations: email and password changes, password reset and push email change.
 */
interface AccountSecurityApi {
    /**
     * Each method forwards apiVersion unchanged; only a call that leaves it out gets v6_0.
     */
    fun changeEmail(
        userId: String,
        callback: RequestCallback<Void>,
        apiVersion: ApiVersion = ApiVersion.v6_0
    )

    fun changePassword(
        userId: String,
        callback: RequestCallback<Void>,
        apiVersion: ApiVersion = ApiVersion.v6_0
    )

    fun pushChangeEmail(
        confirmation: PushChangeEmailV6Dto,
        callback: RequestCallback<Void>,
        apiVersion: ApiVersion = ApiVersion.v6_0
    )

    fun resetPassword(
        data: ResetPasswordV6Dto,
        callback: RequestCallback<Void>,
        apiVersion: ApiVersion = ApiVersion.v6_0
    )
}
