package kotlinx.android.synthetic.main.item_what_is_new.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.exoplayer2.ui.PlayerView
import com.veldetro.android.liftmaster.myq.R

/**
 * The views of layout item_what_is_new that the code reads from an inflated row, by id (what the
 * Android extensions plugin generates for it).
 */
val View.what_is_new_image: ImageView get() = findViewById(R.id.what_is_new_image)
val View.playerView: PlayerView get() = findViewById(R.id.playerView)
val View.filtersText: TextView get() = findViewById(R.id.filtersText)
val View.challengeDescriptionText: TextView get() = findViewById(R.id.challengeDescriptionText)
val View.callToActionText: TextView get() = findViewById(R.id.callToActionText)
