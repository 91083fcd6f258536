/*
 * Models one page of device history for an account and a list of device ids. Each entry pairs a
 * timestamp and an actor with either a device action or a triggered schedule. A nullable
 * continuation token marks further pages.
 */
package myq.sdk.data.model.v6.history

import java.util.Date

data class DeviceHistoryItem(
        val accountId: String,
        val devicesId: List<String>,
        val data: List<Data>,
        val continuationToken: String?
){
    /**
     * Evaluated once at construction from the token and not part of equals or hashCode.
     */
    val hasContinuationToken: Boolean = continuationToken != null

    /**
     * eventTimeStampUtc is an optional string kept beside the Date eventTimestamp, and id defaults
     * to empty.
     */
    data class Data(
            val id: String = "",
            val eventTimestamp: Date,
            val event: DeviceEvent,
            val eventBy: EventBy,
            val eventTimeStampUtc: String? = null
    )

    sealed class DeviceEvent {
        data class DeviceAction(
                val serialNumber: String,
                val name: String,
                val type: DeviceType,
                val event: DeviceActionEvent
        ):DeviceEvent(){
            enum class DeviceType{
                WifiGarageDoorOpener, GarageDoorOpener, VirtualGarageDoorOpener, CommercialDoorOpener, Gate, Lockitron, Lamp, VkpGateway
            }
            /**
             * One enum serves all device types, so nothing here stops a pairing such as a Lamp
             * with Locked.
             */
            enum class DeviceActionEvent{
                //garage door operations
                Open, Closed,

                //lamps
                On, Off,

                //lock
                Locked, Unlocked,

                //gate
                Stopped,

                Accessed
            }
        }

        data class ScheduleAction(
                val id: String,
                val name: String,
                val event: ScheduleActionEvent
        ):DeviceEvent(){
            enum class ScheduleActionEvent{
                Triggered
            }
        }
    }

    /**
     * A separate type from the account history's EventBy, with the same fields and blank defaults,
     * so the two are not interchangeable.
     */
    data class EventBy(
            val name: String = "",
            val userId: String = "",
            val source: String = "",
            val partnerName: String = ""
    )
}
