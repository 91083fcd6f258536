package com.veldetro.network.framework.service.api.v6.accounts

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.model.accountservice.InstallerProgram

/**
 * The saved InstallerProgram comes back through the callback. version is ApiVersion.v6_0 when it
 * is left out.
 */
interface AccountInstallerApi {
    fun saveInstallerProgram(
        accountId: String,
        installerProgram: InstallerProgram,
        callback: RequestCallback<InstallerProgram>,
        version: ApiVersion = ApiVersion.v6_0
    )
}
