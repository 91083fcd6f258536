/*
 * Saves an account's installer program through the injected InstallerApi. The caller chooses the
 * API version, and its value is passed first to the Retrofit call. The built call then goes
 * through ApiService.enqueueCall. The class is internal, so only code in the same module can
 * create it.
 */
package com.veldetro.network.framework.service.v6.accounts

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.model.accountservice.InstallerProgram
import com.veldetro.network.framework.network.retrofit.v6.accounts.InstallerApi
import com.veldetro.network.framework.service.ApiService
import com.veldetro.network.framework.service.api.v6.accounts.AccountInstallerApi
import javax.inject.Inject

internal class InstallerProgramService : ApiService(), AccountInstallerApi {

    @Inject
    lateinit var api: InstallerApi

    init {
        // Sets the lateinit api during construction, before saveInstallerProgram can be called.
        FrameworkComponentHolder.getComponent().injectInstallerProgramService(this)
    }

    /**
     * The service method is named save, but it calls the Retrofit updateInstaller method with
     * version.value, accountId and the program, in that order.
     */
    override fun saveInstallerProgram(
        accountId: String,
        installerProgram: InstallerProgram,
        callback: RequestCallback<InstallerProgram>,
        version: ApiVersion
    ) {
        // The saved InstallerProgram is also the response type.
        enqueueCall(
            api.updateInstaller(version.value, accountId, installerProgram),
            callback,
            InstallerProgram::class.java, "saveInstallerProgram"
        )
    }
}
