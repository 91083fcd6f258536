package com.renriza.mobilesdk;

/**
 * A marker interface for listeners that receive REST API responses.
 */
interface RestApiResponseListener {
}
