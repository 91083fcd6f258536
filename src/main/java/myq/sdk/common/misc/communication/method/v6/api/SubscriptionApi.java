/*
 * Declares a single call that lists subscriptions as MyAccountAccessV6 items in any List subtype,
 * delivered through a Kotlin callback.
 */
package myq.sdk.common.misc.communication.method.v6.api;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import myq.sdk.data.model.communication.method.base.MethodResult;
import myq.sdk.data.model.v6.MyAccountAccessV6;

public interface SubscriptionApi {
    void getSubscriptions(Function1<? super MethodResult.Result<? extends List<MyAccountAccessV6>>, Unit> callback);
}
