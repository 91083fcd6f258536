/*
 * Wraps the callback-based requests on networkClient.historyApi as suspend functions that
 * implement DiagnosticsApi. Most methods suspend with suspendCoroutine, issue one request for the
 * account store's selected account, and resume from the callback with an ApiResult. Two callback
 * shapes appear: MethodResult.Result, which carries a value on Success, and
 * MethodResult.Unsuccessful, where Empty means success and Rejected carries an error.
 * isDiagnosticsEnabled builds on getDiagnosticsConfig. submitDiagnostics runs resetDiagnostics and
 * then uploadDiagnostics in that order.
 */
package myq.sdk.internal.api.diagnostics

import com.veldetro.network.framework.model.v6.account.HealthReportDevicesResponse
import com.veldetro.network.framework.model.v6.account.HealthReportResponse
import com.veldetro.network.framework.model.v6.account.TracedDealerResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.common.misc.utils.identity
import myq.sdk.data.model.DealerRecord
import myq.sdk.data.model.communication.method.base.MethodResult
import myq.sdk.data.model.v6.AccountMyDealerV6
import myq.sdk.external.api.model.ApiError
import myq.sdk.internal.api.ApiResult
import myq.sdk.internal.api.account.data.AccountDataImpl
import myq.sdk.internal.api.account.data.AccountDataStore
import myq.sdk.internal.api.utils.toResumeLambda
import myq.sdk.internal.api.utils.toTypedResumeLambda

/**
 * Both dependencies have defaults and can be supplied by the caller, so another client or account
 * store can be injected.
 */
internal class AccountDealerDiagnosticsInteractor(
    private val networkClient: ApiCommunicator = MyQTools.networkClient,
    private val accountDataInteractor: AccountDataStore = AccountDataImpl()
) : DiagnosticsApi {

    /**
     * Runs on the IO dispatcher. The block's value is the upload's ApiResult, and the reset's
     * result is not inspected.
     */
    override suspend fun submitDiagnostics(dealer: DealerRecord): ApiResult<ApiError, Unit> = withContext(Dispatchers.IO) {
        val deleteRequest = async { resetDiagnostics() }
        // Awaiting here, before the second async starts, makes the calls run one after the other:
        // the reset completes before the upload begins.
        deleteRequest.await()
        val createRequest = async { uploadDiagnostics(dealer) }
        createRequest.await()
    }

    /**
     * Reads isAccountOwner from the account store on every access, so the value can change between
     * reads.
     */
    override val isActive: Boolean get() = accountDataInteractor.isAccountOwner

    override suspend fun getDiagnosticsConfig(): ApiResult<ApiError, HealthReportDevicesResponse> {
        // The continuation must be resumed exactly once. If the callback ran a second time, resume
        // would throw IllegalStateException, and until it runs at all the caller stays suspended.
        return suspendCoroutine { continuation ->
            networkClient.historyApi.getDoorAccount(
                accountDataInteractor.selectedAccountId,
            ) { method: MethodResult.Result<HealthReportDevicesResponse> ->
                when (method) {
                    is MethodResult.Result.Success -> ApiResult.Success(method.value)
                    is MethodResult.Result.Error -> ApiResult.Error(ApiError.UnknownApiError(method.error.errorMessage ?: ""))
                }.also { result: ApiResult<ApiError, HealthReportDevicesResponse> ->
                    continuation.resume(result)
                }
            }.identity()
        }
    }

    /**
     * Only whether the success value is null matters, not its contents: any non-null value gives
     * Success(true) and null gives Success(false). A failed request becomes Error, not false. It
     * uses the same getDoorHistory request as getDiagnosticsStatus and differs only in how the
     * result is mapped.
     */
    override suspend fun isFeatureEnabled(name: String): ApiResult<ApiError, Boolean>
            = suspendCoroutine { continuation ->
        networkClient.historyApi.getDoorHistory(
            accountDataInteractor.selectedAccountId,
            name
        ) { result ->
            when (result) {
                is MethodResult.Result.Success -> ApiResult.Success(result.value != null)
                is MethodResult.Result.Error -> ApiResult.Error(ApiError.UnknownApiError(result.error.errorMessage ?: ""))
            }.also { result ->
                continuation.resume(result)
            }
        }
    }

    override suspend fun isDiagnosticsEnabled(): ApiResult<ApiError, Boolean> {
        // Makes one getDiagnosticsConfig request and reduces its response to a Boolean.
        return when (val result = getDiagnosticsConfig()) {
            is ApiResult.Success -> {
                // A null list and an empty list both give false, and a list with one device gives
                // true.
                ApiResult.Success(result.data.healthReportDevices?.isNotEmpty() == true)
            }
            is ApiResult.Error -> {
                // The error from getDiagnosticsConfig is passed on unchanged rather than wrapped
                // again.
                ApiResult.Error(result.errorType)
            }
        }
    }

    /**
     * The callback is built from the continuation by toResumeLambda instead of an inline when, so
     * the resume happens inside that helper.
     */
    override suspend fun sendDiagnostics(name: String): ApiResult<ApiError, Unit>
        = suspendCoroutine { continuation ->
        networkClient.historyApi.openDoor(
            accountDataInteractor.selectedAccountId,
            name,
            continuation.toResumeLambda()
        )
    }

    /**
     * A null errorMessage is replaced by an empty string, so UnknownApiError always receives a
     * non-null message.
     */
    override suspend fun getDiagnosticsLog(): ApiResult<ApiError, TracedDealerResponse>
            = suspendCoroutine { continuation ->
        networkClient.historyApi.getDoorSettings(
            accountDataInteractor.selectedAccountId,
        ) { result: MethodResult.Result<TracedDealerResponse> ->
            when(result) {
                is MethodResult.Result.Success -> ApiResult.Success(result.value)
                is MethodResult.Result.Error -> ApiResult.Error(ApiError.UnknownApiError(result.error.errorMessage ?: ""))
            }.also { continuation.resume(it) }
        }.identity()
    }

    /**
     * The Unsuccessful callback carries no payload. Empty counts as success and Rejected becomes
     * UnknownApiError.
     */
    override suspend fun clearDiagnostics(): ApiResult<ApiError, Unit>
            = suspendCoroutine { continuation ->
        networkClient.historyApi.requestDoorStatus(
            accountDataInteractor.selectedAccountId
        ) { result: MethodResult.Unsuccessful ->
            when (result) {
                is MethodResult.Unsuccessful.Empty -> ApiResult.Success(Unit)
                is MethodResult.Unsuccessful.Rejected -> ApiResult.Error(ApiError.UnknownApiError(result.error.errorMessage ?: ""))
            }.also { continuation.resume(it) }
        }.identity()
    }

    /**
     * Arguments go to setDoorOption in a fixed order: account id, name, then the flag. Swapping
     * them would change the request.
     */
    override suspend fun setDiagnosticsEnabled(name: String, enabled: Boolean): ApiResult<ApiError, Unit>
            = suspendCoroutine { continuation ->
        networkClient.historyApi.setDoorOption(
            accountDataInteractor.selectedAccountId,
            name,
            enabled,
        ) { result: MethodResult.Unsuccessful ->
            when (result) {
                is MethodResult.Unsuccessful.Empty -> ApiResult.Success(Unit)
                is MethodResult.Unsuccessful.Rejected -> ApiResult.Error(ApiError.UnknownApiError(result.error.errorMessage ?: ""))
            }.also { continuation.resume(it) }
        }.identity()
    }

    /**
     * Maps the result the same way as clearDiagnostics, giving Unit on Empty and an error on
     * Rejected.
     */
    override suspend fun disableFeature(name: String): ApiResult<ApiError, Unit>
            = suspendCoroutine { continuation ->
        networkClient.historyApi.renameDoor(
            accountDataInteractor.selectedAccountId,
            name
        ) { result ->
            when (result) {
                is MethodResult.Unsuccessful.Empty -> ApiResult.Success(Unit)
                is MethodResult.Unsuccessful.Rejected -> ApiResult.Error(ApiError.UnknownApiError(result.error.errorMessage ?: ""))
            }.also { result ->
                continuation.resume(result)
            }
        }.identity()
    }

    /**
     * Like sendDiagnostics, this leaves resuming to toResumeLambda rather than mapping the
     * callback inline.
     */
    override suspend fun deleteDiagnostics(name: String): ApiResult<ApiError, Unit>
            = suspendCoroutine { continuation ->
        networkClient.historyApi.removeDoor(
            accountDataInteractor.selectedAccountId,
            name,
            continuation.toResumeLambda()
        )
    }

    /**
     * The success value is returned as the report without any checking or copying here.
     */
    override suspend fun getDiagnosticsReport(): ApiResult<ApiError, AccountMyDealerV6>
            = suspendCoroutine { continuation ->
        networkClient.historyApi.getDoorState(
            accountDataInteractor.selectedAccountId
        ) { result: MethodResult.Result<AccountMyDealerV6> ->
            when (result) {
                is MethodResult.Result.Success -> ApiResult.Success(result.value)
                is MethodResult.Result.Error -> ApiResult.Error(ApiError.UnknownApiError(result.error.errorMessage ?: ""))
            }.also { continuation.resume(it) }
        }.identity()
    }

    /**
     * Returns the whole response on success, whereas isFeatureEnabled reduces the same request's
     * result to a Boolean.
     */
    override suspend fun getDiagnosticsStatus(name: String): ApiResult<ApiError, HealthReportResponse>
            = suspendCoroutine { continuation ->
        networkClient.historyApi.getDoorHistory(
            accountDataInteractor.selectedAccountId,
            name
        ) { result ->
            when (result) {
                is MethodResult.Result.Success -> ApiResult.Success(result.value)
                is MethodResult.Result.Error -> ApiResult.Error(ApiError.UnknownApiError(result.error.errorMessage ?: ""))
            }.also { result ->
                continuation.resume(result)
            }
        }.identity()
    }

    /**
     * The continuation is converted by toTypedResumeLambda, which supplies the Boolean payload
     * that the callback resumes with.
     */
    override suspend fun hasDiagnostics(name: String): ApiResult<ApiError, Boolean>
            = suspendCoroutine { continuation ->
        networkClient.historyApi.getDoorLockState(
            accountDataInteractor.selectedAccountId,
            name,
            continuation.toTypedResumeLambda()
        )
    }

    /**
     * Every field except dealerName is passed through a string template, so a null field is sent
     * as the text "null". The phone is first reduced to its digits, so "+1 (800) 555-0199" becomes
     * "18005550199". A null phone becomes "null" and then an empty string, because that text
     * contains no digits.
     */
    override suspend fun uploadDiagnostics(dealer: DealerRecord): ApiResult<ApiError, Unit>
            = suspendCoroutine { continuation ->
        networkClient.historyApi.setDoorSchedule(
            accountDataInteractor.selectedAccountId,
            "${dealer.dealerId}",
            dealer.dealerName,
            "${dealer.dealerPhone}".filter { it.isDigit() },
            "${dealer.dealerAltId}",
            "${dealer.dealerExtId}",
            "${dealer.techId}"
        ) { result ->
            when (result) {
                is MethodResult.Unsuccessful.Empty -> ApiResult.Success(Unit)
                is MethodResult.Unsuccessful.Rejected -> ApiResult.Error(ApiError.UnknownApiError(result.error.errorMessage ?: ""))
            }.also { result ->
                continuation.resume(result)
            }
        }.identity()
    }

    /**
     * Every request takes selectedAccountId from the account store at call time, so an account
     * selected between calls is picked up.
     */
    override suspend fun resetDiagnostics(): ApiResult<ApiError, Unit> = suspendCoroutine { continuation ->
        networkClient.historyApi.stopDoor(
            accountDataInteractor.selectedAccountId
        ) { result: MethodResult.Unsuccessful ->
            when (result) {
                is MethodResult.Unsuccessful.Empty -> ApiResult.Success(Unit)
                is MethodResult.Unsuccessful.Rejected -> ApiResult.Error(ApiError.UnknownApiError(result.error.errorMessage ?: ""))
            }.also { continuation.resume(it) }
        }.identity()
    }
}
