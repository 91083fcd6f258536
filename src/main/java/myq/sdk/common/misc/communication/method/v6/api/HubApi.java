/*
 * Declares a single call that lists hubs, delivering DeliveryLocationV6 items in any List subtype
 * through a Kotlin callback.
 */
package myq.sdk.common.misc.communication.method.v6.api;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import myq.sdk.data.model.communication.method.base.MethodResult;
import myq.sdk.data.model.v6.DeliveryLocationV6;

public interface HubApi {
    void getHubs(Function1<? super MethodResult.Result<? extends List<DeliveryLocationV6>>, Unit> callback);
}
