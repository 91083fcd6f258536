package com.veldetro.myq.features.pdp.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.myq.veldetro.databinding.PurposeBuiltFeatureSlideItemBinding
import com.veldetro.myq.features.pdp.model.ProductCarouselDataItem
import com.veldetro.utils.extensions.loadImageResource

/**
 * Feature slides for the carousel; new lists go through submitList and ListAdapter diffs them off
 * the main thread.
 */
class ProductCarouselAdapter : ListAdapter<ProductCarouselDataItem, ProductCarouselAdapter.ProductCarouselViewHolder>(ProductCarouselDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductCarouselViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val binding = PurposeBuiltFeatureSlideItemBinding.inflate(layoutInflater, parent, false)

        return ProductCarouselViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ProductCarouselViewHolder, position: Int) {
        val product = getItem(position)
        holder.bind(product)
    }

    /**
     * Viewholder for a single Pdp carousel item
     *
     * @param binding A [PurposeBuiltFeatureSlideItemBinding] itemBinding object to inflate the layout resource file.
     */
    class ProductCarouselViewHolder(
        private val binding: PurposeBuiltFeatureSlideItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         *  Hooks up a carousel product slide item to the corresponding viewholder
         *
         *  @param product The current product DataSource object.
         */
        fun bind(product: ProductCarouselDataItem) {

            binding.slideImage.loadImageResource(product.imageResource)
            binding.setTitle(product.featureTagLine)

        }

    } // End ViewHolder


    private class ProductCarouselDiffCallback : DiffUtil.ItemCallback<ProductCarouselDataItem>() {

        override fun areItemsTheSame(oldItem: ProductCarouselDataItem, newItem: ProductCarouselDataItem): Boolean {
            // Identity is the image resource alone, so two slides sharing one drawable count as
            // the same item and may be animated as a move or change.
            return (oldItem.imageResource == newItem.imageResource)
        }

        override fun areContentsTheSame(oldItem: ProductCarouselDataItem, newItem: ProductCarouselDataItem): Boolean {
            // Data class equality compares every constructor property, including the private
            // showTaglineBelowImage flag, so changing only that flag still triggers a rebind.
            return (oldItem == newItem)
        }

    } // End DiffCallback

} // End RecyclerView Adapter
