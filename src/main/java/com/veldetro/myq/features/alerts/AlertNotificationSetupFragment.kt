package com.veldetro.myq.features.alerts

import android.app.TimePickerDialog
import android.os.Bundle
import android.text.InputFilter
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.adapter.AlertActionAdapter
import com.veldetro.myq.common.MyQBaseFragmentActivity
import com.veldetro.myq.features.account.bindTextChanges
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceFragment
import com.veldetro.myq.features.places.devices.CameraSettingsViewModel
import com.veldetro.myq.features.places.devices.DeviceIdViewModelFactory
import com.veldetro.myq.features.subscription.CameraSubscriptionViewModel
import com.veldetro.myq.features.subscription.CameraSubscriptionViewModelFactory
import com.veldetro.myq.view.ClickableTextSpan
import com.veldetro.myq.view.setVisibleIfTrue
import com.veldetro.utils.dpToPx
import kotlinx.android.synthetic.main.fragment_alert_notification_setup.*
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.MyQUtils
import myq.sdk.common.misc.helpers.DialogHelper2
import myq.sdk.data.model.Alert
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.devices.CameraDevice
import myq.sdk.data.model.devices.DoorDevice
import myq.sdk.internal.api.tracker.other.InvitationIdProvider
import java.util.Calendar

class AlertNotificationSetupFragment : BaseHeaderSequenceFragment<AlertSetupViewModel>(), ScreenSequenceDialogFragment.ExitConfirmable {
    override fun loadAlertArgument() {
        // The key must match the one written in newInstance.
        val alert = requireArguments().getSerializable("key_selected_alert") as Alert
        viewModel.loadAlert(alert)
    }

    private lateinit var activity: MyQBaseFragmentActivity
    private lateinit var cameraSubscriptionViewModel: CameraSubscriptionViewModel
    private var motionActivated = false
    private var personDetectionActivated = false
    private lateinit var cameraSettingsViewModel: CameraSettingsViewModel
    private var subscriptionCheckPending = false

    private var isActive = true

    private val tracker2 = ApiRegistry.trackerApi

    /**
     * The view model comes from the sequence host, so it is shared with the other screens of the
     * sequence rather than owned by this fragment.
     */
    override val viewModel: AlertSetupViewModel by lazy { sequenceHost.alertNotificationSetupViewModel }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The host must be a MyQBaseFragmentActivity. The field is assigned here, before
        // onViewCreated uses it.
        activity = getActivity() as MyQBaseFragmentActivity
        return inflater.inflate(R.layout.fragment_alert_notification_setup, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        if (subscriptionCheckPending) {
            subscriptionCheckPending = false
            // The flag is cleared first so this refetch happens once per return from the purchase
            // flow.
            cameraSubscriptionViewModel.fetchSubscriptionForDevice(viewModel.initialAlert.serialNumber)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must be created before setupViews, because bindCameraSwitches calls
        // fetchSubscriptionForDevice on it right away.
        cameraSubscriptionViewModel = ViewModelProviders.of(this, CameraSubscriptionViewModelFactory(activity.application)).get(CameraSubscriptionViewModel::class.java)
        setupViews()
        observeViewModel()
    }

    private fun setupViews() {
        if (viewModel.isGarageDoor) {
            setupGarageDoorMode()
        } else {
            setupCameraMode()
        }

        // The name is trimmed before it reaches the view model. Every edit clears the validation
        // error shown by nameError.
        alert_notification_setup_name_input_edit_text.filters = arrayOf<InputFilter>(MyQUtils.EMOJI_FILTER)
        alert_notification_setup_name_input_edit_text.bindTextChanges { text ->
            viewModel.alertName = text.trim().toString()
            alert_notification_setup_name_input_layout.error = ""
        }

        alert_notification_setup_name_input_layout.clearFocus()
        alert_notification_setup_actions_list.adapter = addAdapter
        alert_notification_setup_actions_list.isNestedScrollingEnabled = false

        alert_notification_setup_save_btn.setOnClickListener {
            // The analytics event is logged before the save starts, whether or not the save
            // succeeds.
            val guestId = tracker2.invitationIdProvider.createAddGuestId(InvitationIdProvider.GuestAction.ADD_GUEST_TO_ADD_ALERT)
            tracker2.logCheckoutEvent(AnalyticsEvents.Category.ALERT_MANAGEMENT, AnalyticsEvents.Action.SAVE_ALERT, guestId.toString())
            viewModel.onSaveClicked()
        }
        alert_notification_setup_custom_time_range_switch.setOnCheckedChangeListener { button, isChecked ->
            if (button.isPressed) {
                viewModel.setPreferLastState(isChecked)
                viewModel.onScheduleToggled()
                if (isChecked) {
                    // Scroll down so the newly shown time range is visible
                    alert_notification_setup_scroll_view.post {
                        alert_notification_setup_scroll_view.O(0, 900)
                    }
                }
            }
        }
        alert_notification_setup_start_time_container.setOnClickListener {
            // The time picker follows the device's 12/24-hour setting, while the labels are always
            // formatted as 12-hour.
            showTimePicker(viewModel.startHour, DateFormat.is24HourFormat(requireActivity())) { minutes ->
                viewModel.setStartHour(minutes)
                viewModel.adjustTime()
            }
        }
        alert_notification_setup_end_time_container.setOnClickListener {
            showTimePicker(viewModel.endHour, DateFormat.is24HourFormat(requireActivity())) { minutes ->
                viewModel.setEndHour(minutes)
                viewModel.adjustTime(false)
            }
        }
        alert_notification_setup_day_picker.setOnDayCheckedListener { dayOfWeek, isChecked ->
            if (isChecked) viewModel.selectedDays.add(dayOfWeek) else viewModel.selectedDays.remove(dayOfWeek)
        }
        alert_notification_setup_delete_btn.setOnClickListener {
            tracker2.logSimpleEvent(AnalyticsEvents.Category.ALERT_MANAGEMENT, AnalyticsEvents.Action.DELETE_ALERT)
            activity.messageHelper?.showTextDialog(
                    getString(R.string.device_alert_notifications_delete_confirm_title),
                    getString(R.string.device_alert_notifications_delete_confirm_message),
                    getString(R.string.Cancel),
                    getString(R.string.Delete),
                    null) { _, _ -> viewModel.deleteAlert() }
        }
    }

    private fun setMotionSectionEnabled(isEnabled: Boolean) {
        if (isEnabled) {
            alert_notification_setup_remind_me_switch.visibility = View.VISIBLE
            alert_notification_setup_remind_me_container.alpha = 1f
        } else {
            // INVISIBLE keeps the switch's space in the layout. Disabling also forces
            // "immediately" on and "remind me" off, so no delay stays selected.
            alert_notification_setup_remind_me_switch.visibility = View.INVISIBLE
            alert_notification_setup_remind_me_switch.isChecked = false
            alert_notification_setup_immediately_switch.isChecked = true
            alert_notification_setup_remind_me_container.alpha = 0.35f
            viewModel.setEnabledState(true)
        }
    }

    private fun bindCameraSwitches(deviceSerialNumber: String) {
        alert_notification_setup_actions_title.visibility = View.VISIBLE
        alert_notification_setup_motion_container.visibility = View.VISIBLE
        alert_notification_setup_person_detection_container.visibility = View.VISIBLE

        // Motion and person detection share trackToggle. The boolean picks which view model setter
        // runs and which analytics action is logged.
        alert_notification_setup_motion_switch.setOnCheckedChangeListener { _, isChecked -> trackToggle(isChecked, false, deviceSerialNumber) }
        alert_notification_setup_person_detection_switch.setOnCheckedChangeListener { _, isChecked -> trackToggle(isChecked, true, deviceSerialNumber) }
        cameraSubscriptionViewModel.fetchSubscriptionForDevice(deviceSerialNumber)
    }

    private fun trackToggle(isChecked: Boolean, isSmartDevicePermission: Boolean, serialNumber: String) {
        val action = if (isSmartDevicePermission) {
            viewModel.setPeopleEnabled(isChecked)
            AnalyticsEvents.Action.PEOPLE_TOGGLE
        } else {
            viewModel.setMotionEnabled(isChecked)
            AnalyticsEvents.Action.MOTION_TOGGLE
        }
        // The selection is refreshed after either toggle so the actions state reflects the new
        // camera choice.
        viewModel.refreshActionSelection()
        tracker2.cameraTracker.trackCameraAnalyticsEvent(AnalyticsEvents.Category.ALERT_MANAGEMENT, action, isChecked, CameraDevice.analyticsDeviceType(serialNumber))
    }

    private fun setupCameraMode() {
        if (viewModel.isSmartDevice(viewModel.initialAlert)) {
            alert_notification_setup_timing_container.visibility = View.GONE
            alert_notification_setup_events_container.visibility = View.GONE
            alert_notification_setup_timing_divider.visibility = View.GONE
            alert_notification_setup_events_divider.visibility = View.INVISIBLE

            if (isCameraSupported) {
                bindCameraSwitches(viewModel.initialAlert.serialNumber)
            }

            alert_notification_setup_actions_title.visibility = View.GONE
            alert_notification_setup_actions_list.visibility = View.GONE

            // The actions title and list are hidden for smart devices, so the notify title's top
            // margin is removed.
            val textLayout = alert_notification_setup_notify_title.layoutParams as LinearLayout.LayoutParams
            textLayout.topMargin = dpToPx(0)
            alert_notification_setup_notify_title.layoutParams = textLayout
        } else {
            bindSwitches()
        }

        alert_notification_setup_push_switch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                viewModel.setPushEnabled(isChecked)
            }
        }
        alert_notification_setup_email_switch.setOnCheckedChangeListener { buttonView, isEnabled ->
            if (buttonView.isPressed) {
                viewModel.setEmailEnabled(isEnabled)
            }
        }
    }

    private fun setupGarageDoorMode() {
        bindSwitches()

        alert_notification_setup_garage_door_hint.visibility = View.VISIBLE
        alert_notification_setup_notify_question.text = getString(R.string.setup_alert_notifications_want_to_be_notified_garage_door)

        val textLayout = alert_notification_setup_remind_me_container.layoutParams as LinearLayout.LayoutParams
        textLayout.topMargin = dpToPx(18)
        textLayout.bottomMargin = dpToPx(18)
        alert_notification_setup_remind_me_container.layoutParams = textLayout

        // Garage door alerts always use push and never email, and neither switch can be tapped.
        alert_notification_setup_email_switch.isChecked = false
        alert_notification_setup_push_switch.isChecked = true

        alert_notification_setup_email_switch.isClickable = false
        alert_notification_setup_push_switch.isClickable = false

        alert_notification_setup_email_title.setTextColor(ContextCompat.getColor(activity, R.color.black_lighter))

        // isCameraSupported is read once, when the fragment is constructed.
        if (isCameraSupported) {
            // For a smart device alert, the alert's own serial number is the camera's.
            val doorDevice = if (viewModel.isSmartDevice(viewModel.initialAlert)) {
                viewModel.initialAlert.serialNumber
            } else {
                // If the device is not a DoorDevice or has no camera serial, the method returns
                // and the camera switches stay unbound.
                val garageDevice = ApiRegistry.getDeviceApi().getDevice(viewModel.initialAlert.serialNumber) as? DoorDevice ?: return
                garageDevice.cameraSerialNumber ?: return
            }

            bindCameraSwitches(doorDevice)
        }
    }

    private fun updateTimeRangeLabels() {
        alert_notification_setup_start_time_text.text = MyQUtils.formatTime12h(MyQUtils.calendarFromMinutes(viewModel.startHour))
        alert_notification_setup_end_time_text.text = MyQUtils.formatTime12h(MyQUtils.calendarFromMinutes(viewModel.endHour))
    }

    private val addAdapter by lazy {
        AlertActionAdapter { action ->
            viewModel.onActionClicked(action)
            // The whole list is redrawn after each click so the selection shown matches the view
            // model.
            addAdapter.notifyDataSetChanged()
        }
    }

    private fun bindSwitches() {
        alert_notification_setup_immediately_switch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (switchEnabled) {
                if (buttonView.isPressed) {
                    if (!isChecked) {
                        // Turning "immediately" off starts with a 10-minute delay before the alert
                        // is marked not enabled.
                        viewModel.setDelay(10)
                    }
                    viewModel.setEnabledState(isChecked)
                }
            } else {
                alert_notification_setup_immediately_switch.isChecked = true
            }
        }
        alert_notification_setup_remind_me_switch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                if (isChecked) {
                    // A first tap on "remind me" starts with a 10-minute delay and then opens the
                    // picker. The enabled state is always set to the opposite of this switch.
                    viewModel.setDelay(10)
                    showSnoozePicker()
                }
                viewModel.setEnabledState(!isChecked)
            }
        }

        alert_notification_setup_remind_me_container.setOnClickListener {
            if (viewModel.hasDelay) {
                showSnoozePicker()
            }
        }
    }

    private val isCameraSupported = MyQTools.getFeatures().isCameraAlertsEnabled()
    private var switchEnabled = true

    private fun showSaveError() {
        // The progress shown while saving is hidden before the error dialog appears.
        activity.messageHelper.hideProgress()
        activity.messageHelper.showErrorDialog(getString(R.string.notification_save_error_text), getString(R.string.somethings_gone_wrong))
    }

    /**
     * The picker is forced to 24-hour mode so the hour field reads as a count of hours rather than
     * AM/PM.
     */
    private fun showSnoozePicker() = showTimePicker(viewModel.delay, true) { minutes ->
        viewModel.setDelay(if (minutes == 0) 1 else minutes)
        updateSnoozeText()
    }

    private fun updateSnoozeText() {
        // On garage doors the delay text becomes a link that reopens the snooze picker.
        if (viewModel.hasDelay && viewModel.isGarageDoor) {
            val delayMinutes = viewModel.formatDelay(activity)
            alert_notification_setup_remind_me_text.text = activity.getString(R.string.remind_me_after, delayMinutes)
            ClickableTextSpan.makeColoredLink(alert_notification_setup_remind_me_text, delayMinutes, R.color.myq_blue) { showSnoozePicker() }
        } else if (viewModel.hasDelay) {
            alert_notification_setup_remind_me_text.text = viewModel.formatDelay(activity)
        } else {
            alert_notification_setup_remind_me_text.setText(R.string.remind_me)
        }
    }

    private fun showTimePicker(currentMinutes: Int, is24Hours: Boolean, onTimeSet: (Int) -> Unit) {
        val calendar = MyQUtils.calendarFromMinutes(currentMinutes)
        TimePickerDialog(
            requireContext(),
            R.style.Theme_MyQ_TimePicker,
            { _, hours, minutes -> onTimeSet(hours * 60 + minutes) },
            calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE),
            is24Hours).show()
    }

    override fun getAnalyticsScreen() = if (viewModel.isNewAlert) {
        AnalyticsEvents.Screen.MANAGE_ALERTS_CREATE_ALERT
    } else {
        AnalyticsEvents.Screen.MANAGE_ALERTS_ALERT_DETAILS
    }

    override fun getExitPrompt(): ScreenSequenceDialogFragment.ExitConfirmable.ExitPrompt {
        // After a save or delete, isActive is false. The prompt then reports nothing to save, so
        // leaving asks no confirmation.
        return if (isActive) {
            ScreenSequenceDialogFragment.ExitConfirmable.ExitPrompt.AlertSettingsExitPrompt(viewModel.isValidForSave)
        } else {
            ScreenSequenceDialogFragment.ExitConfirmable.ExitPrompt.AlertSettingsExitPrompt(false)
        }
    }

    override fun closeInvitation() {
        // The confirmation is shown only when the current input could be saved. Choosing Exit
        // drops the changes.
        if (viewModel.isValidForSave) {
            activity.messageHelper.showTextDialog(
                getString(R.string.exit_without_saving),
                getString(R.string.setup_alert_notifications_changes_message),
                getString(R.string.Continue),
                getString(R.string.Exit),
                null) { _, _ ->
                super.closeInvitation()
            }
        } else {
            super.closeInvitation()
        }
    }

    private fun observeViewModel() {
        with(viewModel) {
            alertLoadedEvent.observe(viewLifecycleOwner) {
                alert_notification_setup_name_input_edit_text.setText(alertName)
                addAdapter.setItems(actions)
                // Other listeners here ignore these assignments because the switch is not pressed.
                alert_notification_setup_immediately_switch.isChecked = viewModel.isAlertEnabled
                alert_notification_setup_remind_me_switch.isChecked = viewModel.hasDelay
                updateSnoozeText()
                alert_notification_setup_custom_time_range_switch.isChecked = viewModel.isScheduleEnabled
                setVisibleIfTrue(alert_notification_setup_custom_time_range_container, viewModel.isScheduleEnabled)
                adjustTime()
                alert_notification_setup_day_picker.setDaysOfWeek(viewModel.selectedDays.toList())

                alert_notification_setup_push_switch.isChecked = viewModel.isPushEnabled
                alert_notification_setup_email_switch.isChecked = viewModel.isEmailEnabled
                // The motion and person switches have no isPressed guard, so these assignments
                // also reach trackToggle, updating the view model and logging analytics.
                alert_notification_setup_motion_switch.isChecked = viewModel.isMotionEnabled
                alert_notification_setup_person_detection_switch.isChecked = viewModel.isPeopleEnabled

                setVisibleIfTrue(alert_notification_setup_delete_btn, !viewModel.isNewAlert)
            }

            nameError.observe(viewLifecycleOwner) {
                alert_notification_setup_name_input_layout.error = resources.getString(R.string.setup_alert_notifications_name_validation_error)
                // Scroll back up to the name field
                alert_notification_setup_scroll_view.post {
                    alert_notification_setup_scroll_view.t(View.FOCUS_UP)
                }
            }

            saveSuccessEvent.observe(viewLifecycleOwner) {
                alert_notification_setup_name_input_layout.clearFocus()
                val messageRes = when {
                    // Motion takes precedence because its message already covers person detection.
                    motionActivated -> R.string.motion_recording_and_person_detection_enabled
                    personDetectionActivated -> R.string.person_detection_enabled
                    else -> R.string.GenericSaveMessage
                }
                activity.messageHelper.showMessage(context, getString(messageRes))

                MyQTools.getState().invalidateAlerts(viewModel.initialAlert.serialNumber)

                isActive = false

                sequenceHost.dismissSequence(6)
            }

            timeChangedEvent.observe(viewLifecycleOwner) {
                alert_notification_setup_immediately_switch.isChecked = viewModel.isAlertEnabled
                alert_notification_setup_remind_me_switch.isChecked = viewModel.hasDelay
                updateSnoozeText()
            }

            customTimeRangeLive.observe(viewLifecycleOwner) { value ->
                if (value != null) {
                    alert_notification_setup_custom_time_range_switch.isChecked = value
                    setVisibleIfTrue(alert_notification_setup_custom_time_range_container, value)
                }
            }

            daysChangedEvent.observe(viewLifecycleOwner) {
                updateTimeRangeLabels()
                alert_notification_setup_day_picker.setDaysOfWeek(viewModel.selectedDays.toList())
            }

            pushEnabledLive.observe(viewLifecycleOwner) { isChecked ->
                if (isChecked != null) {
                    alert_notification_setup_push_switch.isChecked = isChecked
                }
            }
            emailEnabledLive.observe(viewLifecycleOwner) { isChecked ->
                if (isChecked != null) {
                    alert_notification_setup_email_switch.isChecked = isChecked
                }
            }
            motionEnabledLive.observe(viewLifecycleOwner) { isChecked ->
                if (isChecked != null) {
                    alert_notification_setup_motion_switch.isChecked = isChecked
                }
            }
            peopleEnabledLive.observe(viewLifecycleOwner) { isChecked ->
                if (isChecked != null) {
                    alert_notification_setup_person_detection_switch.isChecked = isChecked
                }
            }

            saveErrorEvent.observe(viewLifecycleOwner) {
                if (viewModel.isAlertChanged(viewModel.initialAlert)) {
                    activity.messageHelper.showErrorDialog(getString(R.string.notification_save_error_text), getString(R.string.somethings_gone_wrong))

                    // Roll back the camera settings switched on for this alert
                    when {
                        // Both flags are set only inside the camera settings observers, so
                        // whenever either is true cameraSettingsViewModel has already been
                        // assigned. Motion is checked first and also clears privacy mode.
                        motionActivated -> {
                            cameraSettingsViewModel.setRecordingState(false)
                            cameraSettingsViewModel.setPrivacyMode(false)
                            cameraSettingsViewModel.setMotionDetectionEnabled(false)
                        }
                        personDetectionActivated -> {
                            cameraSettingsViewModel.setRecordingState(false)
                            cameraSettingsViewModel.setMotionDetectionEnabled(false)
                        }
                    }
                } else {
                    activity.messageHelper.showErrorDialog(getString(R.string.SaveRuleFailedDetail), getString(R.string.SaveRuleFailed))
                }
            }

            loadingLive.observe(viewLifecycleOwner) { isLoading ->
                if (isLoading != null) {
                    if (isLoading) activity.messageHelper.showProgress()
                    else activity.messageHelper.hideProgress()
                }
            }

            deleteSuccessEvent.observe(viewLifecycleOwner) {
                // Cleared here so the exit prompt no longer asks about unsaved changes.
                isActive = false

                sequenceHost.dismissSequence()
            }

            delayAvailableLive.observe(viewLifecycleOwner) {
                // This acts only on a change. setMotionSectionEnabled(false) forces the switches
                // and the enabled state, and repeating it on every emission would undo the user's
                // choices each time.
                if (switchEnabled != it) {
                    switchEnabled = it
                    setMotionSectionEnabled(it)
                }
            }

            deviceIdLive.observe(viewLifecycleOwner) { deviceId ->
                cameraSettingsViewModel.setDeviceId(deviceId)
            }

            // Each false emission shows a toast as well as greying the save button. Nothing
            // happens once the fragment has no context.
            anyActionSelectedLive.observe(viewLifecycleOwner) { someActionSelected ->
                context?.let {
                    when {
                        someActionSelected -> {
                            alert_notification_setup_save_btn.setBackgroundColor(ContextCompat.getColor(it, R.color.imperial))
                            alert_notification_setup_save_btn.setTextColor(ContextCompat.getColor(it, R.color.white))
                        }
                        else -> {
                            activity.messageHelper.showToast(context, R.string.select_access_or_motion_event, DialogHelper2.ToastStyle.NEGATIVE)
                            alert_notification_setup_save_btn.setBackgroundColor(ContextCompat.getColor(it, R.color.black_lightest))
                            alert_notification_setup_save_btn.setTextColor(ContextCompat.getColor(it, R.color.black_light))
                        }
                    }
                }
            }

            cameraDeviceIdLive.observe(viewLifecycleOwner) { deviceId ->
                cameraSettingsViewModel = ViewModelProviders.of(activity, DeviceIdViewModelFactory(deviceId)).get(CameraSettingsViewModel::class.java)
                cameraSettingsViewModel.settingsUpdatedEvent.observe(viewLifecycleOwner) {
                    viewModel.persistAlert()
                }
                // The alert is persisted only after the camera side reports success. On failure
                // the progress is hidden and the save error is shown instead.
                cameraSettingsViewModel.motionActivatedLive.observe(viewLifecycleOwner) { activatedSuccess ->
                    if (activatedSuccess) {
                        motionActivated = true
                        viewModel.persistAlert()
                    } else showSaveError()
                }
                cameraSettingsViewModel.personDetectionActivatedLive.observe(viewLifecycleOwner) { activatedSuccess ->
                    if (activatedSuccess) {
                        personDetectionActivated = true
                        viewModel.persistAlert()
                    } else showSaveError()
                }
                cameraSettingsViewModel.wakeupFailedLive.observe(viewLifecycleOwner) {
                    activity.messageHelper.hideProgress()
                    activity.messageHelper.showErrorDialog(getString(R.string.vkp_wakeup_try_again_dialog_message, it), getString(R.string.vkp_wakeup_try_again_dialog_title))
                }
            }
        }

        cameraSubscriptionViewModel.hasActiveSubscriptionLive.observe(viewLifecycleOwner) { hasActiveSubscription ->
            if (hasActiveSubscription) {
                alert_notification_setup_person_detection_upgrade_icon.visibility = View.GONE
                alert_notification_setup_person_detection_switch.visibility = View.VISIBLE
                alert_notification_setup_person_detection_title.setTextColor(ContextCompat.getColor(activity, R.color.black))
                alert_notification_setup_person_detection_description.setTextColor(ContextCompat.getColor(activity, R.color.black))
                viewModel.setHasPersonDetectionSubscription(true)
            } else {
                alert_notification_setup_person_detection_upgrade_icon.visibility = View.VISIBLE
                alert_notification_setup_person_detection_switch.visibility = View.GONE
                alert_notification_setup_person_detection_title.setTextColor(ContextCompat.getColor(activity, R.color.black_lighter))
                alert_notification_setup_person_detection_description.setTextColor(ContextCompat.getColor(activity, R.color.black_lighter))

                // The upgrade tap target gets its listener only while there is no active
                // subscription.
                alert_notification_setup_person_detection_upgrade_icon.setOnClickListener {
                    tracker2.cameraTracker.trackCameraAnalyticsEvent(AnalyticsEvents.Category.ALERT_MANAGEMENT, AnalyticsEvents.Action.PEOPLE_BLUE_RIBBON, null, CameraDevice.analyticsDeviceType(viewModel.initialAlert.serialNumber))
                    // The flag is set before the purchase flow starts, so onResume fetches the
                    // subscription again when the user comes back.
                    activity.showPersonDetectionDialog { subscriptionCheckPending = true
                        cameraSubscriptionViewModel.startSubscriptionPurchase(viewModel.initialAlert.serialNumber) }
                }
                viewModel.setHasPersonDetectionSubscription(false)
            }
            // The actions on offer depend on the person detection subscription, so they are
            // rebuilt after every subscription update.
            viewModel.updateAvailableActions(viewModel.initialAlert)
        }

        cameraSubscriptionViewModel.subscriptionUrlLive.observe(viewLifecycleOwner) {
            activity.loadWebViewWithToken(it)
        }
    }

    companion object {
        fun newInstance(alert: Alert): AlertNotificationSetupFragment {
            val fragment = AlertNotificationSetupFragment()
            val bundle = Bundle()
            // The alert is passed as a Serializable and read back in loadAlertArgument.
            bundle.putSerializable("key_selected_alert", alert)
            fragment.arguments = bundle
            return fragment
        }
    }
}
