/*
 * Plain enum naming gateway and device commands, with no fields or methods.
 */
package myq.sdk.common.misc.communication;

public enum CommandType {
	REGISTER_GATEWAY, REMOVE_DEVICE, GATEWAY_START_LEARNING, GATEWAY_STOP_LEARNING, UPDATE_DEVICE_NAME, GET_DEVICE_DETAILS_LIST,
}
