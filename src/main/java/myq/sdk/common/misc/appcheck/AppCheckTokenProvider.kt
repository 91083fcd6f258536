package myq.sdk.common.misc.appcheck

import com.veldetro.network.framework.AppCheckTokenAcquired
import com.veldetro.network.framework.AppCheckTokenError
import com.veldetro.network.framework.AppCheckTokenResult
import com.veldetro.network.framework.EmptyState
import com.veldetro.network.framework.Observer
import com.veldetro.network.framework.Observer.ObserverEvent
import com.veldetro.utility.helpers.Logger
import myq.sdk.common.misc.NetworkStatus
import myq.sdk.common.misc.ResponseCallback
import myq.sdk.common.misc.utils.ElapsedClock
import myq.sdk.common.misc.utils.ElapsedClockProvider
import myq.sdk.common.misc.utils.SystemElapsedClockProvider
import myq.sdk.data.model.errors.OAuthError
import myq.sdk.internal.api.analytics.AnalyticsTracker

/**
 * Manages the delivery of App Check Tokens, reporting the status and performance of token
 * delivery to analytics and crashlytics.
 *
 * Performance:
 * The time the [tokenDelegate] takes to return a token is reported to analytics. If the [tokenDelegate] returns an
 * error, the error is reported to crashlytics. If the delegate reports that it is not configured then no
 * performance data will be sent.
 */
class AppCheckTokenProvider(

    /**
     * optional token provider that supplies App Check tokens.
     */
    private val tokenDelegate: Observer?,

    /**
     * analytics implementation to track performance of the app check provider.
     */
    private val analytics: AnalyticsTracker,

    /**
     * crashlytics implementation that receives errors of the token provider.
     */
    private val crashlytics: ResponseCallback,

    /**
     * provides information about network performance
     */
    private val networkDiagnostics: NetworkStatus,

    /**
     * optional clock that generates stop watches for measuring execution time of the provider.
     */
    private val stopWatchFactory: ElapsedClockProvider = SystemElapsedClockProvider.INSTANCE
) : Observer {

    /**
     * Observer events
     */
    override fun onEvent(callback: ObserverEvent) {
        // Without a delegate the caller gets EmptyState, and nothing is timed or sent to analytics
        // or crashlytics.
        if (tokenDelegate == null) {
            // dispatch empty result and exit if there is no delegate.
            callback.onResult(EmptyState)
            return
        }

        // The stopwatch starts just before the delegate is called, so the measured time covers
        // only the delegate's work. Exceptions thrown while calling the delegate become an
        // AppCheckTokenError here; errors the delegate delivers later go through
        // handleTokenResult.
        try {
            val stopWatch = stopWatchFactory.getClock()
            tokenDelegate.onEvent(TokenCallback(stopWatch, this, callback))
        } catch (exception: Exception) {
            reportError(exception)
            Logger.errorObject(this, "An error occurred while acquiring an AppCheck token from the delegate provider.")
            callback.onResult(AppCheckTokenError(exception))
        }
    }

    /**
     * Measures how long the delegate takes to deliver its result, reports the result and forwards it to the callback.
     */
    private class TokenCallback(
        private val stopWatch: ElapsedClock,
        private val provider: AppCheckTokenProvider,
        private val callback: ObserverEvent
    ) : ObserverEvent {
        override fun onResult(appCheckTokenResult: AppCheckTokenResult) {
            // The elapsed time is read first, so logging, reporting and the caller's own handling
            // are not counted.
            val end = stopWatch.elapsedMillis()
            // Results are reported before they are forwarded to the caller.
            provider.handleTokenResult(appCheckTokenResult, end)
            callback.onResult(appCheckTokenResult)
        }
    }

    /**
     * Thrown and delivered errors are both reported as ERROR_4013.
     */
    private fun reportError(exception: Exception) {
        crashlytics.onApiError(
            OAuthError(
                OAuthError.OAuthErrorCode.ERROR_4013,
                exception
            )
        )
    }

    /**
     * Only an acquired token records a duration. EmptyState is only logged, and other result types
     * are ignored.
     */
    private fun handleTokenResult(result: AppCheckTokenResult, duration: Long) {
        // current implementation reports the time to acquire a token to analytics and exceptions to crashlytics.
        if (result is AppCheckTokenAcquired) {
            Logger.infoObject(this, "AppCheck token acquired in $duration ms.")
            recordAcquisitionTime(duration)
        } else if (result is AppCheckTokenError) {
            Logger.errorObjectThrowable(this, "AppCheck token acquisition failed.", result.exception)
            reportError(result.exception)
        } else if (result is EmptyState) {
            Logger.infoObject(this, "AppCheck token provider is not configured.")
        }
    }

    /**
     * The duration is tagged with the network type current at reporting time, not at the time of
     * the request.
     */
    private fun recordAcquisitionTime(duration: Long) =
        analytics.logDuration(
            duration,
            networkDiagnostics.getNetworkType()
        )
}
