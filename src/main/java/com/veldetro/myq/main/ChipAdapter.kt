/*
 * Renders carousel items as chips, each with a title, a circular icon loaded from a URL, and a
 * click that passes the item to clickListener. Every item uses the view_chip layout. Each holder
 * keeps its current Glide target so that a rebind can cancel the previous load.
 */
package com.veldetro.myq.main

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.infrastructure.adapter.BaseListAdapter
import com.google.android.material.chip.Chip
import myq.sdk.data.model.firebase_remote_config.CarouselItem

class ChipAdapter(
    val clickListener: (CarouselItem) -> Unit,
) : BaseListAdapter<CarouselItem>() {

    override fun getItemViewType(position: Int, item: CarouselItem): Int = R.layout.view_chip

    override fun createViewHolder(
        view: View,
        viewType: Int
    ): ChipViewHolder = ChipViewHolder(view)

    inner class ChipViewHolder(
        private val view: View,
    ) : BaseListAdapter.BaseViewHolder<CarouselItem>(view) {

        private val chip: Chip = view.findViewById(R.id.chip_item)

        private var iconTarget: ChipIconTarget? = null

        override fun bind(item: CarouselItem) {
            chip.text = item.title

            chip.setOnClickListener {
                clickListener(item)
            }

            // getDimension returns pixels as a float, which is truncated here. The target asks
            // Glide for a square image of that size.
            val size = view.context.resources.getDimension(R.dimen.dimen_40dp).toInt()

            val requestOptions = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

            // Clearing the old target before starting a new load stops an image requested for an
            // earlier item from landing on this recycled chip.
            iconTarget?.let { Glide.with(view).clear(it) }

            iconTarget = Glide.with(view)
                .load(item.imageUrl)
                .apply(requestOptions)
                .circleCrop()
                .into(ChipIconTarget(size))
        }

        private inner class ChipIconTarget(size: Int) : CustomTarget<Drawable>(size, size) {
            override fun onLoadCleared(placeholder: Drawable?) {
                // Runs when the request is cleared, including by the clear call during rebinding,
                // so the chip drops a drawable that Glide has released.
                chip.chipIcon = placeholder
            }

            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                chip.chipIcon = resource
            }
        }
    }
}
