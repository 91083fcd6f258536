/*
 * Lets a user pick a guest's access period in the invite flow: always, a dated temporary range, or
 * a recurring weekly time window. The chosen AccessWindow lives in viewModel.accessType. The radio
 * buttons replace it with a fresh default window through applyAccessType, while the date and time
 * pickers change it in place and then updateTemporaryDates or updateRecurringTimes redraw the
 * labels from it. In edit mode the window is loaded from guestDetailsViewModel when the view is
 * created and written back, stamped with the account time zone, when the view is destroyed;
 * otherwise the next button submits the step. Click handlers cast accessType to the subtype their
 * controls belong to, so they depend on the visible section matching the current window type.
 */
package com.veldetro.myq.features.multiuser.invitation.access_type

import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.multiuser.device_selection.DeviceSelectionFragment
import com.veldetro.myq.features.multiuser.guest.GuestDetailsViewModel
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment.ExitConfirmable
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceFragment
import com.veldetro.myq.features.multiuser.invitation.guest_details.GuestDetailsViewModel as InviteGuestViewModel
import com.veldetro.myq.view.DayPicker
import com.veldetro.myq.view.setOnCheckedListener
import com.veldetro.myq.view.setOnSafeClickListener
import com.veldetro.myq.view.setVisibleIfTrue
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.radiobutton.MaterialRadioButton
import com.google.android.material.switchmaterial.SwitchMaterial
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.utils.identity
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.data.model.invitation.access_type.AccessWindow
import myq.sdk.external.api.AnalyticsApi

class AccessPeriodFragment : BaseHeaderSequenceFragment<InviteGuestViewModel>(), ScreenSequenceDialogFragment.ExitConfirmable {

    /**
     * Analytics tracker, used only when the next button is pressed.
     */
    private val sdk: AnalyticsApi = ApiRegistry.trackerApi

    /**
     * Read from the arguments written by newInstance; requireArguments throws if the fragment was
     * created without arguments, and a missing key reads as false.
     */
    private val editMode: Boolean by lazy { requireArguments().getBoolean("edit_mode") }

    /**
     * Taken from the sequence host rather than created here, so accessType and step are written to
     * the host's instance.
     */
    override val viewModel: InviteGuestViewModel by lazy {
        sequenceHost.inviteGuestViewModel
    }

    /**
     * Scoped to sequenceHost, so every fragment asking the same host for this class gets the same
     * instance; edit mode reads and writes the access period through it.
     */
    private val guestDetailsViewModel by lazy {
        ViewModelProviders.of(sequenceHost).get(GuestDetailsViewModel::class.java)
    }

    /**
     * Edit mode passes whether the guest details have unsaved changes into its prompt; new
     * invitations always get the quit prompt.
     */
    override fun getExitPrompt(): ExitConfirmable.ExitPrompt =
            if(isEditMode()) {
                ExitConfirmable.ExitPrompt.GuestEditExitPrompt(guestDetailsViewModel.hasChanges())
            } else {
                ExitConfirmable.ExitPrompt.InviteGuestQuitPrompt()
            }

    /**
     * Base config for the material fragment
     */
    private fun createDatePicker(selectionUtc: Long, minDateUtc: Long): MaterialDatePicker<Long> {
        // The validator accepts minDateUtc and later plus the current selection itself, and the
        // start is the earlier of the two so the calendar can still reach a selection older than
        // the minimum. Example: selection day 3, minimum day 5 gives a start of day 3; day 3 stays
        // selectable, day 4 does not, day 5 onward does.
        val builder = CalendarConstraints.Builder()
                .setValidator(SelectableDateRange(minDateUtc, selectionUtc))
                .setOpenAt(selectionUtc)
        builder.setStart(minDateUtc.coerceAtMost(selectionUtc))

        // Calendar input only, opened at and preselecting the current selection.
        return MaterialDatePicker.Builder.datePicker()
                .setTheme(R.style.Theme_MyQ_DatePicker)
                .setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR)
                .setCalendarConstraints(builder.build())
                .setSelection(selectionUtc)
                .build()
    }

    private fun isEditMode(): Boolean = editMode

    /**
     * onPositiveClick runs only when the confirmed date differs from selectionUtc, so
     * re-confirming the same day changes nothing.
     */
    private fun showDatePicker(selectionUtc: Long, minDateUtc: Long, onPositiveClick: (Long) -> Unit) {
        createDatePicker(selectionUtc, minDateUtc).run {
            addOnPositiveButtonClickListener { selectedDate ->
                // Is the selected date different?
                if (selectionUtc != selectedDate) {
                    onPositiveClick(selectedDate)
                    dismiss()
                }
            }
            show(childFragmentManager, "datePicker")
        }
    }

    // The date picker reports UTC milliseconds
    private fun toDatePickResult(utcMillis: Long): DatePickResult {
        // Fields are read in UTC because the picker's value is a UTC day; reading in a zone west
        // of UTC would move a UTC midnight back to the previous local day. The month comes out
        // zero-based, as Calendar.MONTH is.
        val cal = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { timeInMillis = utcMillis }
        return DatePickResult(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
    }

    /**
     * The dialog opens at the current hour and minute, uses 12- or 24-hour layout per the device
     * setting, and calls onTimeSet only if either field changed; re-picking 9:30 over 9:30 does
     * nothing.
     */
    private fun showTimePicker(selectedTime: Calendar, onTimeSet: (Int, Int) -> Unit) {
        TimePickerDialog(
                requireContext(),
                R.style.Theme_MyQ_TimePicker,
                { _, hourOfDay, minute ->
                    // If it's a new time then notify, otherwise ignore
                    if (selectedTime[Calendar.HOUR_OF_DAY] != hourOfDay || selectedTime[Calendar.MINUTE] != minute) {
                        onTimeSet(hourOfDay, minute)
                    }
                },
                selectedTime[Calendar.HOUR_OF_DAY],
                selectedTime[Calendar.MINUTE],
                DateFormat.is24HourFormat(requireActivity())
        ).show()
    }

    /**
     * Fills the subtitle resource's placeholder with the guest's first name.
     */
    override fun getSubtitleText(subtitleResId: Int): String = getString(
            subtitleResId,
            viewModel.firstName
    )

    /**
     * Tells the invite view model which step is showing; edit mode reports its own step.
     */
    override fun setupViewModel() {
        viewModel.step =
                if(isEditMode()) {
                    InviteGuestViewModel.Step.EDIT_GUEST_ACCESS_PERIOD
                } else {
                    InviteGuestViewModel.Step.ACCESS_PERIOD
                }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_access_period, container, false)
    }

    /**
     * In edit mode the current window is stamped with the account time zone (mutating the window
     * object itself) and handed back to guestDetailsViewModel, so edits are saved whenever this
     * view goes away.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if(isEditMode()) {
            val accessType = viewModel.accessType.also { accessWindow ->
                accessWindow.timeZone = viewModel.accountInfo.timeZone
            }

            guestDetailsViewModel.setAccessPeriod(accessType)
        }
    }

    /**
     * Edit mode starts from the guest's stored period and applies nothing if there is none;
     * otherwise the invite view model's window is shown. State is applied before bindListeners, so
     * no listener is attached while these initial checks are set.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if(isEditMode()) {
            guestDetailsViewModel.currentAccessPeriod?.let { accessWindow ->
                applyAccessType(accessWindow)
            }
        } else {
            applyAccessType(viewModel.accessType)
        }

        bindListeners()
        observeViewModel()
    }

    /**
     * Stores the window first because updateTemporaryDates and updateRecurringTimes read it back
     * from the view model. All radios are cleared and both sections hidden, then only the matching
     * radio and section are turned on; always-access leaves both sections hidden.
     */
    private fun applyAccessType(accessType: AccessWindow) {
        viewModel.accessType = accessType
        clearAccessSelection()

        when (accessType) {
            is AccessWindow.AlwaysAccess -> requireView().findViewById<MaterialRadioButton>(R.id.access_period_rad_btn_always).isChecked = true
            is AccessWindow.DateRangeAccess -> {
                updateTemporaryDates()
                requireView().findViewById<MaterialRadioButton>(R.id.access_period_rad_btn_temporary).isChecked = true
                requireView().findViewById<ConstraintLayout>(R.id.access_period_layout_temporary).setVisibleIfTrue(true)
                requireView().findViewById<ConstraintLayout>(R.id.access_period_layout_recurring).setVisibleIfTrue(false)
            }
            is AccessWindow.TimeWindowAccess -> {
                updateRecurringTimes()
                requireView().findViewById<MaterialRadioButton>(R.id.access_period_rad_btn_recurring).isChecked = true
                // The all-day switch mirrors the window subtype, and the between-times row is
                // shown only for a time range.
                requireView().findViewById<SwitchMaterial>(R.id.switch_all_day).isChecked = accessType is AccessWindow.TimeWindowAccess.AllDayTimeWindow
                requireView().findViewById<LinearLayout>(R.id.access_period_layout_recurring_between_times).setVisibleIfTrue(accessType !is AccessWindow.TimeWindowAccess.AllDayTimeWindow)
                requireView().findViewById<ConstraintLayout>(R.id.access_period_layout_temporary).setVisibleIfTrue(false)
                requireView().findViewById<ConstraintLayout>(R.id.access_period_layout_recurring).setVisibleIfTrue(true)
            }
        }
    }

    private fun bindListeners() {
        // Next submits the step once the view model makes the button visible.
        requireView().findViewById<FloatingActionButton>(R.id.access_period_btn_next). setOnSafeClickListener { onNextClicked() }
        requireView().findViewById<LinearLayout>(R.id.access_period_layout_temporary_start_date_picker).setOnSafeClickListener { onTemporaryStartDateClicked() }
        requireView().findViewById<TextView>(R.id.access_period_txt_temporary_start_time).setOnSafeClickListener { onTemporaryStartTimeClicked() }
        requireView().findViewById<LinearLayout>(R.id.access_period_layout_temporary_end_date_picker).setOnSafeClickListener { onTemporaryEndDateClicked() }
        requireView().findViewById<TextView>(R.id.access_period_txt_temporary_end_time).setOnSafeClickListener { onTemporaryEndTimeClicked() }
        // Each radio installs a new default window (always, today's range, or all-day recurring),
        // discarding any edits made under the previous choice.
        requireView().findViewById<MaterialRadioButton>(R.id.access_period_rad_btn_always).setOnCheckedListener {
            applyAccessType(AccessWindow.AlwaysAccess(viewModel.accountInfo.timeZone))
        }
        requireView().findViewById<MaterialRadioButton>(R.id.access_period_rad_btn_temporary).setOnCheckedListener {
            applyAccessType(AccessWindow.DateRangeAccess.TodayDateRange(viewModel.accountInfo.timeZone))
        }
        requireView().findViewById<MaterialRadioButton>(R.id.access_period_rad_btn_recurring).setOnCheckedListener {
            applyAccessType(AccessWindow.TimeWindowAccess.AllDayTimeWindow(viewModel.accountInfo.timeZone))
        }
        // The switch swaps between all-day and a default time range while keeping the selected
        // week days.
        requireView().findViewById<SwitchMaterial>(R.id.switch_all_day).setOnCheckedChangeListener(::onRecurringToggled)
        // Both the row and its text open the same start-time picker; the end-time pair below works
        // the same way.
        requireView().findViewById<LinearLayout>(R.id.access_period_layout_recurring_time_start).setOnSafeClickListener(::onRecurringStartTimeClicked)
        requireView().findViewById<TextView>(R.id.access_period_txt_recurring_start_time).setOnSafeClickListener(::onRecurringStartTimeClicked)
        requireView().findViewById<LinearLayout>(R.id.access_period_layout_recurring_time_end).setOnSafeClickListener(::onRecurringEndTimeClicked)
        requireView().findViewById<TextView>(R.id.access_period_txt_recurring_end_time).setOnSafeClickListener(::onRecurringEndTimeClicked)
        // Week days are changed in place on the current window; the callback is ignored unless the
        // window is a recurring one.
        requireView().findViewById<DayPicker>(R.id.view_day_picker).onDayCheckedListener = { weekDay, checked ->
            (viewModel.accessType as? AccessWindow.TimeWindowAccess)?.also {
                if (checked) {
                    it.weekDays.add(weekDay)
                } else {
                    it.weekDays.remove(weekDay)
                }
            }
        }
    }

    private fun observeViewModel() {
        // Dialog2 becomes an error dialog whose optional button labels and actions are passed as
        // null when absent; SuccessDialog moves on to device selection.
        viewModel.getDialogState().observe(viewLifecycleOwner) { dialogState ->
            when (dialogState) {
                is InviteGuestViewModel.DialogState.Dialog2 -> sequenceHost.sharedHelper.displayErrorDialog(
                        activity,
                        getString(dialogState.messageRes),
                        getString(dialogState.title),
                        dialogState.positiveAction?.labelRes?.let { getString(it) },
                        dialogState.positiveAction?.onAction?.let { DialogInterface.OnClickListener { _, _ -> it.invoke() } },
                        null,
                        dialogState.negativeAction?.labelRes?.let { getString(it) },
                        dialogState.negativeAction?.onAction?.let { DialogInterface.OnClickListener { _, _ -> it.invoke() } }
                )
                is InviteGuestViewModel.DialogState.SuccessDialog ->
                    sequenceHost.pushFragment(DeviceSelectionFragment.newInstance(false))
            }.identity()
        }
        // The next button's visibility follows the view model's flag.
        viewModel.getShowNextButton().observe(viewLifecycleOwner) { isVisible ->
            updateNextButton(isVisible)
        }
    }

    private fun updateNextButton(showNextButton: Boolean) {
        requireView().findViewById<FloatingActionButton>(R.id.access_period_btn_next).setVisibleIfTrue(showNextButton)
    }

    /**
     * Resets all three radios and hides both sections so applyAccessType can turn on exactly one
     * choice.
     */
    private fun clearAccessSelection() {
        requireView().findViewById<MaterialRadioButton>(R.id.access_period_rad_btn_always).isChecked = false
        requireView().findViewById<MaterialRadioButton>(R.id.access_period_rad_btn_temporary).isChecked = false
        requireView().findViewById<MaterialRadioButton>(R.id.access_period_rad_btn_recurring).isChecked = false
        requireView().findViewById<ConstraintLayout>(R.id.access_period_layout_temporary).setVisibleIfTrue(false)
        requireView().findViewById<ConstraintLayout>(R.id.access_period_layout_recurring).setVisibleIfTrue(false)
    }

    /**
     * Reachable only while the temporary section is visible, which applyAccessType shows only for
     * a DateRangeAccess, so the cast holds. The start-date scope supplies both the preselected day
     * and the earliest allowed day.
     */
    private fun onTemporaryStartDateClicked() {
        val dateRange = (viewModel.accessType as AccessWindow.DateRangeAccess)
        val startDate = dateRange.picker.startDateScope()

        showDatePicker(startDate.currentSelection.timeInMillis, startDate.minimumThreshold.timeInMillis) { selection ->
            val result = toDatePickResult(selection)
            dateRange.setStartDate(result.year, result.month, result.dayOfMonth)
            updateTemporaryDates()
        }
    }

    /**
     * Changes only the start time, then redraws both dates and times.
     */
    private fun onTemporaryStartTimeClicked() {
        val dateRange = (viewModel.accessType as AccessWindow.DateRangeAccess)
        showTimePicker(dateRange.picker.startTimeScope().currentSelection) { hourOfDay, minute ->
            dateRange.setStartTime(hourOfDay, minute)
            updateTemporaryDates()
        }
    }

    /**
     * Same flow as the start date, with limits from the end-date scope.
     */
    private fun onTemporaryEndDateClicked() {
        val dateRange = (viewModel.accessType as AccessWindow.DateRangeAccess)
        val endDate = dateRange.picker.endDateScope()

        showDatePicker(endDate.currentSelection.timeInMillis, endDate.minimumThreshold.timeInMillis) { selection ->
            val result = toDatePickResult(selection)
            dateRange.setEndDate(result.year, result.month, result.dayOfMonth)
            updateTemporaryDates()
        }
    }

    /**
     * Opens at the end time held by the end-time scope.
     */
    private fun onTemporaryEndTimeClicked() {
        val dateRange = (viewModel.accessType as AccessWindow.DateRangeAccess)
        showTimePicker(dateRange.picker.endTimePickerScope().currentSelection) { hourOfDay, minute ->
            dateRange.setEndTime(hourOfDay, minute)
            updateTemporaryDates()
        }
    }

    /**
     * A new window is built rather than mutating the old one because all-day and time range are
     * different subtypes. Its default week days are cleared and replaced by the old window's, so
     * Mon and Wed selected before toggling are exactly Mon and Wed after.
     */
    private fun onRecurringToggled(compoundButton: CompoundButton, enable: Boolean) {
        val dayList = (viewModel.accessType as AccessWindow.TimeWindowAccess).weekDays
        val timeRecurring = if (enable) {
            AccessWindow.TimeWindowAccess.AllDayTimeWindow(viewModel.accountInfo.timeZone)
        } else {
            AccessWindow.TimeWindowAccess.TimeRangeAccess.DefaultTimeRange(viewModel.accountInfo.timeZone)
        }.apply {
            weekDays.clear()
            dayList.forEach { weekDay -> weekDays.add(weekDay) }
        }
        // The between-times row is hidden when all-day is on, and the labels are redrawn from the
        // new window.
        viewModel.accessType = timeRecurring
        requireView().findViewById<LinearLayout>(R.id.access_period_layout_recurring_between_times).setVisibleIfTrue(!enable)
        updateRecurringTimes()
    }

    /**
     * The cast needs a time range, which holds only while the all-day switch is off and these
     * controls are shown.
     */
    private fun onRecurringStartTimeClicked() {
        val timeRecurring = viewModel.accessType as AccessWindow.TimeWindowAccess.TimeRangeAccess
        showTimePicker(timeRecurring.picker.startScope().currentSelection) { hourOfDay, minute ->
            timeRecurring.setStartTime(hourOfDay, minute)
            updateRecurringTimes()
        }
    }

    /**
     * Same flow as the start time, using the end scope.
     */
    private fun onRecurringEndTimeClicked() {
        val timeRecurring = viewModel.accessType as AccessWindow.TimeWindowAccess.TimeRangeAccess
        showTimePicker(timeRecurring.picker.endScope().currentSelection) { hourOfDay, minute ->
            timeRecurring.setEndTime(hourOfDay, minute)
            updateRecurringTimes()
        }
    }

    /**
     * Logs the tap before submitting; the result comes back through the dialog state observed in
     * observeViewModel.
     */
    private fun onNextClicked() {
        sdk.logSimpleEvent(
                AnalyticsCategory.MYQ_GUESTS,
                AnalyticsAction.NEXT
        )
        viewModel.submitStep()
    }

    /**
     * Redraws all four temporary labels from the window with the shared US-locale formatters.
     */
    private fun updateTemporaryDates() {
        val dateRange = viewModel.accessType as AccessWindow.DateRangeAccess
        requireView().findViewById<TextView>(R.id.text_temporary_start_date).text = dateFormat.format(dateRange.startDate)
        requireView().findViewById<TextView>(R.id.text_temporary_end_date).text = dateFormat.format(dateRange.endDate)
        requireView().findViewById<TextView>(R.id.access_period_txt_temporary_start_time).text = timeFormat.format(dateRange.startDate)
        requireView().findViewById<TextView>(R.id.access_period_txt_temporary_end_time).text = timeFormat.format(dateRange.endDate)
    }

    /**
     * The day picker is always refreshed; time labels are written only for a time range, so an
     * all-day window leaves them as they were while their row is hidden.
     */
    private fun updateRecurringTimes() {
        val timeRecurring = viewModel.accessType as AccessWindow.TimeWindowAccess

        requireView().findViewById<DayPicker>(R.id.view_day_picker).setDaysOfWeek(timeRecurring.weekDays)
        if (timeRecurring is AccessWindow.TimeWindowAccess.TimeRangeAccess) {
            requireView().findViewById<TextView>(R.id.access_period_txt_recurring_start_time).text = timeFormat.format(timeRecurring.start)
            requireView().findViewById<TextView>(R.id.access_period_txt_recurring_end_time).text = timeFormat.format(timeRecurring.end)
        }
    }

    /**
     * The sequence header is shown only when inviting, not when editing.
     */
    override fun isHeaderEnabled(): Boolean = !isEditMode()

    /**
     * month is zero-based, taken directly from Calendar.MONTH.
     */
    data class DatePickResult(val year: Int, val month: Int, val dayOfMonth: Int)

    /**
     * Companion that synthesizes a fragment instance
     */
    companion object Factory {
        // Shared by all instances; times render as hour, minute and AM/PM, dates as short weekday,
        // month, day and year.
        private val timeFormat = SimpleDateFormat("h:mm a", Locale.US)
        private val dateFormat = SimpleDateFormat("EE, MMM dd, yyyy", Locale.US)

        // Stores the flag under the key read by editMode.
        fun newInstance(editMode: Boolean): AccessPeriodFragment {
            return AccessPeriodFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("edit_mode", editMode)
                }
            }
        }
    }

    override val analyticsScreen: AnalyticsScreen
        get() = AnalyticsScreen.MYQ_GUESTS_SELECT_ACCESS_SCHEDULE

    /**
     * Allows [minDate] and any later date, plus [maxDate] itself
     */
    class SelectableDateRange(
            private val minDate: Long,
            private val maxDate: Long
    ) : CalendarConstraints.DateValidator {
        /**
         * Example with minDate day 10 and maxDate day 8: day 8 is valid, day 9 is not, day 12 is.
         */
        override fun isValid(date: Long) = date >= minDate || date == maxDate
        override fun describeContents(): Int = 0
        /**
         * Writes minDate then maxDate; CREATOR reads them back in the same order.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
            writeLong(minDate)
            writeLong(maxDate)
        }

        companion object {
            /**
             * JvmField exposes CREATOR as a static field, which the Parcelable mechanism looks up
             * to rebuild the validator.
             */
            @JvmField
            val CREATOR = object : Parcelable.Creator<SelectableDateRange> {
                override fun createFromParcel(source: Parcel) = source.run {
                    SelectableDateRange(readLong(), readLong())
                }
                override fun newArray(size: Int) = arrayOfNulls<SelectableDateRange>(size)
            }
        }
    }
}
