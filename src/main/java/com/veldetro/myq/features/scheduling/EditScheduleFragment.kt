/*
 * Lets the user edit an existing schedule inside a screen-sequence dialog, with the schedule
 * passed in through the fragment arguments. The view model comes from the sequence host, so the
 * notifications, devices, actions and time child screens pushed from here can work on the same
 * schedule. When the view is created, the view model is seeded first, then the views are wired,
 * and observers for the view model's events are registered last. A snapshot of the schedule is
 * taken at seeding time, and the exit prompt compares it with the live schedule. After a save or
 * finish, the snapshot comparison is turned off.
 */
package com.veldetro.myq.features.scheduling

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.MyQBaseFragmentActivity
import com.veldetro.myq.features.account.bindTextChanges
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceFragment
import com.veldetro.myq.view.KeyboardTextInputEditText
import com.veldetro.myq.view.setVisibleOrGone
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.data.model.AutomationRule as Schedule
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi

/**
 * When selectedDeviceId is empty, the devices row is shown. Otherwise the row is hidden, so the
 * device choice stays fixed.
 */
class EditScheduleFragment(private val selectedDeviceId: String = MyQTools.state.second) : BaseHeaderSequenceFragment<ScheduleSetupViewModel>(), ScreenSequenceDialogFragment.ExitConfirmable {

    companion object {

        /**
         * Puts the schedule in the arguments under the same key that setupViewModel reads back
         * with getSerializable.
         */
        fun newInstance(schedule: Schedule): EditScheduleFragment {
            return EditScheduleFragment().apply {
                arguments = bundleOf("key_selected_schedule" to schedule)
            }
        }
    }

    /**
     * Set in onCreateView. It must be assigned before any observer or click handler reaches
     * messageHelper.
     */
    private lateinit var activity: MyQBaseFragmentActivity
    /**
     * Snapshot of the schedule as it was when the view model was seeded. hasChanges compares
     * against it.
     */
    private lateinit var initialSchedule: Schedule
    private val analytics: AnalyticsApi = ApiRegistry.trackerApi
    /**
     * Cleared once a save or finish event arrives, so the exit prompt no longer reports unsaved
     * changes for a screen that is already closing.
     */
    private var shouldCompareChanges = true

    /**
     * Lazy, so sequenceHost is read only on first use, which comes after the fragment is attached
     * and its view is created.
     */
    private val scheduleViewModel: ScheduleSetupViewModel by lazy {
        sequenceHost.createScheduleViewModel
    }

    override val viewModel get() = scheduleViewModel
    override val analyticsScreen: AnalyticsEvents.AnalyticsScreen
        get() = AnalyticsEvents.AnalyticsScreen.MANAGE_SCHEDULES_EDIT_SCHEDULE

    /**
     * While comparison is on, the prompt is built with the live result of hasChanges. Afterwards
     * it is always built with false.
     */
    override fun getExitPrompt() = if (shouldCompareChanges) {
        ScreenSequenceDialogFragment.ExitConfirmable.ExitPrompt.AlertNotificationsAltExitPrompt(hasChanges())
    } else {
        ScreenSequenceDialogFragment.ExitConfirmable.ExitPrompt.AlertNotificationsAltExitPrompt(false)
    }

    // Compares the schedule being edited with the one the screen was opened with.
    private fun hasChanges(): Boolean {
        val current = this.viewModel.schedule
        // Windows are compared by size and containment, not by order. For example, initial [A, B]
        // against current [B, A] gives size 2 == 2 and a containment check that passes, so no
        // change is reported.
        return !(initialSchedule.isEnabled == current.isEnabled &&
                initialSchedule.notes == current.notes &&
                initialSchedule.isRepeating == current.isRepeating &&
                initialSchedule.isHoliday == current.isHoliday &&
                initialSchedule.windows.size == current.windows.size &&
                initialSchedule.windows.containsAll(current.windows) &&
                initialSchedule.summaryText == current.summaryText &&
                initialSchedule.sortOrder == current.sortOrder)
    }

    /**
     * With duplicate devices, the other device names are joined into the format string. For
     * example, names Gate and Garage give "Gate, Garage" in the multiple-device message.
     */
    private fun getDeleteConfirmMessage() =
        if (this.viewModel.hasDuplicateDevice()) {
            String.format(
                getString(R.string.schedule_list_confirm_delete_schedule_message_multiple_device),
                viewModel.getOtherDeviceNames().joinToString(", ")
            )
        } else {
            getString(R.string.schedule_list_confirm_delete_schedule_message)
        }

    private fun observeViewModel() {
        // A setup event copies the view model's notes into the name field. This refills the field
        // with the schedule's stored name.
        this.viewModel.getSetupEvent().observe(this.getViewLifecycleOwner()) {
            (requireView().findViewById<View>(ViewIds.schedule_setup_name_input_edit_text) as KeyboardTextInputEditText)
                .setText(this.viewModel.schedule.notes)
        }
        this.viewModel.getValidationError().observe(
            this.getViewLifecycleOwner(), Observer<Int> {
                // Null values are skipped. A non-null value is a string resource id that is
                // resolved and shown as the name field's error.
                it?.let {
                    requireView().findViewById<TextInputLayout>(ViewIds.schedule_setup_name_input_layout)
                        .error = resources.getString(it)
                }
            })
        this.viewModel.getFinishEvent().observe(
            this.getViewLifecycleOwner(), Observer {
                // Focus is cleared before the toast and before closing, so the field does not hold
                // focus while the screen goes away.
                requireView().findViewById<TextInputLayout>(ViewIds.schedule_setup_name_input_layout).clearFocus()
                activity.messageHelper.showContextToast(context, getString(R.string.GenericSaveMessage))
                shouldCompareChanges = false
                sequenceHost.closeScreen()
            }
        )
        this.viewModel.getErrorMessage().observe(
            this.getViewLifecycleOwner(),
            Observer { msg ->
                if (msg.isNotEmpty()) {
                    activity.messageHelper.showInfoPopup(msg,getString(R.string.SaveScheduleFailed))
                }
            })
        this.viewModel.getAlertMessage().observe(
            this.getViewLifecycleOwner(),
            Observer { msg ->
                if (msg.isNotEmpty()) {
                    activity.messageHelper.showToast(msg)
                }
            })
        this.viewModel.getLoading().observe(
            this.getViewLifecycleOwner(), Observer { it ->
                it?.let {
                    // True shows the loading indicator. False calls dismissAllDialogs rather than
                    // closing only the indicator.
                    if (it) {
                        activity.messageHelper.showLoading()
                    } else {
                        activity.messageHelper.dismissAllDialogs()
                    }
                }
            })
        // A save event closes the screen without a toast. The finish event above shows one.
        this.viewModel.getSaveEvent().observe(
            this.getViewLifecycleOwner(), Observer {
                shouldCompareChanges = false
                sequenceHost.closeScreen()
            })
    }

    private fun setupViews() {
        val notesEditText = requireView().findViewById<View>(ViewIds.schedule_setup_name_input_edit_text) as KeyboardTextInputEditText
        // Each change is trimmed and written straight into the view model's schedule, so the exit
        // comparison sees it at once. The field's error is also cleared on every edit.
        notesEditText.bindTextChanges { newText ->
            val str: String = newText.trim().toString()
            this.viewModel.schedule.notes = str
            requireView().findViewById<TextInputLayout>(ViewIds.schedule_setup_name_input_layout).setError("")
        }
        requireView().findViewById<TextInputLayout>(ViewIds.schedule_setup_name_input_layout).clearFocus()
        // Logs the analytics event first, then asks the view model to save or update. The outcome
        // arrives through the observed events.
        requireView().findViewById<MaterialButton>(ViewIds.schedule_setup_save_button).setOnClickListener {
            this.analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.SCHEDULE_MANAGEMENT, AnalyticsEvents.AnalyticsAction.SAVE_EDITED_SCHEDULE)
            this.viewModel.saveOrUpdate()
        }
        requireView().findViewById<MaterialButton>(ViewIds.schedule_setup_delete_button).setOnClickListener {
            activity.messageHelper?.let {
                // The confirmation dialog shows Cancel and Delete buttons. A listener is attached
                // only for the second button argument.
                it.showTextDialog(this.getString(R.string.schedule_list_confirm_delete_schedule_title), getDeleteConfirmMessage(), this.getString(R.string.Cancel), this.getString(R.string.Delete), null, DialogInterface.OnClickListener { dialog, wh ->
                    this.analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.SCHEDULE_MANAGEMENT, AnalyticsEvents.AnalyticsAction.REMOVE_SCHEDULE)
                        this.viewModel.submitSchedule()
                })
            }
        }
        requireView().findViewById<LinearLayout>(ViewIds.schedule_setup_notifications_container).setOnClickListener {
            this.analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.SCHEDULE_MANAGEMENT, AnalyticsEvents.AnalyticsAction.EDIT_SCHEDULE_NOTIFICATIONS)
            sequenceHost.pushFragment(ScheduleNotificationFragment.create())
        }
        val linearLayout = requireView().findViewById<LinearLayout>(ViewIds.schedule_setup_devices_container)
        // Visibility is set once, during setup, from the constructor value.
        linearLayout.setVisibleOrGone(selectedDeviceId.isEmpty())
        requireView().findViewById<LinearLayout>(ViewIds.schedule_setup_devices_container).setOnClickListener {
            this.analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.SCHEDULE_MANAGEMENT, AnalyticsEvents.AnalyticsAction.EDIT_SCHEDULE_DEVICES)
            sequenceHost.pushFragment(ScheduleSelectDevicesFragment.newInstance())
        }
        requireView().findViewById<LinearLayout>(ViewIds.schedule_setup_actions_container).setOnClickListener {
            this.analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.SCHEDULE_MANAGEMENT, AnalyticsEvents.AnalyticsAction.EDIT_SCHEDULE_ACTIONS)
            sequenceHost.pushFragment(SelectDevicesFragment2.create())
        }
        requireView().findViewById<LinearLayout>(ViewIds.schedule_setup_time_container).setOnClickListener {
            this.analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.SCHEDULE_MANAGEMENT, AnalyticsEvents.AnalyticsAction.EDIT_SCHEDULE_TIME)
            sequenceHost.pushFragment(ScheduleChooseTimeFragment.newInstance())
        }
        val duplicateConnectButton = requireView().findViewById<LinearLayout>(ViewIds.schedule_setup_connected_with_container)
        // The connected-with row appears only when the view model reports a duplicate device. This
        // is the same check that picks the delete message.
        duplicateConnectButton.setVisibleOrGone(this.viewModel.hasDuplicateDevice())
        requireView().findViewById<LinearLayout>(ViewIds.schedule_setup_connected_with_container).setOnClickListener {
            this.analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.SCHEDULE_MANAGEMENT, AnalyticsEvents.AnalyticsAction.EDIT_SCHEDULE_CONNECTED_WITH)
            sequenceHost.pushFragment(SelectDevicesFragment())
        }
    }

    /**
     * The view model is seeded only when it holds no schedule yet. Coming back to this screen
     * after a pushed child screen therefore keeps the edits made so far. The snapshot is copied
     * before the argument is handed to the view model.
     */
    override fun setupViewModel() {
        if (!this.viewModel.hasSchedule()) {
            val args = requireArguments()
            val selectedSchedule = args.getSerializable("key_selected_schedule") as Schedule
            this.initialSchedule = selectedSchedule.copy()
            this.viewModel.initialize(true, selectedSchedule)
        }
        this.viewModel.setStep(ScheduleSetupViewModel.Step.EDIT_SCHEDULE)
    }

    override fun onCreateView(inflater: LayoutInflater, viewParent: ViewGroup?, state: Bundle?): View? {
        activity = this.getActivity() as MyQBaseFragmentActivity
        return inflater.inflate(R.layout.fragment_schedule_setup, viewParent, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before setupViews, which reads hasDuplicateDevice and writes into
        // viewModel.schedule.
        this.setupViewModel()
        this.setupViews()
        // Observers are tied to the view lifecycle owner, so they stop when the view is destroyed
        // and are added again on the next onViewCreated.
        this.observeViewModel()
    }

}
