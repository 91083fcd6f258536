/*
 * Implements the DoorControlApi operations by sending requests through the lamp service API of the
 * injected ServiceProvider and turning each asynchronous reply into calls on the caller's callback
 * or listener. Most requests carry the apiVersion chosen at construction and the selected account
 * id, which is read from MyQTools.accountManager on each call. Replies pass through shared private
 * helpers. handleVoidResponse and handleFailure wrap results in ApiResult for ResultCallback
 * users, handleResponse serves question fetches, and handleStatus maps a workflow message type
 * onto ControlListener events.
 */
package myq.sdk.common.misc.communication.method

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.ServiceProvider
import com.veldetro.network.framework.model.vgdoservice.MessageTypeDto
import com.veldetro.network.framework.model.vgdoservice.ProgrammableDevicesResponse
import com.veldetro.network.framework.model.vgdoservice.QuestionDto
import com.veldetro.network.framework.model.vgdoservice.ReadyToLearnStatus
import com.veldetro.network.framework.model.vgdoservice.SensorConnectionStatus
import com.veldetro.network.framework.model.vgdoservice.body.StartLearningBody
import com.veldetro.network.framework.network.GenericNetworkResponse
import com.veldetro.utility.helpers.Logger
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.method.DoorControlApi.LearnStatus.*
import myq.sdk.common.misc.logException
import myq.sdk.data.model.Device2
import myq.sdk.data.model.communication.Communication.ApiResult

/**
 * networkFramework is the only injected dependency; account, feature flags and state are read from
 * MyQTools each time a method runs.
 */
class NetworkCommunicationMethod(private val networkFramework: ServiceProvider) : DoorControlApi() {
    /**
     * Evaluated once when the instance is created, so a later change to the V6 flag does not
     * change this value, while fetchDeviceInfo and sendCommand read the flag again on every call.
     */
    private var apiVersion: ApiVersion = if (MyQTools.features.isV6ApiEnabled()) ApiVersion.v6_0 else ApiVersion.v5_1


    /**
     * Sends a cancelLearningDoor request for deviceId under the selected account; the outcome
     * reaches callback as an ApiResult, and with a null callback it is dropped.
     */
    override fun subscribeStatus(deviceId: String, callback: ResultCallback?) {
        networkFramework.lampServiceApi.cancelLearningDoor(apiVersion, MyQTools.accountManager.getSelectedAccountId(), deviceId,
                object : RequestCallback<Void>() {
                    override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
                        handleVoidResponse(networkResponse, callback)
                    }

                    override fun onError(throwable: Throwable) {
                        handleFailure(throwable, callback)
                    }
                })
    }

    /**
     * Sends continueLearningDoor using the same version and account; replies go through the same
     * helpers as subscribeStatus.
     */
    override fun unsubscribeStatus(deviceId: String, callback: ResultCallback?) {
        networkFramework.lampServiceApi.continueLearningDoor(apiVersion, MyQTools.accountManager.getSelectedAccountId(), deviceId,
                object : RequestCallback<Void>() {
                    override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
                        handleVoidResponse(networkResponse, callback)
                    }

                    override fun onError(throwable: Throwable) {
                        handleFailure(throwable, callback)
                    }
                })
    }

    override fun startPairing(serialNumber: String?, callback: PairingCallback) {
        val account = MyQTools.accountManager.getSelectedAccount()
        // A missing selected account becomes an empty id, which the guard below rejects before any
        // request is sent.
        val accountId = account?.id ?: ""

        // Example: a null or empty serialNumber, or no selected account, calls onFailure at once
        // with no network call.
        if (serialNumber.isNullOrEmpty() || accountId.isEmpty()) {
            callback.onFailure()
        } else {
            networkFramework.lampServiceApi.getAvailableVGDOs(accountId, serialNumber, object
            : RequestCallback<ProgrammableDevicesResponse>() {
                override fun onSuccess(networkResponse: GenericNetworkResponse<ProgrammableDevicesResponse>) {
                    // An unsuccessful status or an absent body both count as failure; only after
                    // this check is the model read.
                    if (!networkResponse.isSuccessful || networkResponse.model == null) {
                        callback.onFailure()
                    } else {
                        networkResponse.model?.let { response ->

                            if (response.programmableDeviceCount != 0) {
                                // Report the first programmable device that is not known locally yet
                                for (provisionedDeviceId in response.programmableDevices!!) {
                                    // Example: with programmableDevices [a, b] and a already known
                                    // locally, findById(a) is non-null, so b is reported.
                                    if (Device2.findById(provisionedDeviceId) == null) {
                                        callback.onDeviceAvailable(provisionedDeviceId)
                                        // This return leaves onSuccess, so onNoDeviceAvailable is
                                        // not also called.
                                        return
                                    }
                                }
                            }
                            // Reached when the count is 0 or every listed id is already known
                            // locally.
                            callback.onNoDeviceAvailable()
                        }
                    }
                }

                override fun onError(throwable: Throwable) {
                    // Transport errors are reported with no detail, unlike the ApiResult-based
                    // callbacks.
                    callback.onFailure()
                }
            })
        }
    }

    /**
     * deviceId is not read; the V6 request passes MyQTools.state.second along with the account id.
     */
    override fun fetchDeviceInfo(listener: DeviceInfoCallback, deviceId: String?, responses: String?) {

        val map = HashMap<String, String>()
        // The responses entry is added only when non-empty, so a null or empty value sends an
        // empty map.
        if (!responses.isNullOrEmpty()) {
            map["responses"] = responses
        }
        if (MyQTools.features.isV6ApiEnabled()) {
            networkFramework.lampServiceApi.getBrandQuestionsV6(
                    apiVersion, MyQTools.accountManager.getSelectedAccountId(),
                    MyQTools.state.second, map, object : RequestCallback<QuestionDto>() {
                override fun onSuccess(networkResponse: GenericNetworkResponse<QuestionDto>) {
                    handleResponse(networkResponse, listener)
                }

                override fun onError(throwable: Throwable) {
                    // The throwable is wrapped in ApiResult so the listener receives description
                    // text rather than the exception.
                    val apiResult = ApiResult(throwable)
                    listener.onFailure(apiResult.getDescription())
                }
            })

        } else {
            // The non-V6 request sends only the map, with no version, account or device.
            networkFramework.lampServiceApi.getBrandQuestions(map, object : RequestCallback<QuestionDto>() {
                override fun onSuccess(networkResponse: GenericNetworkResponse<QuestionDto>) {
                    handleResponse(networkResponse, listener)
                }

                override fun onError(throwable: Throwable) {
                    val apiResult = ApiResult(throwable)
                    listener.onFailure(apiResult.getDescription())
                }
            })
        }
    }

    /**
     * The reply is a sensor connection check: a model with isConnected true gives onConnected,
     * false gives onNotConnected.
     */
    override fun sendCommand(serialNumber: String?, learnMode: String, callback: QueryCallback) {
        if (serialNumber == null || serialNumber.isEmpty()) callback.onFailure()
        else {
            val account = MyQTools.accountManager.getSelectedAccount()
            // Unlike startPairing, an empty account id is not rejected here; the request is still
            // sent.
            val accountId = account?.id ?: ""
            val map = HashMap<String, String>()
            // isLearnMode is sent only when V6 is disabled, so with V6 enabled learnMode has no
            // effect.
            if (!MyQTools.features.isV6ApiEnabled()) {
                map["isLearnMode"] = learnMode
            }

            networkFramework.lampServiceApi.getSensorConnectionStatus(apiVersion, accountId, serialNumber, map, object : RequestCallback<SensorConnectionStatus>() {
                override fun onSuccess(networkResponse: GenericNetworkResponse<SensorConnectionStatus>) {
                    val sensorStatus = networkResponse.model
                    if (sensorStatus != null) {
                        if (sensorStatus.isConnected) {
                            callback.onConnected()
                        } else {
                            callback.onNotConnected()
                        }
                    } else {
                        // A missing body fails even when the status was successful; isSuccessful
                        // is not checked in this handler.
                        callback.onFailure()
                    }

                }

                override fun onError(throwable: Throwable) {
                    callback.onFailure()
                }
            })
        }
    }

    /**
     * handleStatus turns the returned message type into a listener event; a null deviceId throws
     * here because the call is not wrapped in a try.
     */
    override fun startLearning(deviceId: String?, callback: ControlListener) {
        networkFramework.lampServiceApi.getTypedWorkFlowStatus(apiVersion, MyQTools.accountManager.getSelectedAccountId(), deviceId!!, object :
                RequestCallback<MessageTypeDto>() {
            override fun onSuccess(networkResponse: GenericNetworkResponse<MessageTypeDto>) {
                handleStatus(networkResponse, callback)
            }

            override fun onError(throwable: Throwable) {
                // Transport errors report failure with no learn status.
                callback.onStatus(ApiResult(throwable), false, null)
            }
        })
    }

    /**
     * Both the full responses string and the part after its first comma go into StartLearningBody;
     * a null responses throws here, before the try.
     */
    override fun updateDeviceName(deviceId: String?, responses: String?, callback: ResultCallback) {
        var selectionResponseId = responses!!
        // Example: "12,34,56" yields selectionResponseId "34,56"; without a comma the whole string
        // is used.
        if (responses.contains(",")) {
            // Drop everything up to and including the first comma
            selectionResponseId = responses.removeRange(0, responses.indexOf(",") + 1)
        }
        try {
            // deviceId!! runs inside the try, so a null deviceId is logged and reported to the
            // callback.
            networkFramework.lampServiceApi.startLearningDoor(apiVersion, MyQTools.accountManager.getSelectedAccountId(), deviceId!!, StartLearningBody(responses, selectionResponseId), object
            : RequestCallback<Void>() {
                override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
                    handleVoidResponse(networkResponse, callback)
                }

                override fun onError(throwable: Throwable) {
                    handleFailure(throwable, callback)
                }
            })
        } catch (e1: Exception) {
            // Only exceptions thrown while issuing the request land here. In that case the
            // callback gets the error as its result.
            Logger.errorObject(this, e1.toString())
            logException(e1)
            handleFailure(e1, callback)
        }

    }

    /**
     * Starts the sensor learn process for the selected account and MyQTools.state.second, then
     * reports readiness; every failure path passes false to onFailure.
     */
    override fun registerListener(callback: StatusListener) {
        val account = MyQTools.accountManager.getSelectedAccount()
        // An empty account id is not rejected, so the request is still sent.
        val accountId = account?.id ?: ""
        networkFramework.lampServiceApi.startSensorLearnProcess(
                accountId, MyQTools.state.second,
                object : RequestCallback<ReadyToLearnStatus>() {
                    override fun onSuccess(networkResponse: GenericNetworkResponse<ReadyToLearnStatus>) {
                        // A non-successful status fails before the model is inspected.
                        if (!networkResponse.isSuccessful) callback.onFailure(false)
                        else {
                            // On a successful response with no model, onFailure(false) is reported. A
                            // model whose readyToLearn is null reports onFailure(false).
                            networkResponse.model?.let { readyToLearn ->
                                readyToLearn.readyToLearn?.let { currentMode ->
                                    if (currentMode) callback.onReadyToLearn()
                                    else callback.onNotReadyToLearn()
                                } ?: run {
                                    callback.onFailure(false)
                                }
                            } ?: callback.onFailure(false)

                        }
                    }

                    override fun onError(throwable: Throwable) {
                        callback.onFailure(false)
                    }
                })
    }

    /**
     * The outcome is only logged; nothing is reported back to the caller.
     */
    override fun unregisterListener(deviceId: String) {
        networkFramework.lampServiceApi.stopSensorLearning(MyQTools.accountManager.getSelectedAccountId(), deviceId,
                object : RequestCallback<Void>() {
                    override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
                        if (networkResponse.isSuccessful) {
                            Logger.debugMessage("Stopped Learn")
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        // If throwable.message is null, string concatenation appends the text
                        // "null".
                        Logger.debugMessage("stopSensorLearning" + throwable.message)
                    }
                })
    }

    /**
     * Success needs both a successful status and a body; otherwise the listener gets the
     * description of an ApiResult built from the response.
     */
    private fun handleResponse(networkResponse: GenericNetworkResponse<QuestionDto>, callback: DeviceInfoCallback) {
        if (networkResponse.isSuccessful && networkResponse.model != null)
            callback.onSuccess(networkResponse.model!!)
        else
            callback.onFailure(
                    ApiResult(networkResponse)
                            .getDescription())
    }

    /**
     * Shared error path for ResultCallback users; with a null callback the error is discarded.
     */
    private fun handleFailure(throwable: Throwable, callback: ResultCallback?) {
        val apiResult = ApiResult(throwable)
        if (callback != null) {
            callback.onResult(apiResult)
        }
    }

    private fun handleStatus(networkResponse: GenericNetworkResponse<MessageTypeDto>, callback: ControlListener) {
        // Built before the branch so every onStatus call below reports the same response.
        val apiResult = ApiResult(networkResponse)


        if (networkResponse.isSuccessful && networkResponse.model != null) {

            val messageTypeDto = networkResponse.model
            if (messageTypeDto != null) {
                // A null messageType is passed as the empty string, so statusForString always
                // receives a non-null value.
                val learnStatus = LearnStatus.statusForString(messageTypeDto.messageType ?: "")
                when (learnStatus) {
                    OFFLINE -> callback.onStatus(apiResult, false, OFFLINE)
                    // onPendingUser receives the raw message type string, not the enum value.
                    PENDING_USER -> callback.onPendingUser(messageTypeDto.messageType)
                    STARTING_ATTEMPT -> {

                        val messageType = messageTypeDto.messageType
                        val messageProperties = messageTypeDto.messageProperties

                        // This status needs messageProperties; a null value throws inside the
                        // reply callback.
                        val attemptNumber = messageProperties!!.attemptNumber
                        val totalAttempts = messageProperties.totalAttempts
                        callback.onStartingAttempt(messageType, attemptNumber, totalAttempts)
                    }
                    PRESS_LEARN_BUTTON -> callback.onPressLearnButton()
                    CANCEL -> callback.onCancel()
                    SUCCEEDED -> callback.onStatus(apiResult, true, SUCCEEDED)
                    PRESS_TRANSMITTER_BUTTON -> callback.onPressTransmitterButton()
                    FAILED -> callback.onStatus(apiResult, false, FAILED)
                    UNKNOWN -> callback.onStatus(apiResult, false, UNKNOWN)
                    else -> {
                    }
                }
                // Returning here keeps the fallback onStatus from firing after a handled status,
                // including the empty else branch, which reports nothing.
                return
            }
        }
        // Reached only when the response failed or had no body, with null as the learn status.
        callback.onStatus(apiResult, false, null)
    }

    /**
     * Every reply, successful or not, is passed on as an ApiResult, so the callback must inspect
     * it to tell success from failure.
     */
    private fun handleVoidResponse(networkResponse: GenericNetworkResponse<Void>, callback: ResultCallback?) {
        val apiResult = ApiResult(networkResponse)
        if (callback != null) {
            callback.onResult(apiResult)
        }
    }

    companion object {
    }
}
