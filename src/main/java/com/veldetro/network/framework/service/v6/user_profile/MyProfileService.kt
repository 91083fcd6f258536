/*
 * Reads and updates a profile through the injected MyProfileApi, always at ApiVersion.v6_0, since
 * none of these methods takes a version or an id. Method names and endpoints differ:
 * getUserProfile reads features, while getUserSettings reads the profile itself. Each method hands
 * the built call, the callback, a response class and a short label to the inherited enqueueCall.
 */
package com.veldetro.network.framework.service.v6.user_profile

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.model.v6.myprofile.MyProfileFeaturesDto
import com.veldetro.network.framework.model.v6.myprofile.MyProfileV6Dto
import com.veldetro.network.framework.model.v6.myprofile.UpdateMyProfileV6Dto
import com.veldetro.network.framework.network.retrofit.v6.profiles.MyProfileApi
import com.veldetro.network.framework.service.ApiService
import com.veldetro.network.framework.service.api.v6.user_profile.UserProfileApi
import javax.inject.Inject

class MyProfileService : ApiService(), UserProfileApi {

    @Inject
    lateinit var myProfileServiceV6: MyProfileApi

    init {
        FrameworkComponentHolder.getComponent().injectMyProfileService(this)
    }

    override fun updateUserProfile(data: UpdateMyProfileV6Dto, callback: RequestCallback<Void>) {
        // The update DTO is sent as it is, and the callback is typed to Void, so it is not given a
        // profile type.
        enqueueCall(
            myProfileServiceV6.updateProfile(ApiVersion.v6_0.value, data),
            callback,
            Void::class.java,
            "update"
        )
    }

    override fun getUserProfile(callback: RequestCallback<MyProfileFeaturesDto>) {
        // getUserProfile asks for getFeatures, so its callback is typed to MyProfileFeaturesDto
        // rather than MyProfileV6Dto.
        enqueueCall(
            myProfileServiceV6.getFeatures(ApiVersion.v6_0.value),
            callback,
            MyProfileFeaturesDto::class.java,
            "getFeatures"
        )
    }

    override fun getUserSettings(callback: RequestCallback<MyProfileV6Dto>) {
        // The full MyProfileV6Dto comes from getProfile, under the label get.
        enqueueCall(
            myProfileServiceV6.getProfile(ApiVersion.v6_0.value),
            callback,
            MyProfileV6Dto::class.java,
            "get"
        )
    }
}
