/*
 * Models one alert, pairing its on/off state and notification lists with AlertDetailsV6 for its
 * schedule and delay.
 */
package myq.sdk.data.model.v6

data class AlertV6 (
    val id: String,
    val displayName: String,
    val isEnabled: Boolean,
    val notificationEvents: List<String>,
    val notificationTypes: List<String>,
    val details: AlertDetailsV6,
    val linkedAlertId: String
)
