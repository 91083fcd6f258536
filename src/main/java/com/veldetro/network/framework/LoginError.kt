/*
 * Carries three strings, errorId, code and message, each empty unless given.
 */
package com.veldetro.network.framework

data class LoginError(val errorId: String = "", val code: String = "", val message: String = "")
