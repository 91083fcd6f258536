/*
 * Wraps a SmartDeviceApi remote service behind the TermsApi interface and turns each asynchronous
 * RequestCallback into a MethodResult handed to an optional caller callback. The three operations
 * fetch a device's channel list, delete a device, and register a device. Registration builds its
 * DTO from the injected config plus the caller's token and hub name. Throwables and unsuccessful
 * responses are wrapped in ApiResult and reported as Error or Rejected. Success is reported as
 * Success or as Unsuccessful.Empty.EMPTY. The callbacks are nullable, so a null callback drops the
 * outcome; delete and register still log it first.
 */
package myq.sdk.common.misc.communication.method.v6

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.model.userservice.Channels
import com.veldetro.network.framework.model.v6.myprofile.RegisterSmartDeviceV6Dto
import com.veldetro.network.framework.network.GenericNetworkResponse
import com.veldetro.network.framework.service.api.v6.user_profile.SmartDeviceApi
import com.veldetro.utility.helpers.Logger
import myq.sdk.common.misc.communication.method.v6.api.TermsApi
import myq.sdk.data.model.communication.Communication.ApiResult
import myq.sdk.data.model.communication.method.base.MethodResult

internal class SmartDeviceNotificationMethod(
        private val config: SmartDeviceServiceConfig,
        private val smartDeviceRemoteService: SmartDeviceApi) : TermsApi {

    /**
     * The result is the Channels model's channels list. A successful response with no model and a
     * failed response both become Error built from the response, so the caller sees the same
     * result type for either case.
     */
    override fun getSmartDeviceIds(smartDeviceId: String, callback: ((MethodResult.Result<List<String>>) -> Unit)?) {
        smartDeviceRemoteService.getSmartDevicesTags(smartDeviceId, object : RequestCallback<Channels>() {

            override fun onError(throwable: Throwable) {
                // A transport-level failure carries the throwable instead of a response.
                callback?.invoke(MethodResult.Result.Error(ApiResult(throwable)))
            }

            override fun onSuccess(networkResponse: GenericNetworkResponse<Channels>) {
                callback?.invoke(
                        when {
                            networkResponse.isSuccessful -> {
                                // The safe call runs the let only when the body is present;
                                // otherwise the elvis branch turns the empty body into an Error.
                                networkResponse.model?.
                                        let { MethodResult.Result.Success(it.channels) }
                                        ?: MethodResult.Result.Error(ApiResult(networkResponse))
                            }
                            else -> MethodResult.Result.Error(ApiResult(networkResponse))
                        }
                )
            }
        })
    }

    /**
     * Success is not a Result here: it is reported as Unsuccessful.Empty.EMPTY, and any failure as
     * Rejected. Callers must check for Rejected rather than for a Success type.
     */
    override fun deleteSmartDevices(smartDeviceId: String, callback: ((MethodResult.Unsuccessful) -> Unit)?) {
        Logger.infoObject(this, "uuid " + smartDeviceId)
        smartDeviceRemoteService.deleteSmartDevices(smartDeviceId, object : RequestCallback<Void>() {

            override fun onError(throwable: Throwable) {
                // The ApiResult for the log message and the one passed to the callback are built
                // separately from the same throwable.
                Logger.debugTagged("AzureNotification", "deleteSmartDevices failed with error " + ApiResult(throwable).description)
                callback?.invoke(MethodResult.Unsuccessful.Rejected(ApiResult(throwable)))
            }

            override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
                when {
                    networkResponse.isSuccessful -> {
                        Logger.debugTagged("AzureNotification", "deleteSmartDevices is successful")
                        // The response type is Void, so only isSuccessful decides the outcome; no
                        // body is read.
                        callback?.invoke(MethodResult.Unsuccessful.Empty.EMPTY)
                    }
                    else -> {
                        Logger.debugTagged("AzureNotification", "deleteSmartDevices failed with error " + ApiResult(networkResponse).description)
                        callback?.invoke(MethodResult.Unsuccessful.Rejected(ApiResult(networkResponse)))
                    }
                }
            }
        })
    }

    /**
     * The remote call receives the UUID separately from the DTO, and the token and hub name come
     * from the caller.
     */
    override fun registerSmartDevices(smartDeviceUUID: String, deviceToken: String, hubName: String, callback: ((MethodResult.Unsuccessful) -> Unit)?) {
        Logger.infoObject(this, "model " + config.model)
        Logger.infoObject(this, "uuid " + smartDeviceUUID)
        // The arguments are positional: model, release, platform and versionName from config, then
        // token and hub name, then two nulls. Reordering them changes which value the DTO receives
        // in each slot.
        val dto = RegisterSmartDeviceV6Dto(
                config.model,
                (config.release),
                (config.platform),
                (config.versionName), (deviceToken),
                (hubName),
                null,
                null
        )
        // Outcomes are mapped exactly as in deleteSmartDevices: EMPTY on success, Rejected with an
        // ApiResult otherwise.
        smartDeviceRemoteService.registerSmartDevices(smartDeviceUUID, dto, object : RequestCallback<Void>() {

            override fun onError(throwable: Throwable) {
                Logger.debugTagged("AzureNotification", "registerSmartDevices failed with error " + ApiResult(throwable).description)
                callback?.invoke(MethodResult.Unsuccessful.Rejected(ApiResult(throwable)))
            }

            override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
                when {
                    networkResponse.isSuccessful -> {
                        Logger.debugTagged("AzureNotification", "registerSmartDevices is successful")
                        callback?.invoke(MethodResult.Unsuccessful.Empty.EMPTY)
                    }
                    else -> {
                        Logger.debugTagged("AzureNotification", "registerSmartDevices failed with error " + ApiResult(networkResponse).description)
                        callback?.invoke(MethodResult.Unsuccessful.Rejected(ApiResult(networkResponse)))
                    }
                }
            }
        })
    }
}
