package myq.sdk.common.misc.communication.method.v6

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.model.v6.myprofile.MyProfileFeaturesDto
import com.veldetro.network.framework.model.v6.myprofile.MyProfileV6Dto
import com.veldetro.network.framework.network.GenericNetworkResponse
import com.veldetro.network.framework.service.api.v6.user_profile.UserProfileApi
import myq.sdk.common.misc.communication.method.v6.api.ProfileApi
import myq.sdk.data.model.UserProfile
import myq.sdk.data.model.communication.Communication
import myq.sdk.data.model.communication.method.base.MethodResult
import myq.sdk.data.model.mapper.from_network.v6.MyProfileMapper
import myq.sdk.data.model.mapper.to_network.v6.ProfileMapper
import myq.sdk.data.model.v6.MyProfileV6

/**
 * MyQ SDK : User profile part of communicator methods.
 *
 * <p>MyQ SDK : Provides functionality for the user profile management.</p>
 *
 * @property myProfileRemoteService Pointer to a accepted type of REST methods.
 * @property myProfileV6DtoMapper Modifier for profile data.
 * @property updateMyProfileV6DtoMapper Modifier for update profile data.
 *
 * @constructor Creates a user profile part of communicator methods instance to operate with user profile flow.
 *
 * @see ProfileApi
 */
internal class MyProfileMethod @JvmOverloads constructor(
    private val myProfileRemoteService: UserProfileApi,
    private val myProfileV6DtoMapper: MyProfileMapper = MyProfileMapper(),
    private val updateMyProfileV6DtoMapper: ProfileMapper = ProfileMapper()
): ProfileApi {


    /**
     * The profile is mapped to the request body before the call is made. If mapProfile throws, the
     * exception reaches the caller and no request is sent.
     */
    override fun updateProfile(profile: UserProfile, callback: ((MethodResult.Unsuccessful) -> Unit)?) {
        myProfileRemoteService.updateUserProfile(
            updateMyProfileV6DtoMapper.mapProfile(profile),
            UpdateProfileCallback(callback)
        )
    }

    override fun getProfile(callback: ((MethodResult.Result<MyProfileV6>) -> Unit)?) {
        myProfileRemoteService.getUserSettings(ProfileCallback(callback, this))
    }

    /**
     * The String result is the feature ids from getUserProfile joined together, built in
     * NamesCallback.
     */
    override fun getProfileEmail(callback: ((MethodResult.Result<String>) -> Unit)?) {
        myProfileRemoteService.getUserProfile(NamesCallback(callback))
    }



    /**
     * Callback which will process operated by remote service json server answer for user profile request.
     * @param callback User callback which will process result of user profile.
     * @param method Link to proceed result mapping and error processing.
     * @property callback User callback which will process result of user profile.
     * @property method Link to proceed result mapping and error processing.
     *
     * @see RequestCallback Basic abstract class for a request callback.
     */
    class ProfileCallback(
        private val callback: ((MethodResult.Result<MyProfileV6>) -> Unit)?,
        private val method: MyProfileMethod
    ): RequestCallback<MyProfileV6Dto>() {
        override fun onError(throwable: Throwable) {
            callback?.invoke(MethodResult.Result.Error(Communication.ApiResult(throwable)))
        }

        /**
         * With a null callback the response is discarded and the mapper never runs.
         */
        override fun onSuccess(networkResponse: GenericNetworkResponse<MyProfileV6Dto>) {
            callback?.let { callback ->
                val result = if (networkResponse.isSuccessful){
                    val model = networkResponse.model
                    if (model != null){
                        // Nothing here catches exceptions. Whatever mapProfile throws escapes
                        // onSuccess, and the callback receives no result.
                        val profile = method.myProfileV6DtoMapper.mapModel(model)
                        MethodResult.Result.Success(profile)
                    }
                    else {
                        // A successful status with no body is reported as an Error carrying the
                        // response.
                        MethodResult.Result.Error(Communication.ApiResult(networkResponse))
                    }
                }
                else {
                    MethodResult.Result.Error(Communication.ApiResult(networkResponse))
                }
                callback.invoke(result)
            }
        }
    }



    /**
     * Callback which will process operated by remote service json server answer for profile features request.
     * @param callback User callback which will process the joined feature ids.
     * @property callback User callback which will process the joined feature ids.
     *
     * @see RequestCallback Basic abstract class for a request callback.
     */
    class NamesCallback(
        private val callback: ((MethodResult.Result<String>) -> Unit)?
    ): RequestCallback<MyProfileFeaturesDto>(){

        override fun onError(throwable: Throwable) {
            callback?.invoke(MethodResult.Result.Error(Communication.ApiResult(throwable)))
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<MyProfileFeaturesDto>) {
            callback?.let { callback ->
                val result = if (networkResponse.isSuccessful){
                    val model = networkResponse.model
                    if (model != null){
                        // joinToString uses its default ", " separator. Features "a" and "b" give
                        // "a, b", and an empty feature list gives "" as a Success.
                        val emailString = model.features
                            .joinToString(transform = { feature: MyProfileFeaturesDto.Feature -> feature.featureId })
                        MethodResult.Result.Success(emailString)
                    }
                    else {
                        MethodResult.Result.Error(Communication.ApiResult(networkResponse))
                    }
                }
                else {
                    MethodResult.Result.Error(Communication.ApiResult(networkResponse))
                }
                callback.invoke(result)
            }
        }
    }



    /**
     * Callback interface to process update user profile requests.
     * @param callback User callback which will process operated by remote service json server response.
     * @property callback User callback which will process operated by remote service json server response.
     *
     * @see RequestCallback Basic abstract class for a request callback.
     */
    class UpdateProfileCallback(
        private val callback: ((MethodResult.Unsuccessful) -> Unit)?
    ): RequestCallback<Void>(){

        /**
         * Transport failure with no HTTP response; it is reported as Rejected wrapping the
         * throwable.
         */
        override fun onError(throwable: Throwable) {
            callback?.invoke(MethodResult.Unsuccessful.Rejected(Communication.ApiResult(throwable)))
        }

        /**
         * Only the status is checked, since the Void body carries nothing. Empty.EMPTY means the
         * update was accepted.
         */
        override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
            if (networkResponse.isSuccessful){
                callback?.invoke(MethodResult.Unsuccessful.Empty.EMPTY)
            }
            else {
                callback?.invoke(MethodResult.Unsuccessful.Rejected(Communication.ApiResult(networkResponse)))
            }
        }
    }



}
