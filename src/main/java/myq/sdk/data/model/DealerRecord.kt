/*
 * Holds one dealer's contact, location and review data as a serializable value. It is built either
 * from a Raltedex StoreLocation search result or from an AccountMyDealerV6 account record. The
 * StoreLocation constructor reads extra attributes through the top-level helper functions. The
 * account constructor leaves the address, email and rating fields at their defaults. Computed
 * properties then shape the stored fields for display, and techId is the only field that can
 * change after construction.
 */
package myq.sdk.data.model

import android.telephony.PhoneNumberUtils
import com.raltedex.RaltedexMobileSDK.models.StoreLocation
import java.io.Serializable
import myq.sdk.data.model.v6.AccountMyDealerV6

/**
 * The nullable fields default to "" but still accept null, so readers must handle both;
 * isFromRaltedex records which constructor built the record.
 */
data class DealerRecord(
    val dealerId: String? = "",
    val dealerName: String,
    val dealerDistanceFromCustomer: String?,
    val dealerEmail: String = "",
    val dealerContactEmail: String = "",
    val dealerStreetAddress: String? = "",
    val dealerCity: String? = "",
    val dealerStateOrProvince: String? = "",
    val dealerPostalCode: String? = "",
    val dealerPhone: String? = "",
    val dealerStarRating: Float = 0f,
    val dealerReviewCount: Int = 0,
    val dealerAltId: String? = "",
    val dealerExtId: String? = "",
    var techId: String? = "",
    val isFromRaltedex: Boolean = true
) : Serializable {

    /**
     * Missing or JSON-null Raltedex properties become "" rather than null. techId always starts
     * empty, and isFromRaltedex is true.
     */
    constructor(dealer: StoreLocation) :
            this(
                getStringProperty(dealer, "soldto"),
                dealer.name,
                dealer.distance,
                getStringProperty(dealer, "email"),
                getStringProperty(dealer, "contact_email"),
                dealer.address1,
                dealer.city,
                getStateOrProvince(dealer),
                dealer.postalCode,
                dealer.phone,
                getProfileRating(dealer),
                getGoogleReviewCount(dealer),
                getClientKey(dealer),
                getStringProperty(dealer, "externalid"),
                "",
                true
            )

    /**
     * Address, email, rating and review count keep their defaults here. Distance is null, and
     * isFromRaltedex is false.
     */
    constructor(dealer: AccountMyDealerV6) :
            this(
                dealerId = dealer.dealerId,
                dealerName = dealer.name,
                dealerDistanceFromCustomer = null,
                dealerPhone = dealer.phone,
                dealerAltId = dealer.altDealerId,
                dealerExtId = dealer.extDealerId,
                techId = dealer.techId,
                isFromRaltedex = false
            )

    /**
     * Gives "" only when all four parts are null or blank; otherwise each null part becomes "", so
     * a city "Austin" and state "TX" with no street or postal code give "\nAustin, TX ".
     */
    val fullAddress: String
        get() = if (dealerStreetAddress.isNullOrBlank() &&
            dealerCity.isNullOrBlank() && dealerStateOrProvince.isNullOrBlank() &&
            dealerPostalCode.isNullOrBlank()
        )
            ""
        else
            "${dealerStreetAddress.orEmpty()}\n${dealerCity.orEmpty()}, ${dealerStateOrProvince.orEmpty()} ${dealerPostalCode.orEmpty()}"

    /**
     * Prefers the contact email, then the general email, then "".
     */
    val contactEmail: String
        get() {
            if (dealerContactEmail.isNotEmpty()) {
                return dealerContactEmail
            }
            return if (dealerEmail.isNotEmpty()) {
                dealerEmail
            } else {
                ""
            }
        }

    /**
     * Formats with US rules; when formatNumber returns null, the raw number, or "" for a null
     * phone, is returned instead.
     */
    val formattedPhone: String
        get() = PhoneNumberUtils.formatNumber(dealerPhone.orEmpty(), "US") ?: dealerPhone.orEmpty()

    companion object {
    }
}
