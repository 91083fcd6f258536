package kotlinx.android.synthetic.main.event_list_item.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R

/**
 * The views of layout event_list_item that the code reads from an inflated row, by id (what the
 * Android extensions plugin generates for it).
 */
val View.event_list_txt_view: TextView get() = findViewById(R.id.event_list_txt_view)
val View.event_list_txt_preview: TextView get() = findViewById(R.id.event_list_txt_preview)
val View.camera_icon: ImageView get() = findViewById(R.id.camera_icon)
val View.commandDescription: TextView get() = findViewById(R.id.commandDescription)
val View.commandContainer: LinearLayout get() = findViewById(R.id.commandContainer)
val View.eventItemDescription: TextView get() = findViewById(R.id.eventItemDescription)
val View.eventItemTitle: TextView get() = findViewById(R.id.eventItemTitle)
val View.image_access_event_icon: ImageView get() = findViewById(R.id.image_access_event_icon)
val View.eventWho: TextView get() = findViewById(R.id.eventWho)
val View.editablePanel: LinearLayout get() = findViewById(R.id.editablePanel)
val View.top_divider: View get() = findViewById(R.id.top_divider)
