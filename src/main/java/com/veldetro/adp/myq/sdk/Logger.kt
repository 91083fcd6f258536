/*
 * Gates a start-up message on debug and signing checks. A caller runs init on the LogFacade
 * companion, which hands off to NativeBackend. NativeBackend stores the context, debug flag and
 * callback in companion state, then builds a Logger, whose construction queues a task on the given
 * executor. That task later calls shouldLog and, if it passes, sends "onStart" to the stored
 * callback. Companion state must therefore be assigned before the Logger is built.
 */
package com.veldetro.adp.myq.sdk

import android.content.Context
import java.util.concurrent.Executors

class Logger private constructor(
    private val forceEnabled: Boolean,
    private val disabled: Boolean,
    private val executor: java.util.concurrent.ExecutorService,
    private val analytics: Analytics
) {

    init {
        logOnStart()
    }

    companion object LogFacade : LogBackend {
        // App context and debug flag set during init()
        private var appContext: Context? = null
        private var debugFlag: Boolean = false
        private var logCallback: ((String) -> Unit)? = null

        private val backend = NativeBackend

        override fun init(
            context: Context?,
            debug: Boolean,
            callback: ((String) -> Unit)?,
            forceEnabled: Boolean,
            disabled: Boolean,
            executor: java.util.concurrent.ExecutorService,
            analytics: Analytics
        ) {
            backend.init(context, debug, callback, forceEnabled, disabled, executor, analytics)
        }

        fun release() { backend.release() }
    }

    private fun logOnStart() {
        // This runs on the executor, so the callback may fire on another thread after init has
        // returned.
        executor.execute {
            if (shouldLog()) {
                notifyCallback("onStart")
            }
        }
    }

    private fun notifyCallback(message: String) { logCallback?.invoke(message) }

    /**
     * disabled wins over forceEnabled. With neither set, a missing context gives false; otherwise
     * a debuggable app or an unrecognised signer gives true. The default debug is read from
     * debugFlag at call time, and a false value makes the signer check return false.
     */
    fun shouldLog(debug: Boolean = debugFlag): Boolean {
        if (disabled) return false

        if (forceEnabled) return true

        appContext?.let { context ->
            if (SignatureVerifier.isDebuggable(context)) return true
            if (SignatureVerifier.isUnknownSigner(context, analytics, debug)) return true
        }

        return false
    }

    private object NativeBackend : LogBackend {
        /**
         * Reassigned on each init. Reading it before the first init throws.
         */
        lateinit var instance: Logger

        init {
            try {
                // A failed load is caught, so NativeBackend still finishes initialising.
                System.loadLibrary("native-logger")
            } catch (e: UnsatisfiedLinkError) {
            }
        }

        override fun init(
            context: Context?,
            debug: Boolean,
            callback: ((String) -> Unit)?,
            forceEnabled: Boolean,
            disabled: Boolean,
            executor: java.util.concurrent.ExecutorService,
            analytics: Analytics
        ) {
            // initialize companion state
            appContext = context
            debugFlag = debug
            logCallback = callback

            // initialize singleton instance
            instance = LoggerBuilder()
                .setForceEnabled(forceEnabled)
                .setDisabled(disabled)
                .setExecutor(executor)
                .setAnalytics(analytics)
                .build()
        }

        fun release() { }
    }

    class LoggerBuilder(
        private var forceEnabled: Boolean = false,
        private var disabled: Boolean = false,
        private var executor: java.util.concurrent.ExecutorService = Executors.newSingleThreadExecutor(),
        private var analytics: Analytics = Analytics()
    ) {
        fun setForceEnabled(force: Boolean) = apply { forceEnabled = force }
        fun setDisabled(disable: Boolean) = apply { disabled = disable }
        fun setExecutor(exec: java.util.concurrent.ExecutorService) = apply { executor = exec }
        fun setAnalytics(analytics: Analytics) = apply { this.analytics = analytics }

        fun build() = Logger(forceEnabled, disabled, executor, analytics)
    }
}
