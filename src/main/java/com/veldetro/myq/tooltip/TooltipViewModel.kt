/*
 * Holds a tooltip's arrow position and selected page index and turns them into drawable resources
 * and layout numbers. arrowPosition and selectedIndex are plain mutable fields. Every other
 * property is recomputed from them on each read, so a change to arrowPosition shows up in the next
 * read of any getter.
 */
package com.veldetro.myq.tooltip

import androidx.lifecycle.ViewModel
import com.veldetro.android.liftmaster.myq.R

class TooltipViewModel : ViewModel() {
    var arrowPosition: ArrowPosition = ArrowPosition.TOP_LEFT
    var selectedIndex: Int = 0
    val arrowDrawable: Int
        get() {
            return when (arrowPosition) {
                ArrowPosition.TOP_RIGHT -> R.drawable.home_screen_tooltip_top_right
                ArrowPosition.TOP_LEFT -> R.drawable.home_screen_tooltip_top_left
                ArrowPosition.BOTTOM_RIGHT -> R.drawable.home_screen_tooltip_bottom_right
                ArrowPosition.BOTTOM_LEFT -> R.drawable.home_screen_tooltip_bottom_left
                ArrowPosition.BOTTOM_CENTER -> R.drawable.home_screen_tooltip_bottom_center
            }
        }

    /**
     * Only the index equal to selectedIndex gets the selected circle; every other index, including
     * out-of-range ones, gets the transparent one.
     */
    fun getIndicatorDrawable(index: Int): Int {
        return when {
            selectedIndex == index -> R.drawable.circle_blue_selected
            else -> R.drawable.circle_white_transparent
        }
    }

    val bubbleOffset: Int
        get() {
            return when (arrowPosition) {
                ArrowPosition.TOP_RIGHT, ArrowPosition.TOP_LEFT -> 50
                else -> 110
            }
        }
    /**
     * BOTTOM_LEFT is the only position that falls through to 20.
     */
    val bubbleInset: Int
        get() {
            return when (arrowPosition) {
                ArrowPosition.TOP_RIGHT,
                ArrowPosition.TOP_LEFT,
                ArrowPosition.BOTTOM_RIGHT,
                ArrowPosition.BOTTOM_CENTER -> 30
                else -> 20
            }
        }
    val arrowStartOffset: Int
        get() {
            return when (arrowPosition) {
                ArrowPosition.TOP_RIGHT, ArrowPosition.TOP_LEFT -> 0
                else -> 62
            }
        }
    /**
     * Three tiers: 20 for both top arrows, 15 for bottom right and bottom center, and 10 for
     * BOTTOM_LEFT alone.
     */
    val arrowEndOffset: Int
        get() {
            return when (arrowPosition) {
                ArrowPosition.TOP_RIGHT, ArrowPosition.TOP_LEFT -> 20
                ArrowPosition.BOTTOM_RIGHT, ArrowPosition.BOTTOM_CENTER -> 15
                else -> 10
            }
        }
    val bubbleWidth: Int
        get() {
            return when (arrowPosition) {
                ArrowPosition.TOP_RIGHT, ArrowPosition.TOP_LEFT -> 70
                else -> 25
            }
        }

    enum class ArrowPosition {
        BOTTOM_LEFT, BOTTOM_RIGHT, BOTTOM_CENTER, TOP_LEFT, TOP_RIGHT
    }

}
