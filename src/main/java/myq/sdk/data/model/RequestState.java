/*
 * Request states paired with their wire strings; NOT_REQUIRED has none.
 */
package myq.sdk.data.model;

public enum RequestState {
    REQUESTED("requested"),
    PENDING("pending"),
    TIMEOUT("timeout"),
    NOT_REQUIRED(null);

    private final String type;

    private RequestState(String type) {
        this.type = type;
    }

    /**
     * Returns null for NOT_REQUIRED, so callers must check for null before using the string.
     */
    public final String getType() {
        return type;
    }
}
