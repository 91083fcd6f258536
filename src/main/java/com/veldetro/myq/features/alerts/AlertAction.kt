/*
 * Alert action code and type, with a changeable enabled flag.
 */
package com.veldetro.myq.features.alerts

class AlertAction(val code: Int, val actionType: AlertType, var enabled: Boolean = true) {
}
