package myq.sdk.common.misc.communication.method.v6.api;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import myq.sdk.data.model.communication.method.base.MethodResult;
import myq.sdk.data.model.v6.DeliveryIntegrationV6;

public interface DeviceStatusApi {
    /**
     * The Result carries Unit, so it signals only success or failure.
     */
    void getDeviceStatus(
            String deviceId,
            Function1<? super MethodResult.Result<Unit>, Unit> callback
    );
    void getDeviceDetails(String deviceId, Function1<? super MethodResult.Result<DeliveryIntegrationV6>, Unit> callback);
}
