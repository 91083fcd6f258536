/*
 * Local account state store: save methods for profile, locations, members and invitations pair
 * with matching getters, and a selected account id can be set or reset. The remaining queries
 * report the current user's role, ownership and guest status, setup needs, and whether profile and
 * invitation data are loaded.
 */
package myq.sdk.internal.api.account.data;

import java.util.List;

import myq.sdk.data.model.Account;
import myq.sdk.data.model.AccountRole;
import myq.sdk.data.model.Invitation;
import myq.sdk.data.model.UserProfile;
import myq.sdk.data.model.v6.MyAccountAccessV6;

public interface AccountDataStore {

    boolean isProfileInitialized();

    String getProfileAccountId();

    String getSelectedAccountId();

    String getOwnerName();

    UserProfile getProfile();

    void resetSelectedAccountId();

    void saveProfile(UserProfile profile);

    boolean needsSetup();

    AccountRole getCurrentUserRole();

    List<Account> getLocations();

    Account getActiveLocation();

    Account getProfileAccount();

    boolean isAccountOwner();

    boolean isInvitationsLoaded();

    List<Invitation> getInvitations();

    boolean isProfileAccountSelected();

    boolean isCoOwner();

    boolean isInvitationExpired(String invitationId);

    boolean isGuest();

    void setSelectedAccountId(String accountId);

    /**
     * Takes the profile to check as an argument instead of reading the saved one.
     */
    boolean isGdprNameMissing(UserProfile profile);

    void saveLocations(List<Account> locations);

    void saveMembers(List<MyAccountAccessV6> members);

    void saveInvitations(List<Invitation> invitations);

    List<MyAccountAccessV6> getMembers();

}
