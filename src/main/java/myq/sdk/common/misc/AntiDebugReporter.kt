/*
 * Takes violation messages as a string callback and reports each one to crash logging, marked
 * fatal or non-fatal; in fatal mode it also freezes the main thread.
 */
package myq.sdk.common.misc

internal object AntiDebugReporter : (String) -> Unit {
    override fun invoke(message: String) {
        reportViolation(message)
    }

    fun reportViolation(message: String) {
        if (MyQTools.features.isAntiDebuggingFatalModeEnabled()) {
            MyQTools.crashlytics.onException(Exception("fatal, MyQAD: $message"))
            MyQTools.freezeOnMainThread()
        } else {
            MyQTools.crashlytics.onException(Exception("non-fatal, MyQAD: $message"))
        }
    }
}
