package com.veldetro.network.framework

/**
 * Only Exception is caught, so an Error still propagates to the caller.
 */
fun Observer.acquireAppCheckTokenSafely(callback: (AppCheckTokenResult) -> Unit) {
    // A thrown exception is reported through the callback instead of propagating
    try {
        this.onEvent(object : Observer.ObserverEvent {
            override fun onResult(appCheckTokenResult: AppCheckTokenResult) {
                callback(appCheckTokenResult)
            }
        })
    } catch (exception: Exception) {
        callback(AppCheckTokenError(exception))
    }
}
