/*
 * Gson-mapped alert record holding an ID, display name, enabled flag, event and type string lists,
 * nested AlertDetailsV6Dto and an optional linked alert ID.
 */
package com.veldetro.network.framework.model.v6.alert

import com.google.gson.annotations.SerializedName

data class AlertV6Dto(
    @SerializedName("id") val id: String?,
    @SerializedName("display_name") val displayName: String?,
    @SerializedName("is_enabled") val isEnabled: Boolean?,
    @SerializedName("notification_events") val notificationEvents: List<String>?,
    @SerializedName("notification_types") val notificationTypes: List<String>?,
    @SerializedName("details") val details: AlertDetailsV6Dto?,
    @SerializedName("linked_alertId") val linkedAlertId: String?
)
