/*
 * Wraps a JSON "items" array of strings, left null when the key is absent.
 */
package com.veldetro.network.framework.model.v6.alert

import com.google.gson.annotations.SerializedName

data class AlertIdListV6Dto(@SerializedName("items") val items: List<String>?)
