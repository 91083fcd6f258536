/*
 * Sets each RecyclerView item's four offsets from its position and the list orientation. It uses
 * separate sizes for the first item's leading edge, the gaps between items and the last item's
 * trailing edge, with defaultSpacing on the cross-axis sides. getItemOffsets asks getSideSpacing
 * once per side, and in horizontal lists left and right are mirrored under right-to-left layout.
 */
package com.veldetro.myq.view

import android.graphics.Rect
import android.view.View
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(
    private val orientation: Int,
    private val firstSpacing: Int,
    private val spacing: Int,
    private val lastSpacing: Int,
    private val defaultSpacing: Int,
) : RecyclerView.ItemDecoration() {

    /**
     * orientation is immutable and checked here, so the throwing branch in getSideSpacing is
     * unreachable for a constructed instance.
     */
    init {
        if (orientation != RecyclerView.HORIZONTAL && orientation != RecyclerView.VERTICAL) {
            throw IllegalArgumentException("Orientation must be either RecyclerView.HORIZONTAL or RecyclerView.VERTICAL")
        }
    }

    private enum class Side { LEFT, TOP, RIGHT, BOTTOM }

    companion object

    private fun isFirst(position: Int) = position == 0

    private fun isLast(position: Int, itemCount: Int) = position == itemCount - 1

    private fun getSideSpacing(side: Side, position: Int, itemCount: Int, isRtl: Boolean) = when (orientation) {
        RecyclerView.HORIZONTAL -> when (side) {
            Side.LEFT -> when {
                // Left-to-right with 3 items gives left offsets firstSpacing, 0, 0 and right
                // offsets spacing, spacing, lastSpacing; RTL mirrors these. With one item, isFirst
                // wins and lastSpacing is unused.
                isFirst(position) -> if (isRtl) spacing else firstSpacing
                isLast(position, itemCount) -> if (isRtl) lastSpacing else 0
                else -> if (isRtl) spacing else 0
            }
            Side.RIGHT -> when {
                isFirst(position) -> if (isRtl) firstSpacing else spacing
                isLast(position, itemCount) -> if (isRtl) 0 else lastSpacing
                else -> if (isRtl) 0 else spacing
            }
            else -> defaultSpacing
        }
        RecyclerView.VERTICAL -> when (side) {
            // Only the first item gets a top offset and each bottom holds the gap, so a single
            // item gets firstSpacing above and lastSpacing below.
            Side.TOP -> if (isFirst(position)) firstSpacing else 0
            Side.BOTTOM -> if (isLast(position, itemCount)) lastSpacing else spacing
            else -> defaultSpacing
        }
        else -> throw IllegalStateException("Orientation must be either RecyclerView.HORIZONTAL or RecyclerView.VERTICAL")
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A child without an adapter position leaves outRect as passed in.
        if (position == RecyclerView.NO_POSITION) return
        val isRtl = ViewCompat.getLayoutDirection(parent) == ViewCompat.LAYOUT_DIRECTION_RTL
        val itemCount = state.itemCount
        outRect.left = getSideSpacing(Side.LEFT, position, itemCount, isRtl)
        outRect.top = getSideSpacing(Side.TOP, position, itemCount, isRtl)
        outRect.right = getSideSpacing(Side.RIGHT, position, itemCount, isRtl)
        outRect.bottom = getSideSpacing(Side.BOTTOM, position, itemCount, isRtl)
    }
}
