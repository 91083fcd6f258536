package com.renriza.mobilesdk;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Friends Manager for friend RenrizaUser objects
 */

public class FriendsManager extends RequestTracker {
    /**
     * Created eagerly when the class loads; the private constructor makes getInstance the only way
     * to reach it.
     */
    private static FriendsManager mUsersManager = new FriendsManager();
    /**
     * Keyed by alias. Hashtable rejects null keys and values, so a friend with a null alias makes
     * the put below throw, and nothing is cached.
     */
    private Hashtable<String,RenrizaUser> mFriends;
    /**
     * Maps userId to alias, so lookups by id always go through mFriends and both maps must be
     * updated together.
     */
    private Hashtable<String,String> friendIdToAliasMap;
    private Friends friendsRestApi = new Friends();

    private FriendsManager() {
        mFriends = new Hashtable<>();
        friendIdToAliasMap = new Hashtable<>();
    }

    /**
     * Get singleton instance
     * @return reference to FriendsManager instance
     */
    public static FriendsManager getInstance() {
        return mUsersManager;
    }

    /**
     * Clears out all state stored in the FriendsManager
     */
    public void clear()
    {
        friendIdToAliasMap.clear();
        mFriends.clear();
    }

    /**
     * Delete a friend
     * @param friendId
     * @param deleteConfirmed
     * @param listener
     */
    public void deleteFriend(String friendId, boolean deleteConfirmed, FriendDeleteListener listener) {
        // Each request gets its own key from generateKey.
        String requestKey = generateKey();

        friendsRestApi.deleteFriend(requestKey, friendId, deleteConfirmed, listener);

    }

    /**
     * Get a previously populated RenrizaUser Friend for a specific alias
     * @param alias
     * @return RenrizaUser object or null
     */
    public RenrizaUser getFriend(String alias)
    {
        // A null alias throws NullPointerException, because Hashtable does not accept null keys.
        return mFriends.get(alias);
    }

    /**
     * Get a previously populated RenrizaUser Friend for a specific userId
     * @param friendId
     * @return RenrizaUser object or null
     */
    public RenrizaUser getFriendById(String friendId)
    {
        RenrizaUser  userFriend = null;
        String alias = friendIdToAliasMap.get(friendId);
        if(alias != null)
        {
            userFriend = mFriends.get(alias);
        }
        return userFriend;
    }

    /**
     * Get a list of RenrizaUser friends
     * @return List of RenrizaUser
     */
    public List<RenrizaUser> getFriends()
    {
        // A new list, so callers may change it without touching the cache; the order is
        // unspecified.
        List<RenrizaUser> retVal = new ArrayList<>(mFriends.values());
        return retVal;
    }

    /**
     * Remove RenrizaUser Friend from internal data manager based on userId
     * @param userId
     */
    void onFriendDeleted(String userId) {
        // Needed because Hashtable.remove(null) throws.
        if(userId == null)
        {
            return;
        }

        // The id mapping is removed first because it is the only route to the alias.
        String alias = friendIdToAliasMap.remove(userId);
        if(alias != null)
        {
            mFriends.remove(alias);
        }
    }

    /**
     * Retrieve the list of RenrizaUser friends
     * @param listener
     */
    public void retrieveFriendsList(FriendListListener listener){
        String requestKey = generateKey();

        friendsRestApi.retrieveFriendsList(requestKey, listener);

    }

    /**
     * Update the internal cache of RenrizaUser friend objects
     * @param friend
     */
    void updateFriend(RenrizaUser friend)
    {
        try {
            if(friend == null)
            {
                return;
            }

            // Replaces any friend already cached under the same alias.
            mFriends.put(friend.getAlias(), friend);
            if(friend.getUserId() != null) {
                String oldAlias = friendIdToAliasMap.put(friend.getUserId(), friend.getAlias());
                if(oldAlias != null && !oldAlias.equals(friend.getAlias())) {
                    RenrizaUser stale = mFriends.get(oldAlias);
                    if(stale != null && friend.getUserId().equals(stale.getUserId())) {
                        mFriends.remove(oldAlias);
                    }
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Callback after the friend list retrieval finishes
     */
    public interface FriendListListener extends RestApiResponseListener {
        void onFriendListRetrievalSucceeded();
        void onFriendListRetrievalFailed(int errorCode, ErrorResponse errorResponse);
    }

    /**
     * Callback after Friend is deleted, returns void
     */
    public interface FriendDeleteListener extends RestApiResponseListener {
        void onFriendDeleteSucceeded();
        void onFriendDeleteFailed(int errorCode, ErrorResponse errorResponse);
    }

}
