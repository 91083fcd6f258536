/*
 * Adds a bottom gap of spacing pixels under each RecyclerView item before the last one, so gaps
 * fall only between items.
 */
package com.veldetro.myq.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class BottomSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
    @Suppress("MagicNumber")
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State,
    ) {
        val itemCount = parent.adapter?.itemCount ?: 0
        val lastItem = itemCount - 1
        val adapterPosition = parent.getChildAdapterPosition(view)

        // With 3 items lastItem is 2, so positions 0 and 1 get the gap.
        if (adapterPosition < lastItem) {
            outRect.bottom = spacing
        }
    }
}
