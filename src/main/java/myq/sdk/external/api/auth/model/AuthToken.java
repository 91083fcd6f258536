/*
 * Immutable value holding one access token string, fixed at construction.
 */
package myq.sdk.external.api.auth.model;

public final class AuthToken {
   private final String accessToken;

   public AuthToken(String accessToken) {
      this.accessToken = accessToken;
   }
}
