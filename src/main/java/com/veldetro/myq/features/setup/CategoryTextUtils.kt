/*
 * Builds the localized prompt asking the user to choose a device to set up for a given
 * DeviceCategory, and can color the category title inside that prompt. A caller-supplied dynamic
 * title always wins. Without one, two categories map to generic labels and the rest use the
 * category's own titleId. buildHighlightedMessage formats the full prompt first, then searches it
 * for the same title to place a color span.
 */
package com.veldetro.myq.features.setup

import android.content.Context
import android.content.res.Resources
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import com.veldetro.android.liftmaster.myq.R
import myq.sdk.data.model.devices.DeviceCategory

object CategoryTextUtils {

private fun getCategoryTitle(
    context: Context,
    category: DeviceCategory,
    dynamicTitle: String?
): String {
    if (dynamicTitle != null) {
        return dynamicTitle
    }

    // SMART_ACCESS_ACCESSORIES and OTHER_OPENERS get generic labels; every other category uses its
    // own titleId resource.
    val titleRes = when (category) {
        DeviceCategory.SMART_ACCESS_ACCESSORIES -> R.string.accessory
        DeviceCategory.OTHER_OPENERS -> R.string.operator
        else -> category.titleId
    }
    return context.getString(titleRes)
}

fun getChooseDeviceMessage(
    context: Context,
    category: DeviceCategory,
    dynamicTitle: String?
): String {
    val title = getCategoryTitle(context, category, dynamicTitle)
    return context.getString(R.string.choose_MyQ_device_to_setup_with_parameter, title)
}

fun getCategoryName(
    resources: Resources,
    category: DeviceCategory
): String {
    // Unlike getCategoryTitle, OTHER_OPENERS keeps its own titleId here, and no dynamic title is
    // accepted.
    val titleRes = when (category) {
        DeviceCategory.SMART_ACCESS_ACCESSORIES -> R.string.accessory
        else -> category.titleId
    }
    return resources.getString(titleRes)
}

fun buildHighlightedMessage(
    context: Context,
    category: DeviceCategory,
    dynamicTitle: String? = null
): CharSequence {
    val fullMessage = getChooseDeviceMessage(context, category, dynamicTitle)
    val title = getCategoryTitle(context, category, dynamicTitle)

    val spannable = SpannableString(fullMessage)
    // The title is searched for in the already formatted text, so the span covers its first
    // occurrence. Both values come from the same dynamicTitle so that they match.
    val start = fullMessage.indexOf(title)

    spannable.setSpan(
        ForegroundColorSpan(ContextCompat.getColor(context, R.color.myq_blue)),
        start,
        start + title.length,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )

    return spannable
}
}
