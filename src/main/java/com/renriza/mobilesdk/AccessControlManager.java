/*
 * Holds the process-wide access-control state: the role catalogue, the user's access grants and
 * the access levels. It derives permissions and effective grants from them. One instance is
 * created lazily by getInstance. AccessControl fills the role list after retrieveRoles, while
 * other code sets or merges grants and levels through the setters and updateAccessGrant. Queries
 * filter the stored lists by device and user id and treat null lists, null ids and null entries as
 * no match. The lists are held and returned by reference, not copied.
 */
package com.renriza.mobilesdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class AccessControlManager extends RequestTracker {
    /**
     * LOCK guards only the first creation of the instance. volatile on sInstance lets the unlocked
     * first check see a fully built object.
     */
    private static final Object LOCK = new Object();
    private static volatile AccessControlManager sInstance;

    private AccessControl mAccessControl;
    private List<AccessControlRole> roleList;
    private List<AccessGrant> mAccessGrantList;
    /**
     * Unlike the other two lists, this one stays null until setAccessLevelList is called, so
     * readers must handle null.
     */
    private List<AccessLevel> mAccessLevelList;

    private AccessControlManager() {
        roleList = new ArrayList<AccessControlRole>();
        mAccessGrantList = new ArrayList<AccessGrant>();

        mAccessControl = new AccessControl();
    }

    /**
     * Returns whichever level's role ranks higher by getRoleIdPriority. A level with no role id
     * loses to any other, and on equal rank the second argument wins. Example: admin (4) against
     * live (1) gives the admin level, and two unknown roles (0 and 0) give roleId2.
     */
    private AccessLevel getHigherRoleId(AccessLevel roleId1, AccessLevel roleId2) {
        if (roleId1 == null || roleId1.getRoleId() == null) {
            return roleId2;
        }

        if (roleId2 == null || roleId2.getRoleId() == null) {
            return roleId1;
        }

        int priority1 = getRoleIdPriority(roleId1.getRoleId());
        int priority2 = getRoleIdPriority(roleId2.getRoleId());

        if (priority1 > priority2) {
            return roleId1;
        }
        return roleId2;
    }

    public static AccessControlManager getInstance() {
        // Double-checked: the second test inside the lock stops two threads that both saw null
        // from each building an instance.
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new AccessControlManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Ranks known role ids from admin at 4 down to live at 1. Any other id, including noAccess,
     * ranks 0, and null ranks -1 so it sits below everything.
     */
    private int getRoleIdPriority(String roleId) {
        if (roleId == null) {
            return -1;
        }

        switch (roleId) {
            case AccessControlRole.ROLE_ADMIN:
                return 4;
            case AccessControlRole.ROLE_MANAGE:
                return 3;
            case AccessControlRole.ROLE_LIVE_AND_EVENT:
                return 2;
            case AccessControlRole.ROLE_LIVE:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Returns a list of permissions that are associated with the specified list of roles.
     */
    public static List<String> permissionIdsForRoleIds(List<String> roleIds) {
        // Null or empty input gives null, not an empty list.
        if (roleIds == null || roleIds.isEmpty()) {
            return null;
        }

        // An "owner" role id short-circuits to the fixed full set, whatever the other ids or the
        // loaded roles are. Arrays.asList makes that result fixed-size, so callers cannot add to
        // it.
        if (roleIds.contains("owner")) {
            return Arrays.asList(new String[]{
                            AccessControlPermission.PERMISSION_LIVE_VIDEO,
                            AccessControlPermission.PERMISSION_LIVE_AUDIO,
                            AccessControlPermission.PERMISSION_SETTINGS_CAM,
                            AccessControlPermission.PERMISSION_SETTINGS_MIC,
                            AccessControlPermission.PERMISSION_SETTINGS_SPK,
                            AccessControlPermission.PERMISSION_SETTINGS_NOTIFICATION,
                            AccessControlPermission.PERMISSION_SETTINGS_MOTION_DETECTION,
                            AccessControlPermission.PERMISSION_SETTINGS_GENERAL,
                            AccessControlPermission.PERMISSION_FIRMWARE_UPDATE,
                            AccessControlPermission.PERMISSION_ACCESS_CONTROL,
                            AccessControlPermission.PERMISSION_PREMIUM_SERVICE, AccessControlPermission.PERMISSION_OWNER_FACE_LIBRARY_VIEW,
                            AccessControlPermission.PERMISSION_OWNER_FACE_LIBRARY_MODIFY,
                            AccessControlPermission.PERMISSION_CAMERA_CONTROL_PTZ,
                            AccessControlPermission.PERMISSION_GENERATE_HIGHLIGHT_VIDEOS,
                            AccessControlPermission.PERMISSION_EVENTS_FAVORITE, AccessControlPermission.PERMISSION_EVENTS_DELETE,
                            AccessControlPermission.PERMISSION_EVENTS_VIEWED,
                            AccessControlPermission.PERMISSION_EVENTS_LIST,
                            AccessControlPermission.PERMISSION_EVENTS_PLAYBACK,
                            AccessControlPermission.PERMISSION_DVR_VIDEO,
                            AccessControlPermission.PERMISSION_DVR_AUDIO,
                            AccessControlPermission.PERMISSION_REBOOT
            });
        }

        // Without a loaded role catalogue the result stays null, which callers cannot tell apart
        // from the empty-input case.
        List<AccessControlRole> roles = getInstance().getRoleList();
        ArrayList<String> permissionIdList = null;

        if (roles != null && !roles.isEmpty()) {
            permissionIdList = new ArrayList<String>();
            for (String roleId : roleIds) {
                for (AccessControlRole role : roles) {
                    if (roleId.equals(role.getId())) {
                        List<AccessControlPermission> permissions = role.getPermissions();
                        if (permissions != null && !permissions.isEmpty()) {
                            for (AccessControlPermission permission : permissions) {
                                // Unknown or missing permission statuses parse as INACTIVE, so
                                // only permissions marked active are counted.
                                if (permission.getStatus() != AccessControlPermission.Status.INACTIVE) {
                                    String permissionId = permission.getId();
                                    // The contains check keeps each id once, in first-seen order.
                                    // For example, roles granting [a, b] and [b, c] yield [a, b,
                                    // c].
                                    if (permissionId != null && !permissionId.isEmpty() && !permissionIdList.contains(permissionId)) {
                                        permissionIdList.add(permissionId);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return permissionIdList;
    }

    /**
     * This chooses by modification time, not by role. The first matching grant is taken whatever
     * its status. A later match replaces it only if it is ACTIVE and its lastModTime is strictly
     * later. If the current pick's time does not parse, any later active match replaces it.
     */
    public AccessGrant getAccessGrant(String deviceId, String userId) {
        AccessGrant latestGrant = null;

        if (mAccessGrantList != null && deviceId != null && userId != null) {
            for (AccessGrant grant : mAccessGrantList) {
                if (grant == null || !deviceId.equals(grant.getDeviceId()) || !userId.equals(grant.getUserId())) {
                    continue;
                }

                if (latestGrant == null) {
                    latestGrant = grant;
                    continue;
                }

                // AccessGrant.getStatus also reports a past-expiry grant as INACTIVE, so an
                // expired grant cannot replace the current pick.
                if (grant.getStatus() != AccessGrant.Status.ACTIVE) {
                    continue;
                }

                Date grantLastModDate = ISO8601DateFormat.parse(grant.getLastModTime());
                Date latestGrantLastModDate = ISO8601DateFormat.parse(latestGrant.getLastModTime());
                // A candidate whose time does not parse never replaces a pick whose time does
                // parse. Example: with the pick at 10:00, an active match at 09:00 is skipped,
                // while one at 11:00 replaces the pick.
                if (latestGrantLastModDate != null && (grantLastModDate == null || !grantLastModDate.after(latestGrantLastModDate))) {
                    continue;
                }

                latestGrant = grant;
            }
        }

        return latestGrant;
    }

    public List<AccessGrant> getAccessGrantList() {
        // Returns the stored list itself, so changes made through it change the manager's state.
        return mAccessGrantList;
    }

    public List<AccessLevel> getAccessLevelList() {
        return mAccessLevelList;
    }

    /**
     * Retrieves a list of active user access grants for a particular user for a particular device.
     *
     * @param deviceId      Device that user has access to
     * @param userId        User that has grant for device
     * @return              List of active user grants
     */
    public List<AccessGrant> getActiveAccessGrantList(String deviceId, String userId) {
        // Never returns null: missing arguments or no stored list give an empty list.
        List<AccessGrant> activeGrantList = new ArrayList<AccessGrant>();

        if (mAccessGrantList != null && deviceId != null && userId != null) {
            for (AccessGrant grant : mAccessGrantList) {
                if (grant == null || grant.getStatus() != AccessGrant.Status.ACTIVE || !deviceId.equals(grant.getDeviceId()) || !userId.equals(grant.getUserId())) {
                    continue;
                }
                activeGrantList.add(grant);
            }
        }

        return activeGrantList;
    }

    /**
     * Collects the role ids of the matching active grants in list order, keeping duplicates and
     * null role ids as they are. The result fits the input of permissionIdsForRoleIds.
     */
    public ArrayList<String> getDeviceAccessGrantList(String deviceId, String userId) {
        ArrayList<String> retGrantList = new ArrayList<String>();

        if (mAccessGrantList != null && deviceId != null && userId != null) {
            for (AccessGrant grant : mAccessGrantList) {
                if (grant != null && deviceId.equals(grant.getDeviceId()) && userId.equals(grant.getUserId()) && grant.getStatus() == AccessGrant.Status.ACTIVE) {
                    retGrantList.add(grant.getRoleId());
                }
            }
        }

        return retGrantList;
    }

    /**
     * This method retrieves the AccessLevel list corresponding to a particular device.
     */
    public List<AccessLevel> getMyAccessLevels(String deviceId) {
        if (mAccessLevelList == null || deviceId == null) {
            return null;
        }

        ArrayList<AccessLevel> levels = new ArrayList<AccessLevel>();
        for (AccessLevel level : mAccessLevelList) {
            if (level != null && deviceId.equals(level.getDeviceId())) {
                levels.add(level);
            }
        }

        // No match is reported as null, so callers check for null rather than emptiness.
        if (levels.isEmpty()) {
            levels = null;
        }

        return levels;
    }

    public List<AccessControlRole> getRoleList() {
        return this.roleList;
    }

    public void retrieveRoles(AccessControlRolesListener accessControlRolesListener) {
        // The generated key ties the eventual response back to this listener inside AccessControl.
        String requestId = generateKey();
        mAccessControl.retrieveRoles(requestId, accessControlRolesListener);
    }

    public AccessControlRole roleForId(String roleId) {
        if (roleId == null || roleId.isEmpty() || getRoleList() == null || getRoleList().isEmpty()) {
            return null;
        }

        // Linear scan that returns the first role with that id.
        for (AccessControlRole role : getRoleList()) {
            if (roleId.equals(role.getId())) {
                return role;
            }
        }

        return null;
    }

    public void setAccessGrantList(List<AccessGrant> accessGrantList) {
        // Stores the caller's list by reference, and updateAccessGrant later edits that same list
        // in place.
        mAccessGrantList = accessGrantList;
    }

    void setAccessLevelList(List<AccessLevel> accessLevelList) {
        mAccessLevelList = accessLevelList;
    }

    void setRoleList(List<AccessControlRole> roleList) {
        this.roleList = roleList;
    }

    void updateAccessGrant(AccessGrant grant) {
        if (grant == null || grant.getUserId() == null || grant.getDeviceId() == null) {
            return;
        }

        if (mAccessGrantList == null) {
            mAccessGrantList = new ArrayList<AccessGrant>();
        }

        // Replaces the first stored grant with the same user and device, so only one entry per
        // pair is touched even if several exist. If none matches, the loop ends with i equal to
        // the size and the check below appends. For example, with 3 entries and no match, i ends
        // at 3 and the grant is added as the fourth.
        int i = 0;
        while (i < mAccessGrantList.size()) {
            AccessGrant grantFromList = mAccessGrantList.get(i);
            if (grant.getUserId().equals(grantFromList.getUserId()) && grant.getDeviceId().equals(grantFromList.getDeviceId())) {
                mAccessGrantList.set(i, grant);
                break;
            }
            ++i;
        }

        if (i >= mAccessGrantList.size()) {
            mAccessGrantList.add(grant);
        }
    }

    /**
     * Callback for retrieveRoles. onRolesRetrievalFailed gets the HTTP status, 500 for an unusable
     * 200 body, or 0 when the request could not be sent.
     */
    public interface AccessControlRolesListener extends RestApiResponseListener {

        void onRolesRetrievalFailed(int statusCode, ErrorResponse errorResponse);

        void onRolesRetrievalSucceeded();
    }
}
