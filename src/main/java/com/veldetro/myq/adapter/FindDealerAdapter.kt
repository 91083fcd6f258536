/*
 * Lists dealers as tappable rows on BaseListAdapter, with one layout for every record. Each bind
 * shows the name, an optional distance in miles, the city in title case with its state or
 * province, and a rating block whose visibility depends on the star rating. Tapping a row passes
 * its DealerRecord to the click callback.
 */
package com.veldetro.myq.adapter

import android.view.View
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.android.liftmaster.myq.toTitleCase
import com.veldetro.infrastructure.adapter.BaseListAdapter
import com.veldetro.infrastructure.adapter.BaseListAdapter.BaseViewHolder
import com.veldetro.myq.view.hide
import kotlinx.android.synthetic.main.item_find_dealer.view.*
import myq.sdk.data.model.DealerRecord
import java.util.Locale

class FindDealerAdapter(
    private val onClickListener: (DealerRecord) -> Unit,
    val hideDistance: Boolean = false
) : BaseListAdapter<DealerRecord>() {
    inner class DealerViewHolder(view: View) : BaseViewHolder<DealerRecord>(view) {

        override fun bind(model: DealerRecord) = with(itemView) {
            setOnClickListener { onClickListener(model) }
            dealerName.text = model.dealerName
            // hideDistance is fixed for the adapter's lifetime, so either every row hides the
            // distance or every row shows it.
            if (hideDistance) {
                item_find_dealer_distance.hide()
            } else {
                item_find_dealer_distance.text = "${model.dealerDistanceFromCustomer} mi"
            }
            // The city is lowercased with the device locale before toTitleCase is applied to it.
            locationText.text = "${model.dealerCity?.lowercase(Locale.getDefault())?.toTitleCase()}, ${model.dealerStateOrProvince}"

            // Ratings are only shown from three stars up
            if (model.dealerStarRating >= 3F) {
                ratingText.text = model.dealerStarRating.toString()
                starRatingView.setRate(model.dealerStarRating)
                val reviewCount = model.dealerReviewCount.toString()
                // More than one review selects the plural string, while a count of 1 or 0 selects
                // the singular one; for example 12 gives the plural form and 1 the singular.
                reviewsText.text = if (model.dealerReviewCount > 1) {
                    resources.getString(
                        R.string.find_dealer_google_reviews,
                        reviewCount
                    )
                } else {
                    resources.getString(
                        R.string.find_dealer_google_review,
                        reviewCount
                    )
                }
                item_find_dealer_rating_layout.visibility = View.VISIBLE
            } else {
                item_find_dealer_rating_layout.hide()
            }
        }
    }

    override fun getItemViewType(position: Int, obj: DealerRecord): Int = R.layout.item_find_dealer

    override fun createViewHolder(view: View, position: Int): BaseViewHolder<DealerRecord> = DealerViewHolder(view)
}
