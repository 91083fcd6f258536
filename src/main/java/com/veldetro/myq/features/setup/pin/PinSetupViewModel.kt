/*
 * Backs a PIN setup and change screen for a gateway device: it holds the entered pin, its
 * visibility and validation state, and sends pins through PinApi while toggling a loading flag.
 * validatePin checks the pin on the device, using rules chosen by setPin and setPinChangeMode,
 * which must be called first. The request methods resetPin, changePin and sendPin report failures
 * to postResult. When a positive maxAttempts is set, postResult counts failures, sends each one to
 * a typed event, and switches to pinFailure once the limit is passed. Analytics calls record
 * launches, successes and failure codes along the way.
 */
package com.veldetro.myq.features.setup.pin

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.veldetro.myq.common.SingleLiveEvent
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.devices.DeviceType3
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.external.api.DeviceApi
import myq.sdk.external.api.pin.PinApi
import myq.sdk.external.api.pin.model.PinError

/**
 * Each dependency defaults to the ApiRegistry instance, and passing another argument replaces it.
 */
class PinSetupViewModel(
    private val userDevicePinApi: PinApi = ApiRegistry.pinApi,
    private val accountApi: AccountApi = ApiRegistry.accountApi,
    private val deviceApi: DeviceApi = ApiRegistry.getDeviceApi(),
    private val trackerApi: AnalyticsApi = ApiRegistry.trackerApi
) : ViewModel() {

    /**
     * When true, validatePin also requires that the input differ from the current pinText.
     */
    private var pinChangeMode: Boolean = false

    /**
     * Set by every setPin call. While true, validatePin reports valid no matter what was entered.
     */
    private var bypassValidation: Boolean = false

    /**
     * Failures counted by postResultWithAttempts. A maxAttempts of 0, the default, turns counting
     * off.
     */
    private var attemptCount: Int = 0
    private var maxAttempts: Int = 0

    val completeEvent = SingleLiveEvent<Void>()

    val pinResult = SingleLiveEvent<PinError>()
    val pinFailure = SingleLiveEvent<PinError>()
    val pinWarning = SingleLiveEvent<PinError.ConflictError>()
    private val pinPending = SingleLiveEvent<PinError.UnexpectedError>()
    val pinLimitError = SingleLiveEvent<PinError.BadRequestError>()
    val pinValid = SingleLiveEvent<Boolean>()

    private val loading = SingleLiveEvent<Boolean>()

    val pinVisible = MutableLiveData<Boolean>()
    val pinText = MutableLiveData<String>()

    /**
     * Last non-null input given to validatePin, which isPinModified compares with pinText.
     */
    private var storedPin: String = ""

    /**
     * These getters hand back the same event objects typed as read-only LiveData.
     */
    val pinWithAttempts: LiveData<String>
        get() = pinText

    val pinVisibleWithAttempts: LiveData<Boolean>
        get() = pinVisible

    val pinLimitErrorWithAttempts: LiveData<PinError.BadRequestError>
        get() = pinLimitError

    val isPinChangeModeWithAttempts: Boolean
        get() = pinChangeMode

    val pinFailureWithAttempts: LiveData<PinError>
        get() = pinFailure

    /**
     * Returns the serial number of the first device whose deviceType2 is GATEWAY_VKP, or null if
     * there is none. The device list is read on every call, and createPin uses this as its default
     * gatewayName.
     */
    fun getVkpName(): String? {
        val name = deviceApi.getAllDevices()
            .filter { device -> device.deviceType2 == DeviceType3.GATEWAY_VKP }
            .map { device -> device.serialNumber }
            .firstOrNull()

        return name
    }

    fun getPinWarningWithAttempts(): LiveData<PinError.ConflictError> {
        return pinWarning
    }


    val pinResultWithAttempts: LiveData<PinError>
        get() {
            return pinResult
        }


    val completeEventWithAttempts: LiveData<Void>
        get() {
            return completeEvent
        }

    fun getPinValidWithAttempts(): LiveData<Boolean> {
        return pinValid
    }


    /**
     * Clears loading, then routes the error. Without a limit, errors that are not BadRequest,
     * Conflict or Unexpected go straight to pinFailure, while the limited path sends them to
     * pinResult until the attempts run out.
     */
    private fun postResult(pinError: PinError) {
        loading.postValue(false)

        if (this.isAttemptLimited()) {
            postResultWithAttempts(pinError)
        } else {
            when (pinError) {
                is PinError.BadRequestError -> {
                    pinLimitError.postValue(pinError)
                }

                is PinError.ConflictError -> {
                    pinWarning.postValue(pinError)
                }

                is PinError.UnexpectedError -> {
                    pinPending.postValue(pinError)
                }

                else -> {
                    pinFailure.postValue(pinError)
                }
            }
        }
    }

    /**
     * With maxAttempts 2, failures 1 and 2 raise the count to 1 and 2, which is still within the
     * limit, so they reach the typed events. Failure 3 makes the count 3, so the count resets to 0
     * and pinFailure fires. Only exhaustion resets the count; a success does not.
     */
    private fun postResultWithAttempts(pinError: PinError) {
        incrementAttempts()

        if (this.hasAttemptsLeft()) {
            when(pinError) {
                is PinError.BadRequestError -> {
                    pinLimitError.postValue(pinError)
                }

                is PinError.ConflictError -> {
                    pinWarning.postValue(pinError)
                }

                is PinError.UnexpectedError -> {
                    pinPending.postValue(pinError)
                }

                else -> {
                    pinResult.postValue(pinError)
                }
            }
        } else {
            this.resetAttempts()
            pinFailure.postValue(pinError)
        }
    }

    private fun incrementAttempts() {
        attemptCount++
    }

    private fun hasAttemptsLeft(): Boolean {
        return attemptCount <= maxAttempts
    }

    private fun isAttemptLimited(): Boolean {
        return maxAttempts > 0
    }

    private fun resetAttempts() {
        attemptCount = 0
    }

    fun getLoading() : LiveData<Boolean> {
        return loading
    }

    fun syncGroupId() {
        trackerApi.logCreatePinLaunched(
            trackerApi.videoKeypadSetupTracker.getGroupId().toString()
        )
    }

    /**
     * Any value above 0 turns on attempt counting, and 0 or a negative value turns it off.
     */
    fun setMaxAttempts(maxAttempts: Int) {
        this.maxAttempts = maxAttempts
    }

    fun setPinChangeMode(changeMode: Boolean) {
        this.pinChangeMode = changeMode
    }

    val isPinChangeMode: Boolean
        get() = pinChangeMode

    /** Enters change mode for an existing pin; a pin still waiting to sync may be saved unchanged. */
    fun initPinChangeMode(pin: String, bypassValidation: Boolean) {
        // Change mode is set before the pin, so pinText holds the existing pin that isPinChanged
        // later compares against.
        setPinChangeMode(true)
        setPin(pin, bypassValidation)
    }

    /**
     * Set the current pin to the entered pin
     *
     * @param pin The pin to set as the current pin
     * @param bypassValidation Whether or not the internal validation should be bypassed
     */
    fun setPin(pin: String, bypassValidation: Boolean = false) {
        this.bypassValidation = bypassValidation

        // LiveData.setValue, so this must run on the main thread.
        pinText.value = pin
    }

    /**
     * Example in change mode with pinText "1234": input "1234" has a valid length but is
     * unchanged, so the result is false; "12" is too short, so also false; "5678" gives true. A
     * null input leaves storedPin as it was and fails the length check unless validation is
     * bypassed.
     */
    fun validatePin(pinInput: String?) {
        if (pinInput != null) {
            storedPin = pinInput
        }

        var isPinValid = if (bypassValidation) {
            true
        } else if (pinChangeMode) {
            isPinLengthValid(pinInput) && isPinChanged(pinInput)
        } else {
            isPinLengthValid(pinInput)
        }

        pinValid.value = isPinValid
    }

    /**
     * Send the entered pin to the gateway
     *
     * @param vkpSerialNumber The gateway that will receive the new pin
     */
    fun wakeUpAndUpdatePin(pin: String, vkpSerialNumber: String, attemptCount: Int) {
        // The attemptCount parameter hides the field and is passed as retries. The callbacks
        // assign loading.value directly, so they must run on the main thread.
        loading.value = true

        val accessToken = accountApi.accountId

        userDevicePinApi.resetPin(accountId = accessToken,
            retries = attemptCount,
            pin = pin,
            serialNumber = vkpSerialNumber,
            onSuccess = {
                trackerApi.logStartEvent(
                    AnalyticsCategory.PIN_MANAGEMENT_WAKE_UP,
                    AnalyticsAction.WAKE_UP_SUCCESS_UPDATE_PIN
                )

                pinText.postValue(pin)
                loading.value = false
                completeEvent.call()

        }, onFailure = { pinError ->
            if (pinError is PinError.TendError) {
                // Only TendError failures carry a logged error code here; every failure still goes
                // to postResult.
                trackerApi.logEventWithLabel(
                    AnalyticsCategory.PIN_MANAGEMENT_WAKE_UP,
                    AnalyticsAction.WAKE_UP_ERROR_UPDATE_PIN,
                    pinError.errorCode
                )
            }

            loading.value = false
            this.postResult(pinError)
        })
    }

    /**
     * True when the last input given to validatePin differs from the current pinText.
     */
    fun isPinModified(): Boolean {
        return storedPin != pinText.value
    }

    fun setPinVisible(visible: Boolean = false) {
        pinVisible.value = visible
    }

    /**
     * Attempts to create a new pin for the gateway
     *
     * @param pin the entered pin to send to the gateway
     * @param gatewayName serial number of the gateway; nothing is sent when it is null
     * @param userId id of the user the pin is created for
     */
    fun createPin(pin: String, gatewayName: String? = this.getVkpName(), userId: String = this.getCurrentDeviceName()) {
        // A null gatewayName skips everything: no session end, no loading and no events. The
        // default arguments are evaluated at each call.
        gatewayName?.let { tEndName ->
            trackerApi.endSession()
            loading.value = true

            val accessTokenValue = accountApi.accountId

            userDevicePinApi.changePin(
                accountId = accessTokenValue,
                serialNumber = tEndName,
                accountUserId = userId,
                pin = pin ,
                onSuccess = {
                    trackerApi.setUserId(
                        trackerApi.videoKeypadSetupTracker.getGroupId().toString()
                    )

                    trackerApi.logStartEvent(
                        AnalyticsCategory.PIN_MANAGEMENT_WAKE_UP,
                        AnalyticsAction.WAKE_UP_SUCCESS_CREATE_PIN
                    )

                loading.value = false
                completeEvent.call()
            }, onFailure = { pinError ->
                    if (pinError is PinError.TendError) {
                        trackerApi.logEventWithLabel(
                            AnalyticsCategory.PIN_MANAGEMENT_WAKE_UP,
                            AnalyticsAction.WAKE_UP_ERROR_CREATE_PIN,
                            pinError.errorCode
                        )
                    }

                    this.postResult(pinError)

                    val createPinAction = if (attemptCount == 1) { //First attempt failure
                        AnalyticsAction.CREATE_PIN_FIRST_FAILURE
                    } else { //Second attempt failure
                        AnalyticsAction.CREATE_PIN_SECOND_FAILURE
                    }

                    trackerApi.videoKeypadSetupTracker.let {
                        trackerApi.logEventDetails(
                            errorName = createPinAction.value,
                            error = pinError.errorCode,
                            extra = it.getGroupId().toString()
                        )
                    }
                })
        }
    }

    /**
     * On success this clears the pin text and shows the pin field. On failure, postResult clears
     * loading and routes the error.
     */
    fun wakeUpDevice(vkpSerialNumber: String, attemptCount: Int) {
        loading.value = true

        val accessToken = accountApi.accountId

        userDevicePinApi.sendPin(accessToken, vkpSerialNumber, attemptCount, onSuccess = {

            pinText.postValue("")
            pinVisible.postValue(true)
            loading.value = false
        }, onFailure = { pinError ->
            this.postResult(pinError)
        })
    }

    fun getPinPending(): LiveData<PinError.UnexpectedError> {
        return pinPending
    }

    /**
     * Takes each current account's first user whose getLastUpdate matches accountApi.userId and
     * keeps the first result, which may be null. It returns that user's name, or an empty string
     * when none is found.
     */
    private fun getCurrentDeviceName() : String {
        // The selected home's entry for the current user, if any
        val deviceName = accountApi.accounts.filter { it.isCurrentAccount() }.map { account ->
            account.accountUsers?.firstOrNull { user -> user.getLastUpdate() == accountApi.userId }
        }.firstOrNull()?.getName()

        return deviceName ?: ""
    }

    fun isPinChanged(pin: String?) : Boolean {
        // This compares with pinText, not storedPin, so a pin counts as changed relative to the
        // value last set or sent.
        return (pinText.value != pin)
    }

    fun isPinLengthValid(pin: String?) : Boolean {
        // Any pin of at least 4 characters passes, and null counts as length 0. There is no upper
        // bound and no character check.
        return (pin?.length ?: 0) >= 4
    }

    companion object
}
