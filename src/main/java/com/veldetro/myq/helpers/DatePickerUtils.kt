/*
 * Shows a Material date picker limited to a range and reports the confirmed day back as local
 * midnight. show turns the caller's local epoch values into UTC values with the same wall-clock
 * reading, moves the minimum back one day, and builds the constraints and the picker. It then
 * registers the confirm listener and displays the dialog. On confirm, handleSelection turns the
 * picker's UTC day into local midnight before calling the callback.
 */
package com.veldetro.myq.helpers

import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.FragmentManager
import com.veldetro.android.liftmaster.myq.R
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import java.util.Calendar
import java.util.TimeZone

class DatePickerUtils {

    companion object DatePickerHelper {

        fun show(
            todayEpochMillis: Long,
            minEpochMillis: Long,
            maxEpochMillis: Long,
            fragmentManager: FragmentManager,
            onPositiveClick: (Long) -> Unit
        ) {
            // The picker works in UTC, so the local inputs are converted first
            val sanitizedToday = toUtcMillis(todayEpochMillis)
            val sanitizedMin = toUtcMillis(minEpochMillis)
            val sanitizedMax = toUtcMillis(maxEpochMillis)

            // The lower bound handed to the picker is one day before the minimum
            val minUtcEpoch = sanitizedMin.previousDay()

            val datePicker = buildDatePicker(sanitizedToday, minUtcEpoch, sanitizedMax)

            datePicker.addOnPositiveButtonClickListener { utcMillis ->
                handleSelection(sanitizedToday, onPositiveClick, datePicker, utcMillis)
            }
            datePicker.show(fragmentManager, "datePicker")
        }

        private fun buildDatePicker(
            sanitizedToday: Long,
            minUtcEpoch: Long,
            sanitizedMax: Long
        ): MaterialDatePicker<Long> {
            // Both bounds are inclusive. The picker checks each day at its UTC midnight. Say the
            // minimum converts to 10:00 UTC on some day: the bound becomes 10:00 UTC the day
            // before. That earlier day's midnight falls below the bound, and the minimum day's own
            // midnight lies above it, so the minimum day is the first one allowed.
            val dateValidator = RangeValidator(minUtcEpoch, sanitizedMax)

            val calendarConstraints = CalendarConstraints.Builder()
                .setValidator(dateValidator)
                .setOpenAt(sanitizedToday)
                .apply {
                    val viewMonth = minOf(minUtcEpoch, sanitizedToday) // The calendar starts at the earlier of the minimum and the opening date
                    setStart(viewMonth)
                }
                .build()

            val datePicker = MaterialDatePicker.Builder.datePicker()
                .setTheme(R.style.Theme_MyQ_DatePicker)
                .setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR)
                .setCalendarConstraints(calendarConstraints)
                .setSelection(sanitizedToday)
                .build()
            return datePicker
        }

        private fun handleSelection(
            sanitizedToday: Long,
            onPositiveClick: (Long) -> Unit,
            datePicker: MaterialDatePicker<Long>,
            utcMillis: Long?
        ) {
            // The callback and dismiss run only when the confirmed value differs from
            // sanitizedToday, which keeps the hour, minute and second of the caller's today value.
            // Confirming a value equal to it does neither.
            if (utcMillis == null || sanitizedToday != utcMillis) {
                onPositiveClick(toLocalMidnight(utcMillis!!))
                datePicker.dismiss()
            }
        }

        /**
         * Takes the year, month and day of the picker's UTC value and builds midnight of that date
         * in the device zone, so the callback gets the tapped date. Without this, in a zone west
         * of UTC a UTC midnight would land on the previous local evening.
         */
        private fun toLocalMidnight(millis: Long): Long {
            val utcCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            utcCal.timeInMillis = millis

            val localCal = Calendar.getInstance()
            localCal.set(
                utcCal.get(Calendar.YEAR),
                utcCal.get(Calendar.MONTH),
                utcCal.get(Calendar.DAY_OF_MONTH),
                0, 0, 0
            )
            // set() keeps the millisecond field from the current time, so it is zeroed here to
            // give an exact midnight.
            localCal.set(Calendar.MILLISECOND, 0)
            return localCal.timeInMillis
        }

        /**
         * Keeps the local wall-clock reading and labels it as UTC. At UTC-5, local 22:30:15
         * becomes 22:30:15 UTC on the same date, an instant five hours earlier, so the picker's
         * UTC calendar shows the date the user sees locally.
         */
        private fun toUtcMillis(millis: Long): Long {
            val localCal = Calendar.getInstance()
            localCal.timeInMillis = millis
            val utcCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            utcCal.set(
                localCal.get(Calendar.YEAR),
                localCal.get(Calendar.MONTH),
                localCal.get(Calendar.DAY_OF_MONTH),
                localCal.get(Calendar.HOUR_OF_DAY),
                localCal.get(Calendar.MINUTE),
                localCal.get(Calendar.SECOND)
            )
            return utcCal.timeInMillis
        }

        private fun Long.previousDay(): Long {
            // One fixed day is 86,400,000 ms, and the L suffix keeps the product a Long. UTC
            // values have no daylight-saving shifts, so a fixed day can be subtracted.
            return this - 24 * 60 * 60 * 1000L
        }

        /**
         * Accepts a day when its value lies between min and max inclusive. It is Parcelable
         * because the picker's constraints, validator included, are written to a Parcel with the
         * dialog's arguments.
         */
        class RangeValidator(
            private val min: Long,
            private val max: Long
        ) : CalendarConstraints.DateValidator, Parcelable {
            override fun isValid(date: Long): Boolean = date in min..max

            override fun describeContents(): Int = 0

            /**
             * Writes min, then max. createFromParcel reads two longs in that same order, so the
             * two methods must change together.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeLong(min)
                parcel.writeLong(max)
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<RangeValidator> =
                    object : Parcelable.Creator<RangeValidator> {
                        override fun createFromParcel(parcel: Parcel): RangeValidator {
                            return RangeValidator(parcel.readLong(), parcel.readLong())
                        }

                        override fun newArray(size: Int): Array<RangeValidator?> {
                            return arrayOfNulls(size)
                        }
                    }
            }
        }
    }
}
