package kotlinx.android.synthetic.main.partner_card_constraint_layout.view

import android.view.View
import android.widget.ImageView
import com.veldetro.android.liftmaster.myq.R

/**
 * The views of layout partner_card_constraint_layout that the code reads from an inflated row, by id (what the
 * Android extensions plugin generates for it).
 */
val View.partner_card_logo: ImageView get() = findViewById(R.id.partner_card_logo)
