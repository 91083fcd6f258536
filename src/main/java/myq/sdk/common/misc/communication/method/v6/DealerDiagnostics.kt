/*
 * Adapts the AccountDealerApi remote service to the GarageDoorApi interface. Each override
 * forwards its account, device or dealer arguments to exactly one service call, together with
 * either a nested callback class or the result of toCallback(). The nested classes turn the
 * service's RequestCallback outcome into a MethodResult for the caller's optional lambda. Read
 * calls deliver MethodResult.Result Success or Error, while write and delete calls deliver
 * Unsuccessful.Empty.EMPTY on a successful response and Rejected otherwise. GetDealerInfoCallback
 * reads the mapper through the outer instance, and 404 responses on the dealer and health report
 * reads become Success(null) rather than errors.
 */
package myq.sdk.common.misc.communication.method.v6

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.model.v6.account.AccountDealer
import com.veldetro.network.framework.model.v6.account.AccountDealerResponse
import com.veldetro.network.framework.model.v6.account.CreateFaultAlertOptOutRequest
import com.veldetro.network.framework.model.v6.account.FaultAlertResponse
import com.veldetro.network.framework.model.v6.account.HealthReportDevicesResponse
import com.veldetro.network.framework.model.v6.account.HealthReportResponse
import com.veldetro.network.framework.model.v6.account.TracedDealerResponse
import com.veldetro.network.framework.network.GenericNetworkResponse
import com.veldetro.network.framework.service.api.v6.accounts.AccountDealerApi
import myq.sdk.common.misc.communication.method.v6.api.GarageDoorApi
import myq.sdk.data.model.communication.Communication
import myq.sdk.data.model.communication.method.base.MethodResult
import myq.sdk.data.model.mapper.from_network.v6.AccountV6Mapper
import myq.sdk.data.model.v6.AccountMyDealerV6
import myq.sdk.internal.api.utils.toCallback

internal class DealerDiagnostics @JvmOverloads constructor(private val dealerDiagnosticsRemoteService: AccountDealerApi, private val accountDealerV6Mapper: AccountV6Mapper = AccountV6Mapper()) : GarageDoorApi {

    /**
     * Chooses among three outcomes. A successful response with a body is mapped through
     * accountDealerV6Mapper into Success, and a successful response with no body is an Error. An
     * unsuccessful response is Success(null) for status 404 and an Error otherwise. The outer
     * instance is passed in because a nested Kotlin class, unlike an inner one, cannot reach the
     * mapper by itself.
     */
    class GetDealerInfoCallback(private val callback: ((MethodResult.Result<AccountMyDealerV6?>) -> Unit)?,
                                private val dealerDiagnostics: DealerDiagnostics) : RequestCallback<AccountDealerResponse>() {
        /**
         * Failures that arrive as a Throwable instead of a response are wrapped directly, and the
         * result is dropped when no callback was given.
         */
        override fun onError(throwable: Throwable) {
            callback?.invoke(MethodResult.Result.Error(Communication.ApiResult(throwable)))
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<AccountDealerResponse>) {
            // With a null callback the safe call skips evaluating its argument, so no mapping
            // runs. For example, status 404 gives Success(null) and status 500 gives Error.
            callback?.invoke(when {
                networkResponse.isSuccessful -> {
                    networkResponse.model?.let {
                        val dealer = dealerDiagnostics.accountDealerV6Mapper.toAccount(it)
                        MethodResult.Result.Success(dealer)
                    } ?: MethodResult.Result.Error(Communication.ApiResult(networkResponse))
                }
                // No dealer assigned yet: reported as success without data
                networkResponse.statusCode == NotFoundCode -> MethodResult.Result.Success(null)
                else -> MethodResult.Result.Error(Communication.ApiResult(networkResponse))
        })
        }
    }

    /**
     * Reports only whether the dealer write was accepted. The returned AccountDealerResponse body
     * is never read, and any unsuccessful status, 404 included, becomes Rejected carrying the
     * response.
     */
    class UpdateContactCallback(private val callback: ((MethodResult.Unsuccessful) -> Unit)?) : RequestCallback<AccountDealerResponse>() {
        override fun onError(throwable: Throwable) {
            callback?.invoke(MethodResult.Unsuccessful.Rejected(Communication.ApiResult(throwable)))
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<AccountDealerResponse>) {
            if (networkResponse.isSuccessful) {
                callback?.invoke(MethodResult.Unsuccessful.Empty.EMPTY)
            } else {
                callback?.invoke(MethodResult.Unsuccessful.Rejected(Communication.ApiResult(networkResponse)))
            }
        }
    }

    /**
     * Typed on Void, so only isSuccessful decides the outcome. It answers the createHealthReport
     * call made by setDoorOption.
     */
    class SetEnabledCallback(private val callback: ((MethodResult.Unsuccessful) -> Unit)?) : RequestCallback<Void>() {
        override fun onError(throwable: Throwable) {
            callback?.invoke(MethodResult.Unsuccessful.Rejected(Communication.ApiResult(throwable)))
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
            if (networkResponse.isSuccessful) {
                callback?.invoke(MethodResult.Unsuccessful.Empty.EMPTY)
            } else {
                callback?.invoke(MethodResult.Unsuccessful.Rejected(Communication.ApiResult(networkResponse)))
            }
        }
    }

    /**
     * Unlike the other callbacks, this one takes a non-nullable lambda, so every response or error
     * is delivered.
     */
    class GetDealerAccountCallback(private val callback: (MethodResult.Result<HealthReportDevicesResponse>) -> Unit) :
                                       RequestCallback<HealthReportDevicesResponse>() {
        override fun onError(throwable: Throwable) {
            callback(MethodResult.Result.Error(Communication.ApiResult(throwable)))
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<HealthReportDevicesResponse>) {
            // takeIf turns an unsuccessful response into null, so both a failed status and a
            // successful response without a model fall through the elvis to Error. There is no 404
            // special case here.
            val result: MethodResult.Result<HealthReportDevicesResponse> =
                networkResponse.takeIf { it.isSuccessful }?.model?.let {
                    MethodResult.Result.Success(it)
                } ?: MethodResult.Result.Error(Communication.ApiResult(networkResponse))
            callback(result)
        }
    }

    /**
     * Delivers only the faultAlertOptIn flag from the response model, not the model itself.
     */
    class CheckDealerStatusCallback(private val callback: ((MethodResult.Result<Boolean>) -> Unit)?) : RequestCallback<FaultAlertResponse>() {
        override fun onError(throwable: Throwable) {
            callback?.invoke(MethodResult.Result.Error(Communication.ApiResult(throwable)))
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<FaultAlertResponse>) {
            // The model is kept only when the response is successful. A delivered Success does not
            // also trigger the Error branch, because invoke returns Unit, which is non-null. With
            // a null callback both safe calls do nothing.
            networkResponse.model?.takeIf {
                networkResponse.isSuccessful
            }?.let {
                callback?.invoke(MethodResult.Result.Success(it.faultAlertOptIn))
            } ?: callback?.invoke(MethodResult.Result.Error(Communication.ApiResult(networkResponse)))
        }
    }

    /**
     * Same Empty/Rejected rule as SetEnabledCallback, here for the deleteHealthReport call made by
     * removeDoor.
     */
    class RemoveDealerDeviceCallback(private val callback: ((MethodResult.Unsuccessful) -> Unit)?) : RequestCallback<Void>() {
        override fun onError(throwable: Throwable) {
            callback?.invoke(MethodResult.Unsuccessful.Rejected(Communication.ApiResult(throwable)))
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
            if (networkResponse.isSuccessful) {
                callback?.invoke(MethodResult.Unsuccessful.Empty.EMPTY)
            } else {
                callback?.invoke(MethodResult.Unsuccessful.Rejected(Communication.ApiResult(networkResponse)))
            }
        }
    }

    /**
     * Same Empty/Rejected rule, used by stopDoor for deleteTracedDealer.
     */
    class ResetDealerLogCallback(private val callback: ((MethodResult.Unsuccessful) -> Unit)?) : RequestCallback<Void>() {
        override fun onError(throwable: Throwable) {
            callback?.invoke(MethodResult.Unsuccessful.Rejected(Communication.ApiResult(throwable)))
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
            if (networkResponse.isSuccessful) {
                callback?.invoke(MethodResult.Unsuccessful.Empty.EMPTY)
            } else {
                callback?.invoke(MethodResult.Unsuccessful.Rejected(Communication.ApiResult(networkResponse)))
            }
        }
    }

    /**
     * Same Empty/Rejected rule, used by requestDoorStatus to report the deleteDealer outcome.
     */
    class GetDealerLogCallback(private val callback: ((MethodResult.Unsuccessful) -> Unit)?) : RequestCallback<Void>() {
        override fun onError(throwable: Throwable) {
            callback?.invoke(MethodResult.Unsuccessful.Rejected(Communication.ApiResult(throwable)))
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
            if (networkResponse.isSuccessful) {
                callback?.invoke(MethodResult.Unsuccessful.Empty.EMPTY)
            } else {
                callback?.invoke(MethodResult.Unsuccessful.Rejected(Communication.ApiResult(networkResponse)))
            }
        }
    }

    /**
     * Unlike the other read callbacks, this one handles the unsuccessful path first. Each branch
     * there returns from onSuccess itself, since let is inline, so the success block below never
     * runs for a failed response.
     */
    class GetDealerDeviceCallback(private val callback: ((MethodResult.Result<HealthReportResponse?>) -> Unit)?) : RequestCallback<HealthReportResponse>() {
        override fun onError(throwable: Throwable) {
            callback?.invoke(MethodResult.Result.Error(Communication.ApiResult(throwable)))
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<HealthReportResponse>) {
            networkResponse.takeIf {
                !it.isSuccessful
            }?.let {
                val errorObject = Communication.ApiResult(networkResponse)
                // errorObject is built once and serves both as the value compared with
                // MethodCodeNotFoundErrorHealthReport and as the Error payload.
                when {
                    // A missing health report is reported as success without data
                    errorObject.errorMessage == MethodCodeNotFoundErrorHealthReport || networkResponse.statusCode == NotFoundCode -> {
                        // For example, a 404 gives Success(null) whatever its error message. A
                        // non-404 status gives Success(null) only when the ApiResult errorMessage
                        // equals the constant.
                        callback?.invoke(MethodResult.Result.Success(null))
                        return
                    }
                    else -> {
                        callback?.invoke(MethodResult.Result.Error(errorObject))
                        return
                    }
                }
            }

            // Reached only for successful responses. A missing model here is an Error, so
            // Success(null) can come only from the not-found branch above.
            networkResponse.takeIf {
                it.isSuccessful
            }?.let { response ->
                response.model.let {
                    if (it == null) {
                        callback?.invoke(MethodResult.Result.Error(Communication.ApiResult(networkResponse)))
                    } else {
                        callback?.invoke(MethodResult.Result.Success(it))
                    }
                }
            }
        }
    }

    /**
     * A successful response passes its model through as it is, so Success may carry null when the
     * body is absent. Unlike the dealer and health report reads, a 404 is an Error here.
     */
    class GetDealerSettingsCallback(private val callback: ((MethodResult.Result<TracedDealerResponse?>) -> Unit)?) : RequestCallback<TracedDealerResponse>() {
        override fun onError(throwable: Throwable) {
            callback?.invoke(MethodResult.Result.Error(Communication.ApiResult(throwable)))
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<TracedDealerResponse>) {
            callback?.invoke(when {
                networkResponse.isSuccessful -> MethodResult.Result.Success(networkResponse.model)
                else -> MethodResult.Result.Error(Communication.ApiResult(networkResponse))
            })
        }
    }

    /**
     * Deletes the device's fault alert opt-out. The caller's lambda is adapted by toCallback()
     * rather than by a nested class, and the expression body returns whatever the service call
     * returns.
     */
    override fun openDoor(accountId: String, deviceId: String, callback: ((MethodResult.Unsuccessful) -> Unit)?) =
        dealerDiagnosticsRemoteService.deleteFaultAlertOptOut(accountId, deviceId, callback.toCallback())

    /**
     * Forwards enabled to createHealthReport for the given device.
     */
    override fun setDoorOption(accountId: String, deviceId: String, enabled: Boolean, callback: ((MethodResult.Unsuccessful) -> Unit)?) =
        dealerDiagnosticsRemoteService.createHealthReport(accountId, deviceId, enabled, SetEnabledCallback(callback))

    /**
     * Passes this so the callback can use the injected mapper.
     */
    override fun getDoorState(accountId: String, callback: ((MethodResult.Result<AccountMyDealerV6?>) -> Unit)?) {
        dealerDiagnosticsRemoteService.getDealer(accountId, GetDealerInfoCallback(callback, this))
    }

    /**
     * Reads the device's fault alert opt-in value and delivers it as Success(Boolean).
     */
    override fun getDoorLockState(accountId: String, deviceId: String, callback: ((MethodResult.Result<Boolean>) -> Unit)?) {
        dealerDiagnosticsRemoteService.getFaultAlertOptInValue(accountId, deviceId, CheckDealerStatusCallback(callback))
    }

    /**
     * Deletes the account's dealer through deleteDealer.
     */
    override fun requestDoorStatus(accountId: String, callback: ((MethodResult.Unsuccessful) -> Unit)?) {
        dealerDiagnosticsRemoteService.deleteDealer(accountId, GetDealerLogCallback(callback))
    }

    /**
     * Deletes the account's traced dealer.
     */
    override fun stopDoor(accountId: String, callback: ((MethodResult.Unsuccessful) -> Unit)?) {
        dealerDiagnosticsRemoteService.deleteTracedDealer(accountId, ResetDealerLogCallback(callback))
    }

    /**
     * Builds an AccountDealer positionally in the order dealerId, name, phone, altDealerId,
     * extDealerId, techId. All six are Strings, so swapping two arguments would still compile and
     * would send the wrong fields.
     */
    override fun setDoorSchedule(accountId: String,
                                 dealerId: String,
                                 name: String,
                                 phone: String,
                                 altDealerId: String,
                                 extDealerId: String,
                                 techId: String,
                                 callback: ((MethodResult.Unsuccessful) -> Unit)?) =
        dealerDiagnosticsRemoteService.createDealer(accountId,
            AccountDealer(dealerId, name, phone, altDealerId, extDealerId, techId),
            UpdateContactCallback(callback))

    /**
     * Lists the health report devices of the account. The callback cannot be null here, matching
     * GetDealerAccountCallback.
     */
    override fun getDoorAccount(accountId: String, callback: (MethodResult.Result<HealthReportDevicesResponse>) -> Unit) {
        dealerDiagnosticsRemoteService.getAllHealthReportDevices(accountId, GetDealerAccountCallback(callback))
    }

    /**
     * Wraps deviceId in a CreateFaultAlertOptOutRequest body. It is the counterpart of openDoor,
     * which deletes the same opt-out.
     */
    override fun renameDoor(accountId: String, deviceId: String, callback: ((MethodResult.Unsuccessful) -> Unit)?) {
        dealerDiagnosticsRemoteService.createFaultAlertOptOut(accountId, CreateFaultAlertOptOutRequest(deviceId), callback.toCallback())
    }

    /**
     * Deletes the device's health report.
     */
    override fun removeDoor(accountId: String, deviceId: String, callback: ((MethodResult.Unsuccessful) -> Unit)?) {
        dealerDiagnosticsRemoteService.deleteHealthReport(accountId, deviceId, RemoveDealerDeviceCallback(callback))
    }

    /**
     * Fetches the traced dealer. The delivered Success may hold null, as explained in
     * GetDealerSettingsCallback.
     */
    override fun getDoorSettings(accountId: String, callback: ((MethodResult.Result<TracedDealerResponse?>) -> Unit)?) {
        dealerDiagnosticsRemoteService.getTracedDealer(accountId, GetDealerSettingsCallback(callback))
    }

    /**
     * Fetches one device's health report. A not-found result is delivered as Success(null) rather
     * than Error.
     */
    override fun getDoorHistory(accountId: String, deviceId: String, callback: ((MethodResult.Result<HealthReportResponse?>) -> Unit)?) {
        dealerDiagnosticsRemoteService.getHealthReport(accountId, deviceId, GetDealerDeviceCallback(callback))
    }


    /**
     * Private to the class but visible to the nested callbacks. NotFoundCode is compared with
     * statusCode, and the string constant is compared with an ApiResult errorMessage.
     */
    companion object {
        private const val MethodCodeNotFoundErrorHealthReport = "110"
        private const val NotFoundCode = 404
    }
}
