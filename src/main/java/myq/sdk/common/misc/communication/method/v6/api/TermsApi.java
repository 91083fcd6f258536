package myq.sdk.common.misc.communication.method.v6.api;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import myq.sdk.data.model.communication.method.base.MethodResult;

/**
 * acceptTerms and setTerms take the request body as a prebuilt string and report only the outcome.
 */
public interface TermsApi {
    void getTermsList(String deviceId, Function1<? super MethodResult.Result<? extends List<String>>, Unit> callback);
    void acceptTerms(String body, Function1<? super MethodResult.Unsuccessful, Unit> iAccountApiCallback);
    void setTerms(String accountId, String userId, String body, Function1<? super MethodResult.Unsuccessful, Unit> iAccountApiCallback);
}
