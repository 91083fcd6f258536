package com.veldetro.network.framework.service.api.v6.accounts

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.model.v6.account.AccountDealer
import com.veldetro.network.framework.model.v6.account.AccountDealerResponse
import com.veldetro.network.framework.model.v6.account.CreateFaultAlertOptOutRequest
import com.veldetro.network.framework.model.v6.account.FaultAlertResponse
import com.veldetro.network.framework.model.v6.account.HealthReportDevicesResponse
import com.veldetro.network.framework.model.v6.account.HealthReportResponse
import com.veldetro.network.framework.model.v6.account.TracedDealerResponse

/**
 * Every method takes an ApiVersion as its last argument, which is ApiVersion.v6_0 when a caller
 * leaves it out. Void callbacks signal only success or failure.
 */
interface AccountDealerApi {
    fun deleteDealer(
        accountId: String,
        callback: RequestCallback<Void>,
        version: ApiVersion = ApiVersion.v6_0
    )

    fun deleteHealthReport(
        accountId: String,
        deviceId: String,
        callback: RequestCallback<Void>,
        version: ApiVersion = ApiVersion.v6_0
    )

    fun createDealer(
        accountId: String,
        accountDealer: AccountDealer,
        callback: RequestCallback<AccountDealerResponse>,
        version: ApiVersion = ApiVersion.v6_0
    )

    fun getDealer(
        accountId: String,
        callback: RequestCallback<AccountDealerResponse>,
        version: ApiVersion = ApiVersion.v6_0
    )

    fun deleteFaultAlertOptOut(
        accountId: String,
        deviceId: String,
        callback: RequestCallback<Void>,
        version: ApiVersion = ApiVersion.v6_0
    )

    fun createFaultAlertOptOut(
        accountId: String,
        optOutRequest: CreateFaultAlertOptOutRequest,
        callback: RequestCallback<Void>,
        version: ApiVersion = ApiVersion.v6_0
    )

    fun getAllHealthReportDevices(
        accountId: String,
        callback: RequestCallback<HealthReportDevicesResponse>,
        version: ApiVersion = ApiVersion.v6_0
    )

    fun getTracedDealer(
        accountId: String,
        callback: RequestCallback<TracedDealerResponse>,
        version: ApiVersion = ApiVersion.v6_0
    )

    fun getHealthReport(
        accountId: String,
        deviceId: String,
        callback: RequestCallback<HealthReportResponse>,
        version: ApiVersion = ApiVersion.v6_0
    )

    fun createHealthReport(
        accountId: String,
        deviceId: String,
        dealerHealthReportEnrolled: Boolean,
        callback: RequestCallback<Void>,
        version: ApiVersion = ApiVersion.v6_0
    )

    fun getFaultAlertOptInValue(
        accountId: String,
        deviceId: String,
        callback: RequestCallback<FaultAlertResponse>,
        version: ApiVersion = ApiVersion.v6_0
    )

    fun deleteTracedDealer(
        accountId: String,
        callback: RequestCallback<Void>,
        version: ApiVersion = ApiVersion.v6_0
    )
}
