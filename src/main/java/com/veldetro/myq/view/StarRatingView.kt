/*
 * Draws a row of star images, by default five, showing a rating with full, half and empty stars.
 * Styled attributes can override the star count, the initial rating and the three drawables, and
 * the star views are created once in the constructor. setRate repaints from scratch. It first sets
 * every star to empty, then marks a full star for each whole unit and finally draws a half or full
 * star for the rounded fraction.
 */
package com.veldetro.myq.view

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.StyleableAttributes
import java.util.Locale

class StarRatingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val stars = mutableListOf<ImageView>()
    private var selectedStarRes = R.drawable.ic_rate_star_selected
    private var halfStarRes = R.drawable.ic_rate_star_half_selected
    private var unselectedStarRes = R.drawable.ic_rate_star_unselected
    private var starCount = 5
    private var rating = 0.0f

    init {
        val typedArray: TypedArray = context.obtainStyledAttributes(
            attrs, StyleableAttributes.StarRatingView, defStyleAttr, 0
        )
        // Indices into the StarRatingView styleable.
        with(typedArray) {
            starCount = getInteger(1, starCount)
            rating = getFloat(3, rating)
            selectedStarRes = getResourceId(
                2, selectedStarRes
            )
            unselectedStarRes = getResourceId(
                4, unselectedStarRes
            )
            halfStarRes = getResourceId(
                0, halfStarRes
            )
            recycle()
        }
        // The star count is fixed here; later calls to setRate never add or remove stars.
        repeat(
            times = starCount
        ) {
            ImageView(context).apply {
                // A weight of 1 gives every star an equal share of the row's width.
                layoutParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f
                )
            }.also {
                stars.add(it)
                addView(it)
            }
        }
        setRate(rating)
    }

    fun setRate(rating: Float) {
        this.rating = rating
        stars.forEach { it.setImageResource(unselectedStarRes) }
        // The fraction is rounded to one decimal, formatted with Locale.US so the "." parses back
        // in any locale. For example, 3.46 % 1 = 0.46 becomes 0.5, and 2.96 gives 1.0, which draws
        // a fourth full star.
        val decimal: Float = String.format(Locale.US, "%.1f", rating % 1).toFloat()
        for (i in 0 until rating.toInt()) {
            // getOrNull skips indices past the last star, so ratings above the star count fill
            // only the existing stars.
            stars.getOrNull(i)?.setImageResource(selectedStarRes)
        }
        when {
            // 0.2–0.7 draws a half star after the full ones, and 0.8–1.0 a full one. For 3.46,
            // stars 0–2 are full and star 3 is half.
            decimal != 0.0f && decimal in 0.2f..0.7f -> {
                stars.getOrNull(rating.toInt())?.setImageResource(halfStarRes)
            }
            // A fraction of 0.1 matches neither range and adds nothing after the full stars.
            decimal != 0.0f && decimal in 0.8f..1.0f -> {
                stars.getOrNull(rating.toInt())?.setImageResource(selectedStarRes)
            }
        }
    }
}
