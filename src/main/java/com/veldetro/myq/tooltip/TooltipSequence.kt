/*
 * Shows a chain of tooltip dialogs, one per target view, and tells a listener when the chain ends.
 * At construction each target becomes a TooltipDialogFragment built by the dialog factory. Each
 * fragment is given the target's on-screen position and width as read at that moment. start shows
 * the first tooltip, and each advanceTo call then shows the next one or finishes. The current
 * target is the only state that changes after construction.
 */
package com.veldetro.myq.tooltip

import android.graphics.Point
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import com.veldetro.myq.common.SessionActivity
import com.veldetro.myq.tooltip.TooltipViewModel.ArrowPosition
import com.veldetro.myq.tooltip.TooltipDialogFragment.TooltipModel
import com.veldetro.utils.showDialogSafely
import myq.sdk.data.model.analytics.AnalyticsEvents

class TooltipSequence @JvmOverloads constructor(
    private val listener: TooltipSequenceListener,
    private val activity: SessionActivity,
    private val targets: List<TargetModel>,
    private val useSupportFragmentManager: Boolean = false,
    private val dialogFactory: DialogFactory = DefaultDialogFactory()
) {
    /**
     * targets must not be empty, because first() throws NoSuchElementException on an empty list.
     */
    private var currentTarget = targets.first()
    /**
     * Built eagerly in list order, so tooltips[i] belongs to targets[i]; positions and widths are
     * never read again later.
     */
    private val tooltips = targets.mapIndexed { index, target ->
        createTooltip(target, index)
    }

    // Targets in the top 30% of the screen get a top arrow; below that, the arrow is centered
    // when the target lies within 30% of half the screen width around the middle.
    private fun computeArrowPosition(targetLocation: Point): ArrowPosition {
        val width = activity.resources.displayMetrics.widthPixels
        val height = activity.resources.displayMetrics.heightPixels

        val middlePointX: Int = width / 2
        val leewayX: Double = middlePointX * .3

        // Example on a 1080x1920 screen: the middle is 540, the leeway is 162 and the top band
        // ends at y 576. A target at (600, 1000) falls in 378..702 and gets BOTTOM_CENTER, while
        // one at (300, 1000) gets BOTTOM_LEFT.
        return when {
            targetLocation.y < height * .3 -> {
                if (targetLocation.x < middlePointX) ArrowPosition.TOP_LEFT else ArrowPosition.TOP_RIGHT
            }
            targetLocation.x.toDouble() in (middlePointX - leewayX)..(middlePointX + leewayX) -> ArrowPosition.BOTTOM_CENTER
            targetLocation.x < middlePointX - leewayX -> ArrowPosition.BOTTOM_LEFT
            else -> ArrowPosition.BOTTOM_RIGHT
        }
    }

    private fun arrowPositionFor(target: TargetModel) =
        computeArrowPosition(locationOf(target.targetID))

    /**
     * Wraps with modulo, so the target after the last is the first. indexOf matches by data-class
     * equality, so duplicate targets resolve to their first occurrence.
     */
    private fun nextTarget(): TargetModel {
        val index = targets.indexOf(currentTarget)
        return targets[(index + 1) % targets.size]
    }


    /**
     * If no view has this id, the array keeps its zeros and the point is (0, 0).
     */
    private fun locationOf(id: Int): Point {
        val view = activity.findViewById<View>(id)
        val location = IntArray(2)
        view?.getLocationOnScreen(location)
        return Point(location[0], location[1])
    }

    // Image views that are not buttons count as zero width.
    private fun viewWidthOf(id: Int): Int {
        val view = activity.findViewById<View>(id)
        return when {
            view is ImageView && view !is ImageButton -> {
                0
            }
            else -> {
                view?.width ?: 0
            }
        }
    }

    private fun createTooltip(target: TargetModel, index: Int): TooltipDialogFragment {
        return dialogFactory.createDialog(
            TooltipModel(
                locationOf(target.targetID),
                viewWidthOf(target.targetID),
                target.messageRes,
                target.buttonRes,
                arrowPositionFor(target),
                true,
                index,
                targets.size,
                target.analyticsExitContentItem,
                isNotLastTarget(target)
            )
        )
    }

    private fun isNotLastTarget(target: TargetModel) = target != targets.last()

    /**
     * Both branches use the support fragment manager; the flag only chooses showDialogSafely over
     * the plain show call.
     */
    private fun showTooltip(tooltip: TooltipDialogFragment, tag: String) {
        if (useSupportFragmentManager) {
            tooltip.showDialogSafely(activity.supportFragmentManager, tag)
        } else {
            tooltip.show(activity.supportFragmentManager, tag)
        }
    }

    /**
     * Takes the index of the tooltip just handled, reduced modulo the target count. With three
     * targets, advanceTo(0) shows tooltip 1, advanceTo(1) shows tooltip 2, and advanceTo(2) calls
     * onFinished without showing anything.
     */
    fun advanceTo(index: Int) {
        currentTarget = targets.get(index % targets.size)

        if (currentTarget == targets.last()) {
            listener.onFinished()
        } else {
            currentTarget = nextTarget()
            showTooltip(tooltips[targets.indexOf(currentTarget)], currentTarget.tag)
        }
    }

    fun start() {
        showTooltip(tooltips.first(), targets.first().tag)
    }

    interface TooltipSequenceListener {
        fun onFinished()
    }

    interface DialogFactory {
        fun createDialog(tooltipDialogModel: TooltipModel): TooltipDialogFragment
    }

    private class DefaultDialogFactory : DialogFactory {
        override fun createDialog(tooltipDialogModel: TooltipModel): TooltipDialogFragment {
            return TooltipDialogFragment.newInstance(tooltipDialogModel)
        }
    }

    data class TargetModel(
        val tag: String,
        val targetID: Int,
        val messageRes: Int,
        val buttonRes: Int,
        val analyticsExitContentItem: AnalyticsEvents.AnalyticsAction?
    )

    companion object {

    }
}
