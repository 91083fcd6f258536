/*
 * Adapts the remote PIN interactor to the PinRequestApi callback style, turning each MethodResult
 * into either an ApiResult or an onSuccess/onFailure call. verifyPin and getPins answer straight
 * from the interactor's result. sendPin, resetPin and changePin first run the remote write. When
 * that write returns PinInfo, they build a poller from the factory that watches that PIN's sync
 * status, and the poller's listener gives the final outcome. Every error message goes through
 * parseError, and "500" stands in when the message is null.
 */
package myq.sdk.external.api.pin.remote

import myq.sdk.common.misc.communication.bluetooth.TimeoutConfig
import myq.sdk.data.model.PinInfo
import myq.sdk.data.model.PinInfo.SyncStatus
import myq.sdk.data.model.communication.method.base.MethodResult
import myq.sdk.external.api.PinRequestApi
import myq.sdk.external.api.model.ApiResult
import myq.sdk.external.api.pin.model.PinError
import myq.sdk.external.api.pin.poller.PinPoller
import myq.sdk.external.api.pin.poller.PinPollerFactory
import myq.sdk.internal.api.pin.remote.RemotePinApi
import myq.sdk.internal.api.pin.remote.UserDevicePinRemoteInteractor

class PinRemoteApi(
    private val userDevicePinRemoteInteractor: RemotePinApi =
        UserDevicePinRemoteInteractor(),
    private val pollerFactory: PinPollerFactory = PinPollerFactory(),
) : PinRequestApi {

    /**
     * One config object, passed unchanged to every poller this instance creates.
     */
    private val retryPolicy = TimeoutConfig(5000, 10000, 0, 30000)

    override fun verifyPin(
        accountId: String,
        serialNumber: String,
        myQPinId: Int,
        callback: (ApiResult<PinError, SyncStatus>) -> Unit
    ) {
        // Only the syncStatus of the fetched PinInfo is passed on; the other fields are dropped.
        userDevicePinRemoteInteractor.getRemotePin(accountId, serialNumber, myQPinId) { result ->
            when (result) {
                is MethodResult.Result.Success -> {
                    callback(ApiResult.Success(result.value.syncStatus))
                }

                is MethodResult.Result.Error -> {
                    // With no message, "500" matches none of parseError's codes, so the failure
                    // becomes UnexpectedError("500").
                    callback(ApiResult.Failure(parseError(result.error.errorMessage ?: "500")))
                }
            }
        }
    }

    override fun getPins(
        accountId: String,
        serialNumber: String,
        callback: (ApiResult<PinError, List<PinInfo>>) -> Unit
    ) {
        // The list is forwarded as the interactor gives it, with no filtering or sorting.
        userDevicePinRemoteInteractor.listRemotePins(accountId, serialNumber) { result ->
            when (result) {
                is MethodResult.Result.Success -> {
                    callback(ApiResult.Success(result.value))
                }

                is MethodResult.Result.Error -> {
                    callback(ApiResult.Failure(parseError(result.error.errorMessage ?: "500")))
                }
            }
        }
    }

    override fun sendPin(
        accountId: String,
        serialNumber: String,
        myQPinId: Int,
        onSuccess: () -> Unit,
        onFailure: (PinError) -> Unit
    ) {
        // onFailure goes to the interactor as well as being used in this result lambda.
        userDevicePinRemoteInteractor.updateRemotePin(accountId, serialNumber, myQPinId, onFailure) { result ->
            when (result) {
                is MethodResult.Result.Success -> {
                    // A success with a null value has no PIN to poll. It is reported as
                    // UnexpectedError("500"), and return@updateRemotePin leaves the lambda before
                    // any poller starts.
                    val pinInfo = result.value ?: run {
                        onFailure(PinError.UnexpectedError("500"))
                        return@updateRemotePin
                    }
                    // Polls with the myQPinId from the returned PinInfo, not the myQPinId
                    // argument.
                    startSyncPoller(accountId, serialNumber, pinInfo.myQPinId, onSuccess, onFailure)
                }
                is MethodResult.Result.Error -> {
                    onFailure(parseError(result.error.errorMessage ?: "500"))
                }
            }
        }
    }

    override fun resetPin(
        accountId: String,
        myQPinId: Int,
        pin: String,
        serialNumber: String,
        onSuccess: () -> Unit,
        onFailure: (PinError) -> Unit
    ) {
        userDevicePinRemoteInteractor.resetRemotePin(
            accountId,
            myQPinId,
            pin,
            serialNumber,
            onFailure
        ) { result ->
            when (result) {
                is MethodResult.Result.Success -> {
                    val pinInfo = result.value ?: run {
                        onFailure(PinError.UnexpectedError("500"))
                        return@resetRemotePin
                    }
                    // Reset is confirmed by the done poller, which treats NotFoundError as a
                    // failure, unlike the sync poller used by sendPin.
                    startDonePoller(accountId, serialNumber, pinInfo.myQPinId, onSuccess, onFailure)
                }
                is MethodResult.Result.Error -> {
                    onFailure(parseError(result.error.errorMessage ?: "500"))
                }
            }
        }
    }

    override fun changePin(
        accountUserId: String,
        accountId: String,
        serialNumber: String,
        pin: String,
        onSuccess: () -> Unit,
        onFailure: (PinError) -> Unit
    ) {
        userDevicePinRemoteInteractor.createRemotePin(
            accountUserId,
            accountId,
            serialNumber,
            pin,
            onFailure
        ) { result ->
            when (result) {
                is MethodResult.Result.Success -> {
                    val pinInfo = result.value ?: run {
                        onFailure(PinError.UnexpectedError("500"))
                        return@createRemotePin
                    }
                    // The poller gets accountId, not accountUserId, even though the create call
                    // received both.
                    startDonePoller(accountId, serialNumber, pinInfo.myQPinId, onSuccess, onFailure)
                }
                is MethodResult.Result.Error -> {
                    onFailure(parseError(result.error.errorMessage ?: "500"))
                }
            }
        }
    }

    /**
     * Only exact matches are mapped. For example, "404.001" gives NotFoundError, while "404.002"
     * or "500" stay as UnexpectedError that keeps the raw string.
     */
    private fun parseError(error: String): PinError {
        return when (error) {
            "409.001" -> PinError.ConflictError()
            "404.001" -> PinError.NotFoundError()
            "400.002" -> PinError.BadRequestError()
            else -> PinError.UnexpectedError(error)
        }
    }

    private fun startSyncPoller(
        accountId: String,
        serialNumber: String,
        myQPinId: Int,
        onSuccess: () -> Unit,
        onFailure: (PinError) -> Unit
    ) {
        // The factory also receives this instance, along with the shared retryPolicy and the PIN
        // being watched.
        val poller = pollerFactory.createPoller(
            retryPolicy,
            this,
            accountId,
            serialNumber,
            myQPinId,
            object : PinPoller.PinPollerListener {
                override fun onStatus(syncStatus: SyncStatus?) {
                    // Only SYNCED counts as success; any other status, null included, fails with
                    // code "1012".
                    if (syncStatus == SyncStatus.SYNCED) {
                        onSuccess()
                    } else {
                        onFailure(PinError.CodedError("1012"))
                    }
                }

                override fun onComplete() {
                    // The poller finished without a status, which is reported as code "1011".
                    onFailure(PinError.CodedError("1011"))
                }

                override fun onError(error: PinError) {
                    // A PIN that is no longer found is treated as success here; every other error
                    // is passed through unchanged.
                    if (error is PinError.NotFoundError) {
                        onSuccess()
                    } else {
                        onFailure(error)
                    }
                }
            }
        )
        // No reference to the poller is kept, so nothing here can stop it once started.
        poller.start()
    }

    /**
     * Has the same listener shape as startSyncPoller, but failures use ErrorWithCode instead of
     * CodedError, and NotFoundError gets no special case.
     */
    private fun startDonePoller(
        accountId: String,
        serialNumber: String,
        myQPinId: Int,
        onSuccess: () -> Unit,
        onFailure: (PinError) -> Unit
    ) {
        val poller = pollerFactory.createPoller(
            retryPolicy,
            this,
            accountId,
            serialNumber,
            myQPinId,
            object : PinPoller.PinPollerListener {
                override fun onStatus(syncStatus: SyncStatus?) {
                    if (syncStatus == SyncStatus.SYNCED) {
                        onSuccess()
                    } else {
                        onFailure(PinError.ErrorWithCode("1012"))
                    }
                }

                override fun onComplete() {
                    onFailure(PinError.ErrorWithCode("1011"))
                }

                override fun onError(error: PinError) {
                    // Every poller error, NotFoundError included, goes to onFailure as it is.
                    onFailure(error)
                }
            }
        )
        poller.start()
    }

    companion object
}
