// Stand-in for the consent SDK's OTSdkParams (com.lansano.otpublishers.headless.Public.DataModel),
// which no registry serves: optional settings that startSDK takes.
package com.lansano.otpublishers.headless.Public.DataModel

class OTSdkParams private constructor(val otBannerHeightRatio: String?) {

    class SdkParamsBuilder private constructor() {
        private var otBannerHeightRatio: String? = null

        /** "full", "two_third" or "one_half" of the screen. */
        fun setOtBannerHeightRatio(ratio: String): SdkParamsBuilder = apply { otBannerHeightRatio = ratio }

        fun build(): OTSdkParams = OTSdkParams(otBannerHeightRatio)

        companion object {
            @JvmStatic
            fun newInstance(): SdkParamsBuilder = SdkParamsBuilder()
        }
    }
}
