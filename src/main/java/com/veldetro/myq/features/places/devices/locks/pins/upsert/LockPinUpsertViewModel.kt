/*
 * Holds the form state and the device round trip for creating, updating or deleting a lock PIN.
 * Setters store the PIN name, value and editing Pin name and re-check them with a
 * ValidationTracker. That drives saveEnabled and the per-field error events the UI observes.
 * createPin, updatePin and deletePin record currentOperation, fire a start signal and send a
 * request through the EncryptedCommandManager. onComplete, delivered once registerListener has
 * run, routes results for this broadcastId by currentOperation, and a success is confirmed by
 * fetching the PIN through DeviceLockApi. savedLockPin is the last confirmed PIN and
 * editingLockPin is its working copy. Every error path resets currentOperation to UNKNOWN, so a
 * later onComplete does nothing.
 */
package com.veldetro.myq.features.places.devices.locks.pins.upsert

import androidx.lifecycle.ViewModel
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.SingleLiveEvent
import com.veldetro.myq.features.places.devices.locks.pins.upsert.validation.ValidationTracker
import com.veldetro.network.framework.model.lockservice.CreatePin
import com.veldetro.network.framework.model.lockservice.Pin
import com.veldetro.network.framework.model.lockservice.UpdatePin
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.bluetooth.EncryptedCommandManager
import myq.sdk.common.misc.communication.common.api.devices.DeviceLockApi
import org.json.JSONObject

class LockPinUpsertViewModel(
    private val broadcastId: String,
    private val serialNumber: String,
    private val encryptedPipeManager: EncryptedCommandManager = MyQTools.encryptedPipeManager,
    private val lockServiceHelper: DeviceLockApi = MyQTools.lockServiceHelper
) : ViewModel(), EncryptedCommandManager.CommandListener  {

    /**
     * Written by createPin, updatePin and deletePin. Read by onComplete to pick a result handler,
     * and by fireUpdateDone.
     */
    enum class PinOperation private constructor() {
        CREATE_PIN,
        UPDATE_PIN,
        DELETE_PIN,
        UNKNOWN
    }

    enum class ValidationResult private constructor() {
        SUCCESS,
        REQUIRED_FIELD_INVALID
    }

    val closeSignal = SingleLiveEvent<Void>()
    val createSignal = SingleLiveEvent<Void>()
    /**
     * UNKNOWN means no request is in flight, and it makes onComplete ignore results.
     */
    private var currentOperation: PinOperation = PinOperation.UNKNOWN
    val deleteDoneSignal = SingleLiveEvent<Void>()
    val deleteSignal = SingleLiveEvent<Void>()
    /**
     * createPin and updatePin send its name and access. Its id is filled by the create callback or
     * copied from savedLockPin in setLockPin.
     */
    private var editingLockPin = Pin(id = "", name = "", access = "enabled")
    val errorMessageId = SingleLiveEvent<Int>()
    /**
     * A status paired with a string resource id. An id of 0 means no specific message matched.
     */
    val errorResult = SingleLiveEvent<Pair<PinUpsertStatus, Int>>()
    val pinCreated = SingleLiveEvent<Boolean>()
    private val inProgress = SingleLiveEvent<Boolean>()

    val saveEnabled = SingleLiveEvent<Boolean>()
    /**
     * Starts as createDefault. useEditValidator swaps in createOptionalName, and resetValidator
     * switches back to the default.
     */
    private var validator: ValidationTracker = ValidationTracker.createDefault()
    private var pinValue: String = ""
    private var pinName: String = ""
    val accessInvalid = SingleLiveEvent<Boolean>()
    val nameError = SingleLiveEvent<Boolean>()

    val pinValueInvalid = SingleLiveEvent<Boolean>()
    /**
     * The last confirmed PIN. deletePin uses its id, and it changes only through setLockPin.
     */
    private var savedLockPin = Pin(id = "", name = "", access = "enabled")

    val textInvalid = SingleLiveEvent<Boolean>()
    val updateDoneSignal = SingleLiveEvent<Void>()
    val updateSignal = SingleLiveEvent<Void>()

    /**
     * Unlisted codes map to 0. For example, "400.304" gives invalid_pin and "500.1" gives 0.
     * parsePinError handles "400.301" before this is reached.
     */
    private fun errorCodeToStringRes(errorCode: String): Int {
        return when (errorCode) {
            "400.300" -> R.string.pin_not_found
            "400.302" -> R.string.missing_or_invalid_name
            "400.303" -> R.string.missing_or_invalid_access
            "400.304" -> R.string.invalid_pin
            "400.311" -> R.string.lock_does_not_support_pin_management
            else -> 0
        }
    }

    /**
     * Expects JSON such as {"code":"400.301"}, which yields DUPLICATE_NAME. Malformed JSON or a
     * missing "code" throws, and that is caught as (DEFAULT, 0).
     */
    private fun parsePinError(data: String): Pair<PinUpsertStatus, Int> {
        this.currentOperation = LockPinUpsertViewModel.PinOperation.UNKNOWN
        try {
            val errorObject = JSONObject(data)
            val errorCode = errorObject.getString("code")
            if (errorCode == "400.301") {
                return Pair(PinUpsertStatus.DUPLICATE_NAME, R.string.duplicate_pin_name)
            }
            return Pair(PinUpsertStatus.DEFAULT, errorCodeToStringRes(errorCode))
        } catch (error: Throwable) {
            return Pair(PinUpsertStatus.DEFAULT, 0)
        }
    }

    private fun clearErrors() {
        this.nameError.value = false
        this.pinValueInvalid.value = false
        this.accessInvalid.value = false
        this.textInvalid.value = false
    }

    fun validateForm(): ValidationResult {
        return if (this.hasValidationErrors()) ValidationResult.REQUIRED_FIELD_INVALID else ValidationResult.SUCCESS
    }

    /**
     * Short-circuits. If validatePinCode fails, validatePinInputs and validatePinAccess do not
     * run, so their error flags keep their previous values.
     */
    private fun hasValidationErrors(): Boolean {
        return !this.validatePinCode() || !this.validatePinInputs() || !this.validatePinAccess()
    }

    fun getEditingLockPin(): Pin {
        return this.editingLockPin
    }

    fun getPinName(): String {
        return this.pinName
    }

    fun getPinValue(): String {
        return this.pinValue
    }

    fun getSavedLockPin(): Pin {
        return this.savedLockPin
    }

    /**
     * Re-runs validatePinCode at once, so nameError can turn true before the user types a name.
     */
    fun resetValidator() {
        this.validator = ValidationTracker.createDefault()
        this.validatePinCode()
        this.updateSaveEnabled()
    }

    private fun showError(error: Pair<PinUpsertStatus, Int>) {
        this.currentOperation = LockPinUpsertViewModel.PinOperation.UNKNOWN
        this.errorResult.value = error
    }

    /**
     * Handles pipe results for both create and update. A success is not trusted until the PIN
     * fetched by id reports status "synced", compared ignoring case. Only then does the edit
     * become savedLockPin and closeSignal fire.
     */
    private fun onCreateResult(success: Boolean) {
        if (!success) {
            this.showError(
                Pair<PinUpsertStatus, Int>(
                    PinUpsertStatus.DEFAULT,
                    R.string.encrypted_pipe_sequence_failed
                )
            )
            return
        }

        // For a create, this id comes from the request callback in onCreateError. If it never
        // arrived, new_pin_id_is_null is shown.
        this.editingLockPin.id?.let { id ->
            this.lockServiceHelper.fetchLockDetails(
                this.serialNumber, id, object : DeviceLockApi.LockStateCallback {
                    override fun onResult(success: Boolean, data: Pin?, status: Int) {
                        // A null data makes both status checks false, so that case falls to the
                        // generic error branch.
                        if (success && data?.status.equals("synced", true)) {
                            this@LockPinUpsertViewModel.applyEditingPin()
                            this@LockPinUpsertViewModel.fireUpdateDone()

                            closeSignal.value = null
                        } else if (data?.status.equals("duplicate", true)) {
                            showError(Pair(PinUpsertStatus.DUPLICATE_PIN, R.string.duplicate_pin_code))
                        } else {
                            // For example, success with status "pending" gives
                            // pin_status_is_not_synced, while a failed fetch gives
                            // get_lock_pin_api_returned_error.
                            val message = when {
                                !success -> R.string.get_lock_pin_api_returned_error
                                else -> R.string.pin_status_is_not_synced
                            }
                            showError(Pair(PinUpsertStatus.DEFAULT, message))
                        }
                    }

                }
            )
        } ?: showError(Pair(PinUpsertStatus.DEFAULT, R.string.new_pin_id_is_null))
    }

    /**
     * Callback from requestCreateLockPin. A non-null id is kept for the later fetch. Otherwise
     * data must hold the error JSON, and if data is also null, the !! throws NullPointerException.
     */
    private fun onCreateError(id: String?, data: String?) {
        if (id != null) {
            this.editingLockPin.id = id
        } else {
            this.showError(parsePinError(data!!))
        }
    }

    /**
     * Deletion counts as done only when fetching the deleted PIN's id returns status 404.
     */
    private fun onDeleteResult(success: Boolean) {
        if (!success) {
            this.showErrorMessage(R.string.encrypted_pipe_sequence_failed)
            return
        }

        this.savedLockPin.id?.let {
            this.lockServiceHelper.fetchLockDetails(
                this.serialNumber, it, object : DeviceLockApi.LockStateCallback {
                    override fun onResult(success: Boolean, data: Pin?, status: Int) {
                        if (status == 404) {
                            deleteDoneSignal.call()
                        } else {
                            // For example, a successful fetch with status 200 means the PIN still
                            // exists, giving pin_status_changed_to_failed.
                            val message = when {
                                !success -> R.string.lock_pin_did_not_get_deleted
                                else -> R.string.pin_status_changed_to_failed
                            }
                            this@LockPinUpsertViewModel.showErrorMessage(message)
                        }
                    }

                }
            )
        } ?: this.showErrorMessage(R.string.existing_pin_id_is_null)
    }

    /**
     * Callback from requestUpdateLockPin, with the same id-or-error rule as onCreateError but a
     * non-null data.
     */
    private fun onUpdateError(id: String?, data: String) {
        if (id != null) {
            this.editingLockPin.id = id
        } else {
            this.showError(parsePinError(data))
        }
    }

    /**
     * Re-checks pinName with isValidPin. It can clear textInvalid but never sets it. Setting it
     * happens only in validatePinAccess.
     */
    fun setPinName(name: String) {
        this.pinName = name
        this.validatePinName()
    }

    /**
     * Re-checks the editing name with isValidName. It can clear nameError but never sets it.
     */
    fun setEditingPinName(name: String) {
        this.editingLockPin.name = name
        this.validateAccess()
    }

    /**
     * Checks the value with isDuplicateName for accessInvalid and isDuplicatePin for
     * pinValueInvalid. It only clears those flags when a check passes.
     */
    fun setPinValue(value: String) {
        this.pinValue = value
        this.validatePinValue()
    }

    /**
     * Needed before any request, otherwise onComplete is never delivered. Pair it with
     * unregisterListener.
     */
    fun registerListener() {
        this.encryptedPipeManager.addListener(this)
    }

    fun resetErrors() {
        this.clearErrors()
    }

    /**
     * Keeps editingLockPin as a separate copy() of the Pin, so assigning its fields leaves
     * savedLockPin unchanged until applyEditingPin runs.
     */
    fun setLockPin(lockPin: Pin) {
        this.savedLockPin = lockPin
        this.editingLockPin = lockPin.copy()
    }

    /**
     * Afterwards, savedLockPin is the confirmed edited PIN and editingLockPin is a fresh copy of
     * it.
     */
    private fun applyEditingPin() {
        this.setLockPin(this.editingLockPin)
    }

    /**
     * Results tagged with another broadcast id are ignored. Create and update share
     * onCreateResult.
     */
    override fun onComplete(pinId: String, success: Boolean, data: String, isLast: Boolean) {
        if (pinId != null && pinId == this.broadcastId) {
            when (currentOperation) {
                PinOperation.CREATE_PIN,
                PinOperation.UPDATE_PIN -> this.onCreateResult(success)
                PinOperation.DELETE_PIN -> this.onDeleteResult(success)
                else -> {
                }
            }
        }
    }

    fun unregisterListener() {
        this.encryptedPipeManager.removeListener(this)
    }

    /**
     * saveEnabled reflects the validator's overall state, not the error flags.
     */
    private fun updateSaveEnabled() {
        this.saveEnabled.value = this.validator.isValid()
    }

    private fun validatePinName() {
        val valid = this.validator.isValidPin(pinName)
        if (this.textInvalid.value == true && valid) {
            this.textInvalid.value = false
        }
        this.updateSaveEnabled()
    }

    private fun validateAccess() {
        val duplicateName = this.validator.isValidName(this.editingLockPin.name)
        if (this.nameError.value == true && duplicateName) {
            this.nameError.value = false
        }
        this.updateSaveEnabled()
    }

    private fun validatePinValue() {
        val validValue = this.validator.isDuplicateName(this.pinValue)
        val duplicateValue = this.validator.isDuplicatePin(this.pinValue)
        if (this.accessInvalid.value == true && validValue) {
            this.accessInvalid.value = false
        }
        if (this.pinValueInvalid.value == true && duplicateValue) {
            this.pinValueInvalid.value = false
        }
        this.updateSaveEnabled()
    }

    /**
     * Unlike validatePinName, this sets textInvalid in both directions. It runs during
     * validateForm.
     */
    fun validatePinAccess(): Boolean {
        val valid = this.validator.isValidPin(this.pinName)
        this.textInvalid.value = !valid
        return valid
    }

    /**
     * Sets nameError both ways from isValidName on the editing name. It runs first in
     * validateForm.
     */
    fun validatePinCode(): Boolean {
        val duplicateValid = this.validator.isValidName(this.editingLockPin.name)
        this.nameError.value = !duplicateValid
        return duplicateValid
    }

    fun requestPinStatus(delay: Int) {
        this.encryptedPipeManager.cancelRequest(this.serialNumber, this.broadcastId, delay)
    }

    /**
     * Checks isDuplicateName first. If that fails, accessInvalid is set and isDuplicatePin is
     * never run. Both flags are cleared only when both checks pass.
     */
    fun validatePinInputs(): Boolean {
        val validValue = this.validator.isDuplicateName(this.pinValue)
        if (!validValue) {
            this.accessInvalid.value = true
            return false
        }

        val duplicateValue = this.validator.isDuplicatePin(this.pinValue)
        if (!duplicateValue) {
            this.pinValueInvalid.value = true
            return false
        }

        this.accessInvalid.value = false
        this.pinValueInvalid.value = false
        return true
    }

    /**
     * Create results also pass through here but emit nothing. Only an update fires
     * updateDoneSignal.
     */
    private fun fireUpdateDone() {
        if (this.currentOperation == LockPinUpsertViewModel.PinOperation.UPDATE_PIN) {
            this.updateDoneSignal.call()
        }
    }

    /**
     * Runs every field check, which sets the error flags, and emits pinCreated only when all of
     * them pass.
     */
    fun submitForm() {
        if (this.validateForm() === LockPinUpsertViewModel.ValidationResult.SUCCESS) {
            this.pinCreated.call()
        }

    }

    /**
     * currentOperation is set before the request so that onComplete can route the result.
     * createSignal fires even if the manager refuses the request, in which case
     * encrypted_pipe_api_request_failed is shown.
     */
    fun createPin(force: Boolean) {
        this.currentOperation = LockPinUpsertViewModel.PinOperation.CREATE_PIN
        this.createSignal.call()

        val pin = CreatePin(
            this.editingLockPin.name,
            this.editingLockPin.access,
            this.pinValue
        )
        if (!this.encryptedPipeManager.requestCreateLockPin(this.serialNumber,
                this.broadcastId,
                pin,
                force
            ) { id, data ->
                onCreateError(
                    id,
                    data
                )
            }) {
            this.showError(
                Pair<PinUpsertStatus, Int>(
                    PinUpsertStatus.DEFAULT,
                    R.string.encrypted_pipe_api_request_failed
                )
            )
        }
    }

    /**
     * updateSignal fires before the id check. A PIN that has no id yet fails with
     * existing_pin_id_is_null without sending anything.
     */
    fun updatePin(force: Boolean) {
        this.currentOperation = LockPinUpsertViewModel.PinOperation.UPDATE_PIN
        this.updateSignal.call()
        val pinId = this.editingLockPin.id
        if (pinId == null) {
            this.showError(
                Pair<PinUpsertStatus, Int>(
                    PinUpsertStatus.DEFAULT,
                    R.string.existing_pin_id_is_null
                )
            )
        } else {
            val pin = UpdatePin(
                this.editingLockPin.name,
                this.editingLockPin.access,
                this.pinValue
            )
            if (!this.encryptedPipeManager.requestUpdateLockPin(
                    this.serialNumber, this.broadcastId, pinId, pin, force
                ) { id, data ->
                    onUpdateError(
                        id,
                        data
                    )
                }) {
                this.showError(
                    Pair<PinUpsertStatus, Int>(
                        PinUpsertStatus.DEFAULT,
                        R.string.encrypted_pipe_api_request_failed
                    )
                )
            }
        }
    }

    /**
     * Deletes by savedLockPin's id, not the editing copy, and passes no error callback. Failures
     * come through onComplete or the false return.
     */
    fun deletePin(force: Boolean) {
        this.currentOperation = LockPinUpsertViewModel.PinOperation.DELETE_PIN
        this.deleteSignal.call()
        val pinId = this.savedLockPin.id
        if (pinId != null) {
            if (!this.encryptedPipeManager.requestDeleteLockPin(
                    this.serialNumber, this.broadcastId, pinId, force
                )
            ) {
                this.showErrorMessage(R.string.encrypted_pipe_api_request_failed)
            }
        } else {
            this.showErrorMessage(R.string.existing_pin_id_is_null)
        }
    }

    /**
     * Does not re-run validation, so saveEnabled keeps its old value until the next setter or a
     * resetValidator call. resetValidator also switches back to the default validator.
     */
    fun useEditValidator() {
        this.validator = ValidationTracker.createOptionalName()
    }

    /**
     * The delete paths report through errorMessageId, while create and update report through
     * errorResult.
     */
    private fun showErrorMessage(messageId: Int) {
        this.currentOperation = LockPinUpsertViewModel.PinOperation.UNKNOWN
        this.errorMessageId.value = messageId
    }

    /**
     * Save stays disabled until a setter or resetValidator asks the validator.
     */
    init {
        this.saveEnabled.value = false
    }

    companion object
}
