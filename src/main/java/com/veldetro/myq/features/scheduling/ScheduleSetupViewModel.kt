/*
 * Runs a multi-step schedule setup flow around one AutomationRule, which initialize supplies. The
 * user picks devices, actions, days and a name, and these choices are written back into the rule's
 * windows, dayFlags and notes. UI state is pushed through SingleLiveEvent fields that are exposed
 * as LiveData getters, and step selects the header title and subtitle resources. Device cards are
 * built from DeviceApi devices, and their isSelected flags are kept in step with the rule through
 * onItemToggled and updateRule. Saving runs validateName and then a UserDeviceApi call, whose
 * callback clears loading and posts a finish, save or error event.
 */
package com.veldetro.myq.features.scheduling

import myq.sdk.data.model.devices.property.DeviceProperties
import android.app.Application
import androidx.lifecycle.LiveData
import com.veldetro.android.liftmaster.myq.MyQApplication
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.SingleLiveEvent
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceViewModel
import com.veldetro.myq.features.places.DeviceTypes
import com.veldetro.myq.model.DeviceCardUIItem
import com.veldetro.myq.model.DeviceType
import com.veldetro.network.framework.model.ruleservice.Schedule
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.MyQUtils
import myq.sdk.common.misc.features.alerts.WeekDay
import myq.sdk.data.model.AutomationRule
import myq.sdk.data.model.Device2
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.external.api.DeviceApi
import myq.sdk.external.api.UserDeviceApi
import myq.sdk.external.api.model.ApiError
import myq.sdk.external.api.model.ApiResult

/**
 * Every dependency has a default taken from ApiRegistry or MyQTools, so a caller can supply only
 * the Application; editingSerial is compared with window startTime values in several methods
 * below.
 */
class ScheduleSetupViewModel(
    applicationContext: Application = MyQTools.application,
    private val tracker: AnalyticsApi = ApiRegistry.trackerApi,
    private val scheduleApi: UserDeviceApi = ApiRegistry.scheduleApi,
    private var editingSerial: String? = MyQTools.state.second,
    private val deviceApi: DeviceApi = ApiRegistry.getDeviceApi()
) : BaseHeaderSequenceViewModel(applicationContext) {

    /**
     * Passes only the context and tracker, so scheduleApi, editingSerial and deviceApi take their
     * defaults.
     */
    constructor(applicationContext: Application) : this(applicationContext, ApiRegistry.trackerApi)

    private var editMode: Boolean = false
    /**
     * Any method that reads schedule throws UninitializedPropertyAccessException until initialize
     * has run; hasSchedule checks this first.
     */
    lateinit var schedule: AutomationRule

    /**
     * Only stored and returned through setCount and getCount.
     */
    private var count:Int = 0
    /**
     * setDeviceEnabled changes isSelected on elements of this list in place and then sets the same
     * list again, so observers are notified.
     */
    private var deviceItems = SingleLiveEvent<List<DeviceCardUIItem>>()
    private var anySelected = SingleLiveEvent<Boolean>()
    private var availableItems = SingleLiveEvent<List<DeviceCardUIItem>>()
    private var selectedAction : SingleLiveEvent<Schedule.TimeWindow> = SingleLiveEvent()
    private val loading = SingleLiveEvent<Boolean>()
    private val finishEvent = SingleLiveEvent<Void>()
    private val errorMessage = SingleLiveEvent<String>()
    private val itemEnabledEvent = SingleLiveEvent<DeviceCardUIItem>()
    private val itemSelectedEvent = SingleLiveEvent<DeviceCardUIItem>()
    private val validationError = SingleLiveEvent<Int>()
    private val setupEvent = SingleLiveEvent<Void>()
    private val saveEvent = SingleLiveEvent<Void>()
    private val alertMessage = SingleLiveEvent<String>()

    /**
     * Changes only through setStep, and the two header getters read it each time they are called.
     */
    private var step = Step.NONE
    private var selectedDays = ArrayList<WeekDay>()

    override fun getSubtitleResId() = when (step) {
        // NONE and EDIT_SCHEDULE both return -777 for the subtitle, while EDIT_SCHEDULE still gets
        // a real title below.
        Step.NONE, Step.EDIT_SCHEDULE -> -777
        Step.SCHEDULE -> R.string.select_device_subtitle
        Step.CREATE_SCHEDULE -> R.string.schedule_select_device_subtitle
        Step.SELECT_ACTION -> R.string.select_action_subtitle
        Step.CHOOSE_TIME -> R.string.choose_time_subtitle
        Step.EDIT_NAME -> R.string.schedule_edit_name_subtitle
        Step.NOTIFICATION -> R.string.schedule_notification_type_subtitle
        Step.CONNECTED_WITH -> R.string.select_connected_with_subtitle
    }

    override fun getTitleResId() = when (step) {
        Step.NONE -> -777
        Step.SCHEDULE -> R.string.select_device_title
        Step.CREATE_SCHEDULE -> R.string.select_devices_title
        Step.EDIT_SCHEDULE -> R.string.schedule_details
        Step.SELECT_ACTION -> R.string.select_action_title
        Step.CHOOSE_TIME -> R.string.choose_time_title
        Step.EDIT_NAME -> R.string.schedule_edit_name_title
        Step.NOTIFICATION -> R.string.schedule_notification_type_title
        Step.CONNECTED_WITH -> R.string.select_connected_with_title
    }

    fun submitSchedule() {
        loading.value = true
        // loading stays true until observeScheduleCreate runs with the result.
        scheduleApi.isDeviceShared(schedule.label, ::observeScheduleCreate)
    }

    private fun observeScheduleCreate(result: ApiResult<ApiError, Boolean>) {
        loading.value = false
        result.onSuccess {
            saveEvent.call()
        }
        result.onError {
            // UnknownApiError messages reach alertMessage; other errors reach errorMessage.
            when(it){
                is ApiError.UnknownApiError->{
                    alertMessage.value = it.message
                }
                else -> {
                    errorMessage.value = it.message
                }
            }
        }
    }

    private fun loadScheduleDevices(): List<Device2> {
        // Each window's startTime is used as the lookup key, and windows with no matching device
        // are dropped, so the list can be shorter than windows.
        return schedule.windows.mapNotNull { deviceApi.findDeviceBySerial(it.startTime) }
    }

    private fun getScheduleDeviceIds() : List<String> {
        // Gives each found device's deviceId, and loadDevices compares these with card serial
        // numbers.
        return loadScheduleDevices().map { it.deviceId }
    }

    /**
     * True only for a lamp whose state in the schedule has a period equal to the ON value,
     * ignoring case; non-lamps and lamps with no state give false.
     */
    private fun isLightOn(device: Device2) = with(device) {
        if(DeviceProperties.isLamp(this)) {
            schedule.findDeviceState(deviceId)?.run {
                period.equals(AnalyticsEvents.SwitchState.ON.value, true)
            } ?: false
        } else false
    }

    private fun setDeviceStates(item : DeviceCardUIItem, list:List<String>){
        var exist = deviceItems.value?.firstOrNull{it.serialNumber == item.serialNumber}
        // Elvis binds tighter than ||, so this reads (previous isSelected, or false if there was
        // no previous card) || serial in list. For example, a card that was unselected before but
        // whose serial is in list becomes true, so an earlier selection is never cleared here.
        item.isSelected = exist?.run {isSelected} ?: false || list.contains(item.serialNumber)
    }

    /**
     * Callback for the edit-mode branch of saveOrUpdate.
     */
    private fun observeScheduleUpdate(result: ApiResult<ApiError, Boolean>) {
        loading.value = false
        result.onSuccess {
            trackScheduleSetup()
            finishEvent.call()
        }
        result.onError {
            errorMessage.value = it.message
        }
    }

    /**
     * Callback for the create branch of saveOrUpdate; it behaves the same as
     * observeScheduleUpdate.
     */
    private fun observeScheduleDelete(result: ApiResult<ApiError, Boolean>) {
        loading.value = false
        result.onSuccess {
            trackScheduleSetup()
            finishEvent.call()
        }
        result.onError {
            errorMessage.value = it.message
        }
    }

    /**
     * Builds a new list in input order. Only lamp cards set isSelected here, from isLightOn.
     */
    private fun toScheduleItems(list: List<Device2>) = ArrayList<DeviceCardUIItem>().apply {
        list.forEach {
            val item = when {
                // Branch order decides the type. A device that is a gdo, wgdo, vgdo or registered
                // always becomes a GDO card, even if it is also a cdo, lock device, gate or lamp.
                // Devices matching no branch get no card.
                DeviceProperties.isGdo(it) || DeviceProperties.isWgdo(it) || DeviceProperties.isVgdo(it) || it.isRegistered ->  DeviceCardUIItem(it, DeviceType.GDO, it.serialNumber, it.name?:"")
                DeviceProperties.isCdo(it) -> DeviceCardUIItem(it, DeviceType.CDO, it.serialNumber, it.name?:"")
                DeviceProperties.isLockDevice(it) -> DeviceCardUIItem(it, DeviceType.LOCK, it.serialNumber, it.name?:"")
                DeviceProperties.isGate(it) -> DeviceCardUIItem(it, DeviceType.GATE, it.serialNumber, it.name?:"")
                DeviceProperties.isLamp(it) -> DeviceCardUIItem(
                    it,
                    DeviceType.LIGHT,
                    it.serialNumber,
                    it.name?:"",
                    isSelected = isLightOn(it)
                )
                else -> null
            }
            item?.let{item ->
                add(item)
            }
        }
    }

    private fun trackScheduleSetup() {
        // Creation is tracked only outside edit mode, so in edit mode a successful save just
        // finishes.
        if (!editMode) {
            val scheduleDevices = schedule.windows.map {
                // Devices that are not found add "" so the list keeps one entry for each window.
                deviceApi.findDeviceBySerial(it.startTime)?.deviceType?:""
            }
            // After clearEditingSerial the value is "", which also counts as empty here and gives
            // DASHBOARD_PLUS_MENU.
            val source = if (editingSerial.isNullOrEmpty()) {
                AnalyticsEvents.Source.DASHBOARD_PLUS_MENU
            } else {
                AnalyticsEvents.Source.DEVICE_SETTINGS
            }
            tracker.scheduleTracker.trackScheduleCreated(schedule, scheduleDevices, source)
        }
    }

    private fun createActionRule(device: Device2, value: Boolean): Schedule.TimeWindow {

        val item = schedule.findDeviceState(device.serialNumber)
        // Only a lamp that already has a state in the schedule is changed, and the
        // stored window is edited in place. Any other device gets a fresh empty TimeWindow that is
        // not added to the schedule.
        if(DeviceProperties.isLamp(device) && item != null) {
            item.period = when {
                // The period is stored as the localized To_On or To_Off string, not as a boolean.
                value -> getApplication<Application>().getString(R.string.To_On)
                else -> getApplication<Application>().getString(R.string.To_Off)
            }
            return item
        }
        return Schedule.TimeWindow()
    }

    // Orders by device type, then by the trimmed device name
    private fun sortItems(activeDevices: List<DeviceCardUIItem>) = activeDevices.sortedWith(
        compareBy<DeviceCardUIItem> { it.type.sortingOrder }.thenBy { it.deviceName.trim() }
    )

    fun createScheduleSelection() = Unit.let { }

    fun loadAvailableItems() {
        // Only devices already referenced by the schedule's windows become available cards.
        availableItems.value = sortItems(toScheduleItems(loadScheduleDevices()))
    }

    fun getAvailableItems(): LiveData<List<DeviceCardUIItem>> = availableItems

    fun getAnySelected(): LiveData<Boolean> {
        return anySelected
    }

    fun getSelectedDays(): ArrayList<WeekDay> {
        return selectedDays
    }

    fun getAlertMessage(): LiveData<String> {
        return alertMessage
    }
    fun getSaveEvent(): LiveData<Void> {
        return saveEvent
    }

    fun getSelectedAction(): LiveData<Schedule.TimeWindow> {
        return selectedAction
    }

    fun getDeviceItems(): LiveData<List<DeviceCardUIItem>> {
        return deviceItems
    }

    fun getSetupEvent(): LiveData<Void> {
        return setupEvent
    }

    fun loadDevices() {
        // Every device returned for visibility false is turned into a card, then sorted through no
        // step here, unlike loadAvailableItems.
        deviceApi.getDevicesByVisibility(false)
            .let(::toScheduleItems)
            .onEach {
                // getScheduleDeviceIds runs again for each card, repeating the device lookup for
                // every window each time.
                setDeviceStates(it,getScheduleDeviceIds())
            }
            .let{deviceItems.setValue(it)}
        // anySelected becomes true once at least one card is selected.
        anySelected.value = !isNoneSelected()
    }

    fun getValidationError(): LiveData<Int> = validationError

    fun getOtherDeviceNames(): List<String> {
        // Leaves out the window for the device being edited and any window whose device has no
        // name or is not found.
        return schedule.windows
            .filter { it.startTime != editingSerial }
            .mapNotNull { deviceApi.findDeviceBySerial(it.startTime)?.name }
    }

    fun getLoading(): LiveData<Boolean> {
        return loading
    }

    fun getErrorMessage(): LiveData<String> {
        return errorMessage
    }

    fun getFinishEvent(): LiveData<Void> {
        return finishEvent
    }

    fun getItemEnabledEvent(): LiveData<DeviceCardUIItem> {
        return itemEnabledEvent
    }

    fun getItemSelectedEvent(): LiveData<DeviceCardUIItem> {
        return itemSelectedEvent
    }

    fun getCount(): Int {
        return count
    }

    /**
     * Must run before anything that reads schedule; setupEvent tells observers that the rule is
     * now set.
     */
    fun initialize(editMode: Boolean, schedule: AutomationRule) {
        this.editMode = editMode
        this.schedule = schedule
        setupEvent.call()
    }

    fun isEditMode(): Boolean {
        return editMode
    }

    fun isNoneSelected(): Boolean {
        // True when the list is null or empty; otherwise true only when no card is selected.
        return deviceItems.value?.let {
            items ->
                if (items.isNotEmpty()) {
                    return items.none{it.isSelected}
                }
            return true
        }?: true
    }

    fun hasSchedule(): Boolean {
        return ::schedule.isInitialized
    }

    fun hasDuplicateDevice(): Boolean {
        // An empty windows list gives false. With editingSerial null or "", any window whose
        // startTime is not equal to it counts.
        return schedule.windows.any { it.startTime != editingSerial }
    }

    /**
     * The card's selection is recorded first. After that: a selected unsupported device only posts
     * itemEnabledEvent and leaves the rule unchanged. A device whose own scheduling flag allows
     * it, and whose gateway also allows it or is not found, updates the rule. Anything else posts
     * itemSelectedEvent. An unsupported device that is being deselected goes on to the second
     * check.
     */
    fun onItemToggled(item: DeviceCardUIItem) {
        setDeviceEnabled(item.serialNumber, item.isSelected)
        val device = item.device
        val gateway = deviceApi.findDeviceBySerial(device.gatewayId)
        if (!DeviceTypes.isSupported(device) && item.isSelected) {
            itemEnabledEvent.value = item
        } else if (device.isSchedulingAllowed && (gateway == null || gateway.isSchedulingAllowed)) {
            updateRule(deviceId = device.deviceId, device = device, selected = item.isSelected)
        } else {
            itemSelectedEvent.value = item
        }
    }

    fun saveOrUpdate() {
        // When validateName fails, only validationError is posted and no API call is made.
        if(validateName()) {
            loading.value = true

            if (editMode) {
                // Both callbacks clear loading and call finishEvent; tracking is skipped in edit
                // mode.
                scheduleApi.removeDevice(schedule, ::observeScheduleUpdate)
            } else {
                scheduleApi.addDevice(schedule, ::observeScheduleDelete)
            }
        }
    }

    fun setDeviceAction(device: Device2, value: Boolean) {
        selectedAction.value = createActionRule(device, value)
        availableItems.value = availableItems.value?.also {
            // A card with this serial must be in availableItems, since first throws
            // NoSuchElementException otherwise; a null list stays null.
            it.first { it.serialNumber == device.serialNumber }.isSelected = value
        }
    }

    fun loadSelectedDays() {
        // Refills the same list object that getSelectedDays returns, so a caller holding it sees
        // the new days.
        selectedDays.clear()
        getSelectedDays().addAll(schedule.alerts)
    }

    fun setDeviceEnabled(serialNumber: String, selected: Boolean) {
        deviceItems.value = deviceItems.value?.also {
            // A card with this serial must exist, or first throws NoSuchElementException.
            it.first { it.serialNumber == serialNumber }.isSelected = selected
        }
        val value = !isNoneSelected()
        // Sets anySelected only when the value changes, so one toggle never posts the same state
        // twice.
        if (value != anySelected.value) anySelected.value = value
    }

    fun setCount(value: Int) {
        this.count = value
    }

    fun setStep(step: Step) {
        this.step = step
    }

    enum class Step {
        NONE,
        SCHEDULE,
        CREATE_SCHEDULE,
        EDIT_SCHEDULE,
        SELECT_ACTION,
        CONNECTED_WITH,
        CHOOSE_TIME,
        EDIT_NAME,
        NOTIFICATION
    }

    fun applySelectedDays() {
        // Index 0 is Monday and index 6 is Sunday. For example, selectedDays [SATURDAY, MONDAY]
        // gives [true, false, false, false, false, true, false]; duplicate days make no
        // difference.
        schedule.dayFlags = booleanArrayOf(
            selectedDays.contains(WeekDay.MONDAY),
            selectedDays.contains(WeekDay.TUESDAY),
            selectedDays.contains(WeekDay.WEDNESDAY),
            selectedDays.contains(WeekDay.THURSDAY),
            selectedDays.contains(WeekDay.FRIDAY),
            selectedDays.contains(WeekDay.SATURDAY),
            selectedDays.contains(WeekDay.SUNDAY)
        )
    }

    fun updateRule(deviceId:String, device: Device2, selected: Boolean) {
        schedule.run {
            // An existing window is reused, so its period and endTime are kept.
            var timeWindow = findDeviceState(deviceId)
            if(timeWindow==null) {
                timeWindow = Schedule.TimeWindow().apply {
                    val application = getApplication<MyQApplication>()
                    period = when {
                        // Garage doors are checked before locks; a device that matches neither
                        // gets To_Off.
                        DeviceProperties.isGarageDoor(device) -> application.getString(R.string.To_Close)
                        DeviceProperties.isLockDevice(device) -> application.getString(R.string.To_Lock)
                        else -> application.getString(R.string.To_Off)
                    }
                    startTime = deviceId
                    endTime = device.getDisplayName(application)
                }
            }
            when {
                selected -> putDeviceState(timeWindow)
                else -> removeDeviceState(timeWindow.startTime)
            }
        }
    }

    fun validateName():Boolean {
        // Blank is checked before emoji, so a name of only spaces gives the name error. A valid
        // name returns true without posting, so observers keep the last error value.
        validationError.value = when {
            schedule.notes.isBlank() -> R.string.schedule_setup_schedule_name_validation_error
            MyQUtils.containsEmoji(schedule.notes) -> R.string.schedule_validation_emoji_message
            else -> return true
        }
        return false
    }

    fun clearEditingSerial() {
        // Sets "" rather than null. After this, getOtherDeviceNames and hasDuplicateDevice exclude
        // no window unless a window's startTime is itself "".
        this.editingSerial = ""
    }
}
