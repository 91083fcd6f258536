/*
 * Sealed base for token results, letting when expressions check subclasses exhaustively.
 */
package com.veldetro.network.framework

sealed class AppCheckTokenResult
