/*
 * Callback that receives an error message string when an error is reported.
 */
package myq.sdk.common.misc;

public interface ErrorListener {
    void onError(String msg);
}
