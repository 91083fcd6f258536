/*
 * Credential-change failure reported under a fixed domain; its errorCode is the string value of
 * its ChangeCredentialsCode entry.
 */
package myq.sdk.data.model.errors

data class ChangeCredentialsError(
    private val code: ChangeCredentialsCode,
    override val throwable: Throwable
) : ApiError {

    override val domain: String
        get() = "com.myq.Credentials"

    override val errorCode: String
        get() = code.value

    enum class ChangeCredentialsCode(val value: String) {
        ERROR_40100("40100"),
    }

    companion object
}
