/*
 * Holds a stream URL and builds an authorization header from the access token.
 */
package myq.sdk.data.model.live_stream

class StreamCredentials(
    private val accessToken: String?,
    val streamUrl: String?,
) {
    val authorizationHeader: String
        get() = "myQ.accessToken:$accessToken"
}
