/*
 * Reaches the account dealer, traced dealer, device health report and fault alert requests through
 * one injected Retrofit interface. Unlike the fixed-version services, each method takes an
 * ApiVersion from the caller and passes apiVersion.value first, followed by the ids and any body.
 * The built call then goes to ApiService.enqueueCall with the callback, the response class and a
 * label equal to the service method's own name. Methods with a RequestCallback<Void> pass
 * Void::class.java. The injected field, set in init, is the only state.
 */
package com.veldetro.network.framework.service.v6.accounts

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.model.v6.account.AccountDealer
import com.veldetro.network.framework.model.v6.account.AccountDealerResponse
import com.veldetro.network.framework.model.v6.account.CreateFaultAlertOptOutRequest
import com.veldetro.network.framework.model.v6.account.FaultAlertResponse
import com.veldetro.network.framework.model.v6.account.HealthReportDevicesResponse
import com.veldetro.network.framework.model.v6.account.HealthReportResponse
import com.veldetro.network.framework.model.v6.account.TracedDealerResponse
import com.veldetro.network.framework.network.retrofit.v6.accounts.AccountDealerApi
import com.veldetro.network.framework.service.ApiService
import com.veldetro.network.framework.service.api.v6.accounts.AccountDealerApi as AccountDealerServiceApi
import javax.inject.Inject

class DealerDiagnosticsService : ApiService(), AccountDealerServiceApi {

    @Inject
    lateinit var dealerDiagnosticsServiceV6: AccountDealerApi

    init {
        // Must run at construction, because every method below reads the lateinit
        // dealerDiagnosticsServiceV6.
        FrameworkComponentHolder.getComponent().injectDealerDiagnosticsService(this)
    }

    /**
     * Deletes the dealer for an account; the only id needed is accountId.
     */
    override fun deleteDealer(accountId: String, callback: RequestCallback<Void>, apiVersion: ApiVersion) {
        enqueueCall(
            dealerDiagnosticsServiceV6.deleteDealer(apiVersion.value, accountId),
            callback,
            Void::class.java, "deleteDealer"
        )
    }

    /**
     * Calls deleteDeviceHealthReport, scoped to a single device by deviceId.
     */
    override fun deleteHealthReport(
        accountId: String,
        deviceId: String,
        callback: RequestCallback<Void>,
        apiVersion: ApiVersion
    ) {
        enqueueCall(
            dealerDiagnosticsServiceV6.deleteDeviceHealthReport(apiVersion.value, accountId, deviceId),
            callback,
            Void::class.java, "deleteHealthReport"
        )
    }

    /**
     * The AccountDealer body is passed after the version and accountId, and the created dealer
     * comes back as an AccountDealerResponse.
     */
    override fun createDealer(
        accountId: String,
        dealer: AccountDealer,
        callback: RequestCallback<AccountDealerResponse>,
        apiVersion: ApiVersion
    ) {
        enqueueCall(
            dealerDiagnosticsServiceV6.createDealer(apiVersion.value, accountId, dealer),
            callback,
            AccountDealerResponse::class.java, "createDealer"
        )
    }

    /**
     * Uses the same AccountDealerResponse type as createDealer, so both callbacks can share
     * handling.
     */
    override fun getDealer(
        accountId: String,
        callback: RequestCallback<AccountDealerResponse>,
        apiVersion: ApiVersion
    ) {
        enqueueCall(
            dealerDiagnosticsServiceV6.getDealer(apiVersion.value, accountId),
            callback,
            AccountDealerResponse::class.java, "getDealer"
        )
    }

    /**
     * Calls the Retrofit deleteFaultAlert method for the given account and device.
     */
    override fun deleteFaultAlertOptOut(
        accountId: String,
        deviceId: String,
        callback: RequestCallback<Void>,
        apiVersion: ApiVersion
    ) {
        enqueueCall(
            dealerDiagnosticsServiceV6.deleteFaultAlert(apiVersion.value, accountId, deviceId),
            callback,
            Void::class.java, "deleteFaultAlertOptOut"
        )
    }

    /**
     * Here deviceId is a CreateFaultAlertOptOutRequest body, not a string, and it goes to the
     * Retrofit updateFaultAlert method.
     */
    override fun createFaultAlertOptOut(
        accountId: String,
        deviceId: CreateFaultAlertOptOutRequest,
        callback: RequestCallback<Void>,
        apiVersion: ApiVersion
    ) {
        enqueueCall(
            dealerDiagnosticsServiceV6.updateFaultAlert(apiVersion.value, accountId, deviceId),
            callback,
            Void::class.java, "createFaultAlertOptOut"
        )
    }

    /**
     * Calls the Retrofit getHealthReport method with only accountId, and the result is typed
     * HealthReportDevicesResponse.
     */
    override fun getAllHealthReportDevices(
        accountId: String,
        callback: RequestCallback<HealthReportDevicesResponse>,
        apiVersion: ApiVersion
    ) {
        enqueueCall(
            dealerDiagnosticsServiceV6.getHealthReport(apiVersion.value, accountId),
            callback,
            HealthReportDevicesResponse::class.java, "getAllHealthReportDevices"
        )
    }

    /**
     * Reads the traced dealer, a separate resource from the one behind getDealer, with its own
     * response type.
     */
    override fun getTracedDealer(
        accountId: String,
        callback: RequestCallback<TracedDealerResponse>,
        apiVersion: ApiVersion
    ) {
        enqueueCall(
            dealerDiagnosticsServiceV6.getTracedDealer(apiVersion.value, accountId),
            callback,
            TracedDealerResponse::class.java, "getTracedDealer"
        )
    }

    /**
     * The per-device counterpart of getAllHealthReportDevices, calling getDeviceHealthReport with
     * deviceId.
     */
    override fun getHealthReport(
        accountId: String,
        deviceId: String,
        callback: RequestCallback<HealthReportResponse>,
        apiVersion: ApiVersion
    ) {
        enqueueCall(
            dealerDiagnosticsServiceV6.getDeviceHealthReport(apiVersion.value, accountId, deviceId),
            callback,
            HealthReportResponse::class.java, "getHealthReport"
        )
    }

    /**
     * The enabled flag is forwarded as the last argument of postDeviceHealthReport, and no body is
     * expected back.
     */
    override fun createHealthReport(
        accountId: String,
        deviceId: String,
        enabled: Boolean,
        callback: RequestCallback<Void>,
        apiVersion: ApiVersion
    ) {
        enqueueCall(
            dealerDiagnosticsServiceV6.postDeviceHealthReport(apiVersion.value, accountId, deviceId, enabled),
            callback,
            Void::class.java, "createHealthReport"
        )
    }

    /**
     * Calls the Retrofit getFaultAlert method, and the result arrives as a FaultAlertResponse.
     */
    override fun getFaultAlertOptInValue(
        accountId: String,
        deviceId: String,
        callback: RequestCallback<FaultAlertResponse>,
        apiVersion: ApiVersion
    ) {
        enqueueCall(
            dealerDiagnosticsServiceV6.getFaultAlert(apiVersion.value, accountId, deviceId),
            callback,
            FaultAlertResponse::class.java, "getFaultAlertOptInValue"
        )
    }

    /**
     * Removes the traced dealer only; the dealer used by getDealer is handled by deleteDealer.
     */
    override fun deleteTracedDealer(accountId: String, callback: RequestCallback<Void>, apiVersion: ApiVersion) {
        enqueueCall(
            dealerDiagnosticsServiceV6.deleteTracedDealer(apiVersion.value, accountId),
            callback,
            Void::class.java, "deleteTracedDealer"
        )
    }
}
