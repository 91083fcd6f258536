/*
 * Shows a count in a TextView and hides the view on clear. When maxCount is anything other than
 * NO_MAX_COUNT, counts above it are capped and shown with a plus sign.
 */
package com.veldetro.utils.badge.view.implementation

import android.widget.TextView
import com.veldetro.myq.view.setVisibleIfTrue
import myq.sdk.common.misc.features.badge.view.implementation.BadgeView

class TextViewBadge @JvmOverloads constructor(
        private val badgeView: TextView,
        private val maxCount: Int = NO_MAX_COUNT
) : BadgeView {

    companion object {
        /**
         * Sentinel meaning no cap, so a real cap of -1 can't be expressed.
         */
        const val NO_MAX_COUNT = -1
    }

    override fun setCount(count: Int) {
        setCountText(badgeView, count)
        badgeView.setVisibleIfTrue(true)
    }

    override fun clear() {
        badgeView.setVisibleIfTrue(false)
        badgeView.text = ""
    }

    private fun formatCount(count: Int): String {
        return when (maxCount) {
            NO_MAX_COUNT -> {
                count.toString()
            }
            else -> {
                formatOverflowCount(count)
            }
        }
    }

    /**
     * Only counts strictly above maxCount are capped: with maxCount 99, 99 shows as "99" and 100
     * shows as "99+". Negative counts print as they are.
     */
    private fun formatOverflowCount(count: Int): String {
        return when {
            count > maxCount -> "$maxCount+"
            else -> count.toString()
        }
    }

    private fun setCountText(view: TextView, count: Int) {
        view.text = formatCount(count)
    }
}
