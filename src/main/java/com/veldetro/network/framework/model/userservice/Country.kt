package com.veldetro.network.framework.model.userservice

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A country the user can pick on sign-up and in the profile. isEEACountry marks the countries
 * whose users must accept the data protection terms.
 */
class Country : Serializable {
    @SerializedName("code")
    var code: String = ""

    @SerializedName("name")
    var name: String = ""

    @SerializedName("is_eea_country")
    var isEEACountry: Boolean = false

    override fun toString(): String = name
}
