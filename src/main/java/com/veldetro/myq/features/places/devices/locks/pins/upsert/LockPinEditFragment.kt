package com.veldetro.myq.features.places.devices.locks.pins.upsert

import android.content.DialogInterface

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.communication.bluetooth.AddDeviceFlow
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseHeaderFragment
import com.veldetro.myq.features.account.bindTextChanges
import com.veldetro.myq.features.places.AddDeviceActivity
import com.veldetro.network.framework.model.lockservice.Pin
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.data.model.devices.LockDevice
import myq.sdk.external.api.DeviceRepository

class LockPinEditFragment : BaseHeaderFragment() {
    private lateinit var activity: AddDeviceActivity
    private lateinit var viewModel: LockPinUpsertViewModel
    private var lockId: String? = null
    private var bluetoothConnector: AddDeviceFlow? = null

    private val analytics = ApiRegistry.analyticsApi
    private val deviceRepository: DeviceRepository = ApiRegistry.getDeviceRepository()

    override fun getAnalyticsScreen(): AnalyticsScreen? {
        return AnalyticsScreen.LOCK_PIN_DETAIL
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val contentView = super.onCreateView(inflater, container, savedInstanceState)
        setContentLayout(R.layout.lock_upsert_pin_fragment)
        activity = getActivity() as AddDeviceActivity
        activity.showActionBar(true)
        // Shows the up button and leaves pin editing unblocked while the form is visible.
        setLoading(true)
        activity.setTitle(R.string.pin_detail)

        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing argument falls back to "", so the lookup never receives null from here.
        lockId = arguments?.getString(LOCK_ID_KEY) ?: ""
        // Everything below, including viewModel, only runs when the id resolves to a LockDevice;
        // otherwise the view stays as onCreateView left it.
        val lock = deviceRepository.findDeviceById(lockId) as LockDevice?

        if (lock == null) return

        val broadcastIdVal = lock.broadcastId
        val serialNumberVal = lock.serialNumber

        viewModel = ViewModelProviders.of(
            this, LockPinUpsertViewModelFactory(broadcastIdVal, serialNumberVal)
        ).get(LockPinUpsertViewModel::class.java)

        bluetoothConnector = AddDeviceFlow(activity, lock, R.string.location_must_be_on_lock_pins)

        // Each field defaults to "", so newInstance with a null pin yields an all-empty Pin here.
        val existingPin = Pin().apply {
            id = arguments?.getString(LOCK_PIN_ID_KEY) ?: ""
            name = arguments?.getString(LOCK_PIN_NAME_KEY) ?: ""
            status = arguments?.getString(LOCK_PIN_STATUS_KEY) ?: ""
            access = arguments?.getString(LOCK_PIN_ACCESS_KEY) ?: ""
        }
        viewModel.setLockPin(existingPin)

        // Order matters: setLockPin has already run, so populateFields can read the saved pin;
        // input then starts read-only until the user confirms editing.
        bindListeners()
        populateFields()
        resetInputState()
        observeViewModel()
        setInputEnabled(false)
        // Paired with unregisterListener in onDestroyView.
        viewModel.registerListener()
        viewModel.requestPinStatus(0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (::viewModel.isInitialized) viewModel.unregisterListener()
    }

    private fun bindListeners() {

        requireView().findViewById<TextInputEditText>(ViewIds.lock_upsert_pin_edit_txt_name).bindTextChanges { text -> viewModel.setEditingPinName(text) }
        requireView().findViewById<TextInputEditText>(ViewIds.lock_upsert_pin_edit_txt_pin_code).bindTextChanges { text -> viewModel.setPinValue(text) }

        requireView().findViewById<TextInputEditText>(ViewIds.lock_upsert_pin_edit_txt_name).setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                viewModel.validatePinCode()
            }
        }

        requireView().findViewById<TextInputEditText>(ViewIds.lock_upsert_pin_edit_txt_pin_code).setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                viewModel.validatePinInputs()
            }
        }

        requireView().findViewById<TextInputEditText>(ViewIds.lock_upsert_pin_edit_txt_email).setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                viewModel.validatePinAccess()
            }
        }

        // Delete needs confirmation: No only resets the message helper, Yes runs deletePin.
        requireView().findViewById<MaterialButton>(ViewIds.lock_upsert_pin_btn_delete).setOnClickListener {
            activity.messageHelper.showDialogWithButtons(
                R.string.lock_upsert_pin_delete_pin,
                R.string.lock_upsert_pin_delete_pin_are_you_sure,
                R.string.No,
                R.string.Yes,
                { _, _ ->
                    activity.messageHelper?.resetHelper()
                },
                { _, _ ->
                    deletePin()
                }
            )
        }
        requireView().findViewById<MaterialButton>(ViewIds.lock_upsert_pin_btn_save).setOnClickListener { viewModel.submitForm() }

        // For editing mode
        requireView().findViewById<TextInputEditText>(ViewIds.lock_upsert_pin_edit_txt_pin_code).setOnClickListener { showEditConfirmation() }

        // Pressing Next on the name field also opens the edit confirmation; returning true
        // consumes the action so focus does not move on.
        requireView().findViewById<TextInputEditText>(ViewIds.lock_upsert_pin_edit_txt_name).setOnEditorActionListener { _, actionId, _ ->
            onEditorAction(actionId)
        }
    }

    private fun onEditorAction(actionId: Int): Boolean {
        return if (actionId == EditorInfo.IME_ACTION_NEXT) {
            showEditConfirmation()
            true
        } else false
    }

    private fun onChangesSaved() {
        baseActivity.messageHelper.showContextToastRes(requireContext(), R.string.changes_saved)
        popBackStack()
    }

    private fun observeViewModel() {

        // A created pin goes straight into the update flow, which may need a Bluetooth connection
        // first.
        viewModel.pinCreated.observe(viewLifecycleOwner) {
            updatePin()
        }

        viewModel.updateSignal.observe(viewLifecycleOwner) {
            showStatus(getString(R.string.updating))
        }

        viewModel.deleteSignal.observe(viewLifecycleOwner) {
            showStatus(getString(R.string.deleting))
        }

        viewModel.closeSignal.observe(viewLifecycleOwner) {
            showDetailView()
        }

        viewModel.errorResult.observe(viewLifecycleOwner) { result ->
            showErrorDialog(result)
        }

        viewModel.deleteDoneSignal.observe(viewLifecycleOwner) { onChangesSaved() }

        viewModel.errorMessageId.observe(viewLifecycleOwner) { messageId ->
            showDetailView()
            // A message id of 0 means no message; getString(0) would throw, so the label falls
            // back to "".
            val analyticsLabel = if (messageId != 0) {
                getString(messageId)
            } else {
                ""
            }

            analytics.logEventWithLabel(
                AnalyticsCategory.LOCK_PINS,
                AnalyticsAction.DELETE_PIN_ERROR_MODAL,
                analyticsLabel
            )

            activity.messageHelper.showPositiveDialogWithFormat(
                R.string.delete_error,
                R.string.we_could_not_delete_your_pin,
                R.string.OK,
            DialogInterface.OnClickListener { _, _ ->
                analytics.logSimpleEvent(
                    AnalyticsCategory.LOCK_PINS,
                    AnalyticsAction.DELETE_PIN_ERROR_MODAL_OK
                )
            })
        }

        viewModel.nameError.observe(viewLifecycleOwner) { isInvalid ->
            setFieldError(
                isInvalid,
                requireView().findViewById(ViewIds.lock_upsert_pin_layout_name),
                R.string.lock_upsert_pin_name_error
            )
        }

        viewModel.accessInvalid.observe(viewLifecycleOwner) { isInvalid ->
            setFieldError(
                isInvalid,
                requireView().findViewById(ViewIds.lock_upsert_pin_layout_pin_code),
                R.string.lock_upsert_pin_pin_empty_error
            )
        }

        viewModel.pinValueInvalid.observe(viewLifecycleOwner) { isInvalid ->
            setFieldError(
                isInvalid,
                requireView().findViewById(ViewIds.lock_upsert_pin_layout_pin_code),
                R.string.lock_upsert_pin_pin_length_error
            )
        }

        viewModel.textInvalid.observe(viewLifecycleOwner) { isInvalid ->
            setFieldError(
                isInvalid,
                requireView().findViewById(ViewIds.lock_upsert_pin_layout_email),
                R.string.lock_upsert_pin_email_error
            )
        }

        viewModel.saveEnabled.observe(viewLifecycleOwner) { isEnabled ->
            requireView().findViewById<MaterialButton>(ViewIds.lock_upsert_pin_btn_save).setEnabled(isEnabled)
        }

        viewModel.updateDoneSignal.observe(viewLifecycleOwner) { onChangesSaved()
        }
    }

    private fun deletePin() {
        activity.setTitle(R.string.lock_upsert_pin_delete_pin)

        // The lock is looked up again at tap time so the current connectable state decides the
        // path.
        val lock = deviceRepository.findDeviceById(lockId) as LockDevice?

        if (lock?.isConnectable() == true) {
            analytics.logSimpleEvent(AnalyticsCategory.LOCK_PINS, AnalyticsAction.DELETE_PIN)
            viewModel.deletePin(true)
        } else {
            showConnecting()
            // The connecting message is dismissed whatever the outcome; the delete is only sent on
            // success.
            bluetoothConnector?.checkBluetoothAndLocation(true, true, R.string.connecting_device) { success ->
                hideMessage()
                if (success) {
                    analytics.logSimpleEvent(AnalyticsCategory.LOCK_PINS, AnalyticsAction.DELETE_PIN)
                    viewModel.deletePin(false)
                }
            }
        }
    }

    private fun updatePin() {

        val lock = deviceRepository.findDeviceById(lockId) as LockDevice?

        if (lock?.isConnectable() == true) {
            analytics.logSimpleEvent(AnalyticsCategory.LOCK_PINS, AnalyticsAction.UPDATE_PIN)
            viewModel.updatePin(true)
        } else {
            // Unlike deletePin, no connecting message is shown first; the callback dismisses all
            // dialogs before acting.
            bluetoothConnector?.checkBluetoothAndLocation(
                true,
                true,
                R.string.connecting_device
            ) { success: Boolean ->
                activity.messageHelper.dismissAllDialogs()
                if (success) {
                    analytics.logSimpleEvent(AnalyticsCategory.LOCK_PINS, AnalyticsAction.UPDATE_PIN)
                    viewModel.updatePin(false)
                }
            }
        }
    }

    private fun populateFields() {
        requireView().findViewById<TextInputEditText>(ViewIds.lock_upsert_pin_edit_txt_name).setText(viewModel.getSavedLockPin().name)
        requireView().findViewById<TextInputEditText>(ViewIds.lock_upsert_pin_edit_txt_pin_code).setText(viewModel.getPinValue())
        updateImeOptions()
    }

    private fun updateImeOptions() {
        val imeOptions =
            if (lockId == null) EditorInfo.IME_ACTION_NEXT else EditorInfo.IME_ACTION_DONE
        requireView().findViewById<TextInputEditText>(ViewIds.lock_upsert_pin_edit_txt_name).setImeOptions(imeOptions)
        requireView().findViewById<TextInputEditText>(ViewIds.lock_upsert_pin_edit_txt_pin_code).setImeOptions(imeOptions)
    }

    /**
     * True gives the new-pin hint, false the change-pin hint.
     */
    private fun getPinHint(isEditing: Boolean): String {
        return getString(
            if (isEditing) R.string.lock_upsert_pin_new_pin_hint
            else R.string.lock_upsert_pin_change_pin_hint
        )
    }

    /**
     * Helper text is only shown while editing; otherwise an empty string resource is used.
     */
    private fun getHelperText(isEditing: Boolean): String {
        return getString(
            if (isEditing) R.string.lock_upsert_pin_helper_hint
            else R.string.empty_string
        )
    }

    private fun showEditConfirmation() {
        baseActivity.messageHelper.showDialogWithButtons(
            R.string.empty_string,
            R.string.lock_upsert_pin_edit_pin_dialog_message,
            R.string.Cancel,
            R.string.Yes,
            null,
        DialogInterface.OnClickListener { _, _ ->
            switchToEditMode()
        })
    }

    private fun switchToEditMode() {
        activity.setTitle(R.string.lock_edit_pin_title)
        setInputEnabled(true)
        viewModel.useEditValidator()
        // Dropping the Next handler and the click listener here means the confirmation is shown
        // once per switch into edit mode, and taps now edit the field directly.
        requireView().findViewById<TextInputEditText>(ViewIds.lock_upsert_pin_edit_txt_name).setOnEditorActionListener(null)

        requireView().findViewById<TextInputEditText>(ViewIds.lock_upsert_pin_edit_txt_pin_code).apply {
            setOnClickListener(null)
            requestFocus()
        }
    }

    private fun showErrorDialog(error: Pair<PinUpsertStatus, Int>) {
        val messageId = error.second
        // Same rule as for delete errors: id 0 gives an empty analytics label.
        val analyticsLabel = if (messageId != 0) {
            getString(messageId)
        } else {
            ""
        }

        analytics.logEventWithLabel(
            AnalyticsCategory.LOCK_PINS,
            AnalyticsAction.UPDATE_PIN_ERROR_MODAL,
            analyticsLabel
        )

        activity.messageHelper.showPositiveDialogWithFormat(
            error.first.errorTitleRes(),
            error.first.errorMessageRes(),
            R.string.OK,
        DialogInterface.OnClickListener { _, _ ->
            analytics.logSimpleEvent(
                AnalyticsCategory.LOCK_PINS,
                AnalyticsAction.UPDATE_PIN_ERROR_MODAL_OK
            )
        })

        // The save button is re-enabled so the user can retry after dismissing the error.
        showForm(true)
    }

    private fun hideMessage() {
        activity.messageHelper.dismissAllDialogs()
    }

    private fun showStatus(status: String?) {
        // While progress is shown, the up button is hidden and pin editing is blocked, so the user
        // cannot leave mid-operation.
        setLoading(false)
        requireView().findViewById<ScrollView>(ViewIds.lock_upsert_pin_scroll_view).visibility = View.GONE
        requireView().findViewById<MaterialButton>(ViewIds.lock_upsert_pin_btn_delete).visibility = View.GONE
        requireView().findViewById<MaterialButton>(ViewIds.lock_upsert_pin_btn_save).visibility = View.GONE
        requireView().findViewById<View>(ViewIds.lock_upsert_pin_progress_layout).apply {
            visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.progress_text).text = status
        }
    }

    private fun setLayoutError(layout: TextInputLayout, @StringRes messageId: Int?) {
        // A null id gives an error of "" rather than null; clearLayoutError is what sets null.
        val message = messageId?.let {
            layout.resources.getString(it)
        }
        layout.error = message ?: ""
    }

    private fun setFieldError(isInvalid: Boolean, layout: TextInputLayout, @StringRes messageId: Int?) {
        if (isInvalid) {
            setLayoutError(layout, messageId)
        } else {
            clearLayoutError(layout)
        }
    }

    private fun clearLayoutError(layout: TextInputLayout) {
        layout.error = null
    }

    private fun showDetailView() {
        // The save button stays disabled here; fields are refilled from the saved pin and
        // validation state is reset.
        showForm(false)
        populateFields()
        viewModel.resetValidator()
        activity.setTitle(R.string.pin_detail)
    }

    private fun showForm(saveEnabled: Boolean) {
        // Restores the up button and unblocks pin editing, undoing showStatus.
        setLoading(true)
        requireView().findViewById<View>(ViewIds.lock_upsert_pin_progress_layout).visibility = View.GONE
        requireView().findViewById<ScrollView>(ViewIds.lock_upsert_pin_scroll_view).visibility = View.VISIBLE
        requireView().findViewById<MaterialButton>(ViewIds.lock_upsert_pin_btn_delete).visibility = View.VISIBLE
        requireView().findViewById<MaterialButton>(ViewIds.lock_upsert_pin_btn_save).apply {
            visibility = View.VISIBLE
            isEnabled = saveEnabled
        }
    }

    private fun setInputEnabled(enabled: Boolean) {
        val hint = getPinHint(enabled)
        val helper = getHelperText(enabled)
        requireView().findViewById<TextInputLayout>(ViewIds.lock_upsert_pin_layout_pin_code).apply {
            this.hint = hint
            this.helperText = helper
        }
        requireView().findViewById<TextInputEditText>(ViewIds.lock_upsert_pin_edit_txt_pin_code).apply {
            // With touch-mode focus off, a tap reaches the click listener on this field, which
            // opens the edit confirmation, instead of placing a cursor in it.
            isFocusableInTouchMode = enabled
            isLongClickable = enabled
            isCursorVisible = enabled
        }
    }

    private fun resetInputState() {
        // The email field is hidden and save stays disabled until saveEnabled emits.
        requireView().findViewById<TextInputLayout>(ViewIds.lock_upsert_pin_layout_name).endIconMode = TextInputLayout.END_ICON_NONE
        requireView().findViewById<TextView>(ViewIds.lock_upsert_pin_info_text).visibility = View.GONE
        requireView().findViewById<MaterialButton>(ViewIds.lock_upsert_pin_btn_save).apply {
            visibility = View.VISIBLE
            isEnabled = false
        }
        requireView().findViewById<TextInputLayout>(ViewIds.lock_upsert_pin_layout_email).visibility = View.GONE
    }

    /**
     * Passes the inverse to setPinEditBlocked: true shows the up button and unblocks, false hides
     * the up button and blocks.
     */
    private fun setLoading(loading: Boolean) {
        setHomeUpButtonVisible(loading)
        activity.setPinEditBlocked(!loading)
    }

    private fun showConnecting() {
        activity.messageHelper.showMessageCancelable("", getString(R.string.connecting_device), false)
    }

    companion object {
        private const val LOCK_ID_KEY = "lock_id"
        private const val LOCK_PIN_NAME_KEY = "lock_pin_name"
        private const val LOCK_PIN_STATUS_KEY = "lock_pin_status"
        private const val LOCK_PIN_ACCESS_KEY = "lock_pin_access"
        private const val LOCK_PIN_ID_KEY = "lock_pin_id"

        /**
         * Null ids and pin fields are stored as "", so these keys are always present in the
         * arguments.
         */
        fun newInstance(lockId: String?, existingPin: Pin?): LockPinEditFragment {
            val fragment = LockPinEditFragment()
            val bundle = Bundle().apply {
                putString(LOCK_ID_KEY, lockId ?: "")
                putString(LOCK_PIN_ID_KEY, existingPin?.id ?: "")
                putString(LOCK_PIN_NAME_KEY, existingPin?.name ?: "")
                putString(LOCK_PIN_STATUS_KEY, existingPin?.status ?: "")
                putString(LOCK_PIN_ACCESS_KEY, existingPin?.access ?: "")
            }
            fragment.arguments = bundle
            return fragment
        }
    }
}
