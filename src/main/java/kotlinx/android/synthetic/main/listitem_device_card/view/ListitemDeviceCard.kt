package kotlinx.android.synthetic.main.listitem_device_card.view

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R

/**
 * The views of layout listitem_device_card that the code reads from an inflated row, by id (what the
 * Android extensions plugin generates for it).
 */
val View.device_card_img_icon: ImageView get() = findViewById(R.id.device_card_img_icon)
val View.device_card_check: CheckBox get() = findViewById(R.id.device_card_check)
val View.device_card_txt_name: TextView get() = findViewById(R.id.device_card_txt_name)
val View.device_card_txt_subtitle: TextView get() = findViewById(R.id.device_card_txt_subtitle)
