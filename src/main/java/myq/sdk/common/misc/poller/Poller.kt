package myq.sdk.common.misc.poller

import android.os.Handler
import android.os.Looper
import com.veldetro.utility.helpers.Logger
import myq.sdk.common.misc.communication.bluetooth.TimeoutConfig
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

/**
 * Abstract class for making polling requests.
 *
 * This class handles the logic for starting and stopping polling, as well as managing timeouts.
 */
abstract class Poller protected constructor(
    protected val handler: Handler,
    private val semaphore: Semaphore,
    private var executorService: ScheduledExecutorService,
    private val config: TimeoutConfig
) {

    /**
     * Starts the polling mechanism.
     *
     * If the poller is already running, this method will not do anything.
     */
    @Synchronized
    open fun start() {
        // start always uses the constructor config, while subclasses may call startInternal with
        // another config.
        startInternal(config)
    }

    /**
     * Stops the polling mechanism.
     */
    @Synchronized
    open fun stop() {
        // A shut-down executor can't be reused, so getExecutor makes a fresh one on the next
        // start. Clearing the handler drops queued requests and onStop posts.
        executorService.shutdownNow()
        timeoutTimer?.stop()
        handler.removeCallbacksAndMessages(null)
        // The count is reset so a restarted poller gets its full retries.
        failureCount = 0
        state = PollStatus.STOPPED
        isRunning = false
    }

    private var failureCount = 0
    var state = PollStatus.STOPPED
        private set
    private var timeoutTimer: TimeoutTimer? = null

    @Volatile
    var isRunning = false
        private set

    init {
        // A total timeout exists only for a positive delayMs. Otherwise polling runs until it is
        // stopped or the retries run out.
        if (config.delayMs > 0) {
            timeoutTimer = TimeoutTimer(config.delayMs, handler) { onTotalTimeoutExpired() }
        }
    }

    /**
     * Creates a new instance of [Poller] with the default [TimeoutConfig].
     */
    constructor() : this(TimeoutConfig.createDefault())

    /**
     * Creates a new instance of [Poller] with a specific [TimeoutConfig].
     */
    constructor(config: TimeoutConfig) : this(
        Handler(Looper.getMainLooper()),
        Semaphore(1, true),
        Executors.newSingleThreadScheduledExecutor(),
        config
    )

    /**
     * Called when the polling operation reaches the maximum number of failures.
     */
    protected open fun onStop() {}

    /**
     * Called when the total timeout for the poller expires.
     */
    protected open fun onTotalTimeoutExpired() {}

    /**
     * The actual request to be executed during the poll.
     */
    protected abstract fun makePollRequest()

    @Synchronized
    protected fun startInternal(config: TimeoutConfig) {
        // Repeated start calls are ignored while running.
        if (isRunning) return
        isRunning = startPolling(config)
        timeoutTimer?.start()
    }

    private fun startPolling(config: TimeoutConfig): Boolean {
        return try {
            val interval = config.connectTimeoutMs
            val poll = { performPoll(config) }
            // The first poll runs at once, then one every connectTimeoutMs on a single thread, so
            // cycles never overlap. A non-positive interval throws IllegalArgumentException and
            // returns false.
            getExecutor().scheduleAtFixedRate(poll, 0, interval, TimeUnit.MILLISECONDS)
            state = PollStatus.STARTED
            true
        } catch (re: RejectedExecutionException) {
            Logger.debugTagged("Unable to start same Poller after shutDown", re.localizedMessage)
            false
        } catch (e: IllegalArgumentException) {
            Logger.errorMessage("Period must be more than 0")
            false
        }
    }

    // One poll cycle: fire the request, wait for a result, and give up once the retries are used up.
    private fun performPoll(config: TimeoutConfig) {
        // The request runs on the handler thread (main looper by default) while this executor
        // thread waits for the response.
        handler.post { makePollRequest() }
        // With the default one-permit semaphore, the first cycle acquires at once. Later cycles
        // need recordSuccess from a response within responseTimeoutMs.
        acquirePermit(config.responseTimeoutMs)
        if (shouldStopAfterMaxFailures(config)) {
            handler.post { onStop() }
        }
    }

    private fun acquirePermit(timeout: Long) {
        try {
            if (!semaphore.tryAcquire(timeout, TimeUnit.MILLISECONDS)) {
                recordFailure()
            }
        } catch (e: InterruptedException) {
            // An interrupt, such as from shutdownNow, is not counted as a failure.
            Logger.infoMessage("Attempt interrupted")
        }
    }

    private fun shouldStopAfterMaxFailures(config: TimeoutConfig): Boolean {
        // A maxRetries of 0 or less disables the limit. The check fires only on the cycle where
        // the count equals maxRetries exactly.
        return (config.maxRetries > 0) && (failureCount == config.maxRetries)
    }

    @Synchronized
    protected fun recordFailure() {
        failureCount++
        state = PollStatus.FAILURE
    }

    @Synchronized
    protected fun recordSuccess() {
        // Each call adds one permit for the waiting cycle.
        semaphore.release()
        // Only consecutive failures reach maxRetries.
        failureCount = 0
        state = PollStatus.SUCCESS
    }

    protected fun getExecutor(): ScheduledExecutorService {
        // Replacing a shut-down executor lets a stopped poller be started again.
        if (executorService.isShutdown) {
            executorService = Executors.newSingleThreadScheduledExecutor()
        }

        return executorService
    }
}
