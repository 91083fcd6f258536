/*
 * Callback-based account contract: updating an account by id with a Void result, registering a new
 * account that yields a CreateAccountResponse, and listing accounts as AccountsV6Dto. No method
 * returns a value; results arrive through the RequestCallback instead.
 */
package com.veldetro.network.framework.service.api.v6.accounts;

import com.veldetro.network.framework.model.v6.account.CreateAccount;
import com.veldetro.network.framework.model.v6.account.CreateAccountResponse;
import com.veldetro.network.framework.model.v6.account.UpdateAccount;
import com.veldetro.network.framework.model.v6.accounts.AccountsV6Dto;
import com.veldetro.network.framework.RequestCallback;

public interface AccountsApi {
    void updateAccount(String accountId, UpdateAccount updateAccount, RequestCallback<Void> callback);

    void registerAccount(CreateAccount createAccount, RequestCallback<CreateAccountResponse> callback);

    void listAccounts(RequestCallback<AccountsV6Dto> callback);
}
