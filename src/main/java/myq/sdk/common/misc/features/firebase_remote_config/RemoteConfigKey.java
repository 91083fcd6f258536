package myq.sdk.common.misc.features.firebase_remote_config;

/**
 * Remote config keys, each holding the string key name that getValue returns for lookups.
 */
public enum RemoteConfigKey {

    TO_VIDEO_STORAGE("toVideoStorage"),
    TO_MY_DEALER("toMyDealer"),
    TO_ADD_USER("toAddUser");

    private final String value;

    RemoteConfigKey(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }

}
