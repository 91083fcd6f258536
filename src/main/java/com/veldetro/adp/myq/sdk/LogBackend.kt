package com.veldetro.adp.myq.sdk

import android.content.Context
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

private val sharedLogExecutor: ExecutorService by lazy { Executors.newSingleThreadExecutor() }

interface LogBackend {
    /**
     * Defaults are evaluated per call; calls without an executor share one
     * single-thread executor.
     */
    fun init(
        context: Context?,
        debug: Boolean,
        callback: ((String) -> Unit)?,
        forceEnabled: Boolean,
        disabled: Boolean = false,
        executor: ExecutorService = sharedLogExecutor,
        analytics: Analytics = Analytics(),
    )
}
