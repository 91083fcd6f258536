package com.veldetro.network.framework.model.partnerservice

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Detailed partner information returned by the Partner Service.
 */
class PartnerDetails : Serializable {
    /**
     * Returns `true` if the current user account has already paired with this partner service.
     */
    @SerializedName("IsPairedWithCurrentUser")
    var isPairedWithCurrentUser = false

    /**
     * The partner ID.
     */
    @SerializedName("PartnerId")
    var partnerId = 0

    @SerializedName("IsConnectProvider")
    var isConnectProvider = false

    /**
     * The partner name.
     */
    @SerializedName("PartnerName")
    var partnerName = ""

    /**
     * The short description of the partner service for its card.
     */
    @SerializedName("CardDescription")
    var cardDescription = ""

    /**
     * The partner service short description.
     */
    @SerializedName("PartnerDescription")
    var partnerDescription = ""

    /**
     * The partner service long description.
     */
    @SerializedName("LongDescription")
    var longDescription = ""

    @SerializedName("SmallImagePath")
    var smallImagePath = ""

    @SerializedName("MedImagePath")
    var medImagePath: String = ""

    @SerializedName("LargeImagePath")
    var largeImagePath = ""

    @SerializedName("FullImagePath")
    var fullImagePath = ""

    @SerializedName("AndroidAppUri")
    var androidAppUri = ""

    @SerializedName("GooglePlayAppUri")
    var googlePlayAppUri = ""

    @SerializedName("PartnerType")
    var partnerType = ""

    @SerializedName("WebUri")
    var webUri = ""

    /**
     * Returns `true` if this partner is Amazon Key.
     */
    val isAmazonKey: Boolean
        get() {
            // Exact, case-sensitive match on the name, so any other spelling or casing gives
            // false.
            return partnerName == AMAZON_KEY_NAME
        }

    /**
     * Returns `true` if this partner metadata specifies a partner launch URI for either
     * an Android app or the web.
     */
    val hasLaunchLink: Boolean
        get() {
            return androidAppUri.contains("http://") ||
                androidAppUri.contains("https://") ||
                webUri.isNotEmpty()
        }

    /**
     * Returns `true` if the partner type is automotive.
     */
    val isAutomotive: Boolean
        get() {
            // Case-sensitive, so "Automotive" gives false.
            return partnerType == "automotive"
        }

    companion object {
        private const val PARTNER_LABEL = "Partner"
        private const val AMAZON_KEY_NAME = "Amazon Key"
    }
}
