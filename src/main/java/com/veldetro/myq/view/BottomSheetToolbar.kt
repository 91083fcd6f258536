/*
 * A Toolbar that inflates its own content with back and close image buttons and exposes their
 * visibility and click handlers as properties. Construction reads the two visibility flags from
 * styled attributes, then inflates the content, wires each button to its optional lambda and
 * applies the flags. Each visibility setter re-applies both flags.
 */
package com.veldetro.myq.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.annotation.AttrRes
import androidx.appcompat.widget.Toolbar

import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.StyleableAttributes
import com.veldetro.myq.veldetro.ViewIds

class BottomSheetToolbar @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0,
) : Toolbar(context, attributeSet, defStyleAttr) {

    /**
     * Set during init before contentView exists, so the value is only stored until inflateContent
     * applies it.
     */
    var backVisible: Boolean = false
        set(value) {
            field = value
            updateButtonVisibility()
        }

    var closeVisible: Boolean = true
        set(value) {
            field = value
            updateButtonVisibility()
        }

    var onBackButtonClicked: (() -> Unit)? = null
    var onCloseButtonClicked: (() -> Unit)? = null

    // Null until the content layout has been inflated.
    private var contentView: View? = null

    init {
        val attrs = context.obtainStyledAttributes(attributeSet, StyleableAttributes.BottomSheetToolbar, defStyleAttr, 0)
        // Indexes 0 and 1 are read by position, and the current property values serve as defaults.
        backVisible = attrs.getBoolean(0, backVisible)
        closeVisible = attrs.getBoolean(1, closeVisible)

        attrs.recycle()

        inflateContent()
    }

    private fun inflateContent() {
        // With attachToRoot set to true, inflate returns this toolbar, so contentView is the
        // toolbar itself.
        val view = LayoutInflater.from(this.context).inflate(R.layout.view_bottom_sheet_toolbar, this, true)
        contentView = view

        view.findViewById<ImageView>(ViewIds.bottom_sheet_toolbar_img_close).setOnClickListener { handleCloseClick() }
        view.findViewById<ImageView>(ViewIds.bottom_sheet_toolbar_img_back).setOnClickListener { handleBackClick() }

        updateButtonVisibility()
    }

    private fun handleCloseClick() {
        onCloseButtonClicked?.invoke()
    }

    private fun handleBackClick() {
        onBackButtonClicked?.invoke()
    }

    private fun updateButtonVisibility() {
        contentView?.let { v ->
            v.findViewById<ImageView>(ViewIds.bottom_sheet_toolbar_img_back).setVisibleIfTrue(backVisible)
            v.findViewById<ImageView>(ViewIds.bottom_sheet_toolbar_img_close).setVisibleIfTrue(closeVisible)
        }
    }
}
