package com.veldetro.network.framework.service.api.v6.accounts;

import com.veldetro.network.ApiVersion;
import com.veldetro.network.framework.model.v6.account.AccountDealer;
import com.veldetro.network.framework.model.v6.account.AccountDealerResponse;
import com.veldetro.network.framework.model.v6.account.CreateFaultAlertOptOutRequest;
import com.veldetro.network.framework.model.v6.account.FaultAlertResponse;
import com.veldetro.network.framework.model.v6.account.HealthReportDevicesResponse;
import com.veldetro.network.framework.model.v6.account.HealthReportResponse;
import com.veldetro.network.framework.model.v6.account.TracedDealerResponse;
import com.veldetro.network.framework.RequestCallback;

/**
 * Every method takes an explicit ApiVersion as its last argument, and DefaultImpls supplies
 * ApiVersion.v6_0 when a caller leaves it out. Void callbacks signal only success or failure.
 */
public interface AccountDealerApi {
    void deleteDealer(String accountId, RequestCallback<Void> callback, ApiVersion version);

    void deleteHealthReport(String accountId, String deviceId, RequestCallback<Void> callback, ApiVersion version);

    void createDealer(String accountId, AccountDealer accountDealer, RequestCallback<AccountDealerResponse> callback, ApiVersion version);

    void getDealer(String accountId, RequestCallback<AccountDealerResponse> callback, ApiVersion version);

    void deleteFaultAlertOptOut(String accountId, String deviceId, RequestCallback<Void> callback, ApiVersion version);

    void createFaultAlertOptOut(String accountId, CreateFaultAlertOptOutRequest optOutRequest, RequestCallback<Void> callback, ApiVersion version);

    void getAllHealthReportDevices(String accountId, RequestCallback<HealthReportDevicesResponse> callback, ApiVersion version);

    void getTracedDealer(String accountId, RequestCallback<TracedDealerResponse> callback, ApiVersion version);

    void getHealthReport(String accountId, String deviceId, RequestCallback<HealthReportResponse> callback, ApiVersion version);

    void createHealthReport(String accountId, String deviceId, boolean dealerHealthReportEnrolled, RequestCallback<Void> callback, ApiVersion version);

    void getFaultAlertOptInValue(String accountId, String deviceId, RequestCallback<FaultAlertResponse> callback, ApiVersion version);

    void deleteTracedDealer(String accountId, RequestCallback<Void> callback, ApiVersion version);

    /**
     * Default-argument helpers: when the version's bit is set in the mask, ApiVersion.v6_0 is used.
     */
    final class DefaultImpls {
        /**
         * defaultsMask has one bit per parameter after api, starting at 1 for the first parameter.
         * In createDealer, version is the fourth parameter, so its bit is 8. Any other set bits
         * are ignored.
         */
        public static void createDealerWithDefaults(AccountDealerApi api, String accountId, AccountDealer accountDealer,
                RequestCallback callback, ApiVersion version, int defaultsMask, Object marker) {
            // A non-null marker means a super call, which these helpers reject before making any
            // request. Callers must pass null.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: createDealer");
            }
            // For example, mask 8 sends v6_0 even when version is non-null, while mask 0 sends
            // version as given, including null.
            api.createDealer(accountId, accountDealer, callback, (defaultsMask & 8) != 0 ? ApiVersion.v6_0 : version);
        }

        public static void createFaultAlertOptOutWithDefaults(AccountDealerApi api, String accountId,
                CreateFaultAlertOptOutRequest optOutRequest, RequestCallback callback, ApiVersion version, int defaultsMask,
                Object marker) {
            // Same marker rule as createDealer: a non-null marker throws before anything is sent.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: createFaultAlertOptOut");
            }
            // optOutRequest takes the place that deviceId has elsewhere, which keeps version
            // fourth and its bit at 8.
            api.createFaultAlertOptOut(accountId, optOutRequest, callback, (defaultsMask & 8) != 0 ? ApiVersion.v6_0 : version);
        }

        public static void createHealthReportWithDefaults(AccountDealerApi api, String accountId, String deviceId,
                boolean dealerHealthReportEnrolled, RequestCallback callback, ApiVersion version, int defaultsMask,
                Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: createHealthReport");
            }
            // Here version follows four parameters, so its bit is 0x10, not 8. Testing 8 would
            // check the callback's bit instead.
            api.createHealthReport(accountId, deviceId, dealerHealthReportEnrolled, callback,
                    (defaultsMask & 0x10) != 0 ? ApiVersion.v6_0 : version);
        }

        public static void deleteDealerWithDefaults(AccountDealerApi api, String accountId, RequestCallback callback,
                ApiVersion version, int defaultsMask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: deleteDealer");
            }
            // With only accountId before the callback, version is the third parameter and uses bit
            // 4.
            api.deleteDealer(accountId, callback, (defaultsMask & 4) != 0 ? ApiVersion.v6_0 : version);
        }

        public static void deleteFaultAlertOptOutWithDefaults(AccountDealerApi api, String accountId, String deviceId,
                RequestCallback callback, ApiVersion version, int defaultsMask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: deleteFaultAlertOptOut");
            }
            // accountId, deviceId and callback come first, so version uses bit 8.
            api.deleteFaultAlertOptOut(accountId, deviceId, callback, (defaultsMask & 8) != 0 ? ApiVersion.v6_0 : version);
        }

        public static void deleteHealthReportWithDefaults(AccountDealerApi api, String accountId, String deviceId,
                RequestCallback callback, ApiVersion version, int defaultsMask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: deleteHealthReport");
            }
            // Same layout as deleteFaultAlertOptOut, so the same bit 8.
            api.deleteHealthReport(accountId, deviceId, callback, (defaultsMask & 8) != 0 ? ApiVersion.v6_0 : version);
        }

        public static void deleteTracedDealerWithDefaults(AccountDealerApi api, String accountId, RequestCallback callback,
                ApiVersion version, int defaultsMask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: deleteTracedDealer");
            }
            // version is the third parameter here, so it uses bit 4.
            api.deleteTracedDealer(accountId, callback, (defaultsMask & 4) != 0 ? ApiVersion.v6_0 : version);
        }

        public static void getAllHealthReportDevicesWithDefaults(AccountDealerApi api, String accountId,
                RequestCallback callback, ApiVersion version, int defaultsMask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getAllHealthReportDevices");
            }
            // version is the third parameter here, so it uses bit 4.
            api.getAllHealthReportDevices(accountId, callback, (defaultsMask & 4) != 0 ? ApiVersion.v6_0 : version);
        }

        public static void getDealerWithDefaults(AccountDealerApi api, String accountId, RequestCallback callback,
                ApiVersion version, int defaultsMask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getDealer");
            }
            // version is the third parameter here, so it uses bit 4.
            api.getDealer(accountId, callback, (defaultsMask & 4) != 0 ? ApiVersion.v6_0 : version);
        }

        public static void getFaultAlertOptInValueWithDefaults(AccountDealerApi api, String accountId, String deviceId,
                RequestCallback callback, ApiVersion version, int defaultsMask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getFaultAlertOptInValue");
            }
            // deviceId pushes version to the fourth parameter, which gives bit 8.
            api.getFaultAlertOptInValue(accountId, deviceId, callback, (defaultsMask & 8) != 0 ? ApiVersion.v6_0 : version);
        }

        public static void getHealthReportWithDefaults(AccountDealerApi api, String accountId, String deviceId,
                RequestCallback callback, ApiVersion version, int defaultsMask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getHealthReport");
            }
            // deviceId pushes version to the fourth parameter, which gives bit 8.
            api.getHealthReport(accountId, deviceId, callback, (defaultsMask & 8) != 0 ? ApiVersion.v6_0 : version);
        }

        public static void getTracedDealerWithDefaults(AccountDealerApi api, String accountId, RequestCallback callback,
                ApiVersion version, int defaultsMask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getTracedDealer");
            }
            // version is the third parameter here, so it uses bit 4.
            api.getTracedDealer(accountId, callback, (defaultsMask & 4) != 0 ? ApiVersion.v6_0 : version);
        }
    }
}
