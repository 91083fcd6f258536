/*
 * Lists the selectable server environments, each pairing a display alias with a host, and maps a
 * host back to its environment, falling back to a default.
 */
package myq.sdk.common.misc.features.login.ui.configuration

import java.util.Locale

enum class ServerEnvironment(
    val alias: String,
    val url: String,
) {
    DEV("Dev", "dev.api.example"),
    PP("PP", "pp.api.example"),
    PROD("Prod", "api.example"),

    PP_AZURE("PP Azure", "apiv4-pp.cloud-ops.example"),
    PROD_AZURE("Prod Azure V4", "apiv4.cloud-ops.example"),

    DR_OAK("DR Oak", "oak.api.example"),
    DR_TUC("DR Tuc", "tuc.api.example"),

    PP_AZURE_MAIN("Prod MyQ Cloud Main", "apiv4.cloud.example"),
    PP_AZURE_EAST("Prod MyQ Cloud East", "apiv4-east.cloud.example"),
    PP_AZURE_WEST("Prod MyQ Cloud West", "apiv4-west.cloud.example"),
    ;

    /**
     * Shows the alias in upper case using the device locale, so "PP Azure" reads as "PP AZURE".
     */
    override fun toString(): String {
        return alias.uppercase(Locale.getDefault())
    }

    companion object {
        /**
         * Never reassigned in the shown code, so every fallback returns DEV.
         */
        private var defaultEnvironment: ServerEnvironment = DEV

        // Returns the environment whose url matches exactly once, else the default one
        fun findByUrl(url: String?): ServerEnvironment {
            if (url.isNullOrEmpty()) return defaultEnvironment

            // singleOrNull would also give null if two entries shared a url; no two listed urls
            // are equal, so at most one matches.
            return values().singleOrNull { it.url == url } ?: defaultEnvironment
        }
    }
}
