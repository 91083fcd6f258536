package kotlinx.android.synthetic.main.item_find_dealer.view

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.view.StarRatingView

/**
 * The views of layout item_find_dealer that the code reads from an inflated row, by id (what the
 * Android extensions plugin generates for it).
 */
val View.dealerName: TextView get() = findViewById(R.id.dealerName)
val View.item_find_dealer_distance: TextView get() = findViewById(R.id.item_find_dealer_distance)
val View.locationText: TextView get() = findViewById(R.id.locationText)
val View.ratingText: TextView get() = findViewById(R.id.ratingText)
val View.starRatingView: StarRatingView get() = findViewById(R.id.starRatingView)
val View.reviewsText: TextView get() = findViewById(R.id.reviewsText)
val View.item_find_dealer_rating_layout: LinearLayout get() = findViewById(R.id.item_find_dealer_rating_layout)
