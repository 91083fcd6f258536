/*
 * Adapts the network PinApi to the app-side PinApi (imported as UserPinApi), converting
 * PinInfoV6Dto results into PinInfo through an injected PinMapper. Each public method forwards to
 * one remote call and passes a callback built by one of two factories, one for a single pin and
 * one for a pin list. Both factories report throwables, unsuccessful responses and successful
 * responses without a body as Error wrapping an ApiResult. Bodies are mapped by the private
 * extension helpers, which use the mapper.
 */
package myq.sdk.common.misc.communication.method.v6

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.model.v6.pin.CreatePinV6Dto
import com.veldetro.network.framework.model.v6.pin.PinInfoV6Dto
import com.veldetro.network.framework.model.v6.pin.PinListV6Dto
import com.veldetro.network.framework.model.v6.pin.UpdatePinV6Dto
import com.veldetro.network.framework.network.GenericNetworkResponse
import com.veldetro.network.framework.service.api.v6.pin.PinApi
import myq.sdk.common.misc.communication.method.v6.api.PinApi as UserPinApi
import myq.sdk.data.model.PinInfo
import myq.sdk.data.model.communication.Communication.ApiResult
import myq.sdk.data.model.communication.method.base.MethodResult
import myq.sdk.data.model.mapper.from_network.v6.PinMapper

internal class UserPinMethod @JvmOverloads constructor(
        private val userPinRemoteService: PinApi,
        private val pinInfoV6Mapper: PinMapper = PinMapper()) : UserPinApi {

    /**
     * A new callback object is built per request. Because of the safe call, a null callback also
     * skips mapping the body, since the arguments of a safe-call invoke are not evaluated.
     */
    private fun createPinCallback(callback: ((MethodResult.Result<PinInfo>) -> Unit)?) =
            object : RequestCallback<PinInfoV6Dto>() {

                override fun onError(throwable: Throwable) {
                    callback?.invoke(MethodResult.Result.Error(ApiResult(throwable)))
                }

                override fun onSuccess(networkResponse: GenericNetworkResponse<PinInfoV6Dto>) {
                    // A successful response without a body is reported as an error, so the
                    // caller always hears back.
                    val pin = networkResponse.model
                    when {
                        networkResponse.isSuccessful && pin != null ->
                            callback?.invoke(MethodResult.Result.Success(pin.toPin()))
                        else -> callback?.invoke(MethodResult.Result.Error(ApiResult(networkResponse)))
                    }
                }
            }

    /**
     * This is the list counterpart of createPinCallback, with the same error rules.
     */
    private fun createPinListCallback(callback: ((MethodResult.Result<List<PinInfo>>) -> Unit)?) =
            object : RequestCallback<PinListV6Dto>() {

                override fun onError(throwable: Throwable) {
                    callback?.invoke(MethodResult.Result.Error(ApiResult(throwable)))
                }

                override fun onSuccess(networkResponse: GenericNetworkResponse<PinListV6Dto>) {
                    val pinList = networkResponse.model
                    when {
                        networkResponse.isSuccessful && pinList != null ->
                            callback?.invoke(MethodResult.Result.Success(pinList.toPinList()))
                        else -> callback?.invoke(MethodResult.Result.Error(ApiResult(networkResponse)))
                    }
                }
            }

    /**
     * A null pinList inside a present body gives an empty Success. For example, a body whose
     * pinList is null yields Success(emptyList()), whereas a missing body yields Error.
     */
    private fun PinListV6Dto.toPinList() =
            this.pinList?.map { it.toPin() } ?: emptyList<PinInfo>()

    /**
     * Every DTO, single or from a list, goes through the same injected mapper.
     */
    private fun PinInfoV6Dto.toPin() = pinInfoV6Mapper.mapPin(this)

    /**
     * The four single-pin methods each forward their arguments unchanged to one remote call with a
     * different name. createPin goes to verifyPin, updatePin to resetPin, verifyPin to setPin and
     * deletePin to changePin. All four share createPinCallback.
     */
    override fun createPin(accountId: String, serialNumber: String, index: Int, callback: ((MethodResult.Result<PinInfo>) -> Unit)?) {
        userPinRemoteService.verifyPin(accountId, serialNumber, index, createPinCallback(callback))
    }

    /**
     * getPins forwards to getPinDetails and is the only method that uses the list callback.
     */
    override fun getPins(accountId: String, serialNumber: String, callback: ((MethodResult.Result<List<PinInfo>>) -> Unit)?) {
        userPinRemoteService.getPinDetails(accountId, serialNumber, createPinListCallback(callback))
    }

    override fun updatePin(accountId: String, serialNumber: String, index: Int, callback: ((MethodResult.Result<PinInfo>) -> Unit)?) {
        userPinRemoteService.resetPin(accountId, serialNumber, index, createPinCallback(callback))
    }

    override fun verifyPin(accountId: String, serialNumber: String, data: CreatePinV6Dto, callback: ((MethodResult.Result<PinInfo>) -> Unit)?) {
        userPinRemoteService.setPin(accountId, serialNumber, data, createPinCallback(callback))
    }

    override fun deletePin(accountId: String, serialNumber: String, index: Int, data: UpdatePinV6Dto, callback: ((MethodResult.Result<PinInfo>) -> Unit)?) {
        userPinRemoteService.changePin(accountId, serialNumber, index, data, createPinCallback(callback))
    }
}
