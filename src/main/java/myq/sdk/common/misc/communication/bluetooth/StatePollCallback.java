/*
 * Outcome of polling a device's state: success or failure, with no data.
 */
package myq.sdk.common.misc.communication.bluetooth;

public interface StatePollCallback {
   void onSuccess();

   void onFailure();
}
