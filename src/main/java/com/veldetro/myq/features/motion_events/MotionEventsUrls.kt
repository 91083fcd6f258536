/*
 * Builds the motion events url by adding the enabled feature flags as one comma-separated flags
 * parameter.
 */
package com.veldetro.myq.features.motion_events

import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.utils.feature.AppFeatures

class MotionEventsUrls {
    companion object {
        private val featureConfig = MyQTools.features

        fun appendFlags(url: String): String {
            val flags = ArrayList<String>()
            featureConfig.apply {
                if (isAlphaCameraFeedbackEnabled()) flags.add(AppFeatures.alphaCameraFeedbackFlag)
                if (isDeveloperToolsEnabled()) flags.add(AppFeatures.developerToolsFlag)
            }

            // With no flag enabled the url is returned as is; otherwise the parameter is joined
            // with '&', so the url given should already have a query part.
            return when(flags.isEmpty()) {
                true -> url
                false -> "$url&flags=${flags.joinToString(",")}"
            }
        }
    }
}
