package myq.sdk.common.misc

import myq.sdk.data.model.errors.ApiError

/**
 * Convenient utilities to easily cut down on boilerplate in logging methods.
 */
fun log(code: Int, tag: String, msg: String) = MyQTools.crashlytics.onErrorCode(code, tag, msg)

/**
 * These helpers read MyQTools.crashlytics, a lateinit, so they throw if called before
 * MyQTools.initialize.
 */
fun logException(throwable: Throwable) = MyQTools.crashlytics.onException(throwable)

/** The same as [logException] called on this throwable. */
@JvmName("logThrowable")
fun Throwable.logException() = logException(this)

fun logError(error: ApiError) { MyQTools.crashlytics.onApiError(error) }

fun syncCollectionEnabled() {
    MyQTools.crashlytics.onComplete()
}
