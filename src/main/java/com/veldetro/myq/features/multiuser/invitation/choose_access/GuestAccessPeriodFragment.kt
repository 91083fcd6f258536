/*
 * Lets the user set the start and end date and time of a guest's access and shows them as labels.
 * When the view is created, it makes sure the shared model holds an AccessWindow.DateRangeAccess
 * and fills the four labels from it. Each of the four controls opens a Material date picker or a
 * platform time picker, seeded from the matching scope of the range's picker. A pick that differs
 * from the current value is written back into the range, and every label is redrawn. Continue
 * moves on to device selection and leaves the range in the shared view model.
 */
package com.veldetro.myq.features.multiuser.invitation.choose_access

import android.app.TimePickerDialog
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TimePicker
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.multiuser.device_selection.DeviceSelectionFragment
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceFragment
import com.veldetro.myq.features.multiuser.invitation.access_type.AccessPeriodFragment
import com.veldetro.myq.features.multiuser.invitation.guest_details.GuestDetailsViewModel
import com.veldetro.myq.view.setOnSafeClickListener
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlinx.android.synthetic.main.fragment_guest_access_period.*
import myq.sdk.data.model.invitation.access_type.AccessWindow

class GuestAccessPeriodFragment : BaseHeaderSequenceFragment<GuestDetailsViewModel>(),
    ScreenSequenceDialogFragment.ExitConfirmable {

    companion object Factory {
        /**
         * Labels always use these US-locale patterns, so a time reads like 2:05 PM even when the
         * time picker itself runs in 24-hour mode.
         */
        private val TIME_FORMAT = SimpleDateFormat("h:mm a", Locale.US)
        private val DATE_FORMAT = SimpleDateFormat("EE, MMM dd, yyyy", Locale.US)

        fun create(): GuestAccessPeriodFragment {
            return GuestAccessPeriodFragment()
        }
    }
    /**
     * Same lookup as on the pass choice screen, so the range set here stays in the model shared by
     * the whole invite sequence.
     */
    override val viewModel by lazy { sequenceHost.inviteGuestViewModel }

    override fun getSubtitleText(subtitleResId: Int): String =
        getString(subtitleResId, viewModel.firstName)

    /**
     * Holds the calendar fields read from a picked date; month stays zero-based as Calendar
     * returns it, so March is 2.
     */
    data class DatePickerResult(
        val year: Int,
        val month: Int,
        val dayOfMonth: Int,
    )

    private fun buildDatePicker(
        selectedMillis: Long,
        limitMillis: Long,
    ): MaterialDatePicker<Long> {
        // The validator receives both the lower limit and the current selection, and the calendar
        // opens on the month of the selection.
        val calendarConstraints = CalendarConstraints.Builder()
            .setValidator(
                AccessPeriodFragment.SelectableDateRange(limitMillis, selectedMillis),
            )
            .setOpenAt(selectedMillis)
            .apply {
                // The first month shown is that of the earlier of limit and selection, so a
                // selection already before the limit stays reachable; with a limit in May and a
                // selection in April, the calendar starts in April.
                setStart(limitMillis.coerceAtMost(selectedMillis))
            }
            .build()

        // Input mode 0 is MaterialDatePicker's calendar mode, so the picker opens as a month grid
        // rather than text entry, with the current selection preselected.
        return MaterialDatePicker.Builder.datePicker()
            .setTheme(R.style.Theme_MyQ_DatePicker)
            .setInputMode(0)
            .setCalendarConstraints(calendarConstraints)
            .setSelection(selectedMillis)
            .build()
    }

    private fun pickDate(
        isStart: Boolean,
    ) {
        // The cast relies on setupViews having already stored a DateRangeAccess; any other type
        // throws here.
        val accessType = viewModel.accessType as AccessWindow.DateRangeAccess
        val datePickerModel = accessType.picker
        // Start and end each have their own scope, which gives both the value to preselect and the
        // lower limit for the picker.
        val dateScope = if (isStart) {
            datePickerModel.startDateScope()
        } else {
            datePickerModel.endDateScope()
        }
        showDatePicker(
            selectedMillis = dateScope.currentSelection.timeInMillis,
            limitMillis = dateScope.minimumThreshold.timeInMillis,
        ) { selectedDateUtcMillis ->
            val selectedDate = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
                // The picker reports midnight UTC of the chosen day, so the fields are read in
                // UTC; read in a zone behind UTC, the same millis would fall on the previous day.
                timeInMillis = selectedDateUtcMillis
            }
            val parsedResult = DatePickerResult(
                year = selectedDate.get(Calendar.YEAR),
                month = selectedDate.get(Calendar.MONTH),
                dayOfMonth = selectedDate.get(Calendar.DAY_OF_MONTH),
            )

            // isStart, captured when pickDate was called, decides which end of the range receives
            // the date.
            if (isStart) {
                accessType.setStartDate(
                    year = parsedResult.year,
                    month = parsedResult.month,
                    dayOfMonth = parsedResult.dayOfMonth,
                )
            } else {
                accessType.setEndDate(
                    year = parsedResult.year,
                    month = parsedResult.month,
                    dayOfMonth = parsedResult.dayOfMonth,
                )
            }

            // Redraws every label from the model, not only the one that was edited.
            updateDateLabels()
        }
    }

    private fun pickTime(
        isStart: Boolean,
    ) {
        val accessType = viewModel.accessType as AccessWindow.DateRangeAccess
        val datePickerModel = accessType.picker
        val timeScope = if (isStart) {
            datePickerModel.startTimeScope()
        } else {
            datePickerModel.endTimePickerScope()
        }

        // The dialog opens on the scope's current hour and minute.
        showTimePicker(
            selectedTime = timeScope.currentSelection,
        ) { hour, minute ->
            if (isStart) {
                accessType.setStartTime(hour, minute)
            } else {
                accessType.setEndTime(hour, minute)
            }
            updateDateLabels()
        }
    }

    private fun showDatePicker(
        selectedMillis: Long,
        limitMillis: Long,
        onDateSelected: (Long) -> Unit,
    ) {
        val datePicker = buildDatePicker(
            selectedMillis,
            limitMillis,
        )
        // The preselected millis are passed along so onDatePicked can compare the pick against
        // them.
        datePicker.addOnPositiveButtonClickListener {
            onDatePicked(
                selectedMillis,
                onDateSelected,
                datePicker,
                it,
            )
        }
        // Shown through the child fragment manager, so the picker belongs to this fragment.
        datePicker.show(childFragmentManager, "datePicker")
    }

    // Only reacts when a date other than the current selection was picked.
    private fun onDatePicked(
        selectedMillis: Long,
        onDateSelected: (Long) -> Unit,
        datePicker: MaterialDatePicker<Long>,
        pickedDateUtcMs: Long?,
    ) {
        if (selectedMillis != pickedDateUtcMs) {
            onDateSelected(pickedDateUtcMs!!)
            datePicker.dismiss()
        }
    }

    private fun showTimePicker(
        selectedTime: Calendar,
        onTimeSet: (hour: Int, minute: Int) -> Unit,
    ) {
        // Whether the dialog uses 24-hour mode follows the device setting, read through the
        // activity.
        TimePickerDialog(
            requireContext(),
            R.style.Theme_MyQ_TimePicker,
            { picker, hour, minute -> onTimePicked(selectedTime, onTimeSet, picker, hour, minute) },
            selectedTime.get(Calendar.HOUR_OF_DAY),
            selectedTime.get(Calendar.MINUTE),
            DateFormat.is24HourFormat(requireActivity()),
        ).show()
    }

    // Only reacts when a time other than the current selection was picked.
    private fun onTimePicked(
        currentSelection: Calendar,
        onTimeSet: (hour: Int, minute: Int) -> Unit,
        picker: TimePicker?,
        hour: Int,
        minute: Int,
    ) {
        // Compares on HOUR_OF_DAY, the same 0 to 23 field the dialog was seeded with; picking
        // 14:30 again over a 14:30 selection matches, and nothing is written.
        val sameTime = currentSelection.get(Calendar.HOUR_OF_DAY) == hour &&
            currentSelection.get(Calendar.MINUTE) == minute
        if (!sameTime) {
            onTimeSet(hour, minute)
        }
    }

    private fun setupViews() {
        // This runs on every view creation; a range already in the model is kept, so returning to
        // this screen keeps earlier picks. It must come before updateDateLabels, which casts accessType.
        if (viewModel.accessType !is AccessWindow.DateRangeAccess) {
            // A fresh range from TodayDateRange is built in the account's time zone.
            viewModel.accessType = AccessWindow.DateRangeAccess.TodayDateRange(viewModel.accountInfo.timeZone)
        }

        updateDateLabels()

        // Set directly from its own resource, formatted with the guest's first name.
        subtitle_text.text =
            getString(R.string.guest_choose_access_period_sub_title, viewModel.firstName)

        // Each control calls pickDate or pickTime, with isStart telling which end of the range it
        // edits.
        access_period_start_date_picker.apply {
            setOnSafeClickListener { onStartDateClicked() }
        }
        access_period_start_time.apply {
            setOnSafeClickListener { onStartTimeClicked() }
        }
        access_period_end_date_picker.apply {
            setOnSafeClickListener { onEndDateClicked() }
        }
        access_period_end_time.apply {
            setOnSafeClickListener { onEndTimeClicked() }
        }
        continue_button.apply {
            setOnClickListener(::onContinueClicked)
        }
    }

    private fun onStartDateClicked() {
        pickDate(isStart = true)
    }

    private fun onStartTimeClicked() {
        pickTime(isStart = true)
    }

    private fun onEndDateClicked() {
        pickDate(isStart = false)
    }

    private fun onEndTimeClicked() {
        pickTime(isStart = false)
    }

    private fun onContinueClicked(view: View) {
        // The range is not passed on here; it stays in viewModel.accessType for the next screens.
        sequenceHost.pushFragment(DeviceSelectionFragment.newInstance(false))
    }

    private fun updateDateLabels() {
        // Each end of the range feeds two labels: one with the date pattern and one with the time
        // pattern.
        val accessType = viewModel.accessType as AccessWindow.DateRangeAccess

        start_date_label.text = DATE_FORMAT.format(accessType.startDate)
        end_date_label.text = DATE_FORMAT.format(accessType.endDate)
        access_period_start_time.text = TIME_FORMAT.format(accessType.startDate)
        access_period_end_time.text = TIME_FORMAT.format(accessType.endDate)
    }

    override fun getExitPrompt(): ScreenSequenceDialogFragment.ExitConfirmable.ExitPrompt {
        // Supplies the same invite-guest quit prompt as the pass choice screen.
        return ScreenSequenceDialogFragment.ExitConfirmable.ExitPrompt.InviteGuestQuitPrompt()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_guest_access_period, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupViews looks up labels and controls in the inflated view, so it runs here, after
        // super.
        setupViews()
    }
}
