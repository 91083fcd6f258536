/*
 * Declares user creation from a CreateAccountV6Dto, with the outcome reported only as a
 * MethodResult.Unsuccessful value through a Kotlin callback.
 */
package myq.sdk.common.misc.communication.method.v6.api;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import com.veldetro.network.framework.model.v6.myprofile.CreateAccountV6Dto;
import myq.sdk.data.model.communication.method.base.MethodResult;

public interface MyProfileUpdateApi {
    void createUser(CreateAccountV6Dto createAccountV6Dto, Function1<? super MethodResult.Unsuccessful, Unit> callback);
}
