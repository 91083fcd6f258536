/*
 * Adapts UserCreationApi.createUser to the MyProfileUpdateApi interface by sending the caller's
 * DTO unchanged and translating the reply. A successful response is reported as
 * Unsuccessful.Empty.EMPTY. A throwable or an unsuccessful response is reported as Rejected
 * wrapping an ApiResult.
 */
package myq.sdk.common.misc.communication.method.v6

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.model.v6.myprofile.CreateAccountV6Dto
import com.veldetro.network.framework.network.GenericNetworkResponse
import com.veldetro.network.framework.service.api.v6.user_profile.UserCreationApi
import myq.sdk.common.misc.communication.method.v6.api.MyProfileUpdateApi
import myq.sdk.data.model.communication.Communication.ApiResult
import myq.sdk.data.model.communication.method.base.MethodResult

internal class UserCreationMethod(private val userCreationRemoteService: UserCreationApi) : MyProfileUpdateApi {

    /**
     * The callback here is non-null, unlike in the other methods, so every remote outcome reaches
     * the caller.
     */
    override fun createUser(dto: CreateAccountV6Dto, callback: (MethodResult.Unsuccessful) -> Unit) {
        userCreationRemoteService.createUser(dto, object : RequestCallback<Void>() {

            override fun onError(throwable: Throwable) {
                callback(MethodResult.Unsuccessful.Rejected(ApiResult(throwable)))
            }

            override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
                when {
                    // The body is Void, so success depends only on isSuccessful.
                    networkResponse.isSuccessful -> callback(MethodResult.Unsuccessful.Empty.EMPTY)
                    else -> callback(MethodResult.Unsuccessful.Rejected(ApiResult(networkResponse)))
                }
            }
        })
    }
}
