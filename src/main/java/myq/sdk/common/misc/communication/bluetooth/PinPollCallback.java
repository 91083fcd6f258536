/*
 * Outcome of polling one lock pin: its id on success, otherwise failure.
 */
package myq.sdk.common.misc.communication.bluetooth;

public interface PinPollCallback {
   void onSuccess(String pinId);

   void onFailure();
}
