package com.veldetro.network.framework.network

import com.veldetro.network.framework.NetworkLogger
import com.google.gson.Gson
import com.google.gson.JsonParseException
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * One HTTP answer as the services hand it to their callbacks. A 2xx body is read into [model] as
 * the given class; any other status leaves [model] null and keeps the raw body in [errorBody].
 * Void and Unit mark calls whose body is not read. A 2xx body that is not valid JSON for the class
 * throws from the constructor, so the caller's onError receives it.
 */
class GenericNetworkResponse<T>(
    response: Response<ResponseBody>,
    clazz: Class<T>,
    gson: Gson,
    logger: NetworkLogger
) {
    val statusCode: Int = response.code()

    val isSuccessful: Boolean = response.isSuccessful

    /**
     * The HTTP reason phrase, e.g. "OK" or "Not Found"; empty over HTTP/2.
     */
    val message: String? = response.message()

    val model: T?

    val errorBody: String?

    init {
        if (isSuccessful) {
            errorBody = null
            model = readModel(response.body()?.string(), clazz, gson, logger)
        } else {
            model = null
            errorBody = response.errorBody()?.string()
            logger.logDebug(TAG, "HTTP $statusCode: $errorBody")
        }
    }

    private fun readModel(body: String?, clazz: Class<T>, gson: Gson, logger: NetworkLogger): T? {
        if (body.isNullOrEmpty() || clazz == Void::class.java || clazz == Unit::class.java) {
            return null
        }
        if (clazz == String::class.java) {
            @Suppress("UNCHECKED_CAST")
            return body as T
        }
        try {
            return gson.fromJson(body, clazz)
        } catch (exception: JsonParseException) {
            logger.logInfo(TAG, "Unreadable ${clazz.simpleName} body: ${exception.message}")
            throw exception
        }
    }

    /**
     * The same as [isSuccessful]: the server answered with a 2xx status.
     */
    fun wasSuccessful(): Boolean = isSuccessful

    private companion object {
        const val TAG = "GenericNetworkResponse"
    }
}
