/*
 * Measures how long each Retrofit call takes and writes one warning-level log line for it.
 * recordStart stamps the current time under the call's string form. logResponse later removes that
 * stamp, computes the elapsed seconds and formats the method, HTTP code, URL and time. The two
 * must be called in that order on the same call object, or nothing is logged.
 */
package com.veldetro.network.framework.service.benchmark

import com.veldetro.network.framework.NetworkLogger
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import retrofit2.Call
import retrofit2.Response

class CallBenchmark(private val networkLogger: NetworkLogger) {

    /**
     * Keyed by call.toString(), so two calls with equal string forms share one slot, and a later
     * start overwrites the earlier one.
     */
    private val startTimes = ConcurrentHashMap<String, Long>()

    fun <T> recordStart(call: Call<T>) {
        startTimes[call.toString()] = System.currentTimeMillis()
    }

    fun <T> logResponse(call: Call<T>, response: Response<T>?) {
        // Using remove rather than get means a second logResponse for the same call finds no stamp
        // and logs nothing.
        val startTime = startTimes.remove(call.toString())
        if (startTime != null) {
            // The Long millisecond difference is divided by a Float, so 1500 ms gives 1.5, which
            // %.3f prints as "1.500".
            val elapsedSec = (System.currentTimeMillis() - startTime) / 1000.0f
            // A null response takes the FAILED branch below, and -1 is printed as its httpCode.
            val code = response?.code() ?: -1

            val logMessage = response?.let {
                String.format(
                    Locale.US,
                    LOG_FORMAT,
                    call.request().method,
                    code,
                    call.request().url.toUri().toString(),
                    elapsedSec
                )
            } ?: run {
                String.format(
                    Locale.US,
                    FAILED_LOG_FORMAT,
                    call.request().method,
                    code,
                    call.request().url.toUri().toString(),
                    elapsedSec
                )
            }
            networkLogger.logWarning(TAG, logMessage)
        }
    }

    private companion object {
        const val TAG = "Benchmark"
        const val LOG_FORMAT = "%s httpCode=%d url=%s time(sec)=%.3f"
        /**
         * The failure format only prefixes the normal one, so both take the same four arguments in
         * the same order.
         */
        const val FAILED_LOG_FORMAT = "FAILED!!! $LOG_FORMAT"
    }
}
