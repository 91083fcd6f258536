/*
 * Shared helpers for coroutines and control flow; the task helper runs work on the IO dispatcher,
 * then continues in the launching scope.
 */
package myq.sdk.common.misc.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun <R> CoroutineScope.executeAsyncTask(
    doInBackground: suspend () -> R,
    onPostExecute: suspend CoroutineScope.(R) -> Unit
) = launch {
    // onPostExecute runs after withContext returns, on the scope's own dispatcher rather than IO.
    val result = withContext(Dispatchers.IO) { doInBackground() }
    onPostExecute(result)
}

fun <T> T.identity(): T = this

inline fun runIf(condition: Boolean, action: () -> Unit) {
    if (condition) {
        action()
    }
}

/**
 * A null job counts as inactive.
 */
val Job?.isJobActive: Boolean
    get() = this != null && this.isActive
