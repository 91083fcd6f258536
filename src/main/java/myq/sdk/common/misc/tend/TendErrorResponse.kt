package myq.sdk.common.misc.tend

import java.net.HttpURLConnection

data class TendErrorResponse(
    val responseCode: Int,
    val errorResponse: Any?
) {
    /**
     * Maps the Tend response code to a specific error code. Codes that are not
     * listed resolve to "1004".
     */
    fun resolveErrorCode(): String {
        // Only responseCode is inspected; errorResponse never affects the mapped code.
        return when (responseCode) {
            HttpURLConnection.HTTP_BAD_REQUEST -> "1001"
            HttpURLConnection.HTTP_UNAUTHORIZED -> "1002"
            HttpURLConnection.HTTP_INTERNAL_ERROR -> "1003"
            HttpURLConnection.HTTP_BAD_GATEWAY -> "1005"
            // 534, 536, 543 and 551 have no HttpURLConnection constants, so they are matched as
            // plain numbers.
            534 -> "1006"
            536 -> "1007"
            543 -> "1008"
            551 -> "1009"
            else -> "1004"
        }
    }

    companion object
}
