/*
 * Link states, each with an eligibility flag; only Eligible reports true, so Linked does not count
 * as eligible.
 */
package myq.sdk.data.model.delivery.amazonkey;

public enum AmazonKeyStatus {
   Linked(false),
   NoDevices(false),
   NotEligible(false),
   Eligible(true)
   ;
   private final boolean isEligible;

   AmazonKeyStatus(boolean isEligible) {
      this.isEligible = isEligible;
   }

   public final boolean isEligible() {
      return isEligible;
   }
}
