package myq.sdk.common.brand

/**
 * Process-wide mutable values read by the whole SDK through static fields.
 */
object BrandSettings {

    /**
     * Zero and empty defaults remain until applyConstants runs, normally through
     * AppConfig.initialize.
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
     * Overwrites every field from constants, so a second call fully replaces the first; nothing is
     * merged.
     */
    fun applyConstants(constants: BrandConstants) {
        buildId = constants.buildId
        themeId = constants.themeId
        layoutId = constants.layoutId

        appName = constants.appName
        appVendor = constants.appVendor
        appHelpUrl = constants.appHelpUrl
        appSupportEmail = constants.appSupportEmail
        appPrivacyUrl = constants.appPrivacyUrl
        appTermsUrl = constants.appTermsUrl
        appSupportUrl = constants.appSupportUrl
        appCompanyName = constants.appCompanyName
        appDomain = constants.appDomain
        appPackageName = constants.appPackageName
        appKey = constants.appKey
        appSecret = constants.appSecret
        appScheme = constants.appScheme
        appIconName = constants.appIconName
        appLogoName = constants.appLogoName
    }
}
