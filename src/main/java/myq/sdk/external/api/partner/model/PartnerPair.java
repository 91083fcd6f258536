/*
 * Holds an API key and owner token, both final and set only by the constructor.
 */
package myq.sdk.external.api.partner.model;

public final class PartnerPair {
   private final String apiKey;
   private final String ownerToken;

   public PartnerPair(String apiKey, String ownerToken) {
      this.apiKey = apiKey;
      this.ownerToken = ownerToken;
   }
}
