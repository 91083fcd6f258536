package com.veldetro.myq.features.pdp.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.myq.veldetro.databinding.PdpRealtimeVisibilitySlideItemBinding
import com.veldetro.myq.features.pdp.model.ProductCarouselDataItem
import com.veldetro.utils.extensions.loadImageResource

/**
 * Same diffing rules as ProductCarouselAdapter, but inflates the realtime-visibility slide layout.
 */
class ProductSlideAdapter : ListAdapter<ProductCarouselDataItem, ProductSlideAdapter.ProductSlideViewHolder>(ProductSlideDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductSlideViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val binding = PdpRealtimeVisibilitySlideItemBinding.inflate(layoutInflater, parent, false)

        return ProductSlideViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ProductSlideViewHolder, position: Int) {
        val product = getItem(position)
        holder.bind(product)
    }

    /**
     * Viewholder for a single Pdp carousel item
     *
     * @param binding A [PdpRealtimeVisibilitySlideItemBinding] itemBinding object to inflate the layout resource file.
     */
    class ProductSlideViewHolder(
        private val binding: PdpRealtimeVisibilitySlideItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         *  Hooks up a carousel product slide item to the corresponding viewholder
         *
         *  @param product The current product DataSource object.
         */
        fun bind(product: ProductCarouselDataItem) {
                binding.slideImage.loadImageResource(product.imageResource)
                // This layout's binding exposes the caption through setText, not setTitle as in
                // the carousel slide layout.
                binding.setText(product.featureTagLine)
        }

    } // End ViewHolder

    private class ProductSlideDiffCallback : DiffUtil.ItemCallback<ProductCarouselDataItem>() {

        override fun areItemsTheSame(oldItem: ProductCarouselDataItem, newItem: ProductCarouselDataItem): Boolean {
            // Slides are matched by drawable only; duplicates of one image within a list cannot be
            // told apart.
            return (oldItem.imageResource == newItem.imageResource)
        }

        override fun areContentsTheSame(oldItem: ProductCarouselDataItem, newItem: ProductCarouselDataItem): Boolean {
            // Equality covers tagline, image and the private showTaglineBelowImage flag.
            return (oldItem == newItem)
        }

    } // End DiffCallback

} // End RecyclerView Adapter
