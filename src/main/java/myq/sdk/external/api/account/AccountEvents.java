/*
 * Observer contract for account changes: each registered AccountListener receives sets of
 * AccountApi.AccountUpdate values through onItemsChanged.
 */
package myq.sdk.external.api.account;

import java.util.Set;

import myq.sdk.external.api.AccountApi;

public interface AccountEvents {
    interface AccountListener {
        void onItemsChanged(Set<? extends AccountApi.AccountUpdate> updates);
    }

    void addListener(AccountListener listener);

    void removeListener(AccountListener listener);
}
