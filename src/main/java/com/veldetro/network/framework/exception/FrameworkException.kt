package com.veldetro.network.framework.exception

/**
 * A failure inside the network framework that is logged rather than thrown to callers.
 */
open class FrameworkException(override val message: String) : Exception(message)
