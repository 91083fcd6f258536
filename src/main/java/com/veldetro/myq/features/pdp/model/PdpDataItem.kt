/*
 * Carries a product's price, checkout link and promo code as a Parcelable stored under "product"
 * in Bundles.
 */
package com.veldetro.myq.features.pdp.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcel code from the three constructor properties.
 */
@Parcelize
data class PdpDataItem(
    val price: String,
    val checkoutUrl: String,
    val promoCode: String
) : Parcelable
