package com.veldetro.utility.helpers

/**
 * Logs the receiver as a message at the level the name gives, through [Logger].
 */
fun String.debugMessage() = Logger.debugMessage(this)

fun String.errorMessage() = Logger.errorMessage(this)

fun String.verboseMessage() = Logger.verboseMessage(this)
