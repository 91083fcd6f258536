/*
 * Loads pages of account history for the devices chosen as filters, optionally attaches tend
 * motion events to each entry, and publishes the result through the base class's event store and
 * LiveData flags. loadFilters builds the full filter set from the device API and narrows the
 * current selection to it, and refreshHistory sends the serial numbers of that narrowed selection
 * to the history API. A fresh load replaces the stored events, while a continuation load appends
 * them, using lastHistoryItem as the cursor. When tend cameras exist, each non-empty page waits
 * for a second request covering its time span before it is shown.
 */
package com.veldetro.myq.features.history

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.model.DeviceInfo
import com.veldetro.network.framework.model.tendservices.TendMotionEvent
import com.veldetro.network.framework.model.tendservices.TendMotionEventsList
import myq.sdk.common.misc.utils.addMinutes
import myq.sdk.common.misc.utils.runIf
import myq.sdk.data.model.HistoryEvent
import myq.sdk.data.model.devices.DeviceType3
import myq.sdk.data.model.devices.property.DeviceProperties
import myq.sdk.data.model.v6.history.DeviceHistoryItem
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.DeviceApi
import myq.sdk.external.api.HistoryApi
import myq.sdk.external.api.model.ApiError
import myq.sdk.external.api.model.ApiResult
import java.text.SimpleDateFormat
import java.util.Locale
import myq.sdk.ApiRegistry

/**
 * The dependencies default to the registry's instances and can be replaced through the
 * constructor; accountApi is only passed on to the base class.
 */
class HistoryFilterViewModel(
    accountApi: AccountApi = ApiRegistry.accountApi,
    private val historyApi: HistoryApi = ApiRegistry.historyApi,
    private val deviceApi: DeviceApi = ApiRegistry.getDeviceApi()
) : HistoryViewModelBase(accountApi) {
    /**
     * Every filter built by loadFilters; selected filters whose serial number is not in this list
     * are dropped before a fresh request.
     */
    private val deviceFilters = MutableLiveData<List<DeviceInfo>>()
    /**
     * The selection the UI observes, written by the selectedFilters setter and by loadFilters.
     */
    private val visibleFilters = MutableLiveData<List<DeviceInfo>>()

    /**
     * Assigning pushes the list straight to visibleFilters with setValue, so it must happen on the
     * main thread; loadFilters may later narrow visibleFilters while this field keeps the full
     * list.
     */
    var selectedFilters: List<DeviceInfo> = ArrayList()
        set(selectedFilters) {
            field = selectedFilters
            visibleFilters.setValue(selectedFilters)
        }
    /**
     * Null until setSubscriptions is called, and handed unchanged to every HistoryEvent built.
     */
    private var subscriptions: HashMap<String, String>? = null
    /**
     * The most recently shown page; its continuation token decides whether more history exists,
     * and it is the argument to updateHistoryEntry.
     */
    private var lastHistoryItem: DeviceHistoryItem? = null

    fun hasSelectedFilters(): Boolean = selectedFilters.isNotEmpty()

    fun hasActiveFilters(): Boolean {
        // Because && binds tighter than ||, this is true when a selection exists, or when events
        // are stored and at least one visible device exists.
        return !getEventStore().isEmpty() && deviceApi.getDevicesByVisibility(true).any() || hasSelectedFilters()
    }

    fun getVisibleFilters(): LiveData<List<DeviceInfo>> = visibleFilters

    fun clearSelectedFilters() {
        if (hasSelectedFilters()) {
            // The guard avoids emitting an empty list to visibleFilters again when nothing is
            // selected.
            selectedFilters = ArrayList()
        }
    }

    override fun load() {
        // Unlike refreshHistoryFromStart, this always clears first; without a selection,
        // refreshHistoryFromStart leaves the old events shown until setEvents replaces them.
        getEventStore().clearEvents()
        refreshHistory(true)
    }

    fun refreshHistoryFromStart() {
        if (hasSelectedFilters()) {
            getEventStore().clearEvents()
        }
        refreshHistory(true)
    }

    fun canLoadMore(): Boolean {
        // Refreshing must be exactly false, so a null value (no fresh load run yet) blocks loading
        // more, whereas a null loading value counts as idle.
        val isNotRefreshing = mutableRefreshing().value == false && mutableLoading().value != true

        // A null lastHistoryItem still reports true here, but loadMoreHistory does nothing in that
        // case.
        return (lastHistoryItem == null || lastHistoryItem!!.hasContinuationToken) && isNotRefreshing
    }

    fun loadMoreHistory() {
        if (lastHistoryItem != null && lastHistoryItem!!.hasContinuationToken) {
            refreshHistory(false)
        }
    }

    /**
     * A fresh load requests the first page for the selected serial numbers and raises the
     * refreshing flag; otherwise the stored page is continued and the loading flag is raised.
     */
    private fun refreshHistory(isFresh: Boolean) {
        mutableEmptyState().value = false
        if (isFresh) {
            mutableRefreshing().value = true
            // Before loadFilters has run, deviceFilters is empty, so this list is empty too.
            val deviceFilters = computeVisibleFilters()

            val accountId = getAccountApi().accountId
            val serialNumbers = ArrayList<String>()
            for (serialNumber in deviceFilters.map { it.serialNumber }) {
                serialNumbers.add(serialNumber)
            }

            // Errors go through handleHistoryResponse, whose onError branch ends in
            // showHistoryError with the same isFresh value.
            historyApi.getHistoryEntries(accountId, serialNumbers) { result ->
                result.onSuccess { historyItem: DeviceHistoryItem -> showHistoryItem(historyItem, isFresh) }
                result.onError { error: ApiError -> handleHistoryResponse(result, isFresh, null) }
            }
        } else {
            mutableLoading().value = true
            if (lastHistoryItem != null) {
                historyApi.updateHistoryEntry(lastHistoryItem!!) { result ->
                    result.onSuccess { historyItem: DeviceHistoryItem -> showHistoryItem(historyItem, isFresh) }
                    result.onError { error: ApiError -> handleHistoryResponse(result, isFresh, null) }
                }
            }
        }
    }

    /**
     * Keeps the visible filters whose serial number is among all filters, in visible order; for
     * example, visible [A, B] and all [B, C] give [B].
     */
    private fun computeVisibleFilters(): List<DeviceInfo> {
        val allFilters = deviceFilters.value ?: emptyList()
        val visible = visibleFilters.value ?: emptyList()
        val allSerials = allFilters.map { it.serialNumber }.toList()

        return visible.filter { allSerials.contains(it.serialNumber) }.toList()
    }

    private fun showHistoryItem(historyItem: DeviceHistoryItem, isFresh: Boolean) {
        // Tend events are only requested when the page has entries and at least one tend camera is
        // known.
        if (historyItem.data.isNotEmpty() && deviceApi.tendCameras.isNotEmpty()) {
            // The list's last entry is the earliest event of the page
            val firstEventTimestamp = historyItem.data.last().eventTimeStampUtc
            // The first entry is the latest event, so together these two bound the page's time
            // span.
            val lastEventTimeStamp = historyItem.data.first().eventTimeStampUtc

            // The window starts two minutes before the earliest event.
            val startTime = formatLookbackTime(firstEventTimestamp)

            if (startTime != null && lastEventTimeStamp != null) {

                // A failed tend request does not drop the page: on a fresh load a refresh request
                // is signalled, then the page is shown without tend events.
                historyApi.getHistoryByDevice(startTime, lastEventTimeStamp) { result ->
                    result.onSuccess { tendEventsList: TendMotionEventsList ->
                        showHistoryItem(historyItem, isFresh, tendEventsList)
                    }
                    result.onError { error: ApiError ->
                            if (isFresh) {
                                mutableRefreshRequest().call()
                            }
                            showHistoryItem(historyItem, isFresh, null)
                        }
                }
            } else {
                showHistoryItem(historyItem, isFresh, null)
            }
        } else {
            showHistoryItem(historyItem, isFresh, null)
        }
    }

    /**
     * Parses the timestamp, moves it two minutes earlier and formats it back, so 10:05:00 becomes
     * 10:03:00; parsing and formatting use the same formatter and time zone, so the shift stays
     * consistent. A null input is returned as null.
     */
    private fun formatLookbackTime(firstEventTimestamp: String?): String? {
        var startTime = firstEventTimestamp
        val serverFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
        if (startTime != null) {
            val historyLookbackStartTime = serverFormat.parse(startTime)?.addMinutes(-2)?.time
            if (historyLookbackStartTime != null) {
                startTime = serverFormat.format(historyLookbackStartTime)
            }
        }
        return startTime
    }

    /**
     * Routes a history result to showHistoryItem on success or to showHistoryError on failure.
     */
    private fun handleHistoryResponse(result: ApiResult<out ApiError, DeviceHistoryItem>, isFresh: Boolean, tendEventsList:
    TendMotionEventsList?) {
        result.onSuccess { historyItem: DeviceHistoryItem ->
            showHistoryItem(historyItem, isFresh, tendEventsList)
        }
        result.onError { error: ApiError -> showHistoryError(error, isFresh) }
    }

    private fun showHistoryItem(historyItem: DeviceHistoryItem, isFresh: Boolean, tendEventsList: TendMotionEventsList?) {
        // Stored before the events are built, so the continuation cursor advances even when the
        // page has no entries.
        lastHistoryItem = historyItem

        val hasTendEvents = tendEventsList?.items?.isNotEmpty() == true

        val eventData = ArrayList<HistoryEvent>()

        if (hasTendEvents) {
            for (historyItemEvent in historyItem.data) {
                var tendEventsForHistoryItemEvent : List<TendMotionEvent>? = null

                // VIDEO events match through accessEventID or accessEventOpenID, while GD_CLOSE
                // and GD_OPEN events match only through accessEventCloseID; an entry with no match
                // gets an empty list, not null.
                tendEventsList?.items?.let { tendEvents ->
                    tendEventsForHistoryItemEvent = tendEvents.filter {
                        ((it.tags?.accessEventID == historyItemEvent.id ||
                                it.tags?.accessEventOpenID == historyItemEvent.id) && it.eventType == "VIDEO")
                                || (it.tags?.accessEventCloseID == historyItemEvent.id &&
                                (it.eventType == "GD_CLOSE" || it.eventType == "GD_OPEN"))
                    }.toList()
                }

                eventData.add(HistoryEvent(historyItemEvent, tendEventsForHistoryItemEvent, subscriptions))
            }
        } else {
            // Without tend events, every entry is built with the constructor that takes no tend
            // list.
            for (historyItemEvent in historyItem.data) {
                eventData.add(HistoryEvent(historyItemEvent, subscriptions))
            }
        }

        publishAndRefresh(isFresh, eventData)
    }

    /**
     * A fresh load replaces the store's contents and a continuation appends to them.
     */
    private fun publishEvents(isFresh: Boolean, events: List<HistoryEvent>) {
        if (isFresh) {
            getEventStore().setEvents(events)
        } else {
            getEventStore().appendEvents(events)
        }
    }

    private fun publishAndRefresh(isFresh: Boolean, events: List<HistoryEvent>) {
        publishEvents(isFresh, events)
        // Emptiness is checked after publishing, so an empty appended page still leaves the
        // existing list visible.
        updateLoadingFlags(!getEventStore().isEmpty(), isFresh)
    }

    /**
     * Only one of the recycler or empty-state flags is set to true, and only the flag matching the
     * load kind is cleared; the empty state is reset to false at the start of refreshHistory.
     */
    private fun updateLoadingFlags(hasEvents: Boolean, isFresh: Boolean) {
        (if (hasEvents) mutableRecyclerVisible() else mutableEmptyState()).value = true
        (if (isFresh) mutableRefreshing() else mutableLoading()).value = false
    }

    private fun showHistoryError(error: ApiError, isFresh: Boolean) {
        // The error text is published before the list is touched.
        mutableMessage().value = error.message
        // Only with filters selected is the list cleared; otherwise the events already shown
        // remain. The loading flags are reset either way.
        runIf(hasSelectedFilters()) {
            getEventStore().clearEvents()
        }
        // After an error, the empty state appears only if the store is now empty.
        updateLoadingFlags(!getEventStore().isEmpty(), isFresh)
    }

    fun loadFilters(context: Context) {
        // The order matters, because computeVisibleFilters reads the deviceFilters value set on
        // the line before.
        deviceFilters.value = buildDeviceFilters(context)
        visibleFilters.value = computeVisibleFilters()
    }

    private fun buildDeviceFilters(context: Context): List<DeviceInfo> {
        // Only visible devices are candidates here, unlike getAvailableFilters, which reads all
        // devices.
        val copy = deviceApi.getDevicesByVisibility(true)
        val deviceFilters = ArrayList<DeviceInfo>()
        for (curDevice in copy) {
            // Cameras, and unavailable lock-category devices, get no filter.
            val invalid = DeviceProperties.isCamera(curDevice) ||
                    DeviceProperties.isLockDevice(curDevice) && !curDevice.isAvailable
            if (invalid) {
                continue
            }

            // Devices that share a serial number produce one filter, the first one met.
            val isDuplicate = deviceFilters.any { filter: DeviceInfo -> filter.serialNumber == curDevice.serialNumber }

            // Add the filter if it's not a duplicate
            if (!isDuplicate) {
                deviceFilters.add(
                    DeviceInfo(
                        curDevice.deviceType,
                        curDevice.getDescription(context),
                        curDevice.deviceId,
                        curDevice.serialNumber
                    )
                )
            }
        }

        return deviceFilters
    }

    /**
     * Builds the list without removing duplicates, prefers the device's name over its description,
     * and adds an icon for each filter.
     */
    fun getAvailableFilters(context: Context): List<DeviceInfo> {
        val devices = deviceApi.allDevices
        val filters: MutableList<DeviceInfo> = ArrayList()
        for (device in devices) {
            // Reads as (lock device and available) or not a camera, so a camera is listed only
            // if it is also a lock device and available.
            if (DeviceProperties.isLockDevice(device) && device.isAvailable || !DeviceProperties.isCamera(device)) {
                filters.add(
                    DeviceInfo(
                        device.deviceType,
                        device.name ?: device.getDescription(context),
                        device.deviceId,
                        device.serialNumber,
                        getFilterIcon(device.deviceType)
                    )
                )
            }
        }
        return filters
    }

    // Maps a device type to the icon shown on its filter chip; garage door openers are the fallback
    private fun getFilterIcon(deviceType: String?): Int {
        return when (deviceType) {
            "lamp" -> R.drawable.ic_filter_light
            "garagedooropener", "virtualgaragedooropener", "wifigaragedooropener" -> R.drawable.ic_filter_gdo
            "commercialdooropener" -> R.drawable.ic_filter_cdo
            "gate" -> R.drawable.ic_filter_gate
            // This branch compares against a value read at runtime; the when branches are checked
            // in order, so a type matching an earlier literal never reaches it.
            DeviceType3.GATEWAY_VKP.mwString -> R.drawable.ic_access_event_vkp_blue
            "lockitron", "locks" -> R.drawable.ic_filter_lock
            else -> R.drawable.ic_filter_gdo
        }
    }

    /**
     * Only events built after this call see the new map; events already published keep the old
     * one.
     */
    fun setSubscriptions(subscriptions: HashMap<String, String>) {
        this.subscriptions = subscriptions
    }

    fun requestFilterNames(callback: (ApiResult<out ApiError, String>) -> Unit) {
        // Passes the callback to getHistoryToken unchanged.
        return historyApi.getHistoryToken(callback)
    }

    fun fetchHistoryWithCallback(callback: ((isSuccess: Boolean) -> (Unit))?) {
        // On success the selection and stored events are cleared before the callback receives
        // true; on error the message is published and the callback receives false. A null callback
        // is skipped.
        historyApi.clearHistory(getAccountApi().accountId,
                                { result: ApiResult<ApiError, Boolean> ->
                                    result.onSuccess {
                                        clearSelectedFilters()
                                        getEventStore().clearEvents()
                                        callback?.invoke(true)
                                    }
                                    result.onError { error: ApiError ->
                                        mutableMessage().value = error.message
                                        callback?.invoke(false)
                                    }
                                })
    }
}
