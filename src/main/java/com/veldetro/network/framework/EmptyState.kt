package com.veldetro.network.framework

/**
 * One shared instance, reported when no App Check token is asked for.
 */
object EmptyState : AppCheckTokenResult()
