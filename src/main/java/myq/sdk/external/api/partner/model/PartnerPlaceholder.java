/*
 * Empty final class with no state beyond a public no-argument constructor.
 */
package myq.sdk.external.api.partner.model;

public final class PartnerPlaceholder {
    public PartnerPlaceholder() {
    }
}
