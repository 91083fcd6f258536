/*
 * Shows seven toggle buttons, one per WeekDay, inflated from a layout, and reports user changes
 * through onDayCheckedListener. Every button's change listener applies the same rule: if the
 * change left no day checked, that button is checked again; otherwise the day and its new state
 * are passed on. setDaysOfWeek loads a selection from code with the listeners detached, so loading
 * neither reports changes nor applies the rule, and then reattaches them. uncheckAll and
 * disableDays act on all seven buttons directly.
 */
package com.veldetro.myq.view

import android.content.Context
import android.util.AttributeSet
import android.widget.CompoundButton
import android.widget.ToggleButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.veldetro.android.liftmaster.myq.R
import myq.sdk.common.misc.features.alerts.WeekDay

class DayPicker @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Receives the day and its new checked state after each toggle change made while the listeners
     * are attached; setDaysOfWeek never calls it.
     */
    var onDayCheckedListener: ((weekDay: WeekDay, checked: Boolean) -> Unit)? = null

    private val sundayButton: ToggleButton
    private val mondayButton: ToggleButton
    private val tuesdayButton: ToggleButton
    private val wednesdayButton: ToggleButton
    private val thursdayButton: ToggleButton
    private val fridayButton: ToggleButton
    private val saturdayButton: ToggleButton

    /**
     * The layout must be inflated before the lookups. Listeners are attached only after all seven
     * fields are set, because every handler reads all of them through allDaysUnchecked.
     */
    init {
        inflate(context, R.layout.daypicker, this)
        sundayButton = findViewById(R.id.daypicker_tb_sunday)
        mondayButton = findViewById(R.id.daypicker_tb_monday)
        tuesdayButton = findViewById(R.id.daypicker_tb_tuesday)
        wednesdayButton = findViewById(R.id.daypicker_tb_wednesday)
        thursdayButton = findViewById(R.id.daypicker_tb_thursday)
        fridayButton = findViewById(R.id.daypicker_tb_friday)
        saturdayButton = findViewById(R.id.daypicker_tb_saturday)

        attachListeners()
    }

    /**
     * This runs inside a change listener, so the button that just changed already shows its new
     * state. It returns true only when all seven are off.
     */
    private fun allDaysUnchecked():Boolean {
        return !sundayButton.isChecked &&
                !mondayButton.isChecked &&
                !tuesdayButton.isChecked &&
                !wednesdayButton.isChecked &&
                !thursdayButton.isChecked &&
                !fridayButton.isChecked &&
                !saturdayButton.isChecked
    }

    /**
     * Detaching lets setDaysOfWeek change states without triggering the one-day rule or the
     * outside listener.
     */
    private fun clearListeners() {
        sundayButton.setOnCheckedChangeListener(null)
        mondayButton.setOnCheckedChangeListener(null)
        tuesdayButton.setOnCheckedChangeListener(null)
        wednesdayButton.setOnCheckedChangeListener(null)
        thursdayButton.setOnCheckedChangeListener(null)
        fridayButton.setOnCheckedChangeListener(null)
        saturdayButton.setOnCheckedChangeListener(null)
    }

    private fun attachListeners() {
        // Inside the lambda, this is the DayPicker, which is passed on as picker; the handlers do
        // not use buttonView.
        sundayButton.setOnCheckedChangeListener { buttonView, isChecked -> onSundayCheckedChanged(this, buttonView, isChecked) }
        mondayButton.setOnCheckedChangeListener { buttonView, isChecked -> onMondayCheckedChanged(this, buttonView, isChecked) }
        tuesdayButton.setOnCheckedChangeListener { buttonView, isChecked -> onTuesdayCheckedChanged(this, buttonView, isChecked) }
        wednesdayButton.setOnCheckedChangeListener { buttonView, isChecked -> onWednesdayCheckedChanged(this, buttonView, isChecked) }
        thursdayButton.setOnCheckedChangeListener { buttonView, isChecked -> onThursdayCheckedChanged(this, buttonView, isChecked) }
        fridayButton.setOnCheckedChangeListener { buttonView, isChecked -> onFridayCheckedChanged(this, buttonView, isChecked) }
        saturdayButton.setOnCheckedChangeListener { buttonView, isChecked -> onSaturdayCheckedChanged(this, buttonView, isChecked) }
    }

    // At least one day stays selected: unchecking the last one re-checks it.
    private fun onSundayCheckedChanged(picker: DayPicker, buttonView: CompoundButton, isChecked: Boolean) {
        // Re-checking here fires this same handler again with isChecked true. That time a day is
        // checked, so the outside listener gets (SUNDAY, true) and never sees the uncheck. The
        // other six handlers trace the same way.
        if (picker.allDaysUnchecked()) {
            picker.sundayButton.isChecked = true
        }
        else picker.onDayCheckedListener?.invoke(WeekDay.SUNDAY, isChecked)
    }

    private fun onMondayCheckedChanged(picker: DayPicker, buttonView: CompoundButton, isChecked: Boolean) {
        if (picker.allDaysUnchecked()) {
            picker.mondayButton.isChecked = true
        }
        else picker.onDayCheckedListener?.invoke(WeekDay.MONDAY, isChecked)
    }

    private fun onTuesdayCheckedChanged(picker: DayPicker, buttonView: CompoundButton, isChecked: Boolean) {
        if (picker.allDaysUnchecked()) {
            picker.tuesdayButton.isChecked = true
        }
        else picker.onDayCheckedListener?.invoke(WeekDay.TUESDAY, isChecked)
    }

    private fun onWednesdayCheckedChanged(picker: DayPicker, buttonView: CompoundButton, isChecked: Boolean) {
        if (picker.allDaysUnchecked()) {
            picker.wednesdayButton.isChecked = true
        }
        else picker.onDayCheckedListener?.invoke(WeekDay.WEDNESDAY, isChecked)
    }

    private fun onThursdayCheckedChanged(picker: DayPicker, buttonView: CompoundButton, isChecked: Boolean) {
        if (picker.allDaysUnchecked()) {
            picker.thursdayButton.isChecked = true
        }
        else picker.onDayCheckedListener?.invoke(WeekDay.THURSDAY, isChecked)
    }

    private fun onFridayCheckedChanged(picker: DayPicker, buttonView: CompoundButton, isChecked: Boolean) {
        if (picker.allDaysUnchecked()) {
            picker.fridayButton.isChecked = true
        }
        else picker.onDayCheckedListener?.invoke(WeekDay.FRIDAY, isChecked)
    }

    private fun onSaturdayCheckedChanged(picker: DayPicker, buttonView: CompoundButton, isChecked: Boolean) {
        if (picker.allDaysUnchecked()) {
            picker.saturdayButton.isChecked = true
        }
        else picker.onDayCheckedListener?.invoke(WeekDay.SATURDAY, isChecked)
    }

    /**
     * Only isEnabled changes; checked states and listeners stay as they are.
     */
    fun disableDays() {
        sundayButton.isEnabled = false
        mondayButton.isEnabled = false
        tuesdayButton.isEnabled = false
        wednesdayButton.isEnabled = false
        thursdayButton.isEnabled = false
        fridayButton.isEnabled = false
        saturdayButton.isEnabled = false
    }

    /**
     * Unless called from setDaysOfWeek, this runs with the listeners attached, so the rule still
     * applies. With Monday and Wednesday checked, Monday goes off and reports (MONDAY, false).
     * Wednesday then goes off, is re-checked and reports (WEDNESDAY, true).
     */
    fun uncheckAll() {
        sundayButton.isChecked = false
        mondayButton.isChecked = false
        tuesdayButton.isChecked = false
        wednesdayButton.isChecked = false
        thursdayButton.isChecked = false
        fridayButton.isChecked = false
        saturdayButton.isChecked = false
    }

    /**
     * Everything is cleared first so that days not in the set end up unchecked. An empty set
     * leaves all seven off, because the one-day rule lives only in the listeners. Any WeekDay
     * value other than the seven named falls to the else branch and is ignored.
     */
    fun setDaysOfWeek(days: Set<WeekDay>) {
        clearListeners()
        uncheckAll()
        days.forEach {
            when(it) {
                WeekDay.SUNDAY -> sundayButton.isChecked = true
                WeekDay.MONDAY -> mondayButton.isChecked = true
                WeekDay.TUESDAY -> tuesdayButton.isChecked = true
                WeekDay.WEDNESDAY -> wednesdayButton.isChecked = true
                WeekDay.THURSDAY -> thursdayButton.isChecked = true
                WeekDay.FRIDAY -> fridayButton.isChecked = true
                WeekDay.SATURDAY -> saturdayButton.isChecked = true
                else -> { /* no op */ }
            }
        }
        attachListeners()
    }
}
