/*
 * Shows a circular avatar that is a circle-cropped image from a path, a drawable resource, typed
 * initials, or a default user icon, in that order of preference. Every public property setter
 * calls refreshContent, which picks the case and then repaints the circular background and the
 * optional status dot. The constructor inflates the child layout first and then assigns each
 * styled attribute through those setters. The result is that the view refreshes several times
 * during construction. The background and status values are color resource ids, not color ints;
 * circleDrawable resolves them.
 */
package com.veldetro.myq.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.StyleableAttributes
import com.veldetro.utils.dpToPx

class PlaceholderImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    // Every property change redraws the placeholder.
    var initials: String = ""
        set(value) {
            field = value
            refreshContent()
        }
    var imagePath: String = ""
        set(value) {
            field = value
            refreshContent()
        }
    /**
     * -1 (NO_COLOR) means no drawable is set, and hasIconRes tests against it.
     */
    var imageRes: Int = -1
        set(value) {
            field = value
            refreshContent()
        }
    /**
     * A color resource id, resolved through ContextCompat.getColor in circleDrawable.
     */
    var circleBackgroundColor: Int = R.color.imperial
        set(value) {
            field = value
            refreshContent()
        }
    /**
     * NO_COLOR hides the status dot. Any other value is a color resource id for it.
     */
    var statusIndicatorViewColor: Int = -1
        set(value) {
            field = value
            refreshContent()
        }
    /**
     * Size in pixels. 0 keeps the size the inflated layout gives the initials text.
     */
    var initialsTextSize: Int = 0
        set(value) {
            field = value
            refreshContent()
        }
    private val placeholderText by findViewLazy<TextView>(R.id.placeholder_txt)
    private val placeholderImage by findViewLazy<ImageView>(R.id.placeholder_img)
    private val placeholderViewStatus by findViewLazy<View>(R.id.placeholder_view_status)
    private val placeholderConstraintView by findViewLazy<View>(R.id.placeholder_constraint)

    companion object {
        const val NO_COLOR = -1
        const val DEFAULT_BACKGROUND_RES = R.color.imperial
    }

    init {
        // Inflation has to come before the attribute assignments below. Each of those setters
        // calls refreshContent, which reads the child views.
        LayoutInflater.from(context)
            .inflate(R.layout.view_circle_image_placeholder, this, true)
        val typedArray: TypedArray = context.obtainStyledAttributes(
            attrs, StyleableAttributes.PlaceholderCircleImageView, defStyleAttr, 0
        )
        // Indices into the PlaceholderCircleImageView styleable.
        initials = typedArray.getString(4) ?: ""
        imageRes = typedArray.getResourceId(1, -1)
        circleBackgroundColor = typedArray.getResourceId(
            0,
            DEFAULT_BACKGROUND_RES
        )
        statusIndicatorViewColor = typedArray.getResourceId(3, NO_COLOR)
        initialsTextSize = typedArray.getDimensionPixelSize(2, 0)
        // The TypedArray is recycled only after every attribute has been copied out.
        typedArray.recycle()
    }

    private val hasIconRes: Boolean get() = imageRes != NO_COLOR
    private val hasImage: Boolean get() = hasImagePath || hasIconRes
    private val hasImagePath: Boolean get() = !imagePath.isNullOrEmpty()

    private fun applyCircleBackground(@ColorRes colorRes: Int) {
        placeholderConstraintView.background = circleDrawable(colorRes)
    }

    /**
     * A non-empty path wins and is loaded through Glide. With an empty path this falls back to
     * imageRes, which hasImage guarantees is set.
     */
    private fun showImage() = imagePath.takeIf(String::isNotEmpty)?.let(
        ::loadImagePath
    ) ?: showImageResource(imageRes)

    /**
     * The initials are cleared so no text sits over the loaded image.
     */
    private fun loadImagePath(path: String) =
        Glide.with(this).load(path).transform(CircleCrop()).into(placeholderImage)
            .also { placeholderText.text = "" }

    private fun showImageResource(@DrawableRes resId: Int) {
        placeholderText.text = ""
        placeholderImage.setImageResource(resId)
    }

    private fun showInitials(text: String) {
        placeholderText.apply {
            setText(text)
        }
        // The image is cleared so the initials are not drawn over a previous image.
        placeholderImage.setImageDrawable(null)
        // A size of 0 leaves the layout's own text size in place.
        if (initialsTextSize != 0) {
            placeholderText.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, initialsTextSize.toFloat()
            )
        }
    }

    private fun updateStatusIndicator(@ColorRes colorRes: Int) {
        when (colorRes) {
            NO_COLOR -> placeholderViewStatus.visibility = View.GONE
            else -> {
                placeholderViewStatus.visibility = View.VISIBLE
                placeholderViewStatus.background = circleDrawable(colorRes).apply {
                    setStroke(dpToPx(1), ContextCompat.getColor(context, R.color.white))
                }
                // This is posted so it runs after the current layout pass. It then places the dot
                // on a circle whose radius is half of this view's layout-params height.
                post {
                    (placeholderViewStatus.layoutParams as ConstraintLayout.LayoutParams).circleRadius =
                        layoutParams.height / 2
                    requestLayout()
                }
            }
        }
    }

    private fun circleDrawable(color: Int) = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(ContextCompat.getColor(context, color))
    }

    /**
     * The order matters here: any image beats initials, and empty initials with no image fall back
     * to the default user icon. The background and status dot are reapplied on every call.
     */
    private fun refreshContent() {
        when {
            hasImage -> showImage()
            initials.isEmpty() -> showImageResource(R.drawable.ic_icon_user_material)
            else -> showInitials(initials)
        }
        applyCircleBackground(circleBackgroundColor)
        updateStatusIndicator(statusIndicatorViewColor)
    }
}
