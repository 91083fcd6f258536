package com.veldetro.network.framework.service.api.v6.subscription;

import com.veldetro.network.ApiVersion;
import com.veldetro.network.framework.RequestCallback;
import com.veldetro.network.framework.model.subscriptionservice.SubscriptionStatus;
import com.veldetro.network.framework.model.v6.subscription.SubscriptionPlanV6RequestDto;

/**
 * Camera subscription calls for one account. Only the two getSubscription methods return a body;
 * the rest report through Void callbacks.
 */
public interface SubscriptionApi {
    void sendGetStartedEmail(String accountId,
                             RequestCallback<Void> callback,
                             ApiVersion version);

    /**
     * Returns an array of SubscriptionStatus, while getSubscriptionCamera returns a single one for
     * deviceId.
     */
    void getSubscriptionAllCameras(String accountId,
                                   RequestCallback<SubscriptionStatus[]> callback,
                                   ApiVersion version);

    void sendGetStartedEmailForCamera(String accountId,
                                      String deviceId,
                                      RequestCallback<Void> callback,
                                      ApiVersion version);

    void activateCameraSubscription(String accountId,
                                    String deviceId,
                                    SubscriptionPlanV6RequestDto subscriptionPlanRequestDto,
                                    RequestCallback<Void> callback,
                                    ApiVersion version);

    void getSubscriptionCamera(String accountId,
                               String deviceId,
                               RequestCallback<SubscriptionStatus> callback,
                               ApiVersion version);

    /**
     * Default-argument helpers: a set bit in the mask replaces the version with ApiVersion.v6_0.
     */
    final class SubscriptionApiDefaults {
        /**
         * Version bits differ per method because each is 1 shifted by the position of version.
         * Here accountId, deviceId, payload and callback come first, so version is position 4 and
         * the bit is 0x10.
         */
        public static void activateCameraSubscription(
                SubscriptionApi subscriptionApi,
                final String accountId,
                final String deviceId,
                final SubscriptionPlanV6RequestDto subscriptionPlanRequestDto,
                final RequestCallback<Void> callback,
                final ApiVersion version,
                final int defaultMask,
                final Object superCall) {
            // A non-null superCall throws before anything is sent, so callers must pass null.
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: activateCameraSubscription");
            }
            // Other mask bits are ignored. With 0x10 clear, the given version is forwarded, null
            // included.
            subscriptionApi.activateCameraSubscription(accountId, deviceId, subscriptionPlanRequestDto, callback, (defaultMask & 0x10) != 0 ? ApiVersion.v6_0 : version);
        }

        /**
         * Takes only accountId and callback, so version is position 2 and the bit is 4.
         */
        public static void getSubscriptionAllCameras(
                SubscriptionApi subscriptionApi,
                final String accountId,
                final RequestCallback<SubscriptionStatus[]> callback,
                final ApiVersion version,
                final int defaultMask,
                final Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getSubscriptionAllCameras");
            }
            subscriptionApi.getSubscriptionAllCameras(accountId, callback, (defaultMask & 4) != 0 ? ApiVersion.v6_0 : version);
        }

        /**
         * deviceId adds one slot, so version is position 3 and the bit is 8. Mixing up bits 4 and
         * 8 between the camera and account variants silently keeps the caller's version.
         */
        public static void getSubscriptionCamera(
                SubscriptionApi subscriptionApi,
                final String accountId,
                final String deviceId,
                final RequestCallback<SubscriptionStatus> callback,
                final ApiVersion version,
                final int defaultMask,
                final Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getSubscriptionCamera");
            }
            subscriptionApi.getSubscriptionCamera(accountId, deviceId, callback, (defaultMask & 8) != 0 ? ApiVersion.v6_0 : version);
        }

        /**
         * Account-wide variant, so the bit is 4, as in getSubscriptionAllCameras.
         */
        public static void sendGetStartedEmail(
                SubscriptionApi subscriptionApi,
                final String accountId,
                final RequestCallback<Void> callback,
                final ApiVersion version,
                final int defaultMask,
                final Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: sendGetStartedEmail");
            }
            subscriptionApi.sendGetStartedEmail(accountId, callback, (defaultMask & 4) != 0 ? ApiVersion.v6_0 : version);
        }

        /**
         * Per-camera variant with deviceId, so the bit is 8, as in getSubscriptionCamera.
         */
        public static void sendGetStartedEmailForCamera(
                SubscriptionApi subscriptionApi,
                final String accountId,
                final String deviceId,
                final RequestCallback<Void> callback,
                final ApiVersion version,
                final int defaultMask,
                final Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: sendGetStartedEmailForCamera");
            }
            subscriptionApi.sendGetStartedEmailForCamera(accountId, deviceId, callback, (defaultMask & 8) != 0 ? ApiVersion.v6_0 : version);
        }
    }

}
