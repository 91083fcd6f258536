/*
 * Lifecycle states a poller can report, from start to a final outcome.
 */
package myq.sdk.common.misc.poller;

public enum PollStatus {
  STARTED, RUNNING, SUCCESS, FAILURE, STOPPED
}
