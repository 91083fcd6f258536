/*
 * Converts one page of network device history into a DeviceHistoryItem, turning each raw entry
 * into a typed record. mapFromNetwork copies the account id, device ids and continuation token as
 * given and passes every entry to mapHistory. mapHistory matches the event type string against
 * EventKind, and then the device type, device event or schedule event string against the nested
 * enums, ignoring case; it returns null when any match fails. Rejected entries are dropped. The
 * only state is the injected date formatter, which turns each timestamp string into a Date.
 */
package myq.sdk.data.model.mapper.from_network.v6.history

import com.veldetro.network.framework.model.v6.history.device.DeviceHistoryListV6Dto
import myq.sdk.common.misc.utils.IsoDateFormatter
import myq.sdk.data.model.v6.history.DeviceHistoryItem
import myq.sdk.data.model.v6.history.DeviceHistoryItem.DeviceEvent.DeviceAction as DeviceActionDevice
import myq.sdk.data.model.v6.history.DeviceHistoryItem.DeviceEvent.DeviceAction.DeviceActionEvent
import myq.sdk.data.model.v6.history.DeviceHistoryItem.DeviceEvent.DeviceAction.DeviceType as DeviceActionDeviceType
import myq.sdk.data.model.v6.history.DeviceHistoryItem.DeviceEvent.ScheduleAction
import myq.sdk.data.model.v6.history.DeviceHistoryItem.DeviceEvent.ScheduleAction.ScheduleActionEvent
import java.util.Date

/**
 * The formatter can be injected; by default a new IsoDateFormatter is created.
 */
class HistoryMapper(
    private val stringDateFormatter: IsoDateFormatter = IsoDateFormatter(),
) {

    /**
     * Result entries keep the network order. A null deviceHistory gives an empty data list rather
     * than null.
     */
    fun mapFromNetwork(
        accountId: String,
        devicesId: List<String>,
        networkModel: DeviceHistoryListV6Dto,
    ): DeviceHistoryItem {
        val networkData = networkModel.deviceHistory
        // mapNotNull removes the entries that mapHistory rejects, so data can be shorter than the
        // network list.
        val data = networkData?.mapNotNull {
            mapHistory(it)
        }

        return DeviceHistoryItem(
            accountId = accountId,
            devicesId = devicesId,
            continuationToken = networkModel.continuationToken,
            data = data.orEmpty()
        )
    }

    // Entries with an unknown event kind, device type or state are dropped.
    private fun mapHistory(history: DeviceHistoryListV6Dto.DeviceHistory): DeviceHistoryItem.Data? {
        // A missing id or timestamp becomes an empty string, and the entry is still mapped.
        val id = (history.id).orEmpty()
        val eventTimestamp = (history.eventTimestamp).orEmpty()
        // The parsed Date goes into eventTimestamp, while the raw string is kept as
        // eventTimeStampUtc, so each record carries both forms.
        val eventDate = stringDateFormatter.parseFallback(eventTimestamp)
            .date ?: DEFAULT_DATE
        // EventBy is always built, even when the network sent none; each missing field becomes an
        // empty string.
        val eventBy = DeviceHistoryItem.EventBy(
            name = (history.eventBy?.name).orEmpty(),
            userId = (history.eventBy?.userId).orEmpty(),
            source = (history.eventBy?.source).orEmpty(),
            partnerName = (history.eventBy?.partnerName).orEmpty()
        )
        val event = history.event
        val eventType = history.eventType

        // The branches are tried in order. equals(..., true) ignores case, so "KEY_PRESS" matches
        // KeyPress. A null or unknown eventType falls to else and yields null.
        return when {
            EventKind.KeyPress.value.equals(eventType, true) -> {
                // This returns from mapHistory itself, so a matched kind with no event body is
                // rejected.
                event ?: return null
                // A key press accepts only the vkpgateway type with the accessed state. For
                // example, deviceType "VkpGateway" with deviceEvent "ACCESSED" gives
                // VkpGateway/Accessed, while deviceEvent "open" gives null.
                var vkpDeviceType: DeviceActionDeviceType? = null
                if (DeviceType.VkpGateway.value.equals(event.deviceType, true)) {
                    vkpDeviceType = DeviceActionDeviceType.VkpGateway
                }
                var vkpDeviceEvent: DeviceActionEvent? = null
                if (ActivityState.Accessed.value.equals(event.deviceEvent, true)) {
                    vkpDeviceEvent = DeviceActionEvent.Accessed
                }
                if (vkpDeviceType != null &&
                    vkpDeviceEvent != null
                ) {
                    DeviceHistoryItem.Data(
                        id = id,
                        eventTimestamp = eventDate,
                        event = DeviceActionDevice(
                            serialNumber = (event.deviceSerialNumber).orEmpty(),
                            name = (event.deviceName).orEmpty(),
                            type = vkpDeviceType,
                            event = vkpDeviceEvent
                        ),
                        eventBy = eventBy,
                        eventTimeStampUtc = eventTimestamp
                    )
                } else null
            }
            // A device action accepts seven device types and seven states; vkpgateway and accessed
            // are not among them here.
            EventKind.DeviceAction.value.equals(eventType, true) -> {
                event ?: return null
                var gwDeviceType: DeviceActionDeviceType? = null
                if (DeviceType.WifiGarageDoorOpener.value.equals(event.deviceType, true)) {
                    gwDeviceType = DeviceActionDeviceType.WifiGarageDoorOpener
                } else if (DeviceType.GarageDoorOpener.value.equals(event.deviceType, true)) {
                    gwDeviceType = DeviceActionDeviceType.GarageDoorOpener
                } else if (DeviceType.VirtualGarageDoorOpener.value.equals(event.deviceType, true)) {
                    gwDeviceType = DeviceActionDeviceType.VirtualGarageDoorOpener
                } else if (DeviceType.CommercialDoorOpener.value.equals(event.deviceType, true)) {
                    gwDeviceType = DeviceActionDeviceType.CommercialDoorOpener
                } else if (DeviceType.Gate.value.equals(event.deviceType, true)) {
                    gwDeviceType = DeviceActionDeviceType.Gate
                } else if (DeviceType.Lockitron.value.equals(event.deviceType, true)) {
                    gwDeviceType = DeviceActionDeviceType.Lockitron
                } else if (DeviceType.Lamp.value.equals(event.deviceType, true)) {
                    gwDeviceType = DeviceActionDeviceType.Lamp
                }
                // The type and the state are matched on their own and never checked as a pair. For
                // example, "gate" with "Stopped" gives Gate/Stopped, and "Lamp" with "locked" is
                // accepted as well.
                var devicesEventDeviceEvent: DeviceActionEvent? = null
                if (ActivityState.Open.value.equals(event.deviceEvent, true)) {
                    devicesEventDeviceEvent = DeviceActionEvent.Open
                } else if (ActivityState.Closed.value.equals(event.deviceEvent, true)) {
                    devicesEventDeviceEvent = DeviceActionEvent.Closed
                } else if (ActivityState.On.value.equals(event.deviceEvent, true)) {
                    devicesEventDeviceEvent = DeviceActionEvent.On
                } else if (ActivityState.Off.value.equals(event.deviceEvent, true)) {
                    devicesEventDeviceEvent = DeviceActionEvent.Off
                } else if (ActivityState.Locked.value.equals(event.deviceEvent, true)) {
                    devicesEventDeviceEvent = DeviceActionEvent.Locked
                } else if (ActivityState.Unlocked.value.equals(event.deviceEvent, true)) {
                    devicesEventDeviceEvent = DeviceActionEvent.Unlocked
                } else if (ActivityState.Stopped.value.equals(event.deviceEvent, true)) {
                    devicesEventDeviceEvent = DeviceActionEvent.Stopped
                }
                // Both lookups must succeed; an unmatched type or state turns the whole entry into
                // null.
                if (gwDeviceType != null &&
                    devicesEventDeviceEvent != null
                ) {
                    DeviceHistoryItem.Data(
                        id = id,
                        eventTimestamp = eventDate,
                        event = DeviceActionDevice(
                            serialNumber = (event.deviceSerialNumber).orEmpty(),
                            name = (event.deviceName).orEmpty(),
                            type = gwDeviceType,
                            event = devicesEventDeviceEvent
                        ),
                        eventBy = eventBy,
                        eventTimeStampUtc = eventTimestamp
                    )
                } else null
            }
            // A schedule action ignores the device fields and accepts only the triggered state. A
            // missing schedule id or name becomes an empty string.
            EventKind.ScheduleAction.value.equals(eventType, true) -> {
                event ?: return null
                var accesSchedule: ScheduleActionEvent? = null
                if (ScheduleEventState.Triggered.value.equals(event.scheduleEvent, true)) {
                    accesSchedule = ScheduleActionEvent.Triggered
                }
                if (accesSchedule != null) {
                    DeviceHistoryItem.Data(
                        id = id,
                        eventTimestamp = eventDate,
                        event = ScheduleAction(
                            id = (event.scheduleId).orEmpty(),
                            name = (event.scheduleName).orEmpty(),
                            event = accesSchedule
                        ),
                        eventBy = eventBy,
                        eventTimeStampUtc = eventTimestamp
                    )
                } else null
            }
            else -> null
        }
    }

    /**
     * The values are the strings compared against eventType. Matching ignores case, so the casing
     * here does not need to follow the server.
     */
    enum class EventKind(val value: String) {
        DeviceAction("device_action"),
        ScheduleAction("schedule_action"),
        KeyPress("key_press")
    }

    /**
     * The values mix casing styles, which is harmless because every comparison ignores case.
     */
    enum class DeviceType(val value: String) {
        WifiGarageDoorOpener("WifiGarageDoorOpener"),
        GarageDoorOpener("GarageDoorOpener"),
        VirtualGarageDoorOpener("VirtualGarageDoorOpener"),
        CommercialDoorOpener("CommercialDoorOpener"),
        Gate("Gate"),
        Lockitron("Lockitron"),
        Lamp("Lamp"),
        VkpGateway("vkpgateway")
    }

    /**
     * Accessed is checked only in the key-press branch; the other states are checked only in the
     * device-action branch.
     */
    enum class ActivityState(val value: String) {
        Open("open"),
        Closed("closed"),
        On("on"),
        Off("off"),
        Locked("locked"),
        Unlocked("unlocked"),
        Stopped("stopped"),
        Accessed("accessed")
    }

    /**
     * Triggered is the only schedule state that mapHistory accepts.
     */
    enum class ScheduleEventState(val value: String) {
        Triggered("triggered")
    }

    companion object {
        // Used when the event timestamp can't be parsed.
        private val DEFAULT_DATE = Date(0)
    }
}
