/*
 * Implements BadgeViewControl on a material BottomNavigationView. Each call first fetches, or
 * creates, the BadgeDrawable for a menu item id, so the calls can come in any order. The drawable
 * is then hidden with its number cleared, shown with its number left as it was, or shown with a
 * new number. Both showing paths go through applyColors, which sets white text on the red badge
 * color and then calls applySize to recompute the offsets from the drawable's intrinsic size.
 */
package com.veldetro.utils.badge.view.implementation

import androidx.core.content.ContextCompat
import com.veldetro.android.liftmaster.myq.R
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.bottomnavigation.BottomNavigationView
import myq.sdk.common.misc.features.badge.view.implementation.BadgeViewControl

class BottomNavigationBadge(private val bottomNavigationView: BottomNavigationView) : BadgeViewControl {

    companion object {
        /**
         * Divisors for applySize: an intrinsic height of 20 px gives a vertical offset of 20 / 2.5
         * = 8, and a width of 24 px gives a horizontal offset of 24 / 3 = 8.
         */
        const val BADGE_OFFSET_HEIGHT_PROPORTION = 2.5f
        const val BADGE_OFFSET_WIDTH_PROPORTION = 3f
    }

    /**
     * Clears the number and hides the badge rather than setting a count. The drawable stays on the
     * item for later calls.
     */
    override fun setBadgeCount(itemId: Int) {
        val badgeDrawable = bottomNavigationView.getOrCreateBadge(itemId)
        badgeDrawable.clearNumber()
        badgeDrawable.isVisible = false
    }

    /**
     * Shows the badge without touching its number, so a number set earlier stays visible.
     */
    override fun setBadgeStyle(itemId: Int) {
        val badgeDrawable = bottomNavigationView.getOrCreateBadge(itemId)
        applyColors(badgeDrawable)
        badgeDrawable.isVisible = true
    }

    /**
     * Styles the badge, then shows the given number. This is the only public method here that sets
     * a number.
     */
    override fun setBadgePosition(itemId: Int, number: Int) {
        val badgeDrawable = bottomNavigationView.getOrCreateBadge(itemId)
        applyColors(badgeDrawable)
        applyNumber(badgeDrawable, number)
    }

    private fun applyNumber(badgeDrawable: BadgeDrawable, number: Int) {
        badgeDrawable.number = number
        badgeDrawable.isVisible = true
    }

    private fun applyColors(badgeDrawable: BadgeDrawable) {
        with(badgeDrawable) {
            badgeTextColor = ContextCompat.getColor(bottomNavigationView.context, R.color.white)
            backgroundColor = ContextCompat.getColor(bottomNavigationView.context, R.color.red_badge)
        }
        applySize(badgeDrawable)
    }

    private fun applySize(badgeDrawable: BadgeDrawable) {
        // toInt truncates toward zero, so a height of 21 gives 21 / 2.5 = 8.4 and an offset of 8.
        badgeDrawable.verticalOffset = (badgeDrawable.intrinsicHeight / BADGE_OFFSET_HEIGHT_PROPORTION).toInt()
        badgeDrawable.horizontalOffset = (badgeDrawable.intrinsicWidth / BADGE_OFFSET_WIDTH_PROPORTION).toInt()
    }
}
