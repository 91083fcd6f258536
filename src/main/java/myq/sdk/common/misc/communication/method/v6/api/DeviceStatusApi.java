package myq.sdk.common.misc.communication.method.v6.api;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import myq.sdk.data.model.communication.method.base.MethodResult;
import myq.sdk.data.model.v6.DeliveryIntegrationV6;

/**
 * The delivery-integration (in-home delivery partner) calls.
 */
public interface DeviceStatusApi {
    /**
     * Links the delivery partner (e.g. "walmart") to the account.
     * The Result carries Unit, so it signals only success or failure.
     */
    void linkDeliveryPartner(
            String partner,
            Function1<? super MethodResult.Result<Unit>, Unit> callback
    );
    /**
     * The delivery partners eligible at the postal code.
     */
    void getEligibleDeliveryPartners(String postalCode, Function1<? super MethodResult.Result<DeliveryIntegrationV6>, Unit> callback);
}
