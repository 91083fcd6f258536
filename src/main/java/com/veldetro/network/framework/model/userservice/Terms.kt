package com.veldetro.network.framework.model.userservice

import com.google.gson.annotations.SerializedName

/**
 * Whether the user has accepted the data protection terms. A missing key reads as not accepted.
 */
data class Terms(
    @SerializedName("terms_accepted") val isTermsAccepted: Boolean = false,
)
