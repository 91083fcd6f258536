package myq.sdk.common.misc.features.onetrust;

/**
 * Selects which consent UI showConsentUi displays. getValue yields each mode's int code.
 */
public enum OneTrustDisplayType {
    BANNER(0),
    PREFERENCE_CENTER(1);

    private final int value;

    OneTrustDisplayType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

}
