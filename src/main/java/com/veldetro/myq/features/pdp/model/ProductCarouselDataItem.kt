package com.veldetro.myq.features.pdp.model

import androidx.annotation.DrawableRes

/**
 * Represents a single slide within the PDP's carousel
 */
data class ProductCarouselDataItem(
    val featureTagLine: String,
    @DrawableRes val imageResource: Int,
    private val showTaglineBelowImage: Boolean = true
)
