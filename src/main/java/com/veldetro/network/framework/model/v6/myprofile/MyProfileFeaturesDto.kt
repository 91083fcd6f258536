/*
 * Response listing features, each identified only by feature_id; defaults give an empty list and
 * empty ids when keys are absent.
 */
package com.veldetro.network.framework.model.v6.myprofile

import com.google.gson.annotations.SerializedName

data class MyProfileFeaturesDto(
    @SerializedName("features")
    val features: List<Feature> = ArrayList()
) {
    data class Feature(
        @SerializedName("feature_id")
        val featureId: String = ""
    )
}
