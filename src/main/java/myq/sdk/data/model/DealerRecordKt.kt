package myq.sdk.data.model

import com.raltedex.RaltedexMobileSDK.models.StoreLocation
import java.util.ArrayList
import org.json.JSONObject

/**
 * Gives "" when the client key equals the soldto value, so dealerAltId never repeats dealerId.
 */
fun getClientKey(dealer: StoreLocation): String {
    return if (dealer.clientKey == getStringProperty(dealer, "soldto"))
        ""
    else
        dealer.clientKey
}

fun getStringProperty(dealer: StoreLocation, propertyName: String): String {
    val value = dealer.getAttribute(propertyName)
    // JSONObject.NULL reports itself equal to null
    return if (value == null || value.equals(null))
        ""
    else
        value.toString()
}

fun getGoogleReviewCount(dealer: StoreLocation): Int {
    val googleReviews = getGoogleReviews(dealer)
    return if (googleReviews == null || googleReviews.isEmpty()) {
        0
    } else
        googleReviews.size
}

/**
 * Read only from the first Google review. An absent, null or unparseable profilerating yields 0f;
 * "4.5" yields 4.5f.
 */
fun getProfileRating(dealer: StoreLocation): Float {
    val googleReviews = getGoogleReviews(dealer)
    if (googleReviews == null || googleReviews.isEmpty())
        return 0f

    var rating = 0f
    if (!googleReviews[0].isNull("profilerating")) {
        try {
            val ratingString = googleReviews[0].getString("profilerating")
            rating = ratingString.toFloat()
        } catch (e: NumberFormatException) {
            // An unparseable rating keeps the default
        }
    }

    return rating
}

/**
 * Only country "CA" reads the province; every other country, including blank, reads the state.
 */
fun getStateOrProvince(dealer: StoreLocation): String {
    val country = getStringProperty(dealer, "country")
    return if (country == "CA")
        dealer.province
    else
        dealer.state
}

/**
 * Null when there is no reviews list. Reviews lacking graphsource are skipped, and only
 * googleplaces ones are kept.
 */
private fun getGoogleReviews(dealer: StoreLocation): List<JSONObject>? {
    val reviews = dealer.collections?.get("reviews")
    if (reviews == null)
        return null
    val googleReviews = ArrayList<JSONObject>()
    for (review in reviews) {
        if (review.isNull("graphsource"))
            continue

        if (review.getString("graphsource") == "googleplaces")
            googleReviews.add(review)
    }

    return googleReviews
}
