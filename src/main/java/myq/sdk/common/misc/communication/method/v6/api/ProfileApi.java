/*
 * Declares a profile update, a full profile read as MyProfileV6, and a read of only the profile
 * email as a String, all through Kotlin callbacks.
 */
package myq.sdk.common.misc.communication.method.v6.api;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import myq.sdk.data.model.UserProfile;
import myq.sdk.data.model.communication.method.base.MethodResult;
import myq.sdk.data.model.v6.MyProfileV6;

public interface ProfileApi {
    void updateProfile(UserProfile userProfile, Function1<? super MethodResult.Unsuccessful, Unit> callback);
    void getProfile(Function1<? super MethodResult.Result<MyProfileV6>, Unit> callback);
    void getProfileEmail(Function1<? super MethodResult.Result<String>, Unit> callback);
}
