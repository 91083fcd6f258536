/*
 * Builds the fixed slide lists for two product-page carousels, each item pairing a localized
 * string with a drawable. Every call creates a new list of four items from the given context's
 * resources, and nothing is cached between calls. The class also holds a slide set id that callers
 * can replace with setSlideSetId.
 */
package com.veldetro.myq.features.pdp.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.pdp.model.ProductCarouselDataItem

class PdpViewModel : ViewModel() {

    private var slideSetId = ""

    /**
     * Looks up the text through the passed context on each call, so the strings follow that
     * context's locale. Slide n's string is paired with slide n's drawable, in order 1 to 4.
     */
    fun getOptimizedFeatureSlides(context: Context): List<ProductCarouselDataItem> {
        return listOf(
            ProductCarouselDataItem(
                context.getString(R.string.pdp_optimized_features_slide_1),
                R.drawable.pdp_optimized_feature_slide_1
            ),
            ProductCarouselDataItem(
                context.getString(R.string.pdp_optimized_features_slide_2),
                R.drawable.pdp_optimized_feature_slide_2
            ),
            ProductCarouselDataItem(
                context.getString(R.string.pdp_optimized_features_slide_3),
                R.drawable.pdp_optimized_feature_slide_3
            ),
            ProductCarouselDataItem(
                context.getString(R.string.pdp_optimized_features_slide_4),
                R.drawable.pdp_optimized_feature_slide_4
            )
        )
    }

    /**
     * Has the same shape as the optimized-features list, but its images come from the
     * pdp_slide_image drawables.
     */
    fun getRealtimeVisibilitySlides(context: Context): List<ProductCarouselDataItem> {
        return listOf(
            ProductCarouselDataItem(
                context.getString(R.string.pdp_realtime_visibility_slide_1),
                R.drawable.pdp_slide_image_1
            ),
            ProductCarouselDataItem(
                context.getString(R.string.pdp_realtime_visibility_slide_2),
                R.drawable.pdp_slide_image_2
            ),
            ProductCarouselDataItem(
                context.getString(R.string.pdp_realtime_visibility_slide_3),
                R.drawable.pdp_slide_image_3
            ),
            ProductCarouselDataItem(
                context.getString(R.string.pdp_realtime_visibility_slide_4),
                R.drawable.pdp_slide_image_4
            )
        )
    }

    /**
     * Overwrites any earlier id, so after repeated calls only the last value is kept.
     */
    fun setSlideSetId(slideSetId: String) {
        this.slideSetId = slideSetId
    }
}
