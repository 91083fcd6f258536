/*
 * Wraps a JSON "items" array of AlertV6Dto objects, left null when the key is absent.
 */
package com.veldetro.network.framework.model.v6.alert

import com.google.gson.annotations.SerializedName

data class AlertListV6Dto(@SerializedName("items") val items: List<AlertV6Dto>?)
