/*
 * Adds the same horizontal spacing, taken from a dimension resource, to both sides of every
 * RecyclerView item.
 */
package com.veldetro.myq.features.announcement.view

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(context: Context, dimension: Int) : RecyclerView.ItemDecoration() {

    /**
     * getDimension returns pixels as a float, and toInt truncates it, so 8.7 becomes 8.
     */
    private val spacing = context.resources.getDimension(dimension).toInt()

    override fun getItemOffsets(outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State) {

        // Only left and right are set, so top and bottom keep whatever values outRect already had.
        outRect.left = spacing
        outRect.right = spacing
    }
}
