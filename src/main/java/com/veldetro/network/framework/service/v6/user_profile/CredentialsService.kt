/*
 * Sends account credential changes through the injected ProfileAccountApi: email change, password
 * change, email-change confirmation and password reset. The two change methods wrap a raw string
 * in a DTO before the call. The confirm and reset methods forward a caller-built DTO as it is.
 * Each method uses the caller's ApiVersion value, types its response as Void and passes a label
 * string to the inherited enqueueCall.
 */
package com.veldetro.network.framework.service.v6.user_profile

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.model.v6.myprofile.ChangePasswordV6Dto
import com.veldetro.network.framework.model.v6.myprofile.PushChangeEmailV6Dto
import com.veldetro.network.framework.model.v6.myprofile.RequestChangeEmailV6Dto
import com.veldetro.network.framework.model.v6.myprofile.ResetPasswordV6Dto
import com.veldetro.network.framework.network.retrofit.v6.profiles.ProfileAccountApi
import com.veldetro.network.framework.service.ApiService
import com.veldetro.network.framework.service.api.v6.user_profile.AccountSecurityApi
import javax.inject.Inject

class CredentialsService : ApiService(), AccountSecurityApi {

    @Inject
    lateinit var changeCredentialsServiceV6pi: ProfileAccountApi

    init {
        FrameworkComponentHolder.getComponent().injectCredentialsService(this)
    }

    override fun changeEmail(
        newEmail: String,
        callback: RequestCallback<Void>,
        apiVersion: ApiVersion,
    ) {
        // newEmail is the only constructor argument of RequestChangeEmailV6Dto, and that DTO
        // becomes the updateEmail body.
        val requestChangeEmailDto = RequestChangeEmailV6Dto(newEmail)
        enqueueCall(
            changeCredentialsServiceV6pi.updateEmail(apiVersion.value, requestChangeEmailDto),
            callback,
            Void::class.java,
            "changeEmail"
        )
    }

    override fun changePassword(
        password: String,
        callback: RequestCallback<Void>,
        apiVersion: ApiVersion,
    ) {
        // Only the new password goes into ChangePasswordV6Dto, so this method sends no current
        // password alongside it.
        val changePasswordDto = ChangePasswordV6Dto(password)
        enqueueCall(
            changeCredentialsServiceV6pi.changePassword(apiVersion.value, changePasswordDto),
            callback,
            Void::class.java,
            "changePassword"
        )
    }

    override fun pushChangeEmail(
        body: PushChangeEmailV6Dto,
        callback: RequestCallback<Void>,
        apiVersion: ApiVersion,
    ) {
        // pushChangeEmail is served by confirmEmailChange, and the label passed is
        // changePushEmail.
        enqueueCall(
            changeCredentialsServiceV6pi.confirmEmailChange(apiVersion.value, body),
            callback,
            Void::class.java,
            "changePushEmail"
        )
    }

    override fun resetPassword(
        body: ResetPasswordV6Dto,
        callback: RequestCallback<Void>,
        apiVersion: ApiVersion,
    ) {
        // The reset body arrives ready-made, so whatever the ResetPasswordV6Dto holds is sent
        // unchanged.
        enqueueCall(
            changeCredentialsServiceV6pi.resetPassword(apiVersion.value, body),
            callback,
            Void::class.java,
            "resetPassword"
        )
    }
}
