package com.veldetro.network.framework.service.api.v6.user_profile;

import com.veldetro.network.ApiVersion;
import com.veldetro.network.framework.RequestCallback;
import com.veldetro.network.framework.model.v6.myprofile.PushChangeEmailV6Dto;
import com.veldetro.network.framework.model.v6.myprofile.ResetPasswordV6Dto;

/**
 * Account-security operations: email and password changes, password reset and push email change.
 */
public interface AccountSecurityApi {

    /**
     * Each method forwards apiVersion unchanged; only the DefaultImpls helpers below substitute
     * v6_0.
     */
    void changeEmail(
            String userId,
            RequestCallback<Void> callback,
            ApiVersion apiVersion);

    void changePassword(
            String userId,
            RequestCallback<Void> callback,
            ApiVersion apiVersion);

    void pushChangeEmail(
            PushChangeEmailV6Dto confirmation,
            RequestCallback<Void> callback,
            ApiVersion apiVersion);

    void resetPassword(
            ResetPasswordV6Dto data,
            RequestCallback<Void> callback,
            ApiVersion apiVersion);

    /**
     * Default-argument helpers: when the mask bit of the version parameter is set,
     * {@link ApiVersion#v6_0} is used instead of the passed version.
     */
    final class DefaultImpls {
        /**
         * Bit n of mask stands for parameter n, counting userId as 0. apiVersion is parameter 2,
         * so the helper tests 4 (1 << 2). Other bits are ignored, and a clear bit forwards
         * apiVersion as given, even null.
         */
        public static void changeEmail$default(AccountSecurityApi api, String userId, RequestCallback callback,
                ApiVersion apiVersion, int mask, Object superCall) {
            // A non-null superCall always throws before the interface method is called, so no
            // request starts.
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: changeEmail");
            }
            api.changeEmail(userId, callback, (mask & 4) != 0 ? ApiVersion.v6_0 : apiVersion);
        }

        public static void changePassword$default(AccountSecurityApi api, String userId, RequestCallback callback,
                ApiVersion apiVersion, int mask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: changePassword");
            }
            api.changePassword(userId, callback, (mask & 4) != 0 ? ApiVersion.v6_0 : apiVersion);
        }

        /**
         * confirmation is parameter 0 here, so apiVersion is again bit 4.
         */
        public static void pushChangeEmail$default(AccountSecurityApi api, PushChangeEmailV6Dto confirmation,
                RequestCallback callback, ApiVersion apiVersion, int mask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: pushChangeEmail");
            }
            api.pushChangeEmail(confirmation, callback, (mask & 4) != 0 ? ApiVersion.v6_0 : apiVersion);
        }

        /**
         * Same layout as pushChangeEmail: bit 4 selects v6_0.
         */
        public static void resetPassword$default(AccountSecurityApi api, ResetPasswordV6Dto data,
                RequestCallback callback, ApiVersion apiVersion, int mask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: resetPassword");
            }
            api.resetPassword(data, callback, (mask & 4) != 0 ? ApiVersion.v6_0 : apiVersion);
        }
    }
}
