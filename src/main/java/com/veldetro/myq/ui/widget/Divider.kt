/*
 * A View that draws one drawable as a straight divider: a horizontal line when orientation is
 * VERTICAL and a vertical line when it is HORIZONTAL. Insets shorten the line along its length,
 * and spacing adds empty room across its thickness. Both are read from styled attributes at
 * construction and can be changed later through clamping setters that request a new layout.
 * onMeasure sizes the thin axis from the drawable's intrinsic size plus spacing and takes the long
 * axis from the parent's measure spec. onDraw then sets the drawable's bounds from the same
 * values.
 */
package com.veldetro.myq.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import androidx.annotation.DimenRes
import androidx.core.content.res.getDrawableOrThrow

import com.veldetro.myq.ui.AttrIds
import com.veldetro.myq.ui.LayoutResources

import kotlin.math.max

/**
 * attrs has no default, so the generated overloads all take at least a context and an attribute
 * set.
 */
class Divider @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = LayoutResources.primaryLayoutId
) : View(context, attrs, defStyleAttr) {

    /**
     * Pixels cut from the start of the line along its length; for a horizontal line, getLeftInset
     * decides whether that is the left or the right side.
     */
    var insetStart: Int = 0
        set(value) {
            // Negative values are clamped, so -4 is stored as 0; an unchanged value skips
            // requestLayout.
            val clamped = max(value, 0)
            if (clamped != field) {
                field = clamped
                requestLayout()
            }
        }
    var insetEnd: Int = 0
        set(value) {
            val clamped = max(value, 0)
            if (clamped != field) {
                field = clamped
                requestLayout()
            }
        }
    /**
     * Pixels of empty room before the line across its thickness: above a horizontal line, or
     * beside a vertical one.
     */
    var spacingStart: Int = 0
        set(value) {
            val clamped = max(value, 0)
            if (clamped != field) {
                field = clamped
                requestLayout()
            }
        }
    var spacingEnd: Int = 0
        set(value) {
            val clamped = max(value, 0)
            if (clamped != field) {
                field = clamped
                requestLayout()
            }
        }

    /**
     * The empty placeholder is replaced in init, and construction throws if the style gives no
     * drawable.
     */
    var drawable: Drawable = ColorDrawable()
        set(value) {
            if (value != field) {
                field = value
                requestLayout()
            }
        }

    // HORIZONTAL draws a vertical line, VERTICAL draws a horizontal line.
    var orientation: Int = LinearLayout.VERTICAL
        set(value) {
            // Validation runs before the comparison, so any value other than HORIZONTAL or
            // VERTICAL throws IllegalArgumentException and leaves the field unchanged.
            validateOrientation(value)
            if (value != field) {
                field = value
                requestLayout()
            }
        }

    private fun validateOrientation(value: Int) {
        require(value == LinearLayout.HORIZONTAL || value == LinearLayout.VERTICAL) { "Invalid orientation value: $value." }
    }

    init {
        // Values come from the layout attributes first, then from the defStyleAttr theme
        // attribute; the finally block recycles the TypedArray even when a lookup throws.
        val ta = context.obtainStyledAttributes(attrs, AttrIds.Divider, defStyleAttr, 0)
        try {
            // The general inset is only a fallback: with inset set to 16dp and insetEnd set to
            // 4dp, insetStart gets 16dp in pixels and insetEnd gets 4dp.
            val inset = ta.getDimensionPixelOffset(AttrIds.Divider_inset, 0)
            insetStart = ta.getDimensionPixelOffset(AttrIds.Divider_insetStart, inset)
            insetEnd = ta.getDimensionPixelOffset(AttrIds.Divider_insetEnd, inset)
            val spacing = ta.getDimensionPixelOffset(AttrIds.Divider_spacing, 0)
            spacingStart = ta.getDimensionPixelOffset(AttrIds.Divider_spacingStart, spacing)
            spacingEnd = ta.getDimensionPixelOffset(AttrIds.Divider_spacingEnd, spacing)
            // Throws when the style resolves no drawable, so a Divider is never built without one.
            drawable = ta.getDrawableOrThrow(AttrIds.Divider_drawable)
            // Goes through the setter, so an invalid orientation value in XML makes construction
            // fail.
            orientation = ta.getInt(AttrIds.Divider_orientation, LinearLayout.VERTICAL)
        } finally {
            ta.recycle()
        }
    }

    /**
     * In RTL the start of a horizontal line is on the right, so the end inset goes on the left; a
     * vertical line's insets run top to bottom and need no swap.
     */
    private fun getLeftInset(): Int = when {
        layoutDirection == LAYOUT_DIRECTION_RTL && orientation == LinearLayout.VERTICAL -> insetEnd
        else -> insetStart
    }

    /**
     * In RTL a vertical line's start spacing belongs on the right, so the end spacing becomes the
     * left offset.
     */
    private fun getLeftSpacing(): Int = when {
        layoutDirection == LAYOUT_DIRECTION_RTL && orientation == LinearLayout.HORIZONTAL -> spacingEnd
        else -> spacingStart
    }

    private fun getRightInset(): Int = when {
        layoutDirection == LAYOUT_DIRECTION_RTL && orientation == LinearLayout.VERTICAL -> insetStart
        else -> insetEnd
    }

    /**
     * Example: a drawable with an intrinsic height of 2 and 8 pixels of spacing on each side gives
     * a horizontal line a minimum height of 18.
     */
    override fun getSuggestedMinimumHeight(): Int = when (orientation) {
        LinearLayout.VERTICAL -> drawable.intrinsicHeight + spacingStart + spacingEnd
        LinearLayout.HORIZONTAL -> super.getSuggestedMinimumHeight()
        else -> throwInvalidOrientation()
    }

    override fun getSuggestedMinimumWidth(): Int = when (orientation) {
        LinearLayout.VERTICAL -> super.getSuggestedMinimumWidth()
        LinearLayout.HORIZONTAL -> drawable.intrinsicWidth + spacingStart + spacingEnd
        else -> throwInvalidOrientation()
    }

    private fun drawHorizontal(canvas: Canvas) {
        val left = getLeftInset()
        // The right edge is measured from the view's width, so the line spans the width minus both
        // insets.
        val right = width - getRightInset()
        // The line starts below spacingStart and is exactly as thick as the drawable's intrinsic
        // height; spacingEnd only adds room beneath it through measuring.
        val top = spacingStart
        val divider = drawable
        divider.setBounds(left, top, right, top + divider.intrinsicHeight)
        divider.draw(canvas)
    }

    private fun drawVertical(canvas: Canvas) {
        val left = getLeftSpacing()
        val top = insetStart
        val divider = drawable
        divider.setBounds(left, top, left + divider.intrinsicWidth, height - insetEnd)
        divider.draw(canvas)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // A null canvas draws nothing.
        canvas ?: return
        when (orientation) {
            LinearLayout.VERTICAL -> drawHorizontal(canvas)
            LinearLayout.HORIZONTAL -> drawVertical(canvas)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val (w, h) = when (orientation) {
            // The thin axis ignores the spec and takes the suggested minimum. The long axis fills
            // the spec size under AT_MOST or EXACTLY and falls back to the suggested minimum when
            // UNSPECIFIED.
            LinearLayout.HORIZONTAL -> getSuggestedMinimumWidth() to View.getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec)
            LinearLayout.VERTICAL -> View.getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec) to getSuggestedMinimumHeight()
            else -> throwInvalidOrientation()
        }
        setMeasuredDimension(w, h)
    }

    // Padding is ignored; insets and spacing position the divider instead.
    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        // Every incoming value is dropped, so the padding stays zero whatever is passed.
        super.setPadding(0, 0, 0, 0)
    }

    override fun setPaddingRelative(start: Int, top: Int, end: Int, bottom: Int) {
        super.setPaddingRelative(0, 0, 0, 0)
    }

    /**
     * Each end goes through its own clamping setter, so this call can request layout twice.
     */
    fun setInset(value: Int) {
        insetStart = value
        insetEnd = value
    }

    fun setSpacing(value: Int) {
        spacingStart = value
        spacingEnd = value
    }

    /**
     * The dimension resource is converted to whole pixels before it reaches the clamping setter.
     */
    fun setInsetStartWith(@DimenRes res: Int) {
        insetStart = context.resources.getDimensionPixelOffset(res)
    }

    fun setInsetEndWith(@DimenRes res: Int) {
        insetEnd = context.resources.getDimensionPixelOffset(res)
    }

    fun setSpacingStartWith(@DimenRes res: Int) {
        spacingStart = context.resources.getDimensionPixelOffset(res)
    }

    fun setSpacingEndWith(@DimenRes res: Int) {
        spacingEnd = context.resources.getDimensionPixelOffset(res)
    }

    fun setInsetFrom(@DimenRes res: Int) {
        setInset(context.resources.getDimensionPixelOffset(res))
    }

    fun setSpacingFrom(@DimenRes res: Int) {
        setSpacing(context.resources.getDimensionPixelOffset(res))
    }

    /**
     * Declared as returning Nothing, so the when branches that call it still type-check as Int.
     */
    private fun throwInvalidOrientation(): Nothing = throw IllegalStateException("Invalid orientation value: $orientation.")
}
