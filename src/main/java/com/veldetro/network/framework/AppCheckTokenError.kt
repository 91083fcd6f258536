/*
 * Failed AppCheckTokenResult carrying the exception that caused the failure.
 */
package com.veldetro.network.framework

data class AppCheckTokenError(val exception: Exception) : AppCheckTokenResult()
