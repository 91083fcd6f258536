/*
 * Routes alert requests for one account to the injected alerts client. Each override builds one
 * client call from the version's value, the account id and its own arguments. It passes that call
 * to the enqueueCall helper inherited from ApiService, along with the caller's callback, the
 * expected response class and a label. Override names and client method names do not line up one
 * to one, so each method's target is noted below.
 */
package com.veldetro.network.framework.service.v6.alerts

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.model.v6.alert.AlertIdListV6Dto
import com.veldetro.network.framework.model.v6.alert.AlertListV6Dto
import com.veldetro.network.framework.model.v6.alert.AlertV6Dto
import com.veldetro.network.framework.service.ApiService
import com.veldetro.network.framework.service.api.v6.alerts.AlertsApi as AlertsServiceApi
import javax.inject.Inject

internal class AlertsService : ApiService(), AlertsServiceApi {
    /**
     * ApiService's constructor has already run when this block executes, and the block finishes
     * before any override can be called.
     */
    init {
        // The DI component fills in the injected API client
        FrameworkComponentHolder.getComponent().injectAlertsService(this)
    }

    /**
     * Declared after the init block but with no initializer, so nothing resets the injected value;
     * adding an initializer here would overwrite it, because Kotlin runs initializers and init
     * blocks in source order.
     */
    @Inject
    lateinit var alertsServiceApi: com.veldetro.network.framework.network.retrofit.v6.alerts.AlertsApi

    override fun clearAlert(
        version: ApiVersion,
        accountId: String,
        alertId: String,
        callback: RequestCallback<Void>
    ) {
        // Removes one alert by id through the client's deleteAlert, with Void as the response
        // class to match RequestCallback<Void>.
        enqueueCall(
            alertsServiceApi.deleteAlert(version.value, accountId, alertId),
            callback,
            Void::class.java,
            "deleteAlert"
        )
    }

    override fun getAlert(
        version: ApiVersion,
        accountId: String,
        callback: RequestCallback<AlertListV6Dto>
    ) {
        // Takes no alert id: the client's getAlerts is asked for the account's whole list, and the
        // call is labelled getAllAlerts.
        enqueueCall(
            alertsServiceApi.getAlerts(version.value, accountId),
            callback,
            AlertListV6Dto::class.java,
            "getAllAlerts"
        )
    }

    override fun setAlertSettings(
        version: ApiVersion,
        accountId: String,
        alertIds: AlertIdListV6Dto,
        callback: RequestCallback<Void>
    ) {
        // The id list goes to the client's deleteLinkedAlerts, labelled deleteMultipleAlerts.
        enqueueCall(
            alertsServiceApi.deleteLinkedAlerts(version.value, accountId, alertIds),
            callback,
            Void::class.java,
            "deleteMultipleAlerts"
        )
    }

    override fun createAlert(
        version: ApiVersion,
        accountId: String,
        alerts: AlertListV6Dto,
        callback: RequestCallback<AlertListV6Dto>
    ) {
        // Sends the list to the client's updateLinkedAlerts; the callback expects an
        // AlertListV6Dto back.
        enqueueCall(
            alertsServiceApi.updateLinkedAlerts(version.value, accountId, alerts),
            callback,
            AlertListV6Dto::class.java,
            "updateMultipleAlerts"
        )
    }

    override fun updateAlert(
        version: ApiVersion,
        accountId: String,
        alerts: AlertListV6Dto,
        callback: RequestCallback<AlertListV6Dto>
    ) {
        // Sends the list to the client's createLinkedAlerts.
        enqueueCall(
            alertsServiceApi.createLinkedAlerts(version.value, accountId, alerts),
            callback,
            AlertListV6Dto::class.java,
            "createMultipleAlerts"
        )
    }

    override fun notifyAlert(
        version: ApiVersion,
        accountId: String,
        alert: AlertV6Dto,
        callback: RequestCallback<Void>
    ) {
        // A single AlertV6Dto goes to the client's createAlert.
        enqueueCall(
            alertsServiceApi.createAlert(version.value, accountId, alert),
            callback,
            Void::class.java,
            "createAlert"
        )
    }

    override fun subscribeAlert(
        version: ApiVersion,
        accountId: String,
        alertId: String,
        alert: AlertV6Dto,
        callback: RequestCallback<Void>
    ) {
        // alertId and the alert body are passed separately to updateAlert, and this method does
        // not compare them.
        enqueueCall(
            alertsServiceApi.updateAlert(version.value, accountId, alertId, alert),
            callback,
            Void::class.java,
            "updateAlert"
        )
    }
}
