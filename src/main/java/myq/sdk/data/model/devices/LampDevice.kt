/*
 * Lamp device model whose on/off state comes only from the lamp_state field of overrideJson, with
 * any other value read as UNKNOWN. initialState is the opposite of the current state and drives
 * the label. setUpServices sends one of two user-device API calls depending on whether the lamp is
 * on or off, and it passes the result to the listener.
 */
package myq.sdk.data.model.devices

import android.content.Context
import myq.sdk.common.DoorState
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.method.CommandRequest
import myq.sdk.data.model.Device2
import myq.sdk.data.model.communication.Communication
import myq.sdk.res.SR

class LampDevice : Device2() {
		override fun getDescription(context: Context): String {
			return context.getString(SR.string.Lamp)
		}

		/**
		 * ON calls closeGarage and OFF calls rebootGarage. In any other state no request is made
		 * and the listener is never called.
		 */
		override fun setUpServices(listener: Device2.DeviceListener?, deviceServices: CommandRequest) {
			val deviceState = state2

			val callback = Communication.ResultCallback { response -> notifyListener(listener, response) }

			if (deviceState == DoorState.ON) {
				MyQTools.networkClient.userDevicesApi.closeGarage(this, callback)
			} else if (deviceState == DoorState.OFF) {
				MyQTools.networkClient.userDevicesApi.rebootGarage(this, callback)
			}
		}

		override val subtypeName: String
			get() = "lightstate"

		override fun getPollInterval(deviceState: DoorState, interval: Long, compact: Boolean): Int {
			return getStateStringRes(deviceState)
		}

		/**
		 * ON and OFF map to their own strings and OFFLINE maps to "offline". Every other state
		 * gives "state unknown".
		 */
		fun getStateStringRes(deviceState: DoorState): Int {
			return when (deviceState) {
				DoorState.ON -> SR.string.on
				DoorState.OFF -> SR.string.off
				DoorState.OFFLINE -> return SR.string.offline
				DoorState.UNKNOWN -> return SR.string.state_unknown
				else -> return SR.string.state_unknown
			}
		}

		private fun notifyListener(listener: Device2.DeviceListener?, response: Communication.ApiResult) {
			listener?.onCommandResult(response)
		}

		override val fallbackState: DoorState
			get() = DoorState.UNKNOWN

		/**
		 * An ON target gives the "turn on" label, and any other target gives "turn off".
		 */
		override val defaultNameRes: Int
			get() = if (initialState === DoorState.ON) SR.string.turn_on else SR.string.turn_off

		override fun getTypeResIdForMode(compact: Boolean): Int {
			return when (state2) {
				DoorState.ON -> SR.drawable.lamp_on
				DoorState.OFF -> SR.drawable.lamp_off
				DoorState.UNKNOWN -> SR.drawable.lamp_unknown
				else -> SR.drawable.lamp_unknown
			}
		}

		/**
		 * Because state2 returns only ON, OFF or UNKNOWN, this is true exactly when state2 is
		 * UNKNOWN.
		 */
		override val isStateUnknown: Boolean
			get() = !(this.state2 == DoorState.OFF || this.state2 === DoorState.ON)

		/**
		 * Gives the opposite of the current state. Both OFF and UNKNOWN give ON as the target.
		 */
		override val initialState: DoorState
			get() = if (this.state2 === DoorState.ON) DoorState.OFF else DoorState.ON

		override val state2: DoorState
			get() {
				// Starting at UNKNOWN means a null overrideJson, or a lamp_state other than on or
				// off, yields UNKNOWN. The key defaults to "unknown" and, unlike in DoorDevice,
				// the value is not lowercased.
				var returnState = DoorState.UNKNOWN

				if (this.overrideJson != null) {
					val lampState = DoorState.fromStringValue(this.overrideJson?.optString("lamp_state", "unknown"))

					when (lampState) {
						DoorState.ON, DoorState.OFF -> returnState = lampState // leave unknown for everything else (errors, etc)
						else -> {}
					}
				}

				return returnState
			}

		/**
		 * Returns the parsed lamp_state without narrowing it to ON or OFF, so other parsed states
		 * pass through. A null overrideJson passes null to fromStringValue.
		 */
		override fun getDeviceCommon(): DoorState {
				val doorState = this.overrideJson?.optString("lamp_state", "unknown")

				return DoorState.fromStringValue(doorState)
			}

		companion object
	}
