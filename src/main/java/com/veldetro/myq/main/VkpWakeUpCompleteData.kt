/*
 * Pairs a serial number with an integer action, compared by value.
 */
package com.veldetro.myq.main

data class VkpWakeUpCompleteData(
    val serialNumber: String,
    val action: Int
)
