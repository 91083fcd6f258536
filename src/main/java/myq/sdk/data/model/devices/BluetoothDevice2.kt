/*
 * Base class for Bluetooth devices. refresh copies the connectability string from the device
 * state, and that string drives isRemoteOrBusy, isConnectable and hasPendingCommand. The door
 * state sets the icon, where four Bluetooth link states select the Bluetooth drawable. It also
 * sets the status text, which counts those four plus ENCRYPTED_PIPE_ENABLED as active. The device
 * type is set to "bluetooth" when an instance is built.
 */
package myq.sdk.data.model.devices

import myq.sdk.common.DoorState
import myq.sdk.data.model.Device2
import myq.sdk.res.SdkResources.SdkDrawables
import myq.sdk.res.SdkResources.SdkStrings

abstract class BluetoothDevice2 : Device2()
{
	enum class BluetoothConnectability(val connectability: String) {
		LOCAL("local"),
		BUSY("busy"),
		REMOTE("remote");

		companion object {
			fun parse(s: String?): BluetoothConnectability {
				// Matching ignores case, so "Remote" gives REMOTE; null or any other text throws
				// IllegalArgumentException instead of returning a default.
				return values().firstOrNull { it.connectability.equals(s, true) }
					?: throw IllegalArgumentException("Unable to parse '$s' into BluetoothConnectability")
			}
		}
	}

	open fun getBluetoothStatusRes(state: DoorState): Int
	{
		return if (isBluetoothActiveState(state)) SdkStrings.bluetoothActiveRes() else SdkStrings.bluetoothIdleRes()
	}

	override fun getTypeResIdForMode(simpleMode: Boolean): Int
	{
		var iconRes = 0
		when (state2)
		{
			DoorState.BLUETOOTH_DEVICE_DISCOVERED, DoorState.BLUETOOTH_CONNECTING, DoorState.BLUETOOTH_CONNECTED, DoorState.BLUETOOTH_SCANNING -> iconRes = SdkDrawables.bluetoothTypeRes()
			else                                                                                                                                  -> iconRes = 0
		}

		// Any state outside the four Bluetooth states leaves iconRes at 0, so the parent class
		// chooses the icon.
		return if(iconRes != 0) iconRes else super.getTypeResIdForMode(simpleMode)
	}

	/**
	 * Stays empty until refresh finds a state, so until then isRemoteOrBusy, isConnectable and
	 * hasPendingCommand are all false.
	 */
	var connectability: String = ""

	fun isConnectable(): Boolean
	{
		return (hasUniqueId && isOnline && isRemoteOrBusy)
	}

	val isRemoteOrBusy: Boolean
		get() = connectability == BluetoothConnectability.REMOTE.connectability || connectability == BluetoothConnectability.BUSY.connectability

	val deviceRegisteredName: Boolean
		get() = hasUniqueId && !isConnectable() && !isStateUnknown

	override val hasPendingCommand: Boolean
		get() = (hasUniqueId
				&& isOnline
				&& connectability == BluetoothConnectability.BUSY.connectability)

	override fun refresh()
	{
		val deviceAttributes = state
		if (deviceAttributes != null)
			// A state without a connectability value resets the field to empty; a null state
			// leaves the previous value in place.
			connectability = deviceAttributes.bluetoothConnectability ?: ""
	}

	fun isBluetoothActiveState(state: DoorState): Boolean
	{
		return when (state)
		{
			DoorState.BLUETOOTH_DEVICE_DISCOVERED -> true
			DoorState.BLUETOOTH_CONNECTING        -> true
			DoorState.BLUETOOTH_CONNECTED         -> true
			DoorState.BLUETOOTH_SCANNING          -> true
			DoorState.ENCRYPTED_PIPE_ENABLED      -> true
			else                                  -> false
		}
	}

	init
	{
		deviceType = "bluetooth"
	}
}
