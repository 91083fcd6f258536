/*
 * Lists device categories that each print as their middleware string; UNKNOWN falls back to
 * "unknown".
 */
package myq.sdk.data.model.devices

enum class DeviceType2(val mwString: String = "unknown")
{
	GATEWAYS("gateway"), GARAGE_DOORS("garagedoor"), LAMPS("lamp"), CAMERAS("camera"), TEND("tend"), LOCKS("locks"), UNKNOWN, PET_DOOR("petdoor"), ROUTING_DEVICE("routingdevice");

	override fun toString(): String
	{
		return mwString
	}
}
