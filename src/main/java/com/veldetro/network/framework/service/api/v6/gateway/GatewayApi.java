package com.veldetro.network.framework.service.api.v6.gateway;

import com.veldetro.network.ApiVersion;
import com.veldetro.network.framework.RequestCallback;
import com.veldetro.network.framework.model.deviceservice.Device2;
import com.veldetro.network.framework.model.v6.devices.PreownedDeviceAccountV6Dto;
import com.veldetro.network.framework.model.vgdoservice.ProgrammableDevicesResponse;
import com.veldetro.network.framework.model.vgdoservice.SensorConnectionStatus;
import com.veldetro.network.framework.model.vgdoservice.SensorLearnStatus;

/**
 * Gateway and sensor-learning calls for one account. Every method returns nothing and reports its
 * outcome only through the RequestCallback. Void callbacks carry success or failure without a
 * body.
 */
public interface GatewayApi {

    void getAvailableVGDOs(String accountId,
                           String gatewayId,
                           RequestCallback<ProgrammableDevicesResponse> callback,
                           ApiVersion version);

    void addGateway(String accountId,
                    String gatewayId,
                    RequestCallback<Device2> callback,
                    ApiVersion version);

    void getPreownedAccount(String accountId,
                            String gatewayId,
                            RequestCallback<PreownedDeviceAccountV6Dto> callback,
                            ApiVersion version);

    /**
     * Sensor-level calls such as this take a sensorId after gatewayId. That moves version to the
     * fifth parameter and changes its default bit to 0x10.
     */
    void startSensorLearn(String accountId,
                          String gatewayId,
                          String sensorId,
                          RequestCallback<Void> callback,
                          ApiVersion version);

    void updateGatewayName(String accountId,
                           String gatewayId,
                           String name,
                           RequestCallback<Void> callback,
                           ApiVersion version);

    void removeGateway(String accountId,
                       String gatewayId,
                       RequestCallback<Void> callback,
                       ApiVersion version);

    void stopLearning(String accountId,
                      String gatewayId,
                      RequestCallback<Void> callback,
                      ApiVersion version);

    /**
     * Unlike startSensorLearn, this and stopLearning take no sensorId.
     */
    void startLearning(String accountId,
                       String gatewayId,
                       RequestCallback<Void> callback,
                       ApiVersion version);

    void getSensorLearnStatus(String accountId,
                              String gatewayId,
                              String sensorId,
                              RequestCallback<SensorLearnStatus> callback,
                              ApiVersion version);

    void getSensorConnectionStatus(String accountId,
                                   String gatewayId,
                                   String sensorId,
                                   RequestCallback<SensorConnectionStatus> callback,
                                   ApiVersion version);

    void stopSensorLearn(String accountId,
                         String gatewayId,
                         String sensorId,
                         RequestCallback<Void> callback,
                         ApiVersion version);

    /**
     * Default-argument helpers: a set bit in the mask replaces the version with ApiVersion.v6_0.
     */
    final class GatewayApiDefaults {
        /**
         * Forwards to addGateway, swapping in ApiVersion.v6_0 when the version bit is set. That
         * bit is 1 shifted by the zero-based position of version in the interface method:
         * accountId 0, gatewayId 1, callback 2, version 3, so 1 << 3 = 8. Adding or reordering
         * parameters in addGateway means changing this constant.
         */
        public static void addGateway(
                final GatewayApi gatewayApi,
                final String accountId,
                final String gatewayId,
                final RequestCallback<Device2> callback,
                final ApiVersion version,
                final int defaultMask,
                final Object superCall) {
            // A non-null superCall always throws before any request is made, so callers must pass
            // null.
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: addGateway");
            }
            // Only bit 8 is tested and other set bits are ignored. With it clear, version is
            // forwarded exactly as given, null included.
            gatewayApi.addGateway(accountId, gatewayId, callback, (defaultMask & 8) != 0 ? ApiVersion.v6_0 : version);
        }

        /**
         * Same layout as addGateway, so version sits at position 3 and its bit is 8.
         */
        public static void getAvailableVGDOs(
                final GatewayApi gatewayApi,
                final String accountId,
                final String gatewayId,
                final RequestCallback<ProgrammableDevicesResponse> callback,
                final ApiVersion version,
                final int defaultMask,
                final Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getAvailableVGDOs");
            }
            gatewayApi.getAvailableVGDOs(accountId, gatewayId, callback, (defaultMask & 8) != 0 ? ApiVersion.v6_0 : version);
        }

        public static void getPreownedAccount(
                final GatewayApi gatewayApi,
                final String accountId,
                final String gatewayId,
                final RequestCallback<PreownedDeviceAccountV6Dto> callback,
                final ApiVersion version,
                final int defaultMask,
                final Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getPreownedAccount");
            }
            gatewayApi.getPreownedAccount(accountId, gatewayId, callback, (defaultMask & 8) != 0 ? ApiVersion.v6_0 : version);
        }

        /**
         * sensorId pushes version to position 4, so the bit is 1 << 4 = 0x10. A mask of 8 here
         * leaves version untouched.
         */
        public static void getSensorConnectionStatus(
                final GatewayApi gatewayApi,
                final String accountId,
                final String gatewayId,
                final String sensorId,
                final RequestCallback<SensorConnectionStatus> callback,
                final ApiVersion version,
                final int defaultMask,
                final Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getSensorConnectionStatus");
            }
            gatewayApi.getSensorConnectionStatus(accountId, gatewayId, sensorId, callback, (defaultMask & 0x10) != 0 ? ApiVersion.v6_0 : version);
        }

        public static void getSensorLearnStatus(
                final GatewayApi gatewayApi,
                final String accountId,
                final String gatewayId,
                final String sensorId,
                final RequestCallback<SensorLearnStatus> callback,
                final ApiVersion version,
                final int defaultMask,
                final Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getSensorLearnStatus");
            }
            gatewayApi.getSensorLearnStatus(accountId, gatewayId, sensorId, callback, (defaultMask & 0x10) != 0 ? ApiVersion.v6_0 : version);
        }

        /**
         * Four-argument layout like addGateway, so bit 8 selects the default version.
         */
        public static void removeGateway(
                final GatewayApi gatewayApi,
                final String accountId,
                final String gatewayId,
                final RequestCallback<Void> callback,
                final ApiVersion version,
                final int defaultMask,
                final Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: removeGateway");
            }
            gatewayApi.removeGateway(accountId, gatewayId, callback, (defaultMask & 8) != 0 ? ApiVersion.v6_0 : version);
        }

        /**
         * startLearning and stopLearning have no sensorId, so their version bit stays 8.
         */
        public static void startLearning(
                final GatewayApi gatewayApi,
                final String accountId,
                final String gatewayId,
                final RequestCallback<Void> callback,
                final ApiVersion version,
                final int defaultMask,
                final Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: startLearning");
            }
            gatewayApi.startLearning(accountId, gatewayId, callback, (defaultMask & 8) != 0 ? ApiVersion.v6_0 : version);
        }

        /**
         * Five-argument layout, so the version bit is 0x10, as in getSensorConnectionStatus.
         */
        public static void startSensorLearn(
                final GatewayApi gatewayApi,
                final String accountId,
                final String gatewayId,
                final String sensorId,
                final RequestCallback<Void> callback,
                final ApiVersion version,
                final int defaultMask,
                final Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: startSensorLearn");
            }
            gatewayApi.startSensorLearn(accountId, gatewayId, sensorId, callback, (defaultMask & 0x10) != 0 ? ApiVersion.v6_0 : version);
        }

        public static void stopLearning(
                final GatewayApi gatewayApi,
                final String accountId,
                final String gatewayId,
                final RequestCallback<Void> callback,
                final ApiVersion version,
                final int defaultMask,
                final Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: stopLearning");
            }
            gatewayApi.stopLearning(accountId, gatewayId, callback, (defaultMask & 8) != 0 ? ApiVersion.v6_0 : version);
        }

        /**
         * Bit 0x10, matching startSensorLearn.
         */
        public static void stopSensorLearn(
                final GatewayApi gatewayApi,
                final String accountId,
                final String gatewayId,
                final String sensorId,
                final RequestCallback<Void> callback,
                final ApiVersion version,
                final int defaultMask,
                final Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: stopSensorLearn");
            }
            gatewayApi.stopSensorLearn(accountId, gatewayId, sensorId, callback, (defaultMask & 0x10) != 0 ? ApiVersion.v6_0 : version);
        }

        /**
         * name takes position 2 and pushes version to position 4. So this helper tests 0x10 even
         * though it has no sensorId.
         */
        public static void updateGatewayName(
                final GatewayApi gatewayApi,
                final String accountId,
                final String gatewayId,
                final String name,
                final RequestCallback<Void> callback,
                final ApiVersion version,
                final int defaultMask,
                final Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: updateGatewayName");
            }
            gatewayApi.updateGatewayName(accountId, gatewayId, name, callback, (defaultMask & 0x10) != 0 ? ApiVersion.v6_0 : version);
        }
    }


}
