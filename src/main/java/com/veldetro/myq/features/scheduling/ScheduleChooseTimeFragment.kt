/*
 * Runs the schedule-setup step for choosing a time of day and days of the week, keeping both in
 * the ScheduleSetupViewModel that the sequence host shares across steps. When a schedule exists,
 * view creation seeds the minute count, the time label and the day picker from it. The time row
 * opens a TimePickerDialog whose result updates the label, the count and sortOrder. Day toggles
 * edit the selected-day list and then reapply it.
 */
package com.veldetro.myq.features.scheduling

import android.app.TimePickerDialog
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceFragment
import com.veldetro.myq.view.DayPicker
import com.veldetro.myq.view.setOnSafeClickListener
import com.veldetro.myq.view.setVisibleIfTrue
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.util.Calendar
import myq.sdk.common.misc.MyQUtils
import myq.sdk.data.model.analytics.AnalyticsEvents

class ScheduleChooseTimeFragment : BaseHeaderSequenceFragment<ScheduleSetupViewModel>(),
    ScreenSequenceDialogFragment.ExitConfirmable {

    /**
     * Views looked up by id; cleared in onDestroyView so a recreated view never gets stale
     * references.
     */
    private val viewCache = mutableMapOf<Int, View>()

    override fun getExitPrompt(): ScreenSequenceDialogFragment.ExitConfirmable.ExitPrompt =
        ScreenSequenceDialogFragment.ExitConfirmable.ExitPrompt.AlertNotificationsExitPrompt(true)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_schedule_choose_time, container, false)

    override val analyticsScreen: AnalyticsEvents.AnalyticsScreen
        get() =
        AnalyticsEvents.AnalyticsScreen.CREATE_SCHEDULE_CHOOSE_TIME

    /**
     * The header is disabled while editing an existing schedule.
     */
    override fun isHeaderEnabled() = !viewModel.isEditMode()

    override fun setupViewModel() {
        viewModel.setStep(ScheduleSetupViewModel.Step.CHOOSE_TIME)
    }

    /**
     * Taken from the sequence host, so every setup step reads and writes the same state.
     */
    override val viewModel: ScheduleSetupViewModel by lazy {
        sequenceHost.createScheduleViewModel
    }

    // Looks up a view by id, caching it until the view is destroyed
    fun findCachedView(id: Int): View? {
        var cached = viewCache[id]
        if (cached == null) {
            // Returns null without caching when the fragment has no view or the id is not in it,
            // so a later call tries again.
            cached = view?.findViewById<View>(id) ?: return null
            viewCache[id] = cached
        }
        return cached
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // sortOrder holds the time as minutes times 60, and count holds the same time in minutes:
        // a sortOrder of 27000 becomes a count of 450. A sortOrder of zero or less keeps the
        // current count.
        viewModel.schedule?.let { schedule ->
            // Update count to schedule time
            viewModel.setCount(if (schedule.sortOrder > 0) schedule.sortOrder / 60 else viewModel.getCount())

            // Set time text
            (findCachedView(ViewIds.choose_time_text) as TextView).text =
                MyQUtils.formatTime12h(MyQUtils.calendarFromMinutes(viewModel.getCount()))

            // Update day picker
            viewModel.loadSelectedDays()

            (findCachedView(ViewIds.choose_time_day_picker) as DayPicker).setDaysOfWeek(viewModel.getSelectedDays().toSet())
        }
        (findCachedView(ViewIds.choose_time_layout) as LinearLayout).setOnClickListener {
            onTimeClicked()
        }

        (findCachedView(ViewIds.choose_time_day_picker) as DayPicker)
            .onDayCheckedListener = { day, isChecked ->

                if (isChecked) {
                    // The list returned by getSelectedDays is changed in place; applySelectedDays
                    // then runs after every check or uncheck.
                    viewModel.getSelectedDays().add(day)
                } else {
                    viewModel.getSelectedDays().remove(day)
                }
                viewModel.applySelectedDays()
            }

        (findCachedView(ViewIds.choose_time_fab_next) as FloatingActionButton).setVisibleIfTrue(!viewModel.isEditMode())
        (findCachedView(ViewIds.choose_time_fab_next) as FloatingActionButton).setOnSafeClickListener {
            onNextClicked()
        }
    }

    private fun onTimeClicked() {
        // The picker opens at the current count and follows the device's 24-hour clock setting.
        showTimePicker(viewModel.getCount(), DateFormat.is24HourFormat(requireActivity())
        ) { result ->
            (findCachedView(ViewIds.choose_time_text) as TextView).text =
                MyQUtils.formatTime12h(MyQUtils.calendarFromMinutes(result))
            viewModel.setCount(result)
            // With no schedule loaded, only the label and count change; otherwise sortOrder is
            // kept as the count times 60.
            viewModel.schedule?.sortOrder = result * 60
        }
    }

    private fun onNextClicked() {

        // Moves on to the notification step; the shared view model carries the chosen time and
        // days.
        sequenceHost.pushFragment(ScheduleNotificationFragment.create())
    }

    private fun showTimePicker(
        initialMinutes: Int,
        is24HourFormat: Boolean,
        onTimeSelected: (Int) -> Unit
    ) {
        val currentTime = MyQUtils.calendarFromMinutes(initialMinutes)

        TimePickerDialog(
            requireContext(),
            R.style.Theme_MyQ_TimePicker,
            { _: TimePicker, hour: Int, minute: Int ->
                val totalMinutes = hour * 60 + minute
                // Minutes since midnight, e.g. 14:05 gives 14 * 60 + 5 = 845.
                onTimeSelected(totalMinutes)
            },
            currentTime.get(Calendar.HOUR_OF_DAY),
            currentTime.get(Calendar.MINUTE),
            is24HourFormat
        ).show()
    }

    companion object {
        fun newInstance() = ScheduleChooseTimeFragment()
    }

}
