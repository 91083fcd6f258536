/*
 * Maps the JSON items array to pins, a list of Pin entries or null.
 */
package com.veldetro.network.framework.model.lockservice

import com.google.gson.annotations.SerializedName

data class PinList(@SerializedName("items") val pins: List<Pin>? = null)
