/*
 * Creates an account by sending a caller-built CreateAccountV6Dto through the injected UserApi at
 * the caller's ApiVersion. Injection runs in the init block. The single method hands the call, a
 * Void-typed callback, its response class and a label to the inherited enqueueCall.
 */
package com.veldetro.network.framework.service.v6.user_profile

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.model.v6.myprofile.CreateAccountV6Dto
import com.veldetro.network.framework.network.retrofit.v6.profiles.UserApi
import com.veldetro.network.framework.service.ApiService
import com.veldetro.network.framework.service.api.v6.user_profile.UserCreationApi
import javax.inject.Inject

class UserCreationService : ApiService(), UserCreationApi {

    @Inject lateinit var userCreationServiceV6Api: UserApi

    init {
        FrameworkComponentHolder.getComponent().injectUserCreationService(this)
    }

    override fun createUser(
        dto: CreateAccountV6Dto,
        callback: RequestCallback<Void>,
        apiVersion: ApiVersion
    ) {
        // The DTO is forwarded to createUser unchanged, and this method adds nothing to it.
        enqueueCall(
            userCreationServiceV6Api.createUser(apiVersion.value, dto),
            callback,
            Void::class.java,
            "createUser"
        )
    }
}
