package com.veldetro.network.framework.service.api.v6.user_profile

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.model.v6.myprofile.CreateAccountV6Dto

/**
 * User creation.
 */
interface UserCreationApi {
    fun createUser(
        userCreationData: CreateAccountV6Dto,
        callback: RequestCallback<Void>,
        apiVersion: ApiVersion = ApiVersion.v6_0
    )
}
