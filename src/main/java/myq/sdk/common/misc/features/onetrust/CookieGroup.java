package myq.sdk.common.misc.features.onetrust;

/**
 * Maps consent cookie categories to their group ids. Only the targeting-cookies group is defined.
 */
public enum CookieGroup {
    ALLOW_TARGETING_COOKIES("C0004");

    private final String groupId;
    CookieGroup(String groupId) {
        this.groupId = groupId;
    }

    public final String getGroupId() {
        return groupId;
    }


}
