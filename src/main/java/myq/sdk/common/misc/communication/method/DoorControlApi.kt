package myq.sdk.common.misc.communication.method

import com.veldetro.network.framework.model.vgdoservice.QuestionDto
import myq.sdk.data.model.communication.Communication

/**
 * Abstract contract for door status, pairing, queries and learning. Results are delivered through
 * the callback and listener types declared here.
 */
abstract class DoorControlApi {

    //region enums
    enum class LearnStatus(internal val statusString: String) {
        /**
         * statusString is the wire value and need not match the constant name. PRESS_LEARN_BUTTON
         * maps to "press_program_button", and PRESS_TRANSMITTER_BUTTON maps to
         * "press_open_close_button".
         */
        STARTING_ATTEMPT("starting_attempt"),
        PENDING_USER("pending_user"),
        PRESS_LEARN_BUTTON("press_program_button"),
        PRESS_TRANSMITTER_BUTTON("press_open_close_button"),
        SUCCEEDED("success"),
        FAILED("failure"),
        OFFLINE("offline"),
        CANCEL("cancel"),
        /**
         * UNKNOWN is also the fallback in parseStatus. A new constant added without its own branch
         * there will parse as UNKNOWN.
         */
        UNKNOWN("unknown");

        companion object {
            @JvmStatic
            fun statusForString(doorStatus: String): LearnStatus {
                return parseStatus(doorStatus)
            }

            /**
             * Maps from the string for the status to the Door Status value
             * @param doorStatus the string value to convert
             * @return LearnStatus value for the string
             */
            private fun parseStatus(doorStatus: String): LearnStatus {
                // Matching ignores case, so "SUCCESS" gives SUCCEEDED. All strings are distinct,
                // so branch order does not change the result. Empty or unrecognised strings,
                // including "unknown", fall to else and give UNKNOWN.
                return when {
                    LearnStatus.STARTING_ATTEMPT.statusString.equals(doorStatus, ignoreCase = true) -> LearnStatus.STARTING_ATTEMPT
                    LearnStatus.PENDING_USER.statusString.equals(doorStatus, ignoreCase = true) -> LearnStatus.PENDING_USER
                    LearnStatus.SUCCEEDED.statusString.equals(doorStatus, ignoreCase = true) -> LearnStatus.SUCCEEDED
                    LearnStatus.FAILED.statusString.equals(doorStatus, ignoreCase = true) -> LearnStatus.FAILED
                    LearnStatus.OFFLINE.statusString.equals(doorStatus, ignoreCase = true) -> LearnStatus.OFFLINE
                    LearnStatus.CANCEL.statusString.equals(doorStatus, ignoreCase = true) -> LearnStatus.CANCEL
                    LearnStatus.PRESS_LEARN_BUTTON.statusString.equals(doorStatus, ignoreCase = true) -> LearnStatus.PRESS_LEARN_BUTTON
                    LearnStatus.PRESS_TRANSMITTER_BUTTON.statusString.equals(doorStatus, ignoreCase = true) -> LearnStatus.PRESS_TRANSMITTER_BUTTON
                    else -> LearnStatus.UNKNOWN
                }
            }
        }
    }

    interface ResultCallback {
        fun onResult(result: Communication.ApiResult)
    }

    /**
     * onError may receive a null message.
     */
    interface DeviceInfoCallback {
        fun onSuccess(info: QuestionDto)
        fun onFailure(message: String?)
    }

    /**
     * PairingCallback and QueryCallback report cancel separately from error, so a cancelled
     * request does not arrive as a failure.
     */
    interface PairingCallback {
        fun onDeviceAvailable(deviceId: String)
        fun onNoDeviceAvailable()
        fun onFailure()
    }

    interface QueryCallback {
        fun onConnected()
        fun onNotConnected()
        fun onFailure()
    }

    //region listener interfaces
    interface StatusListener {
        fun onStarted()
        fun onReadyToLearn()
        fun onNotReadyToLearn()
        fun onFailure(retry: Boolean)
    }

    interface ControlListener {
        fun onStartingAttempt(messageType: String?, attempt: Int, total: Int)
        fun onPendingUser(messageType: String?)
        fun onPressLearnButton()
        fun onPressTransmitterButton()
        fun onStatus(result: Communication.ApiResult, success: Boolean, status: LearnStatus?)
        fun onCancel()
    }

    /**
     * Register listener to receive conditions
     *
     * @param listener event condition listener class
     */
    abstract fun registerListener(listener: StatusListener)
    /**
     * Unregister listener for a device
     *
     * @param deviceUuid the unique id for the device
     */
    abstract fun unregisterListener(deviceUuid: String)
    /**
     * Subscribe to changes regarding a device.
     *
     * @param deviceUuid the unique id for the device
     * @param callback the result if the subscription was successful
     */
    abstract fun subscribeStatus(deviceUuid: String, callback: ResultCallback?)
    /**
     * Call to unsubscribe.
     *
     * @param deviceUuid the unique id for the device
     * @param callback the result if the subscription was successful
     */
    abstract fun unsubscribeStatus(deviceUuid: String, callback: ResultCallback?)
    /**
     * Start the pairing to process the found device.
     *
     * @param deviceUuid the unique id for the device
     * @param callback the result of the pairing
     */
    abstract fun startPairing(deviceUuid: String?, callback: PairingCallback)
    /**
     * Fetch the information for a device
     *
     * @param callback the expected device information back from the request
     * @param deviceUuid the unique id for the device
     * @param query the query to send
     */
    abstract fun fetchDeviceInfo(callback: DeviceInfoCallback, deviceUuid: String?, query: String?)
    /**
     * Update the name of the device
     *
     * @param deviceUuid the unique id for the device
     * @param friendlyName the new name for the device
     * @param callback represents the result of the commands
     */
    abstract fun updateDeviceName(deviceUuid: String?, friendlyName: String?, callback: ResultCallback)
    /**
     * Issue a command to a given device.
     *
     * @param deviceUuid the unique id for the device
     * @param message the command to deliver to the device
     * @param callback represents the result of the command
     */
    abstract fun sendCommand(deviceUuid: String?, message: String, callback: QueryCallback)
    /**
     * Start learning for a given device.
     *
     * @param deviceUuid the unique id for the device
     * @param listener receives the progress and the result
     */
    abstract fun startLearning(deviceUuid: String?, listener: ControlListener)
}
