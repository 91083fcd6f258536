/*
 * Draws a red delete backdrop behind a list row while it is swiped left, and leaves onSwiped to
 * subclasses. Dragging is off: no drag directions are registered and onMove refuses every move.
 */
package com.veldetro.myq.features.account

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.android.liftmaster.myq.R

abstract class SwipeToDeleteCallback(
    private val context: Context
)  : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        // Skips drawing for a holder that is no longer bound to an adapter position, such as one
        // being removed.
        if (viewHolder.adapterPosition == RecyclerView.NO_POSITION) return

        val background = ColorDrawable(context.resources.getColor(R.color.red_badge, context.theme))
        val itemView = viewHolder.itemView

        // dX is negative when swiping left. With right at 1080 and dX at -300, the red rect spans
        // x 780 to 1080 and widens as the swipe goes on.
        background.setBounds(itemView.right + dX.toInt(), itemView.top, itemView.right, itemView.bottom)
        background.draw(c)

        val paint = Paint()
        paint.color = context.resources.getColor(R.color.white, context.theme)
        paint.textSize = 60f
        paint.typeface = Typeface.SANS_SERIF
        paint.textAlign = Paint.Align.CENTER

        val deleteTxt = itemView.context.resources.getString(R.string.delete_cap)

        // The label is centred 200px left of the row's right edge, with its baseline at the row's
        // vertical middle.
        c.drawText(deleteTxt, itemView.right.toFloat() - 200f, (itemView.top + itemView.height / 2).toFloat(), paint)

        // The superclass applies the swipe offset to the row itself, so this method only paints
        // what the moved row uncovers.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        return false
    }
}
