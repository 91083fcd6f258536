package com.veldetro.network.framework.service.api.v6.user_profile;

import com.veldetro.network.ApiVersion;
import com.veldetro.network.framework.RequestCallback;
import com.veldetro.network.framework.model.v6.myprofile.CreateAccountV6Dto;

/**
 * User creation.
 */
public interface UserCreationApi {

    void createUser(
            CreateAccountV6Dto userCreationData,
            RequestCallback<Void> callback,
            ApiVersion apiVersion);

    /**
     * Default-argument helper: when the mask bit of the version parameter is set,
     * {@link ApiVersion#v6_0} is used instead of the passed version.
     */
    final class DefaultImpls {
        /**
         * userCreationData is parameter 0 and callback 1, so apiVersion's mask bit is 4 (1 << 2);
         * a clear bit forwards apiVersion unchanged.
         */
        public static void createUser$default(UserCreationApi api, CreateAccountV6Dto userCreationData,
                RequestCallback callback, ApiVersion apiVersion, int mask, Object superCall) {
            // A non-null superCall throws, so createUser is never called.
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: createUser");
            }
            api.createUser(userCreationData, callback, (mask & 4) != 0 ? ApiVersion.v6_0 : apiVersion);
        }
    }
}
