/*
 * Declares the user-profile calls, each handing its result to a RequestCallback instead of
 * returning it: one sends an update payload, two fetch profile data as two different DTO types.
 */
package com.veldetro.network.framework.service.api.v6.user_profile;

import com.veldetro.network.framework.RequestCallback;
import com.veldetro.network.framework.model.v6.myprofile.MyProfileFeaturesDto;
import com.veldetro.network.framework.model.v6.myprofile.MyProfileV6Dto;
import com.veldetro.network.framework.model.v6.myprofile.UpdateMyProfileV6Dto;

/**
 * User-profile operations (update and get profile, user settings).
 */
public interface UserProfileApi {

    /**
     * Success carries no data, since the callback is typed Void, so the caller learns only whether
     * the update completed.
     */
    void updateUserProfile(
            UpdateMyProfileV6Dto updateUserProfilePayload,
            RequestCallback<Void> callback);

    /**
     * Delivers a MyProfileFeaturesDto, whereas getUserSettings delivers a MyProfileV6Dto.
     */
    void getUserProfile(
            RequestCallback<MyProfileFeaturesDto> callback);

    void getUserSettings(
            RequestCallback<MyProfileV6Dto> callback);
}
