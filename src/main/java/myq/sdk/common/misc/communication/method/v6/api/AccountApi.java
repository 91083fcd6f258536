/*
 * Declares calls to list, create and update accounts, each answering through a Kotlin Function1
 * callback.
 */
package myq.sdk.common.misc.communication.method.v6.api;

import java.util.List;

import com.veldetro.network.framework.model.v6.account.CreateAccount;
import com.veldetro.network.framework.model.v6.account.CreateAccountResponse;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import myq.sdk.data.model.communication.method.base.MethodResult;
import myq.sdk.data.model.v6.AccountV6;

public interface AccountApi {
    /**
     * The ? extends List bound lets an implementation deliver any List subtype of AccountV6.
     */
    void getAccounts(Function1<? super MethodResult.Result<? extends List<AccountV6>>, Unit> callback);
    void createAccount(CreateAccount createAccount, Function1<? super MethodResult.Result<CreateAccountResponse>, Unit> callback);
    /**
     * Takes the account id and a name, and reports only a MethodResult.Unsuccessful value.
     */
    void updateAccount(String accountId, String accountName, Function1<? super MethodResult.Unsuccessful, Unit> callback);
}
