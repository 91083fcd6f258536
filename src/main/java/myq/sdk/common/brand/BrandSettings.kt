/*
 * Global, mutable holder of brand values whose fields stay at 0 or empty until applyConstants
 * copies them from a BrandProvider. Java code reads and writes them as static fields.
 */
package myq.sdk.common.brand

object BrandSettings {

    /**
     * Zero until applyConstants runs.
     */
    @JvmField var buildId: Int = 0
    @JvmField var themeId: Int = 0
    @JvmField var layoutId: Int = 0

    @JvmField var appName = ""
    @JvmField var appVendor = ""
    @JvmField var appHelpUrl = ""
    @JvmField var appSupportEmail = ""
    @JvmField var appPrivacyUrl = ""
    @JvmField var appTermsUrl = ""
    @JvmField var appSupportUrl = ""
    @JvmField var appCompanyName = ""
    @JvmField var appDomain = ""
    @JvmField var appPackageName = ""
    @JvmField var appKey = ""
    @JvmField var appSecret = ""
    @JvmField var appScheme = ""
    @JvmField var appIconName = ""
    @JvmField var appLogoName = ""

    /**
     * Overwrites every field in one pass, each from the provider property named on its line;
     * appDomain takes webHost, for instance. A second call replaces all earlier values.
     */
    fun applyConstants(constants: BrandProvider) {
        buildId = constants.brandId
        themeId = constants.notificationIconRes
        layoutId = constants.brandColorRes

        appName = constants.brandName
        appVendor = constants.brandKey
        appHelpUrl = constants.appId
        appSupportEmail = constants.testAppId
        appPrivacyUrl = constants.developmentAppId
        appTermsUrl = constants.productionAppId
        appSupportUrl = constants.devWebHost
        appCompanyName = constants.preProdWebHost
        appDomain = constants.webHost
        appPackageName = constants.brandPathKey
        appKey = constants.notificationAppName
        appSecret = constants.prodAndroidServiceBusEndpoint
        appScheme = constants.devAndroidServiceBusEndpoint
        appIconName = constants.prodServiceBusEndpoint
        appLogoName = constants.devServiceBusEndpoint
    }
}
