/*
 * Contract for API failures; description comes from the cause's message, and details bundle code,
 * domain and description.
 */
package myq.sdk.data.model.errors

sealed interface ApiError {

    val domain: String
    val errorCode: String
    val throwable: Throwable
    val description: String
        get() = throwable.message ?: ""

    val details: Map<String, String>
        get() = mapOf("code" to errorCode, "domain" to domain, "description" to description)
}
