/*
 * Builds the screen for creating or editing one alert, passed in as a serialized DeviceInfo2. The
 * screen covers the alert's name, push and email delivery, immediate or delayed reminders, an
 * optional weekday time range, door actions, and camera motion and person-detection toggles. The
 * AlertSetupViewModel comes from sequenceHost and is shared with the surrounding sequence. User
 * input writes into it, and the observers in observeViewModel push its LiveData state back into
 * the widgets, so most listeners check isPressed to ignore those programmatic changes. Saving
 * starts at viewModel.submit; camera-setting results from a CameraSettingsViewModel call
 * saveAlerts, and save or delete success closes the screen and silences the exit prompt.
 */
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
import myq.sdk.data.model.DeviceInfo2
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.devices.CameraDevice
import myq.sdk.data.model.devices.DoorDevice
import myq.sdk.internal.api.tracker.other.InvitationIdProvider
import java.util.Calendar

class AlertNotificationSetupFragment : BaseHeaderSequenceFragment<AlertSetupViewModel>(), ScreenSequenceDialogFragment.ExitConfirmable {
    /**
     * Reads the alert that newInstance stored under the same key. It throws if there are no
     * arguments or the value is not a DeviceInfo2. It must run before setupViews, which branches
     * on isGarageDoor and initialAlert.
     */
    private fun loadAlertArgument() {
        val alert = requireArguments().getSerializable("key_selected_alert") as DeviceInfo2
        viewModel.loadAlert(alert)
    }

    /**
     * Assigned in onCreateView, so it is ready by onViewCreated and every listener below.
     */
    private lateinit var activity: MyQBaseFragmentActivity
    private lateinit var cameraSubscriptionViewModel: CameraSubscriptionViewModel
    /**
     * Set true only when the camera settings load-state observer reports success. Together with
     * personDetectionActivated it chooses the save toast and which camera settings are rolled back
     * on a save error; motionActivated wins when both are set.
     */
    private var motionActivated = false
    private var personDetectionActivated = false
    /**
     * Assigned only when getDeviceIdLive emits, so that emission must come before any rollback or
     * smart-motion credential fetch reaches it.
     */
    private lateinit var cameraSettingsViewModel: CameraSettingsViewModel
    /**
     * Set when the user leaves for the subscription website, so that onResume re-checks the
     * subscription once on return.
     */
    private var subscriptionCheckPending = false

    /**
     * Cleared after a save or delete succeeds, so getExitPrompt no longer reports unsaved changes
     * while the screen closes.
     */
    private var isActive = true

    private val tracker2 = ApiRegistry.trackerApi

    /**
     * Lazy, so sequenceHost is first read on first use, after the fragment is attached.
     */
    override val viewModel: AlertSetupViewModel by lazy { sequenceHost.alertNotificationSetupViewModel }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The cast throws if the host is not a MyQBaseFragmentActivity.
        activity = getActivity() as MyQBaseFragmentActivity
        return inflater.inflate(R.layout.fragment_alert_notification_setup, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Clearing the flag first limits the re-check to one per return from the website.
        if (subscriptionCheckPending) {
            subscriptionCheckPending = false
            cameraSubscriptionViewModel.checkDeviceSubscription(viewModel.initialAlert.deviceId2)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadAlertArgument()
        // Scoped to this fragment. It must exist before setupViews, because bindCameraSwitches
        // calls checkDeviceSubscription on it.
        cameraSubscriptionViewModel = ViewModelProviders.of(this, CameraSubscriptionViewModelFactory(activity.application)).get(CameraSubscriptionViewModel::class.java)
        setupViews()
        observeViewModel()
    }

    private fun setupViews() {
        // Garage-door alerts always bind the reminder switches; other alerts do so only when the
        // initial alert is not a camera device.
        if (viewModel.isGarageDoor) {
            setupGarageDoorMode()
        } else {
            setupCameraMode()
        }

        alert_notification_setup_name_input_edit_text.filters = arrayOf<InputFilter>(MyQUtils.EMOJI_FILTER)
        // Stores a trimmed copy of each edit and clears the error set by getEmptyNameEvent.
        alert_notification_setup_name_input_edit_text.bindTextChanges { text ->
            viewModel.alertName = text.trim().toString()
            alert_notification_setup_name_input_layout.error = ""
        }

        alert_notification_setup_name_input_layout.clearFocus()
        // First use here creates the lazy adapter.
        alert_notification_setup_actions_list.adapter = addAdapter
        // Lets the list move with the outer scroll view instead of scrolling on its own.
        alert_notification_setup_actions_list.isNestedScrollingEnabled = false

        alert_notification_setup_save_btn.setOnClickListener {
            val guestId = tracker2.invitationIdProvider.createAddGuestId(InvitationIdProvider.GuestAction.ADD_GUEST_TO_ADD_ALERT)
            tracker2.logCheckoutEvent(AnalyticsEvents.AnalyticsCategory.ALERT_MANAGEMENT, AnalyticsEvents.AnalyticsAction.SAVE_ALERT, guestId.toString())
            // The result is not read here; the screen reacts only through the view model events
            // observed in observeViewModel.
            viewModel.submit()
        }
        alert_notification_setup_custom_time_range_switch.setOnCheckedChangeListener { button, isChecked ->
            if (button.isPressed) {
                viewModel.setScheduleEnabled(isChecked)
                viewModel.resetSchedule()
                if (isChecked) {
                    // Scroll down so the newly shown time range is visible
                    alert_notification_setup_scroll_view.post {
                        // post waits until the container shown by the new state has been laid out;
                        // 900 is a fixed pixel offset.
                        alert_notification_setup_scroll_view.smoothScrollTo(0, 900)
                    }
                }
            }
        }
        alert_notification_setup_start_time_container.setOnClickListener {
            // Times are minutes since midnight; the picker returns hours * 60 + minutes, so 7:30
            // becomes 450.
            showTimePicker(viewModel.startMinutes, DateFormat.is24HourFormat(requireActivity())) { minutes ->
                viewModel.startMinutes = minutes
                viewModel.adjustTimeRange()
            }
        }
        alert_notification_setup_end_time_container.setOnClickListener {
            showTimePicker(viewModel.endMinutes, DateFormat.is24HourFormat(requireActivity())) { minutes ->
                viewModel.endMinutes = minutes
                // Passes false after an end-time edit and the default argument after a start-time
                // edit, so the view model can tell which side changed.
                viewModel.adjustTimeRange(false)
            }
        }
        // Edits the view model's collection in place, so getSelectedDays must return a mutable
        // collection.
        alert_notification_setup_day_picker.onDayCheckedListener = { dayOfWeek, isChecked ->
            if (isChecked) viewModel.getSelectedDays().add(dayOfWeek) else viewModel.getSelectedDays().remove(dayOfWeek)
        }
        alert_notification_setup_delete_btn.setOnClickListener {
            // Logged on the delete tap, before the user confirms.
            tracker2.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.ALERT_MANAGEMENT, AnalyticsEvents.AnalyticsAction.DELETE_ALERT)
            // messageHelper is called with ?. here, so no dialog appears and nothing is deleted if
            // it is null; deleteAlert runs only from the dialog callback.
            activity.messageHelper?.showTextDialog(
                    getString(R.string.device_alert_notifications_delete_confirm_title),
                    getString(R.string.device_alert_notifications_delete_confirm_message),
                    getString(R.string.Cancel),
                    getString(R.string.Delete),
                    null) { _, _ -> viewModel.deleteAlert() }
        }
    }

    /**
     * Disabling forces immediate delivery. It hides the reminder switch (INVISIBLE keeps its
     * space), checks the immediately switch, dims the container to 35%, and writes
     * setImmediate(true). Enabling restores only visibility and alpha, not the earlier switch
     * states.
     */
    private fun setMotionSectionEnabled(isEnabled: Boolean) {
        if (isEnabled) {
            alert_notification_setup_remind_me_switch.visibility = View.VISIBLE
            alert_notification_setup_remind_me_container.alpha = 1f
        } else {
            alert_notification_setup_remind_me_switch.visibility = View.INVISIBLE
            alert_notification_setup_remind_me_switch.isChecked = false
            alert_notification_setup_immediately_switch.isChecked = true
            alert_notification_setup_remind_me_container.alpha = 0.35f
            viewModel.setImmediate(true)
        }
    }

    /**
     * Shows the camera toggles for the given serial. These listeners are not gated on isPressed,
     * so programmatic isChecked changes from the observers also reach trackToggle.
     */
    private fun bindCameraSwitches(deviceSerialNumber: String) {
        alert_notification_setup_actions_title.visibility = View.VISIBLE
        alert_notification_setup_motion_container.visibility = View.VISIBLE
        alert_notification_setup_person_detection_container.visibility = View.VISIBLE

        alert_notification_setup_motion_switch.setOnCheckedChangeListener { _, isChecked -> trackToggle(isChecked, false, deviceSerialNumber) }
        alert_notification_setup_person_detection_switch.setOnCheckedChangeListener { _, isChecked -> trackToggle(isChecked, true, deviceSerialNumber) }
        // The answer arrives through getActiveStatusLive, observed in observeViewModel.
        cameraSubscriptionViewModel.checkDeviceSubscription(deviceSerialNumber)
    }

    /**
     * isSmartDevicePermission true means the person-detection switch; false means the motion
     * switch. Each path writes its own view model flag and picks the matching analytics action.
     */
    private fun trackToggle(isChecked: Boolean, isSmartDevicePermission: Boolean, serialNumber: String) {
        val action = if (isSmartDevicePermission) {
            viewModel.setSmartMotionEnabled(isChecked)
            AnalyticsEvents.AnalyticsAction.PEOPLE_TOGGLE
        } else {
            viewModel.setMotionEnabled(isChecked)
            AnalyticsEvents.AnalyticsAction.MOTION_TOGGLE
        }
        // Re-evaluated after either toggle; the result drives the save button styling through
        // getHasValidActionLive.
        viewModel.updateHasValidAction()
        tracker2.appTracker.trackCameraAnalyticsEvent(AnalyticsEvents.AnalyticsCategory.ALERT_MANAGEMENT, action, isChecked, CameraDevice.getTypeNameFromSerial(serialNumber))
    }

    /**
     * Handles every alert that is not a garage door. A camera alert hides timing, events and
     * actions and shows only the camera toggles, and only when the feature flag is on. Any other
     * device gets the reminder switches instead.
     */
    private fun setupCameraMode() {
        if (viewModel.isCameraDevice(viewModel.initialAlert)) {
            alert_notification_setup_timing_container.visibility = View.GONE
            alert_notification_setup_events_container.visibility = View.GONE
            alert_notification_setup_timing_divider.visibility = View.GONE
            // INVISIBLE keeps the divider's space, unlike the GONE views above.
            alert_notification_setup_events_divider.visibility = View.INVISIBLE

            if (isCameraSupported) {
                bindCameraSwitches(viewModel.initialAlert.deviceId2)
            }

            // Runs after bindCameraSwitches, which made this title visible, so camera alerts end
            // up without it.
            alert_notification_setup_actions_title.visibility = View.GONE
            alert_notification_setup_actions_list.visibility = View.GONE

            val textLayout = alert_notification_setup_notify_title.layoutParams as LinearLayout.LayoutParams
            textLayout.topMargin = dpToPx(0)
            alert_notification_setup_notify_title.layoutParams = textLayout
        } else {
            bindSwitches()
        }

        // Push and email are gated on isPressed, so observer updates are not written back to the
        // view model.
        alert_notification_setup_push_switch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                viewModel.setPhoneEnabled(isChecked)
            }
        }
        alert_notification_setup_email_switch.setOnCheckedChangeListener { buttonView, isEnabled ->
            if (buttonView.isPressed) {
                viewModel.setEmailEnabled(isEnabled)
            }
        }
    }

    /**
     * Garage-door alerts are fixed to push only: push is checked, email unchecked, both made
     * unclickable, and the email title greyed out.
     */
    private fun setupGarageDoorMode() {
        bindSwitches()

        alert_notification_setup_garage_door_hint.visibility = View.VISIBLE
        alert_notification_setup_notify_question.text = getString(R.string.setup_alert_notifications_want_to_be_notified_garage_door)

        val textLayout = alert_notification_setup_remind_me_container.layoutParams as LinearLayout.LayoutParams
        textLayout.topMargin = dpToPx(18)
        textLayout.bottomMargin = dpToPx(18)
        alert_notification_setup_remind_me_container.layoutParams = textLayout

        alert_notification_setup_email_switch.isChecked = false
        alert_notification_setup_push_switch.isChecked = true

        // Only blocks touches; the observers can still set isChecked on these switches.
        alert_notification_setup_email_switch.isClickable = false
        alert_notification_setup_push_switch.isClickable = false

        alert_notification_setup_email_title.setTextColor(ContextCompat.getColor(activity, R.color.black_lighter))

        // The camera toggles need a serial. A camera alert uses its own id. Otherwise the id is
        // looked up as a DoorDevice and its deviceSerial is used. Either lookup failing returns
        // from the whole method, skipping the camera switches, which are the last step anyway.
        if (isCameraSupported) {
            val doorDevice = if (viewModel.isCameraDevice(viewModel.initialAlert)) {
                viewModel.initialAlert.deviceId2
            } else {
                val garageDevice = ApiRegistry.getDeviceApi().findDeviceBySerial(viewModel.initialAlert.deviceId2) as? DoorDevice ?: return
                garageDevice.deviceSerial ?: return
            }

            bindCameraSwitches(doorDevice)
        }
    }

    private fun updateTimeRangeLabels() {
        // Always formats as 12-hour time, even when the pickers use 24-hour mode.
        alert_notification_setup_start_time_text.text = MyQUtils.formatTime12h(MyQUtils.calendarFromMinutes(viewModel.startMinutes))
        alert_notification_setup_end_time_text.text = MyQUtils.formatTime12h(MyQUtils.calendarFromMinutes(viewModel.endMinutes))
    }

    /**
     * A click forwards the action to the view model, then redraws every row. Being lazy lets the
     * lambda refer to addAdapter, since it only runs after initialization.
     */
    private val addAdapter: AlertActionAdapter by lazy {
        AlertActionAdapter { action ->
            viewModel.onActionClicked(action)
            addAdapter.notifyDataSetChanged()
        }
    }

    private fun bindSwitches() {
        alert_notification_setup_immediately_switch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (switchEnabled) {
                if (buttonView.isPressed) {
                    if (!isChecked) {
                        // Turning immediate delivery off seeds a 10-minute delay before
                        // setImmediate(false).
                        viewModel.delay = 10
                    }
                    viewModel.setImmediate(isChecked)
                }
            } else {
                alert_notification_setup_immediately_switch.isChecked = true
            }
        }
        alert_notification_setup_remind_me_switch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                // Checking the reminder seeds 10 minutes and opens the picker. Immediate delivery
                // is always the inverse of this switch.
                if (isChecked) {
                    viewModel.delay = 10
                    showSnoozePicker()
                }
                viewModel.setImmediate(!isChecked)
            }
        }

        alert_notification_setup_remind_me_container.setOnClickListener {
            // A tap reopens the picker only when a delay already exists.
            if (viewModel.hasDelay()) {
                showSnoozePicker()
            }
        }
    }

    /**
     * Read once, when the fragment is constructed.
     */
    private val isCameraSupported = MyQTools.features.isVideoCombinedNotificationsEnabled()
    /**
     * Mirrors the last distinct value from getDoorActionSelectedLive; starts true.
     */
    private var switchEnabled = true

    /**
     * Hides the loading indicator before showing the popup; used when a camera-setting activation
     * fails.
     */
    private fun showSaveError() {
        activity.messageHelper.setLoadingVisible(false)
        activity.messageHelper.showInfoPopup(getString(R.string.somethings_gone_wrong), getString(R.string.notification_save_error_text))
    }

    /**
     * Uses the time picker as a duration picker in 24-hour mode, so 1:15 gives 75 minutes. 0:00 is
     * stored as 1, so the delay never becomes zero.
     */
    private fun showSnoozePicker() = showTimePicker(viewModel.delay, true) { minutes ->
        viewModel.delay = if (minutes == 0) 1 else minutes
        updateSnoozeText()
    }

    private fun updateSnoozeText() {
        // Garage doors get "remind me after" text with only the delay part as a blue link that
        // reopens the picker. Other alerts with a delay show just the delay text, and with no
        // delay the default label.
        if (viewModel.hasDelay() && viewModel.isGarageDoor) {
            val delayMinutes = viewModel.getDelayText(activity)
            alert_notification_setup_remind_me_text.text = activity.getString(R.string.remind_me_after, delayMinutes)
            ClickableTextSpan.makeColoredLink(alert_notification_setup_remind_me_text, delayMinutes, R.color.myq_blue) { showSnoozePicker() }
        } else if (viewModel.hasDelay()) {
            alert_notification_setup_remind_me_text.text = viewModel.getDelayText(activity)
        } else {
            alert_notification_setup_remind_me_text.setText(R.string.remind_me)
        }
    }

    private fun showTimePicker(currentMinutes: Int, is24Hours: Boolean, onTimeSet: (Int) -> Unit) {
        // Turns the stored minutes into hour and minute fields for the dialog's initial values.
        val calendar = MyQUtils.calendarFromMinutes(currentMinutes)
        TimePickerDialog(
            requireContext(),
            R.style.Theme_MyQ_TimePicker,
            { _, hours, minutes -> onTimeSet(hours * 60 + minutes) },
            calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE),
            is24Hours).show()
    }

    /**
     * Recomputed on each read, so it follows isNewAlert as it changes.
     */
    override val analyticsScreen: AnalyticsEvents.AnalyticsScreen
        get() = if (viewModel.isNewAlert()) {
        AnalyticsEvents.AnalyticsScreen.MANAGE_ALERTS_CREATE_ALERT
    } else {
        AnalyticsEvents.AnalyticsScreen.MANAGE_ALERTS_ALERT_DETAILS
    }

    override fun getExitPrompt(): ScreenSequenceDialogFragment.ExitConfirmable.ExitPrompt {
        // After a save or delete succeeds, the prompt always reports no changes.
        return if (isActive) {
            ScreenSequenceDialogFragment.ExitConfirmable.ExitPrompt.AlertSettingsExitPrompt(viewModel.hasChanges())
        } else {
            ScreenSequenceDialogFragment.ExitConfirmable.ExitPrompt.AlertSettingsExitPrompt(false)
        }
    }

    override fun closeInvitation() {
        // With unsaved changes, the base close runs only from the dialog callback; otherwise it
        // runs at once.
        if (viewModel.hasChanges()) {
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
        // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed.
        with(viewModel) {
            // Fills every widget from the loaded alert. The isChecked writes fire the switch
            // listeners, and only the isPressed-gated ones ignore them.
            getAlertLoadedEvent().observe(viewLifecycleOwner) {
                alert_notification_setup_name_input_edit_text.setText(alertName)
                addAdapter.updateItems(getActions())
                alert_notification_setup_immediately_switch.isChecked = viewModel.isImmediate()
                alert_notification_setup_remind_me_switch.isChecked = viewModel.hasDelay()
                updateSnoozeText()
                alert_notification_setup_custom_time_range_switch.isChecked = viewModel.isScheduleEnabled()
                alert_notification_setup_custom_time_range_container.setVisibleIfTrue(viewModel.isScheduleEnabled())
                // Resolves to the view model's adjustTimeRange through the with block.
                adjustTimeRange()
                // Passes a copy, so the picker does not hold the view model's mutable collection.
                alert_notification_setup_day_picker.setDaysOfWeek(viewModel.getSelectedDays().toSet())

                alert_notification_setup_push_switch.isChecked = viewModel.isPhoneEnabled()
                alert_notification_setup_email_switch.isChecked = viewModel.isEmailEnabled()
                alert_notification_setup_motion_switch.isChecked = viewModel.isMotionEnabled()
                alert_notification_setup_person_detection_switch.isChecked = viewModel.isSmartMotionEnabled()

                alert_notification_setup_delete_btn.setVisibleIfTrue(!viewModel.isNewAlert())
            }

            getEmptyNameEvent().observe(viewLifecycleOwner) {
                // Shows the error on the name field; the next edit clears it again.
                alert_notification_setup_name_input_layout.error = resources.getString(R.string.setup_alert_notifications_name_validation_error)
                // Scroll back up to the name field
                alert_notification_setup_scroll_view.post {
                    alert_notification_setup_scroll_view.fullScroll(View.FOCUS_UP)
                }
            }

            getSaveSuccessEvent().observe(viewLifecycleOwner) {
                alert_notification_setup_name_input_layout.clearFocus()
                // motionActivated is checked first, so its message wins when both flags are set.
                val messageRes = when {
                    motionActivated -> R.string.motion_recording_and_person_detection_enabled
                    personDetectionActivated -> R.string.person_detection_enabled
                    else -> R.string.GenericSaveMessage
                }
                activity.messageHelper.showContextToast(context, getString(messageRes))

                // Records the alert's device id in shared state before the screen closes.
                MyQTools.state.second = viewModel.initialAlert.deviceId2

                // Cleared before closing, so the exit prompt reports no changes.
                isActive = false

                sequenceHost.closeScreen(6)
            }

            getDelayChangedEvent().observe(viewLifecycleOwner) {
                // Re-syncs both reminder switches and the label after any delay change.
                alert_notification_setup_immediately_switch.isChecked = viewModel.isImmediate()
                alert_notification_setup_remind_me_switch.isChecked = viewModel.hasDelay()
                updateSnoozeText()
            }

            // Null emissions are ignored, here and in the other nullable observers below.
            getScheduleEnabledLive().observe(viewLifecycleOwner) { value ->
                if (value != null) {
                    alert_notification_setup_custom_time_range_switch.isChecked = value
                    alert_notification_setup_custom_time_range_container.setVisibleIfTrue(value)
                }
            }

            getTimeChangedEvent().observe(viewLifecycleOwner) {
                // Refreshes the time labels and the day picker together.
                updateTimeRangeLabels()
                alert_notification_setup_day_picker.setDaysOfWeek(viewModel.getSelectedDays().toSet())
            }

            getPhoneEnabledLive().observe(viewLifecycleOwner) { isChecked ->
                if (isChecked != null) {
                    alert_notification_setup_push_switch.isChecked = isChecked
                }
            }
            getEmailEnabledLive().observe(viewLifecycleOwner) { isChecked ->
                if (isChecked != null) {
                    alert_notification_setup_email_switch.isChecked = isChecked
                }
            }
            getMotionEnabledLive().observe(viewLifecycleOwner) { isChecked ->
                if (isChecked != null) {
                    alert_notification_setup_motion_switch.isChecked = isChecked
                }
            }
            getSmartMotionEnabledLive().observe(viewLifecycleOwner) { isChecked ->
                if (isChecked != null) {
                    alert_notification_setup_person_detection_switch.isChecked = isChecked
                }
            }

            getSaveErrorEvent().observe(viewLifecycleOwner) {
                // With unsaved changes, shows the generic error and turns back off the camera
                // settings switched on for this alert; the motion branch also clears privacy mode.
                // Without changes, a different failure message is shown.
                if (viewModel.hasChanges()) {
                    activity.messageHelper.showInfoPopup(getString(R.string.somethings_gone_wrong), getString(R.string.notification_save_error_text))

                    // Roll back the camera settings switched on for this alert
                    when {
                        motionActivated -> {
                            cameraSettingsViewModel.setMotionRecording(false)
                            cameraSettingsViewModel.setPrivacyMode(false)
                            cameraSettingsViewModel.setStreamEnabled(false)
                        }
                        personDetectionActivated -> {
                            cameraSettingsViewModel.setMotionRecording(false)
                            cameraSettingsViewModel.setStreamEnabled(false)
                        }
                    }
                } else {
                    activity.messageHelper.showInfoPopup(getString(R.string.SaveRuleFailed), getString(R.string.SaveRuleFailedDetail))
                }
            }

            // Maps the loading flag onto the activity's loading indicator.
            getLoadingLive().observe(viewLifecycleOwner) { isLoading ->
                if (isLoading != null) {
                    if (isLoading) activity.messageHelper.showLoading()
                    else activity.messageHelper.setLoadingVisible(false)
                }
            }

            // Marks the screen inactive before closing, as the save path does.
            getDeleteSuccessEvent().observe(viewLifecycleOwner) {
                isActive = false

                sequenceHost.closeScreen()
            }

            getDoorActionSelectedLive().observe(viewLifecycleOwner) {
                // Acts only on changes, so repeated equal values do not reset the reminder
                // switches again.
                if (switchEnabled != it) {
                    switchEnabled = it
                    setMotionSectionEnabled(it)
                }
            }

            // Needs cameraSettingsViewModel, so getDeviceIdLive must have emitted first.
            getSmartMotionDeviceIdLive().observe(viewLifecycleOwner) { deviceId ->
                cameraSettingsViewModel.fetchTendCredentials(deviceId)
            }

            getHasValidActionLive().observe(viewLifecycleOwner) { someActionSelected ->
                context?.let {
                    when {
                        someActionSelected -> {
                            alert_notification_setup_save_btn.setBackgroundColor(ContextCompat.getColor(it, R.color.imperial))
                            alert_notification_setup_save_btn.setTextColor(ContextCompat.getColor(it, R.color.white))
                        }
                        else -> {
                            activity.messageHelper.showStyledToastRes(context, R.string.select_access_or_motion_event, DialogHelper2.ToastStyle.NEGATIVE)
                            alert_notification_setup_save_btn.setBackgroundColor(ContextCompat.getColor(it, R.color.black_lightest))
                            alert_notification_setup_save_btn.setTextColor(ContextCompat.getColor(it, R.color.black_light))
                        }
                    }
                }
            }

            // Activity-scoped and keyed by the device id. Each emission reassigns the field and
            // adds a fresh set of observers.
            getDeviceIdLive().observe(viewLifecycleOwner) { deviceId ->
                cameraSettingsViewModel = ViewModelProviders.of(activity, DeviceIdViewModelFactory(deviceId)).get(CameraSettingsViewModel::class.java)
                // Completion saves the alerts directly.
                cameraSettingsViewModel.getNightVisionCompletedEvent().observe(viewLifecycleOwner) {
                    viewModel.saveAlerts()
                }
                // Only true counts as success; false or null shows the save error instead of
                // saving.
                cameraSettingsViewModel.getNightVisionLoadState().observe(viewLifecycleOwner) { activatedSuccess ->
                    if (activatedSuccess == true) {
                        motionActivated = true
                        viewModel.saveAlerts()
                    } else showSaveError()
                }
                cameraSettingsViewModel.getRotationState().observe(viewLifecycleOwner) { activatedSuccess ->
                    if (activatedSuccess == true) {
                        personDetectionActivated = true
                        viewModel.saveAlerts()
                    } else showSaveError()
                }
                // Hides the loading indicator and offers a retry, showing the emitted value in the
                // message.
                cameraSettingsViewModel.getCameraNameEvent().observe(viewLifecycleOwner) {
                    activity.messageHelper.setLoadingVisible(false)
                    activity.messageHelper.showInfoPopup(getString(R.string.vkp_wakeup_try_again_dialog_title), getString(R.string.vkp_wakeup_try_again_dialog_message, it))
                }
            }
        }

        // Sets the person-detection preference from the subscription status, then always applies
        // the default motion settings to the initial alert.
        cameraSubscriptionViewModel.getActiveStatusLive().observe(viewLifecycleOwner) { hasActiveSubscription ->
            if (hasActiveSubscription) {
                alert_notification_setup_person_detection_upgrade_icon.visibility = View.GONE
                alert_notification_setup_person_detection_switch.visibility = View.VISIBLE
                alert_notification_setup_person_detection_title.setTextColor(ContextCompat.getColor(activity, R.color.black))
                alert_notification_setup_person_detection_description.setTextColor(ContextCompat.getColor(activity, R.color.black))
                viewModel.setPreferSmartMotion(true)
            } else {
                alert_notification_setup_person_detection_upgrade_icon.visibility = View.VISIBLE
                alert_notification_setup_person_detection_switch.visibility = View.GONE
                alert_notification_setup_person_detection_title.setTextColor(ContextCompat.getColor(activity, R.color.black_lighter))
                alert_notification_setup_person_detection_description.setTextColor(ContextCompat.getColor(activity, R.color.black_lighter))

                alert_notification_setup_person_detection_upgrade_icon.setOnClickListener {
                    tracker2.appTracker.trackCameraAnalyticsEvent(AnalyticsEvents.AnalyticsCategory.ALERT_MANAGEMENT, AnalyticsEvents.AnalyticsAction.PEOPLE_BLUE_RIBBON, null, CameraDevice.getTypeNameFromSerial(viewModel.initialAlert.deviceId2))
                    // The flag is set before the website opens, so onResume re-checks on return.
                    activity.showPersonDetectionDialog { subscriptionCheckPending = true
                        cameraSubscriptionViewModel.openSubscriptionWebsite(viewModel.initialAlert.deviceId2) }
                }
                viewModel.setPreferSmartMotion(false)
            }
            viewModel.applyDefaultMotion(viewModel.initialAlert)
        }

        cameraSubscriptionViewModel.getRedirectUrlLive().observe(viewLifecycleOwner) {
            // Opens the redirect URL in the activity's web view.
            activity.loadWebViewWithToken(it)
        }
    }

    companion object {
        /**
         * Stores the alert under the same key that loadAlertArgument reads.
         */
        fun newInstance(alert: DeviceInfo2): AlertNotificationSetupFragment {
            val fragment = AlertNotificationSetupFragment()
            val bundle = Bundle()
            bundle.putSerializable("key_selected_alert", alert)
            fragment.arguments = bundle
            return fragment
        }
    }
}
