/*
 * A tinted banner that shows a message and can show an arrow. The secondary constructor inflates
 * error_flag_view into this layout, then tints the container's background, text and arrow from
 * color resources. The text shrinks in list view mode, and the arrow is hidden when enableArrow is
 * false. The primary constructor alone inflates nothing.
 */
package com.veldetro.myq.features.places.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.veldetro.android.liftmaster.myq.R
import myq.sdk.common.misc.MyQTools

class ErrorFlagView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

  constructor(
    context: Context,
    text: String,
    @ColorRes bgColor: Int = R.color.error_warning_color,
    @ColorRes textColor: Int = R.color.black,
    enableArrow: Boolean = true
  ) : this(context) {
    // With this view as the root, the inflated layout is attached here, so the findViewById calls
    // below find its children.
    RelativeLayout.inflate(context, R.layout.error_flag_view, this)

    val containerView = findViewById<View>(R.id.error_view_container)
    containerView.backgroundTintList = ContextCompat.getColorStateList(context, bgColor)

    val textView = findViewById<TextView>(R.id.text_error_flag)
    val imageView = findViewById<ImageView>(R.id.image_error_arrow)

    textView.text = text 
    textView.setTextColor(ContextCompat.getColor(context, textColor))
    // The arrow is tinted with the text color so the two match.
    imageView.setColorFilter(ContextCompat.getColor(context, textColor))

    // List view mode uses 12sp text.
    if (MyQTools.preferenceHelper.isListView) {
      textView.textSize = 12f
    }

    imageView.visibility = if (enableArrow) View.VISIBLE else View.GONE
  }
}
