package kotlinx.android.synthetic.main.event_history_item_header.view

import android.view.View
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R

/**
 * The views of layout event_history_item_header that the code reads from an inflated row, by id (what the
 * Android extensions plugin generates for it).
 */
val View.dateHeaderTextView: TextView get() = findViewById(R.id.dateHeaderTextView)
