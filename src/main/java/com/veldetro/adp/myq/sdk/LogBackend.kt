package com.veldetro.adp.myq.sdk

import android.content.Context
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

interface LogBackend {
    /**
     * Defaults are evaluated per call, so each call without an executor creates a new
     * single-thread executor.
     */
    fun init(
        context: Context?,
        debug: Boolean,
        callback: ((String) -> Unit)?,
        forceEnabled: Boolean,
        disabled: Boolean = false,
        executor: ExecutorService = Executors.newSingleThreadExecutor(),
        analytics: Analytics = Analytics(),
    )
}
