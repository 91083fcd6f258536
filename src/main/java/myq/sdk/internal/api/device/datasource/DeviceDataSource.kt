/*
 * Turns a state store's policy events into the wait used between polls. Each policy other than
 * Disabled sets the delay. Each policy other than Minimal also starts a reset job. That job later
 * drops the device, reports a failure to its consumer and works out the delay again from the
 * entries left.
 */
package myq.sdk.internal.api.device.datasource

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withContext
import myq.sdk.external.api.device.model.ErrorInfo
import myq.sdk.external.api.model.ApiResult

internal abstract class DeviceDataSource<State : DeviceDataSource2>(
	val handler: DeviceStateStore<DeviceDataSource2, Triple<String?, PollingPolicy, DeviceStateHolder?>>,
	protected val coroutineScope: CoroutineScope,
) {

	abstract val data: Flow<List<State>>

	private var delayJob: Deferred<Unit>? = null

	private var resetJob: Deferred<Unit>? = null

	private val defaultDelay = PollingPolicy.Minimal.timeoutMillis

	@Volatile
	private var currentDelay: Long = defaultDelay

	init {
		handler
			.events
			.onEach {
				// A new event cancels the pending reset, so the newest session's reset takes its
				// place.
				if (it.second != PollingPolicy.Disabled) {
					resetJob?.cancel()

					applyDelay(it.second.timeoutMillis)

					if (it.second !is PollingPolicy.Minimal)
						scheduleResetJob(it)
				}
			}
			.launchIn(coroutineScope)
	}

	private fun applyDelay(delay: Long) {
		// Only a wait running at the default delay is cut short, so leaving the default takes
		// effect at once.
		if (currentDelay == defaultDelay)
			delayJob?.cancel()

		currentDelay = delay
	}

	private fun scheduleResetJob(session: Triple<String?, PollingPolicy, DeviceStateHolder?>): Unit = coroutineScope.async {
		// Example: an interval of 30000 ms and a timeout of 2000 ms wait 28000 ms before the
		// session expires.
		delayExecution(session.second.intervalMillis - session.second.timeoutMillis)
		handler.stateMap.remove(session.first)
		withContext(Dispatchers.Main) {
			session.third?.consumer?.accept(ApiResult.Failure(ErrorInfo("")))
		}

		// The fastest remaining entry picks the next delay, and any policy other than Minimal gets
		// its own reset.
		val session = handler.currentState

		if (session.second == PollingPolicy.Minimal) {
			applyDelay(defaultDelay)
		} else {
			applyDelay(session.second.timeoutMillis)
			scheduleResetJob(session)
		}
	}.run { resetJob = this }

	protected suspend fun delayExecution(time: Long = currentDelay) {
		// The job is kept in delayJob so applyDelay can end the wait without cancelling the
		// caller.
		val job = coroutineScope.async { delay(time) }
		delayJob = job
		try {
			job.await()
		} catch (e: CancellationException) {
			// A cancelled wait just ends early; a cancelled caller stops here.
			currentCoroutineContext().ensureActive()
		}
	}

	fun containsState(state: State): Boolean = handler.stateMap.containsKey(state.id)

	open fun updateState(state: State) {
		handler.setState(state)
	}
}
