/*
 * Sends account credential requests to the account-security API and reports each outcome through a
 * MethodResult.Unsuccessful callback. The four requests are a password reset, an email change, an
 * email-change confirmation and a password change. Each public method logs a verbose message,
 * wraps its arguments in the form the API expects, and pairs the request with its own
 * RequestCallback subclass. All four callbacks behave alike. A thrown failure or an unsuccessful
 * response becomes Rejected, wrapping the throwable or the response. A successful response becomes
 * the shared Empty.EMPTY value, because the responses are typed Void and carry nothing to pass on.
 */
package myq.sdk.common.misc.communication.method.v6

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.model.v6.myprofile.PushChangeEmailV6Dto
import com.veldetro.network.framework.model.v6.myprofile.ResetPasswordV6Dto
import com.veldetro.network.framework.network.GenericNetworkResponse
import com.veldetro.network.framework.service.api.v6.user_profile.AccountSecurityApi
import com.veldetro.utility.helpers.Logger
import myq.sdk.common.misc.communication.method.v6.api.DeviceSettingsApi
import myq.sdk.data.model.communication.Communication
import myq.sdk.data.model.communication.method.base.MethodResult

internal class ProfileCredentialsMethods constructor(
    changeCredentialsRemoteService: AccountSecurityApi
): DeviceSettingsApi {

    private val remoteService = changeCredentialsRemoteService

    /**
     * Sends a reset-password request built from the email and the application id. If the request
     * is accepted, the callback receives Empty.EMPTY.
     */
    override fun setDeviceName(
        email: String,
        applicationId: String,
        callback: (MethodResult.Unsuccessful) -> Unit
    ) {
        Logger.verboseMessage("resetPassword: $email")
        remoteService.resetPassword(
            ResetPasswordV6Dto(email, applicationId),
            ResetPasswordCallback(callback)
        )
    }

    /**
     * Only newEmail is sent to changeEmail, and oldEmail appears only in the log line. The log
     * marks this step as unconfirmed, and setDeviceSerial later sends a confirmation code for an
     * address.
     */
    override fun setDeviceAlias(
        oldEmail: String,
        newEmail: String,
        callback: (MethodResult.Unsuccessful) -> Unit
    ) {
        Logger.verboseMessage("Old Email: $oldEmail ; New Email: $newEmail - unconfirmed")
        remoteService.changeEmail(
            newEmail,
            UnconfirmedEmailCallback(callback)
        )
    }

    /**
     * Sends the address together with its confirmation code through pushChangeEmail; this is the
     * step the log marks as confirmed.
     */
    override fun setDeviceSerial(
        addressEmail: String,
        codeConfirmation: String,
        callback: (MethodResult.Unsuccessful) -> Unit
    ) {
        Logger.verboseMessage("New Email: $addressEmail - confirmed")
        remoteService.pushChangeEmail(
            PushChangeEmailV6Dto(addressEmail, codeConfirmation),
            ConfirmEmailCallback(callback)
        )
    }

    /**
     * Only the new password is passed in this request.
     */
    override fun resetDevice(newPassword: String, callback: (MethodResult.Unsuccessful) -> Unit) {
        Logger.verboseMessage("changePassword")
        remoteService.changePassword(
            newPassword,
            ChangePasswordCallback(callback)
        )
    }

    /**
     * This is the callback for changeEmail. Only isSuccessful decides the outcome, since the Void
     * response has no body to inspect.
     */
    class UnconfirmedEmailCallback constructor(
        private val callback: (MethodResult.Unsuccessful) -> Unit
    ): RequestCallback<Void>() {

        override fun onError(throwable: Throwable) {
            callback(
                MethodResult.Unsuccessful.Rejected(
                    Communication.ApiResult(throwable)
                )
            )
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
            if (networkResponse.isSuccessful)
                callback(MethodResult.Unsuccessful.Empty.EMPTY)
            else
                callback(
                    MethodResult.Unsuccessful.Rejected(
                        Communication.ApiResult(networkResponse)
                    )
                )
        }
    }

    /**
     * This is the callback for changePassword. A thrown error and an unsuccessful response both
     * arrive as Rejected and differ only in what ApiResult wraps.
     */
    class ChangePasswordCallback constructor(
        private val callback: (MethodResult.Unsuccessful) -> Unit
    ): RequestCallback<Void>() {

        override fun onError(throwable: Throwable) {
            callback(
                MethodResult.Unsuccessful.Rejected(
                    Communication.ApiResult(throwable)
                )
            )
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
            if (networkResponse.isSuccessful)
                callback(MethodResult.Unsuccessful.Empty.EMPTY)
            else
                callback(
                    MethodResult.Unsuccessful.Rejected(
                        Communication.ApiResult(networkResponse)
                    )
                )
        }
    }

    /**
     * This is the callback for pushChangeEmail, and it reports the confirmation outcome in the
     * same way.
     */
    class ConfirmEmailCallback constructor(
        private val callback: (MethodResult.Unsuccessful) -> Unit
    ): RequestCallback<Void>() {

        override fun onError(throwable: Throwable) {
            callback(
                MethodResult.Unsuccessful.Rejected(
                    Communication.ApiResult(throwable)
                )
            )
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
            if (networkResponse.isSuccessful)
                callback(MethodResult.Unsuccessful.Empty.EMPTY)
            else
                callback(
                        MethodResult.Unsuccessful.Rejected(
                            Communication.ApiResult(networkResponse)
                        )
                )
        }
    }

    /**
     * This is the callback for resetPassword. Success is the shared Empty.EMPTY instance, so the
     * value alone does not tell a caller which request it came from.
     */
    class ResetPasswordCallback constructor(
        private val callback: (MethodResult.Unsuccessful) -> Unit
    ): RequestCallback<Void>() {

        override fun onError(throwable: Throwable) {
            callback(
                MethodResult.Unsuccessful.Rejected(
                    Communication.ApiResult(throwable)
                )
            )
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
            if (networkResponse.isSuccessful)
                callback(MethodResult.Unsuccessful.Empty.EMPTY)
            else
                callback(
                    MethodResult.Unsuccessful.Rejected(
                        Communication.ApiResult(networkResponse)
                    )
                )
        }
    }
}
