/*
 * Four promotion eligibility states, plain constants with no data or behavior.
 */
package myq.sdk.data.model;

public enum PromoEligibility {
   Promo, Active, NoDevice, IneligibleZipCode
}
