/*
 * OAuth failure reported under a fixed domain; errorCode exposes the chosen code's string value,
 * so ERROR_40105 yields errorCode "40105" in details.
 */
package myq.sdk.data.model.errors

data class OAuthError(
    private val code: OAuthErrorCode,
    override val throwable: Throwable
) : ApiError {

    override val domain: String
        get() = "com.myq.OAuthError"

    override val errorCode: String
        get() = code.value

    /**
     * Each entry's value is the string that errorCode reports; values are written out per entry,
     * not derived from the names.
     */
    enum class OAuthErrorCode(val value: String) {
        ERROR_40102("40102"),
        ERROR_40103("40103"),
        ERROR_40104("40104"),
        ERROR_40105("40105"),
        ERROR_40106("40106"),
        ERROR_40107("40107"),
        ERROR_40108("40108"),
        ERROR_40109("40109"),
        ERROR_40110("40110"),
        ERROR_40111("40111"),
        ERROR_40112("40112"),
        ERROR_4013("4013"),
    }

    companion object
}
