/*
 * View and fragment helpers that size a bottom sheet to the screen, hide the soft keyboard,
 * convert dp to pixels, build the camera location choices, summarise selected weekdays as text,
 * and check or work around fragment manager state.
 */
package com.veldetro.utils

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.veldetro.android.liftmaster.myq.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import myq.sdk.common.misc.features.alerts.WeekDay

/**
 * Does nothing while the dialog is null, and expects the dialog to be a BottomSheetDialog. The
 * peek height is the full display height in pixels, and the view's minimum height is that value
 * minus offset, so 2000 and 100 give 1900. The sheet then opens expanded.
 */
fun BottomSheetDialogFragment.applyBottomSheetHeight(hideable: Boolean = false, offset: Int = 0) {
    dialog?.let { dialog ->
        val bottomSheet = dialog as BottomSheetDialog
        val displayMetrics = resources.displayMetrics
        val peekHeight = displayMetrics.heightPixels
        requireView().minimumHeight = peekHeight - offset
        with(bottomSheet.behavior) {
            this.peekHeight = peekHeight
            state = BottomSheetBehavior.STATE_EXPANDED
            isHideable = hideable
        }
    }
}

fun Context.hideKeyboard(view: View) {
    val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}

fun Fragment.hideKeyboardFromFragment() {
    // Does nothing when the fragment has no view or is not attached to a context.
    view?.let { view ->
        context?.hideKeyboard(view)
    }
}

/**
 * Uses the system display density and truncates, so 10 dp at density 2.75 gives 27.
 */
fun dpToPx(dp: Int): Int {
    val density = Resources.getSystem().displayMetrics.density
    return (dp.toFloat() * density).toInt()
}

/**
 * Insertion order is kept, so Select Location comes first; keys are fixed English labels and
 * values are the localized text.
 */
fun Context.getLocationOptions(): LinkedHashMap<String, String> {
    val cameraLocationOptions = linkedMapOf<String, String>()

    cameraLocationOptions.put("Select Location", getString(R.string.select_location))
    cameraLocationOptions["Inside Garage"] = getString(R.string.camera_location_inside_garage)
    cameraLocationOptions["Front Door"] = getString(R.string.camera_location_front_door)
    cameraLocationOptions["Back Door"] = getString(R.string.camera_location_back_door)
    cameraLocationOptions["Living Room"] = getString(R.string.camera_location_living_room)
    cameraLocationOptions["Bedroom"] = getString(R.string.camera_location_bedroom)
    cameraLocationOptions["Basement"] = getString(R.string.camera_location_basement)
    cameraLocationOptions["Other"] = getString(R.string.camera_location_other)

    return cameraLocationOptions
}

/**
 * An empty list gives an empty string, and the shortcuts test only list size and membership.
 * Otherwise the caller's list is sorted in place into ascending order. Each localized name is cut
 * to its first three characters and followed by a space, so the names Monday and Wednesday give
 * "Mon Wed " with a trailing space. Every name needs at least three characters.
 */
fun Context.formatDaysOfWeek(dayOfWeeks: ArrayList<WeekDay>): String {
    if (dayOfWeeks.isEmpty()) {
        return ""
    }

    if (dayOfWeeks.size == 7) {
        return getString(R.string.everyday)
    }

    if (dayOfWeeks.size == 2 && dayOfWeeks.contains(WeekDay.SATURDAY) && dayOfWeeks.contains(WeekDay.SUNDAY)) {
        return getString(R.string.weekends)
    }

    if (dayOfWeeks.size == 5 && !dayOfWeeks.contains(WeekDay.SATURDAY) && !dayOfWeeks.contains(WeekDay.SUNDAY)) {
        return getString(R.string.weekdays)
    }

    // Sort the days of week to be in order
    dayOfWeeks.sortWith(Comparator { d1, d2 -> compareDaysOfWeek(d1, d2) })
    // compareDaysOfWeek orders by descending order value, so reversing gives ascending order.
    dayOfWeeks.reverse()

    val stringBuilder = StringBuilder()
    for (dayOfWeek in dayOfWeeks) {
        val dayOfWeekString = getString(dayOfWeek.resourceName)
        stringBuilder.append(dayOfWeekString.substring(0, 3))
        stringBuilder.append(" ")
    }

    return stringBuilder.toString()
}

private fun compareDaysOfWeek(dayOfWeek1: WeekDay, dayOfWeek2: WeekDay): Int {
    return dayOfWeek2.order.compareTo(dayOfWeek1.order)
}

fun FragmentManager.hasBackStackEntries(): Boolean {
    return backStackEntryCount > 0
}

fun FragmentManager.hasNoBackStackEntries(): Boolean {
    return !hasBackStackEntries()
}

/**
 * If show throws IllegalStateException, the dialog is removed and added again with the same tag in
 * one commit that allows state loss.
 */
fun DialogFragment.showDialogSafely(manager: FragmentManager, tag: String?) {
    // commitAllowingStateLoss lets the dialog be added after state has been saved, but this change
    // can be lost if that saved state is restored.
    try {
        show(manager, tag)
    } catch (e: IllegalStateException) {
        with(manager.beginTransaction()) {
            remove(this@showDialogSafely)
            add(this@showDialogSafely, tag)
            commitAllowingStateLoss()
        }
    }
}
