/*
 * Base door device model that reads the door state from overrideJson when present and falls back
 * to the parent's state otherwise. It maps that state to string and drawable resources.
 * initialState names the target state for the next command. setUpServices uses that target to send
 * an open or a close command and routes the API result to the listener. Subclasses supply
 * descriptions and their own drawable choices.
 */
package myq.sdk.data.model.devices

import java.util.Locale
import myq.sdk.common.DoorState
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.method.CommandRequest
import myq.sdk.data.model.Device2
import myq.sdk.data.model.communication.Communication
import myq.sdk.res.SR

open class DoorDevice : Device2() {
		/**
		 * The command comes from initialState. An OPEN target sends openDevice, and any other
		 * target sends closeDevice.
		 */
		override fun setUpServices(listener: Device2.DeviceListener?, deviceServices: CommandRequest) {
			val isGarageDoor = initialState == DoorState.OPEN
			val deviceAction: String

			if (isGarageDoor) {
				deviceAction = "open"
			} else {
				deviceAction = "close"
			}

			// The callback forwards the API result to the listener. A null listener drops it.
			val callback = Communication.ResultCallback { response -> notifyListener(listener, response) }

			if (deviceAction == "open") {
				MyQTools.networkClient.doorOpenerCommands.openDevice(this, callback)
			} else {
				MyQTools.networkClient.doorOpenerCommands.closeDevice(this, callback)
			}
		}

		/**
		 * Delegates to getStateStringRes with the same compact flag, so the returned value is a
		 * string resource id.
		 */
		override fun getPollInterval(deviceState: DoorState, interval: Long, compact: Boolean): Int {
			return getStateStringRes(deviceState, compact)
		}

		private fun notifyListener(listener: Device2.DeviceListener?, response: Communication.ApiResult) {

			listener?.onCommandResult(response)
		}

		/**
		 * The label follows the target: a CLOSED target gives "close", and anything else gives
		 * "open".
		 */
		override val defaultNameRes: Int
			get() = if (initialState == DoorState.CLOSED) SR.string.close else SR.string.open

		override val isStateUnknown: Boolean
		   get() = state2 == DoorState.UNKNOWN || state2 == DoorState.NOT_INITIALIZED

		/**
		 * If overrideJson is null, the parent's state2 is used. Otherwise a missing door_state key
		 * reads as "unknown", and the value is lowercased with Locale.US before parsing, so letter
		 * case in the JSON does not change the result.
		 */
		override val state2: DoorState
			get() {
				val doorState = overrideJson?.optString("door_state", "unknown")?.lowercase(Locale.US)
					?: return super.state2

				return DoorState.fromStringValue(doorState)
			}

		/**
		 * OPEN, NOT_CLOSED_TILT_SWITCH, CLOSING and STOPPED give a CLOSED target. Every other
		 * state, including unknown or offline, gives OPEN. For example, a STOPPED door yields
		 * CLOSED, so setUpServices sends closeDevice.
		 */
		override val initialState: DoorState
			get() {
				val current = state2

				return when (current) {
					DoorState.OPEN, DoorState.NOT_CLOSED_TILT_SWITCH, DoorState.CLOSING, DoorState.STOPPED -> DoorState.CLOSED // Open, closing or stopped doors get closed
					else -> DoorState.OPEN
				}
			}


		/**
		 * In compact mode some states show the next action instead of the current state: OPEN
		 * gives "closing", CLOSED gives "opening" and STOPPED gives "closing". States not listed
		 * give "state unknown".
		 */
		fun getStateStringRes(deviceState: DoorState, compact: Boolean): Int {
			return when (deviceState) {
				DoorState.OPEN, DoorState.NOT_CLOSED_TILT_SWITCH -> if (compact) SR.string.closing else SR.string.open
				DoorState.CLOSED -> if (compact) SR.string.opening else SR.string.closed
				DoorState.OPENING -> SR.string.opening // using "opening"
				DoorState.CLOSING -> SR.string.closing // using "closing"
				DoorState.STOPPED -> if (compact) SR.string.closing else SR.string.stopped // using "closing" / stopped
				DoorState.AUTO_REVERSE -> SR.string.auto_reverse
				DoorState.MOVING -> SR.string.moving
				DoorState.POSILOCK_DOWN -> SR.string.posilock
				DoorState.OFFLINE -> SR.string.offline
				else -> SR.string.state_unknown
			}
		}

		/**
		 * STOPPED uses the closing drawable in compact mode. States without their own entry use
		 * the unknown drawable.
		 */
		override fun getTypeResIdForMode(compact: Boolean): Int {
			return when (state2) {
				DoorState.OPEN, DoorState.NOT_CLOSED_TILT_SWITCH -> SR.drawable.garage_door_open
				DoorState.CLOSED -> SR.drawable.garage_door_closed
				DoorState.STOPPED -> if (compact) SR.drawable.garage_door_closing else SR.drawable.garage_door_stopped
				DoorState.OPENING -> SR.drawable.garage_door_opening
				DoorState.CLOSING -> SR.drawable.garage_door_closing
				else -> SR.drawable.garage_door_unknown
			}
		}

		/**
		 * When deviceSerial is null, both serial checks receive an empty string.
		 */
		val isTiltSensorType: Boolean
			get() = CameraDevice.isFalconSerial(deviceSerial ?: "")

		val isLegacyDoorType: Boolean
			get() = CameraDevice.isVkpSerial(deviceSerial ?: "")

		/**
		 * Unlike state2, this has no fallback to the parent: a null overrideJson passes null to
		 * fromStringValue.
		 */
		override fun getDeviceCommon(): DoorState {
				val doorState = overrideJson?.optString("door_state", "unknown")?.lowercase(Locale.US)

				return DoorState.fromStringValue(doorState)
			}

		/**
		 * True when the device is unavailable or offline. GarageDoor uses this to show its unknown
		 * drawable.
		 */
		val needsStateRefresh: Boolean
			 get() = !isAvailable || !isOnline

		open val deviceSerial: String?
			get() = state?.attachedCameraSerialNumber

		companion object
	}
