/*
 * Runs the screen where a user adds a PIN to a lock that is found by serial number. Each field's
 * text changes and focus losses go to LockPinUpsertViewModel, and the save button calls
 * submitForm. The view model's LiveData signals then move the screen between its states: the
 * progress view, a Bluetooth check before the PIN is created, a success dialog that leads to the
 * share screen, or an error dialog that brings the form back. onCreateView must set the host
 * activity before anything calls setIdle. onViewCreated builds the view model and the listeners
 * only when the lock is found.
 */
package com.veldetro.myq.features.places.devices.locks.pins.upsert

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.bluetooth.framework.FailureReason
import com.veldetro.communication.bluetooth.AddDeviceFlow
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseHeaderFragment
import com.veldetro.myq.dialog.SuccessDialogFragment
import com.veldetro.myq.features.account.bindTextChanges
import com.veldetro.myq.features.places.AddDeviceActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.devices.LockDevice

class LockPinUpsertFragment : BaseHeaderFragment() {

    /**
     * The host activity, set in onCreateView. The cast there throws if the fragment is hosted by
     * any other activity type.
     */
    private lateinit var activity: AddDeviceActivity
    private var lockId: String? = null
    /**
     * Set only in onViewCreated when the lock is found. onDestroyView checks isInitialized because
     * of this.
     */
    private lateinit var viewModel: LockPinUpsertViewModel
    /**
     * Stays null when the lock is not found. The safe call in createPinIfConnected then skips the
     * Bluetooth check.
     */
    private var bluetoothConnector: AddDeviceFlow? = null
    private val contactPermission = ContactEmailPicker(this)
    private val analyticsTracker = ApiRegistry.trackerApi
    private val deviceApi = ApiRegistry.getDeviceApi()

    /**
     * Maps view ids to views found under the current view. It is cleared in onDestroyView so that
     * views from a destroyed hierarchy are not returned later.
     */
    private val viewCache = mutableMapOf<Int, View>()

    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen {
        return AnalyticsEvents.AnalyticsScreen.LOCK_CREATE_PIN
    }

    private fun clearLayoutError(layout: TextInputLayout) {
        layout.error = null
    }

    private fun showAddingProgress() {
        setIdle(false)
        findViewCached<ScrollView>(ViewIds.lock_upsert_pin_scroll_view)!!.visibility = View.GONE
        findViewCached<MaterialButton>(ViewIds.lock_upsert_pin_btn_save)!!.visibility = View.GONE
        findViewCached<View>(ViewIds.lock_upsert_pin_progress_layout)!!.visibility = View.VISIBLE
        findViewCached<View>(ViewIds.lock_upsert_pin_progress_layout)!!.findViewById<TextView>(ViewIds.progress_text)
            .setText(getString(R.string.adding_three_dots))
    }

    /**
     * The lock is looked up again at the time of the call. If no device matches the serial, no
     * event is logged and no PIN is created.
     */
    private fun createPinIfConnected() {
        val device = deviceApi.findDeviceBySerial(lockId) as LockDevice?
        device?.let {
            if (!it.isConnectable()) {
                // If the lock is not connectable yet, creation waits for the Bluetooth and
                // location check. Nothing is created when the callback reports false. Open dialogs
                // are dismissed in both cases.
                bluetoothConnector?.checkBluetoothAndLocation(
                    true,
                    true,
                    R.string.connecting_device
                ) { connected ->
                    activity.getMessageHelper().dismissAllDialogs()
                    if (connected) {
                        analyticsTracker.logSimpleEvent(
                            AnalyticsEvents.AnalyticsCategory.LOCK_PINS,
                            AnalyticsEvents.AnalyticsAction.CREATE_PIN
                        )
                        // Passes what isConnectable() reports when the callback runs, not the
                        // value checked before the connection attempt.
                        viewModel.createPin(it.isConnectable())
                    }
                }
            } else {
                analyticsTracker.logSimpleEvent(
                    AnalyticsEvents.AnalyticsCategory.LOCK_PINS,
                    AnalyticsEvents.AnalyticsAction.CREATE_PIN
                )
                viewModel.createPin(it.isConnectable())
            }
        }
    }

    private fun setupInputListeners() {
        // Each field sends its text to the view model as it changes, and runs a validation call
        // when it loses focus. The results come back through the error LiveData watched in
        // observeViewModel.
        findViewCached<MaterialButton>(ViewIds.lock_upsert_pin_btn_save)!!.setOnClickListener {
            viewModel.submitForm()
        }

        findViewCached<TextInputLayout>(ViewIds.lock_upsert_pin_layout_name)!!.setEndIconOnClickListener {
            onReadContactsRequested()
        }

        findViewCached<TextInputEditText>(ViewIds.lock_upsert_pin_edit_txt_name)!!.bindTextChanges {
            viewModel.setEditingPinName(it)
        }

        findViewCached<TextInputEditText>(ViewIds.lock_upsert_pin_edit_txt_pin_code)!!.bindTextChanges {
            viewModel.setPinValue(it)
        }

        findViewCached<TextInputEditText>(ViewIds.lock_upsert_pin_edit_txt_email)!!.bindTextChanges {
            viewModel.setPinName(it)
        }

        findViewCached<TextInputEditText>(ViewIds.lock_upsert_pin_edit_txt_name)!!.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                viewModel.validatePinCode()
            }
        }

        findViewCached<TextInputEditText>(ViewIds.lock_upsert_pin_edit_txt_pin_code)!!.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                viewModel.validatePinInputs()
            }
        }

        findViewCached<TextInputEditText>(ViewIds.lock_upsert_pin_edit_txt_email)!!.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                viewModel.validatePinAccess()
            }
        }
    }

    private fun observeViewModel() {
        // The order of the flow is set by the view model. pinCreated starts the connection and
        // creation step, createSignal shows progress, and closeSignal or errorResult ends the
        // attempt.
        viewModel.pinCreated.observe(viewLifecycleOwner) {
            createPinIfConnected()
        }

        viewModel.createSignal.observe(viewLifecycleOwner) {
            showAddingProgress()
        }

        viewModel.closeSignal.observe(viewLifecycleOwner) {
            showDoneDialog()
        }

        viewModel.errorResult.observe(viewLifecycleOwner) {
            showErrorDialog(it)
        }

        viewModel.nameError.observe(viewLifecycleOwner) {
            setFieldError(it, findViewCached<TextInputLayout>(ViewIds.lock_upsert_pin_layout_name)!!, R.string.lock_upsert_pin_name_error)
        }

        // accessInvalid and pinValueInvalid both write to the pin code layout. A false value from
        // either one clears an error that the other has set.
        viewModel.accessInvalid.observe(viewLifecycleOwner) {
            setFieldError(it, findViewCached<TextInputLayout>(ViewIds.lock_upsert_pin_layout_pin_code)!!, R.string.lock_upsert_pin_pin_empty_error)
        }

        viewModel.pinValueInvalid.observe(viewLifecycleOwner) {
            setFieldError(it, findViewCached<TextInputLayout>(ViewIds.lock_upsert_pin_layout_pin_code)!!, R.string.lock_upsert_pin_pin_length_error)
        }

        viewModel.textInvalid.observe(viewLifecycleOwner) {
            setFieldError(it, findViewCached<TextInputLayout>(ViewIds.lock_upsert_pin_layout_email)!!, R.string.lock_upsert_pin_email_error)
        }

        viewModel.saveEnabled.observe(viewLifecycleOwner) {
            findViewCached<MaterialButton>(ViewIds.lock_upsert_pin_btn_save)!!.isEnabled = it
        }
    }

    /**
     * A true value sets the error text from textId. A false value clears the error to null.
     */
    private fun setFieldError(
        isError: Boolean,
        layout: TextInputLayout,
        textId: Int?
    ) {
        if (isError) {
            setLayoutError(layout, textId)
        } else {
            clearLayoutError(layout)
        }
    }

    private fun onContactPicked(name: String, email: String) {
        findViewCached<TextInputEditText>(ViewIds.lock_upsert_pin_edit_txt_name)!!.setText(name)
        findViewCached<TextInputEditText>(ViewIds.lock_upsert_pin_edit_txt_email)!!.setText(email)
        viewModel.validatePinAccess()
    }

    private fun onReadContactsRequested() {
        if (contactPermission.isPermissionDenied()) {
            askReadContacts()
        } else {
            contactPermission.requestContactPicker()
        }
    }

    /**
     * The pair holds a status, which gives the dialog's title and message, and a string resource
     * id. Zero means no detail, so the analytics label is empty.
     */
    private fun showErrorDialog(errorPair: Pair<PinUpsertStatus, Int>) {
        val errorStatus = errorPair.first
        val detailError = if (errorPair.second != 0) getString(errorPair.second) else ""
        analyticsTracker.logEventWithLabel(
            AnalyticsEvents.AnalyticsCategory.LOCK_PINS,
            AnalyticsEvents.AnalyticsAction.CREATE_PIN_ERROR_MODAL,
            detailError
        )
        activity.messageHelper.showPositiveDialogWithFormat(
            errorStatus.errorTitleRes(),
            errorStatus.errorMessageRes(),
            R.string.OK,
            { _, _ ->
                analyticsTracker.logSimpleEvent(
                    AnalyticsEvents.AnalyticsCategory.LOCK_PINS,
                    AnalyticsEvents.AnalyticsAction.CREATE_PIN_ERROR_MODAL_OK
                )
            }
        )
        // The form is restored as soon as the dialog is shown, without waiting for OK.
        showForm()
    }

    private fun showForm() {
        setIdle(true)
        findViewCached<View>(ViewIds.lock_upsert_pin_progress_layout)!!.visibility = View.GONE
        findViewCached<MaterialButton>(ViewIds.lock_upsert_pin_btn_save)!!.visibility = View.VISIBLE
        findViewCached<ScrollView>(ViewIds.lock_upsert_pin_scroll_view)!!.visibility = View.VISIBLE
    }

    /**
     * true shows the up button and unblocks pin editing, and false hides the up button and blocks
     * editing. The form passes true and the progress state passes false.
     */
    private fun setIdle(idle: Boolean) {
        setHomeUpButtonVisible(idle)
        activity.setPinEditBlocked(!idle)
    }

    private fun setLayoutError(layout: TextInputLayout, textId: Int?) {
        // A null textId sets an empty error text rather than null. Only clearLayoutError sets the
        // error to null.
        @Suppress("SimplifyElvisInspection")
        layout.error = textId?.let {
            layout.resources.getString(it)
        } ?: ""
    }

    private fun clearViewCache() {
        viewCache.clear()
    }

    // Looks a view up by id once and keeps it for later calls.
    fun <T : View> findViewCached(id: Int): T? {
        // Uses an unchecked cast to T. It returns null when there is no view yet or the id is
        // missing, and a null result is not cached. Callers use !!, so a missing id throws.
        return viewCache[id] as T? ?: view?.findViewById<T>(id)?.also {
            viewCache[id] = it
        }
    }

    private fun showDoneDialog() {
        // Confirming the success dialog opens the share screen through sendEmailNotification.
        val dialog = SuccessDialogFragment(R.string.Done,
            onConfirm = { sendEmailNotification() })
        dialog.show(requireActivity().supportFragmentManager, "key_confirmation_dialog")
    }

    private fun askReadContacts() {
        baseActivity
            .messageHelper
            .showDialogWithButtons(R.string.read_contacts_dialog_title,
                R.string.lock_upsert_pin_read_contacts_dialog_message,
                R.string.No,
                R.string.Yes,
                null,
                { _, _ ->  contactPermission.requestContactPicker() })
    }

    private fun sendEmailNotification() {
        val lockId = lockId
        val savedLockPin = viewModel.getSavedLockPin()
        val pinValue = viewModel.getPinValue()
        // Passes the lock id, the saved PIN, the PIN value and the PIN name from the view model to
        // the share fragment. The back-stack tag is "lock_pin_create_email_notification".
        changeFragment(
            LockPinShareFragment.newInstance(lockId, savedLockPin, pinValue, viewModel.getPinName()),
            "lock_pin_create_email_notification"
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // ContactEmailPicker decides whether the result belongs to it. When a contact is returned,
        // onContactPicked fills in the name and email fields and then runs validatePinAccess.
        contactPermission.handleActivityResult(requestCode, data, ::onContactPicked)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base view is created first, then the content layout is set into it.
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        setContentLayout(R.layout.lock_upsert_pin_fragment)
        // Must come before setIdle, because setIdle calls the activity to change whether PIN
        // editing is blocked.
        activity = getActivity() as AddDeviceActivity
        activity.showActionBar(true)
        setIdle(true)
        activity.setTitle(R.string.lock_create_pin_title)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (::viewModel.isInitialized) {
            viewModel.unregisterListener()
            // Leaving the screen unregisters the view model's listener, then sends the
            // user-cancelled failure code to requestPinStatus.
            viewModel.requestPinStatus(FailureReason.REASON_ENCRYPTED_COMMAND_USER_CANCELLED.value())
        }
        clearViewCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument becomes an empty id. No lock matches it, so the screen stays without
        // listeners.
        val id = arguments?.getString("lock_id").orEmpty()
        lockId = id
        val device = deviceApi.findDeviceBySerial(id) as LockDevice?
        device?.let { lock ->
            viewModel = ViewModelProvider(
                this,
                LockPinUpsertViewModelFactory(lock.broadcastId, lock.serialNumber)
            )[LockPinUpsertViewModel::class.java]

            bluetoothConnector = AddDeviceFlow(
                activity,
                lock,
                R.string.location_must_be_on_lock_pins
            )
            // The delete button is hidden, since this screen only creates PINs.
            findViewCached<MaterialButton>(ViewIds.lock_upsert_pin_btn_delete)!!.visibility = View.GONE

            // Listeners and observers are attached before registerListener, so signals sent after
            // registration reach the screen.
            setupInputListeners()
            observeViewModel()
            viewModel.registerListener()
        }
    }

    companion object Factory {
        fun newInstance(lockId: String?): LockPinUpsertFragment {
            return LockPinUpsertFragment().apply {
                arguments = Bundle().apply {
                    // A null lockId is stored as an empty string, the same default that
                    // onViewCreated applies when it reads the argument back.
                    putString("lock_id", lockId.orEmpty())
                }
            }
        }
    }
}
