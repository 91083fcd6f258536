/*
 * Wraps a single partner token string, set once at construction and read through getToken.
 */
package myq.sdk.external.api.partner.model;

public final class PartnerToken {
    private final String token;

    public PartnerToken(String token) {
        this.token = token;
    }

    public final String getToken() {
        return this.token;
    }
}
