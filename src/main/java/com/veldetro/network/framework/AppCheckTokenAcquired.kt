/*
 * Successful AppCheckTokenResult carrying a token string, which defaults to null.
 */
package com.veldetro.network.framework

data class AppCheckTokenAcquired(val appCheckToken: String? = null) : AppCheckTokenResult()
