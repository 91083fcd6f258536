/*
 * Runs the pairing of a transmitter with a door opener. The user picks a brand, which fixes a
 * code, and then a button color from options the server returns for that code. startLearn then
 * takes one of two paths. The door path sends the combined code and registers a ControlListener
 * whose callbacks call beginOemLearn or continueLearning again until onStatus reports the result.
 * The gateway path deletes the gateway and polls until onUpdate swaps the old device for the new
 * one and gives it the old name. Every failure goes through handleFailure, which counts attempts,
 * fires one SingleLiveEvent and cancels pairing, while success ends in removeDevice and
 * removeDeviceEvent.
 */
package com.veldetro.myq.features.places.devices

import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.communication.common.DeviceRenamer
import com.veldetro.myq.common.SingleLiveEvent
import com.veldetro.myq.features.places.DeviceTypes
import com.veldetro.network.framework.model.vgdoservice.QuestionDto
import com.veldetro.utility.helpers.Logger
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.DeviceManager
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.MyQUtils
import myq.sdk.common.misc.UserPreferences
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.common.misc.communication.common.CommandResult
import myq.sdk.common.misc.communication.method.DoorControlApi
import myq.sdk.common.misc.poller.DeviceUpdatePoller
import myq.sdk.common.misc.poller.PollerFactory
import myq.sdk.common.misc.utils.feature.FeatureFlags
import myq.sdk.data.model.Device2
import myq.sdk.data.model.TextPair
import myq.sdk.data.model.communication.Communication
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.external.api.DeviceApi
import myq.sdk.internal.api.tracker.analytics.DeviceAnalyticsTracker

/**
 * Every dependency defaults to a shared MyQTools or ApiRegistry instance, so the class can be
 * built with no arguments; it is also the listener of the device-update poller it creates.
 */
class TransmitterLearnViewModel(
    private val networkClient: ApiCommunicator = MyQTools.networkClient,
    private val deviceManager: DeviceManager = MyQTools.deviceManager,
    private val state: TextPair = MyQTools.state,
    private val features: FeatureFlags = MyQTools.features,
    private val pollers: PollerFactory = MyQTools.pollers,
    private val trackerApi: AnalyticsApi = ApiRegistry.trackerApi,
    private val preferenceHelper: UserPreferences = MyQTools.preferenceHelper,
    private val deviceApi: DeviceApi = ApiRegistry.deviceApi
) : ViewModel(), DeviceUpdatePoller.DeviceUpdateListener {

    /**
     * The value strings are the keys looked up in answers, which is filled from each server
     * response's color field, so they must match those color names exactly.
     */
    enum class ButtonColor(val value: String) {
        YELLOW("Yellow"), PURPLE("Purple"), GREEN("Green"), ORANGE("Orange"), RED("Red")
    }

    /**
     * Maps a color name to the id of the server response for that color, stored as a string; it is
     * filled in requestQuestions and read by createColorOption and isYellowSelected.
     */
    private val answers = HashMap<String, String>()
    /**
     * Holds the selected brand code; an empty value makes requestQuestions go straight to
     * handleFailure.
     */
    var selectedCode: String? = ""
        private set
    private var selectedColor: String? = null
    val colorOptions = ArrayList<DeviceItem>()
    /**
     * Counts failures handled by handleFailure; it only ever increases within this class.
     */
    var attemptCount = 0
    var learnActive = false
    var learnCompleted = false
    var skipLearn = false

    /**
     * Counts press-learn prompts in the current door learn; it decides whether a prompt is shown
     * or skipped.
     */
    private var programPressCount = 0
    /**
     * Holds the last attempt number reported by onStartingAttempt and is attached to every
     * workflow status sent to analytics.
     */
    private var startAttempt = 0

    private var supportedBrands: List<GarageBrand> = emptyList()
    private var preferredCodes: Set<String> = emptySet()

    private val transmitterApi: DoorControlApi = networkClient.generalApi

    val brandNames = SingleLiveEvent<ArrayList<String>>()
    val colorOptionsData = SingleLiveEvent<ArrayList<DeviceItem>>()
    val errorMessage = SingleLiveEvent<String>()
    val removeDeviceEvent = SingleLiveEvent<Void>()
    val retryEvent = SingleLiveEvent<Void>()
    val learnFailedEvent = SingleLiveEvent<Void>()
    val noColorsEvent = SingleLiveEvent<Void>()
    val pressLearnEvent = SingleLiveEvent<Void>()
    val pressTransmitterEvent = SingleLiveEvent<Void>()

    private val loadingEvent = SingleLiveEvent<Boolean>()
    val loading: LiveData<Boolean>
        get() = loadingEvent

    /**
     * Uses MAX_RETRIES and reports to this object through onUpdate and onTimeout; it is started
     * only after a successful gateway delete and is stopped by startGatewayPairing and onCleared.
     */
    private var pollTask: DeviceUpdatePoller = pollers.createFailurePollerWithRetries(
        deviceManager,
        this,
        MAX_RETRIES
    )

    var viaGateway = false
    var deviceId: String? = null
    /**
     * Returns true only for a preferred brand code whose selected color equals the id the server
     * returned for Yellow. For example, with LIFTMASTER's code selected, answers["Yellow"] = "3"
     * and selectedColor "3", the result is true. Before any answers load, answers["Yellow"] is
     * null and the result is false. Each call also sets viaGateway to false.
     */
    fun isYellowSelected(): Boolean {
        val code = selectedCode
        viaGateway = false
        return selectedColor != null && code != null && code in preferredCodes &&
            selectedColor == answers[ButtonColor.YELLOW.value]
    }

    /**
     * combinedCode is declared below this block, so its initializer runs afterwards and writes
     * over the value set by resetSelection with the same empty string.
     */
    init {
        resetSelection()
        initBrands()
    }

    /*** Commands ***/

    private fun startGatewayPairing() {
        // The poller is stopped first so that a pending gateway poll cannot report into a flow
        // that is being reset; the reset result is ignored.
        pollTask.stop()
        val api = networkClient.v6DeviceApi
        api.resetGateway(state.first) { }
    }

    private fun createColorOption(key: String, image: Int, textId: Int): DeviceItem {
        return DeviceItem(key, image, textId, answers[key])
    }

    /**
     * On the door path nothing happens while deviceId is null; otherwise the cancel is tracked in
     * the status callback whatever its result.
     */
    fun cancelPairing() {
        if (viaGateway) {
            startGatewayPairing()
        } else {
            deviceId?.let {
                transmitterApi.subscribeStatus(it, object : DoorControlApi.ResultCallback {
                    override fun onResult(response: Communication.ApiResult) {
                        trackerApi.hubSetupTracker.trackWorkflowCancelled()
                        Logger.debugObject(this, "OEMTX Cancel Pairing Motor")
                    }
                })
            }
        }
    }

    /**
     * Uses empty strings rather than null, so buildCombinedCode adds no color suffix until a color
     * is chosen.
     */
    private fun resetSelection() {
        selectedCode = ""
        selectedColor = ""
        combinedCode = ""
    }

    private var combinedCode: String? = ""
    /**
     * Joins brand code and color id with a comma. For example, selectedCode "168" and
     * selectedColor "3" give "168,3", while an empty color gives just "168".
     */
    private fun buildCombinedCode() {
        combinedCode = selectedCode
        if (!selectedColor.isNullOrEmpty()) {
            combinedCode += ",$selectedColor"
        }
    }

    /**
     * Appends Yellow, Purple, Orange, Green and Red in that fixed order, which differs from the
     * enum order. A color missing from answers still gets an option with a null code. Nothing is
     * cleared here, so callers clear colorOptions first.
     */
    private fun loadColorOptions() {
        colorOptions.add(
            createColorOption(
                ButtonColor.YELLOW.value,
                R.drawable.yellow_button,
                R.string.yellow_color
            )
        )

        colorOptions.add(
            createColorOption(
                ButtonColor.PURPLE.value,
                R.drawable.purple_button,
                R.string.purple_color
            )
        )

        colorOptions.add(
            createColorOption(
                ButtonColor.ORANGE.value,
                R.drawable.orange_button,
                R.string.orange_color
            )
        )

        colorOptions.add(
            createColorOption(
                ButtonColor.GREEN.value,
                R.drawable.green_button,
                R.string.green_color
            )
        )

        colorOptions.add(
            createColorOption(
                ButtonColor.RED.value,
                R.drawable.red_button,
                R.string.red_color
            )
        )
    }

    /**
     * Whatever the rename result, removeDevice follows, which ends the flow.
     */
    private fun registerDevice(serial: String?, name: String?) {
        if (serial == null || name == null) return
        DeviceRenamer().rename(serial, name, object : DeviceRenamer.RenameCallback {
            override fun onResult(responseStatus: CommandResult) {
                removeDevice()
            }
        })
    }

    /**
     * LINEAR is added only outside smart hubs and outside the alternate brand region. That region
     * adds four other brands instead. The list is then sorted by each brand's order, while
     * preferredCodes stays a fixed set of four codes.
     */
    private fun initBrands() {
        val brands = mutableListOf(
            GarageBrand.ACCESS_MASTER, GarageBrand.BUILDMARK, GarageBrand.VELDETRO,
            GarageBrand.CRAFTSMAN, GarageBrand.DO_IT, GarageBrand.GARAGE_ACCESS, GarageBrand.GENIE,
            GarageBrand.LIFTMASTER, GarageBrand.MASTER_MECHANIC, GarageBrand.OVERHEAD_DOOR,
            GarageBrand.RAYNOR, GarageBrand.STANLEY, GarageBrand.TRUE_VALUE,
            GarageBrand.WAYNE_DALTON
        )
        if (!isSmartHub() && !DeviceTypes.isAlternateBrandRegion()) {
            brands.add(GarageBrand.LINEAR)
        }
        if (DeviceTypes.isAlternateBrandRegion()) {
            brands.add(GarageBrand.XTREME)
            brands.add(GarageBrand.GUARDIAN)
            brands.add(GarageBrand.PERFORMAX)
            brands.add(GarageBrand.SOMMER)
        }
        supportedBrands = brands.sortedBy { it.order }
        preferredCodes = setOf(
            GarageBrand.LIFTMASTER.code,
            GarageBrand.VELDETRO.code,
            GarageBrand.CRAFTSMAN.code,
            GarageBrand.RAYNOR.code
        )
    }

    /**
     * Reads MyQTools.state directly rather than the injected state.
     */
    private fun isSmartHub(): Boolean {
        return MyQUtils.getDeviceType(MyQTools.state.first) == SMARTHUB_PLATFORM
    }

    /**
     * If the device is found, monitor-only mode and its saved setup attempt count are cleared.
     * removeDeviceEvent fires even when the device is not found.
     */
    private fun removeDevice() {
        val mDevice: Device2? = deviceApi.findDeviceById(deviceId)
        mDevice?.let {
            it.setMonitorOnlyMode(false)
            preferenceHelper.clearSetupAttemptCount(it.deviceId)
        }
        removeDeviceEvent.call()
    }

    /**
     * The first failure fires retryEvent. From the second on, noColorsEvent fires if no color
     * options were loaded, otherwise learnFailedEvent. Pairing is cancelled in every case.
     */
    fun handleFailure() {
        attemptCount++

        val event = when {
            attemptCount > 1 -> {
                if (colorOptions.isEmpty()) noColorsEvent else learnFailedEvent
            }

            else -> retryEvent
        }
        event.call()
        cancelPairing()
    }

    /**
     * Clears the earlier brand and color first, so a new brand list never keeps a stale selection.
     */
    fun refreshBrandNames() {
        resetSelection()
        brandNames.value = ArrayList(supportedBrands.map { it.value })
    }

    /**
     * Compares brandName, ignoring case, with the toString() of every GarageBrand constant, not
     * only the supported ones and not their display values.
     */
    fun getCodeForBrand(brandName: String): String {
        // "168" is the fallback code when no brand matches
        return GarageBrand.values().find { it.toString().compareTo(brandName, true) == 0 }?.code
            ?: "168"
    }

    /**
     * Options are cleared first, so a failed or empty fetch leaves none. An empty brand code
     * counts as a failed attempt. Otherwise loading stays true until either callback clears it.
     */
    fun requestQuestions() {
        colorOptions.clear()
        if (selectedCode.isNullOrEmpty()) {
            handleFailure()
        } else {
            loadingEvent.value = true
            val mDiagnosticCommandCallback: DoorControlApi.DeviceInfoCallback =
                object : DoorControlApi.DeviceInfoCallback {
                    override fun onFailure(message: String?) {
                        loadingEvent.value = false
                        errorMessage.value = message
                    }

                    // colorOptionsData is posted even when responses are empty, and then the list
                    // is empty.
                    override fun onSuccess(questionInfo: QuestionDto) {
                        loadingEvent.value = false
                        if (questionInfo.responses.isNullOrEmpty().not()) {
                            questionInfo.responses?.let { responses ->
                                for (answer in responses) {
                                    this@TransmitterLearnViewModel.answers[answer.color] =
                                        answer.id.toString()
                                }
                            }
                            loadColorOptions()
                        }
                        colorOptionsData.value = colorOptions
                    }
                }

            transmitterApi.fetchDeviceInfo(mDiagnosticCommandCallback, selectedCode, selectedCode)
        }
    }

    /**
     * Refreshes the device list before either path starts, so later lookups by deviceId use
     * current data.
     */
    fun startLearn() {
        deviceApi.refresh()
        if (viaGateway) {
            startGatewayLearn()
        } else {
            startDoorLearn()
        }
    }

    /**
     * On success the poller waits for the new device to appear in onUpdate; if it gives up,
     * onTimeout counts a failure.
     */
    private fun startGatewayLearn() {
        val api = networkClient.v6DeviceApi
        api.deleteGateway(state.first) { result ->
            if (result.isEmptyError) {
                pollTask.start()
            } else {
                handleFailure()
            }
        }
    }

    /**
     * Sends the combined code first and starts learning only after a reply with no error.
     * startAttempt and programPressCount are reset so each run counts from zero.
     */
    private fun startDoorLearn() {
        buildCombinedCode()
        transmitterApi.updateDeviceName(
            deviceId,
            combinedCode,
            object : DoorControlApi.ResultCallback {
                override fun onResult(response: Communication.ApiResult) {
                    if (response.isEmptyError) {
                        startAttempt = 0
                        programPressCount = 0
                        Logger.debugObject(this, "OEMTX start learn door")
                        trackerApi.hubSetupTracker.trackWorkflowStarted(combinedCode)
                        if (features.isNewOemtxWorkflowRoutesEnabled()) {
                            // Handler() binds to the current thread's Looper, so this callback
                            // must run on a thread that has one; the delay is TIME_DELAY
                            // milliseconds.
                            val handler = Handler()
                            handler.postDelayed({ beginOemLearn() }, TIME_DELAY.toLong())
                        } else {
                            beginOemLearn()
                        }
                    } else {
                        handleFailure()
                    }
                }
            })
    }

    /**
     * Each call registers a fresh listener; onStartingAttempt, onPendingUser and
     * onPressLearnButton call it again, directly or through continueLearning, so the loop runs
     * until onStatus.
     */
    private fun beginOemLearn() {
        transmitterApi.startLearning(deviceId, object : DoorControlApi.ControlListener {
            override fun onPressTransmitterButton() {
                Logger.debugObject(this, "OEMTX press_open_close_button")
                trackerApi.hubSetupTracker.trackWorkflowStatusUpdated(
                    DoorControlApi.LearnStatus.PRESS_TRANSMITTER_BUTTON,
                    startAttempt
                )
                pressTransmitterEvent.call()
            }

            override fun onCancel() {
                Logger.debugObject(this, "OEMTX cancel confirmed")
                trackerApi.hubSetupTracker.trackWorkflowStatusUpdated(
                    DoorControlApi.LearnStatus.CANCEL,
                    startAttempt
                )
            }

            override fun onPendingUser(interactionType: String?) {
                Logger.debugObject(this, "OEMTX pending_user")
                trackerApi.hubSetupTracker.trackWorkflowStatusUpdated(
                    DoorControlApi.LearnStatus.PENDING_USER,
                    startAttempt
                )
                continueLearning()
            }

            // An attempt is tracked only when its number changes, but learning restarts on every
            // call.
            override fun onStartingAttempt(message: String?, attempt: Int, total: Int) {
                deviceApi.refresh()
                if (attempt != startAttempt) {
                    startAttempt = attempt
                    Logger.debugObject(
                        this, "OEMTX starting_attempt: $startAttempt of $total")
                    trackerApi.hubSetupTracker.trackWorkflowStatusUpdated(
                        DoorControlApi.LearnStatus.STARTING_ATTEMPT,
                        startAttempt
                    )
                }
                beginOemLearn()
            }

            // Only a reply with no error and learnComplete true counts as success; any other
            // result counts as a failure.
            override fun onStatus(
                response: Communication.ApiResult,
                learnComplete: Boolean,
                status: DoorControlApi.LearnStatus?
            ) {
                Logger.debugObject(this, "OEMTX learn complete: $learnComplete")
                status?.let {
                    trackerApi.hubSetupTracker.trackWorkflowStatusUpdated(it, startAttempt)
                }
                if (response.isEmptyError && learnComplete) {
                    removeDevice()
                } else {
                    handleFailure()
                }
            }

            // With the feature flag off, the first prompt is skipped by continuing, and the second
            // and later prompts fire pressLearnEvent. With the flag on, every prompt fires it.
            override fun onPressLearnButton() {
                programPressCount++
                Logger.debugObject(this, "OEMTX press_program_button")
                if (programPressCount > 1 || features.isNewOemtxWorkflowRoutesEnabled()) {
                    trackerApi.hubSetupTracker.trackWorkflowStatusUpdated(
                        DoorControlApi.LearnStatus.PRESS_LEARN_BUTTON,
                        startAttempt
                    )
                    pressLearnEvent.call()
                } else {
                    continueLearning()
                }
            }
        })
    }

    /**
     * Unsubscribes from status first and restarts learning only if that reply has no error;
     * nothing happens while deviceId is null.
     */
    fun continueLearning() {
        deviceId?.let {
            transmitterApi.unsubscribeStatus(
                it,
                object : DoorControlApi.ResultCallback {
                    override fun onResult(response: Communication.ApiResult) {
                        if (response.isEmptyError) {
                            trackerApi.hubSetupTracker.trackWorkflowContinued()
                            Logger.debugObject(this, "OEMTX continue learning door")
                            beginOemLearn()
                        } else {
                            handleFailure()
                        }
                    }
                })
        }
    }

    /**
     * Matches the display value exactly, with case, among supported brands only; a null or unknown
     * name falls back.
     */
    fun selectBrand(brandName: String?) {
        // "168" is the fallback code when no brand matches
        selectedCode = supportedBrands.find { it.value == brandName }?.code ?: "168"
    }

    /**
     * index must lie within colorOptions, or an IndexOutOfBoundsException is thrown.
     */
    fun selectColor(index: Int) {
        selectedColor = colorOptions[index].code
    }

    /**
     * The error is tracked only if the current device can be found.
     */
    fun reportError(error: String) {
        deviceApi.findDeviceById(deviceId)?.let {
            val uiError = DeviceAnalyticsTracker.DeviceErrorAnalyticsDto(it.deviceType, error)
            trackerApi.deviceAnalyticsTracker.trackDeviceError(uiError)
        }
    }

    // DeviceUpdatePoller.DeviceUpdateListener
    override fun onTimeout() {
        handleFailure()
    }

    /**
     * Stops the poller so that it no longer calls this listener once the model is cleared.
     */
    override fun onCleared() {
        pollTask.stop()
        super.onCleared()
    }

    /**
     * Only the first device is checked, and only when its accountId matches state.first. The old
     * name is read before the old device is removed. Once the removal succeeds, deviceId switches
     * to the new device, which then takes that name.
     */
    override fun onUpdate(newDevices: List<Device2>) {
        if (newDevices.isNotEmpty()) {
            val newDevice = newDevices[0]
            if (newDevice.accountId == state.first) {
                deviceId?.let { oldDeviceId ->
                    val oldName = deviceApi.findDeviceById(oldDeviceId)?.name
                    networkClient.removeDevice(oldDeviceId) { result ->
                        if (result.isEmptyError) {
                            deviceId = newDevice.deviceId
                            registerDevice(deviceId, oldName)
                        } else {
                            handleFailure()
                        }
                    }
                }
            }
        }
    }

    /**
     * MAX_RETRIES goes to the failure poller, TIME_DELAY is the delay in milliseconds before a
     * door learn under the feature flag, and SMARTHUB_PLATFORM is compared with the device type.
     */
    companion object {
        private const val MAX_RETRIES = 120
        private const val TIME_DELAY = 1000
        private const val SMARTHUB_PLATFORM = "smarthub"
    }
}
