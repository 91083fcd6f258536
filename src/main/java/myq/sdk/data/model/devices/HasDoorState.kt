/*
 * Interface whose default method gives implementers the key "doorstate".
 */
package myq.sdk.data.model.devices

interface HasDoorState {
	fun getDoorStateKey(): String {
		return "doorstate"
	}

}
