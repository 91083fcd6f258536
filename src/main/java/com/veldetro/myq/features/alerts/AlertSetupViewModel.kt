package com.veldetro.myq.features.alerts

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.SingleLiveEvent
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceViewModel
import com.veldetro.utility.helpers.Logger
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.MyQUtils
import myq.sdk.common.misc.features.alerts.WeekDay
import myq.sdk.data.model.Alert
import myq.sdk.data.model.devices.CameraDevice
import myq.sdk.data.model.devices.DeviceType
import myq.sdk.data.model.devices.DoorDevice
import myq.sdk.data.model.devices.property.isCamera
import myq.sdk.data.model.property.alert.toWeekDays
import myq.sdk.external.api.AlertApi
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.external.api.DeviceApi
import myq.sdk.external.api.model.ApiError
import myq.sdk.external.api.model.ApiResult
import java.util.ArrayList
import java.util.Calendar
import java.util.GregorianCalendar

/**
 * Edits the alert of one device, or of a camera and its linked door, where one set of settings is
 * split into two alerts on save.
 */
class AlertSetupViewModel @JvmOverloads constructor(
    app: Application = MyQTools.getApplication(),
    private val tracker: AnalyticsApi = ApiRegistry.trackerApi,
    private val isCameraCapable: Boolean = MyQTools.getFeatures().isLinkedCameraAlertsEnabled(),
    private val isSmartMotionSupported: Boolean = MyQTools.getFeatures().isSmartMotionEnabled(),
    private val alertApi: AlertApi = ApiRegistry.alertApi,
    private val deviceApi: DeviceApi = ApiRegistry.getDeviceApi()
) : BaseHeaderSequenceViewModel(app) {

    /**
     * Set by loadAlert; every change check compares against it.
     */
    lateinit var initialAlert: Alert

    // Alert of the linked camera or door, if one exists
    var existingAlert: Alert? = null
    /**
     * True when the device has a linked camera or door and linked camera alerts are enabled.
     */
    private var isCameraAlert = false
    private var hasDelay = false
    var delay: Int = 0
    private var isScheduleEnabled = false
    private var isPhoneEnabled = false
    private var isMotionEnabled = false
    private var isSmartMotionEnabled = false
    /**
     * Kept by submit so a deferred save sends the same list.
     */
    private var pendingAlerts: List<Alert>? = null
    private var preferSmartMotion = false

    private val application: Application = app

    private val alertLoadedEvent = SingleLiveEvent<Void>()

    private val saveSuccessEvent = SingleLiveEvent<Void>()

    private val emptyNameEvent = SingleLiveEvent<Void>()

    private val delayChangedEvent = SingleLiveEvent<Void>()

    private val scheduleEnabledLive = SingleLiveEvent<Boolean>()

    private val timeChangedEvent = SingleLiveEvent<Void>()

    private val emailEnabledLive = SingleLiveEvent<Boolean>()

    private val phoneEnabledLive = SingleLiveEvent<Boolean>()

    private val motionEnabledLive = SingleLiveEvent<Boolean>()

    private val smartMotionEnabledLive = SingleLiveEvent<Boolean>()

    private val loadingLive = SingleLiveEvent<Boolean>()

    private val saveErrorEvent = SingleLiveEvent<Void>()

    private val deleteSuccessEvent = SingleLiveEvent<Void>()

    private val deleteErrorEvent = SingleLiveEvent<Void>()

    private val doorActionSelectedLive = SingleLiveEvent<Boolean>()

    private val smartMotionDeviceIdLive = SingleLiveEvent<String>()

    private val hasValidActionLive = SingleLiveEvent<Boolean>()

    private val deviceIdLive = SingleLiveEvent<String>()

    private var isNewAlert = true

    // True while no alert of the linked device has been found
    private var isLinkedAlertNew = true
    var alertName = ""
    private var actions: ArrayList<AlertAction> = ArrayList()
    private var isImmediate = true

    // Schedule bounds in minutes of the day
    var startMinutes = getCurrentMinutes()
    /**
     * Before adjustTimeRange runs this can pass 1439: at 23:30 it is 1470.
     */
    var endMinutes = computeEndMinutes()

    private var selectedDays: ArrayList<WeekDay> = ArrayList()
    private var isEmailEnabled = true

    private fun isStandaloneCameraAlert(alert: Alert): Boolean =
        isCameraDevice(alert) && !isCameraCapable

    private fun trackAlertCreated(alert: Alert) {
        if (isNewAlert) {
            // An unknown device is tracked with an empty product type.
            val productType = deviceApi.getDevice(alert.serialNumber)?.productType ?: ""
            tracker.alertTracker().trackAlertCreated(alert, productType)
        }
    }

    /**
     * True when the single alert left belongs to the linked device alone: no linked alert existed
     * and it differs from initialAlert in both ruleId and serial.
     */
    private fun isOnlyLinkedAlert(alerts: List<Alert>): Boolean =
        alerts.size == 1 && isLinkedAlertNew &&
            alerts[0].ruleId != initialAlert.ruleId &&
            alerts[0].serialNumber != initialAlert.serialNumber

    private fun applyAlert(alert: Alert) {
        alertName = alert.name
        actions.firstOrNull { it.type == AlertActionType.OPENED }?.isSelected = alert.opened
        actions.firstOrNull { it.type == AlertActionType.CLOSED }?.isSelected = alert.closed
        actions.firstOrNull { it.type == AlertActionType.STOPPED }?.isSelected = alert.stopped
        actions.firstOrNull { it.type == AlertActionType.MOTION_DETECTED }?.isSelected = alert.motion
        actions.firstOrNull { it.type == AlertActionType.KEY_DELIVERY }?.isSelected = alert.keyDelivery
        setMotionEnabled(alert.motion)
        setSmartMotionEnabled(alert.smartMotion && !alert.motion)
        applySchedule(alert)
        applyDelay(alert)
    }

    /**
     * Keeps start before end and end within the day. Start 1390 (23:10), end 1300 with extendEnd
     * gives end 1450, which the hour-23 check clamps to 1439. Start 1439 (23:59) becomes 1438,
     * leaving a one-minute range.
     */
    fun adjustTimeRange(extendEnd: Boolean = true) {
        val start = startMinutes
        val end = endMinutes
        if (start >= end) {
            if (extendEnd) {
                endMinutes = start + 60
            } else {
                startMinutes = end - 60
            }
        }
        val calendar = MyQUtils.calendarFromMinutes(startMinutes)
        // Only a start in hour 23 can push start + 60 past 1439, the last minute of the day.
        if (calendar[Calendar.HOUR_OF_DAY] == 23) {
            endMinutes = 1439
            if (calendar[Calendar.MINUTE] == 59) {
                startMinutes = endMinutes - 1
            }
        }
        timeChangedEvent.call()
    }

    /**
     * With smart motion on, nothing is saved here; the camera alert's serial is published instead,
     * and saving happens later through saveAlerts() with the stored pendingAlerts.
     */
    private fun submitAlerts(alerts: List<Alert>) {
        if (isSmartMotionEnabled) {
            findCameraAlert(alerts)?.let { smartMotionDeviceIdLive.value = it.serialNumber }
            return
        }
        saveAlerts(alerts)
    }

    /**
     * Door actions come from the door alert and camera actions from the camera alert; a missing
     * side leaves its actions unselected. The schedule always comes from the alert passed in.
     */
    private fun applyAlertPair(alert: Alert, linkedAlert: Alert?) {
        alertName = alert.name
        val isCamera = isCameraDevice(alert)
        val cameraAlert = if (isCamera) alert else linkedAlert
        val doorAlert = if (isCamera) linkedAlert else alert
        actions.firstOrNull { it.type == AlertActionType.OPENED }?.isSelected = doorAlert?.opened ?: false
        actions.firstOrNull { it.type == AlertActionType.CLOSED }?.isSelected = doorAlert?.closed ?: false
        actions.firstOrNull { it.type == AlertActionType.STOPPED }?.isSelected = doorAlert?.stopped ?: false
        actions.firstOrNull { it.type == AlertActionType.MOTION_DETECTED }?.isSelected =
            cameraAlert?.motion ?: false
        actions.firstOrNull { it.type == AlertActionType.KEY_DELIVERY }?.isSelected =
            cameraAlert?.keyDelivery ?: false
        setMotionEnabled(cameraAlert?.motion ?: false)
        setSmartMotionEnabled(cameraAlert != null && cameraAlert.smartMotion && !cameraAlert.motion)
        // The delay comes from the door alert, because camera alerts are saved with immediate set
        // and delay 0.
        val delayAlert = doorAlert ?: alert
        applySchedule(alert)
        applyDelay(delayAlert)
        updateDoorActionSelected()
        loadingLive.value = false
        alertLoadedEvent.call()
    }

    /**
     * A zero delay leaves the previous delay value in place; only hasDelay turns false.
     */
    private fun applyDelay(alert: Alert) {
        isImmediate = alert.immediate
        hasDelay = alert.delay != 0
        if (hasDelay) {
            delay = alert.delay
        }
    }

    private fun applySchedule(alert: Alert) {
        setScheduleEnabled(!alert.anyTime)
        if (!alert.anyTime) {
            // Alert times are in seconds; integer division drops any leftover seconds.
            startMinutes = alert.startTime / 60
            endMinutes = alert.endTime / 60
            selectedDays = alert.toWeekDays()
        } else {
            resetSchedule()
        }
        setEmailEnabled(alert.emailEnabled)
        setPhoneEnabled(alert.phoneEnabled)
    }

    private fun updateDoorActionSelected() {
        val selected =
            actions.firstOrNull { it.type == AlertActionType.OPENED }?.isSelected == true ||
                actions.firstOrNull { it.type == AlertActionType.CLOSED }?.isSelected == true ||
                actions.firstOrNull { it.type == AlertActionType.STOPPED }?.isSelected == true
        doorActionSelectedLive.value = selected
    }

    /**
     * Publishes the serial for a camera's alert, or for a paired door's alert when the door has a
     * linked camera.
     */
    private fun publishCameraDeviceId(alert: Alert) {
        if (!isCameraDevice(alert)) {
            if (!isCameraAlert) {
                return
            }
            val device = deviceApi.getDevice(alert.serialNumber)
            if (device !is DoorDevice || device.linkedCameraSerial == null) {
                return
            }
        }
        deviceIdLive.value = alert.serialNumber
    }

    private fun onDeleteResult(result: ApiResult<out ApiError, Boolean>) {
        loadingLive.value = false
        result.onSuccess { deleteSuccessEvent.call() }
        result.onFailure { deleteErrorEvent.call() }
    }

    /**
     * Compares the rebuilt camera/door pair with what was loaded: the main alert against
     * initialAlert, the linked one's flags against existingAlert. An empty rebuild reports no
     * change.
     */
    private fun hasLinkedAlertChanges(): Boolean {
        val alerts = buildLinkedAlerts()
        if (alerts.isEmpty()) {
            return false
        }
        if (alerts.size == 2 && existingAlert != null) {
            // Expects one of the two alerts to carry initialAlert's ruleId; the cast throws when
            // none does.
            val mainAlert = alerts.firstOrNull { it.ruleId == initialAlert.ruleId } as Alert
            val linkedAlert = alerts.firstOrNull { it.ruleId == existingAlert?.ruleId }
            if (isSameAlertSettings(mainAlert) &&
                existingAlert?.opened == linkedAlert?.opened &&
                existingAlert?.closed == linkedAlert?.closed &&
                existingAlert?.notifyStopped == linkedAlert?.notifyStopped &&
                existingAlert?.notifyMotion == linkedAlert?.notifyMotion &&
                existingAlert?.notifySmartMotion == linkedAlert?.notifySmartMotion &&
                existingAlert?.notifyKeyDelivery == linkedAlert?.notifyKeyDelivery
            ) {
                return false
            }
            return true
        }
        // && binds tighter than ||, so any change in how many alerts exist versus what was loaded
        // counts as a change: two now but no linked alert before, one now but a linked alert was
        // found, or only the linked device's alert is left.
        if (alerts.size == 2 && existingAlert == null ||
            alerts.size == 1 && existingAlert != null ||
            isOnlyLinkedAlert(alerts)
        ) {
            return true
        }
        return hasAlertChanges(alerts[0])
    }

    private fun applyMatchingAlerts(
        alert: Alert,
        alerts: List<Alert>
    ) {
        var matched = false
        for (other in alerts) {
            // The match works either way: other is the rule alert links to, or other links back to
            // alert. Each match runs applyAlertPair again, so with several matches the last one
            // wins and the loaded event fires once per match.
            if (other.ruleId != alert.linkedRuleId && other.linkedRuleId != alert.ruleId) {
                continue
            }
            matched = true
            existingAlert = other
            isLinkedAlertNew = false
            applyAlertPair(alert, other)
        }
        if (!matched) {
            applyAlertPair(alert, null)
        }
    }

    /**
     * days are arrays, so they are compared by content. ruleId, serial and device type are left
     * out of the comparison.
     */
    private fun isSameAlertSettings(other: Alert): Boolean {
        return initialAlert.active == other.active &&
            initialAlert.opened == other.opened &&
            initialAlert.closed == other.closed &&
            initialAlert.notifyStopped == other.notifyStopped &&
            initialAlert.notifyMotion == other.notifyMotion &&
            initialAlert.notifySmartMotion == other.notifySmartMotion &&
            initialAlert.notifyKeyDelivery == other.notifyKeyDelivery &&
            initialAlert.phoneEnabled == other.phoneEnabled &&
            initialAlert.emailEnabled == other.emailEnabled &&
            initialAlert.anyTime == other.anyTime &&
            initialAlert.immediate == other.immediate &&
            initialAlert.delay == other.delay &&
            initialAlert.startTime == other.startTime &&
            initialAlert.endTime == other.endTime &&
            initialAlert.days contentEquals other.days &&
            initialAlert.name == other.name
    }

    /**
     * Order of the list is the order shown. Lamps and locks reuse OPENED and CLOSED for on/off and
     * unlock/lock. Unknown device types get an empty list.
     */
    private fun buildActions(alert: Alert): ArrayList<AlertAction> {
        val list = ArrayList<AlertAction>()
        val action: AlertAction
        when (alert.deviceType) {
            DeviceType.GDO,
            DeviceType.WGDO,
            DeviceType.VGDO,
            DeviceType.GATE,
            DeviceType.CDO -> {
                list.add(AlertAction(R.string.Opened, AlertActionType.OPENED))
                list.add(AlertAction(R.string.Closed, AlertActionType.CLOSED))
                list.add(AlertAction(R.string.Stopped, AlertActionType.STOPPED))
                if (!isCameraAlert) {
                    return list
                }
                // When smart motion is supported, motion is set through the separate toggles, not
                // as an action.
                if (!isSmartMotionSupported) {
                    list.add(AlertAction(R.string.motion_tab, AlertActionType.MOTION_DETECTED, false))
                }
                action = AlertAction(R.string.amazon_key, AlertActionType.KEY_DELIVERY)
            }
            DeviceType.LAMP -> {
                list.add(AlertAction(R.string.TurnedOn, AlertActionType.OPENED))
                action = AlertAction(R.string.TurnedOff, AlertActionType.CLOSED)
            }
            DeviceType.LOCK -> {
                list.add(AlertAction(R.string.Unlocked, AlertActionType.OPENED))
                action = AlertAction(R.string.Locked, AlertActionType.CLOSED)
            }
            DeviceType.CAMERA_BLUETOOTH,
            DeviceType.CAMERA_HAWKEYE,
            DeviceType.CAMERA_FALCON,
            DeviceType.CAMERA_VKP -> {
                // A camera gets no actions without linked camera support; buildCurrentAlert then
                // sets motion on its own.
                if (!isCameraCapable) {
                    return list
                }
                if (isCameraAlert) {
                    list.add(AlertAction(R.string.Opened, AlertActionType.OPENED))
                    list.add(AlertAction(R.string.Closed, AlertActionType.CLOSED))
                    list.add(AlertAction(R.string.Stopped, AlertActionType.STOPPED))
                    list.add(AlertAction(R.string.amazon_key, AlertActionType.KEY_DELIVERY))
                }
                if (isSmartMotionSupported) {
                    return list
                }
                action = AlertAction(R.string.motion_tab, AlertActionType.MOTION_DETECTED, false)
            }
            else -> {
                Logger.debugTagged(
                    "AlertNotificationSetupViewModel",
                    "Bad device type id"
                )
                return list
            }
        }
        list.add(action)
        return list
    }

    private fun hasAlertChanges(alert: Alert? = null): Boolean {
        return !isSameAlertSettings(alert ?: buildCurrentAlert())
    }

    private fun findCameraAlert(alerts: List<Alert>): Alert? {
        for (alert in alerts) {
            if (isCameraDevice(alert)) {
                return alert
            }
        }
        return null
    }

    // Splits the settings into a camera alert and a door alert of the linked devices
    private fun buildLinkedAlerts(): List<Alert> {
        val cameraAlert = Alert()
        val doorAlert = Alert()
        val device = deviceApi.getDevice(initialAlert.serialNumber)
        val isCamera = device is CameraDevice
        if (device is CameraDevice) {
            cameraAlert.deviceName = initialAlert.deviceName
            cameraAlert.deviceLabel = initialAlert.deviceLabel
            cameraAlert.serialNumber = initialAlert.serialNumber
            cameraAlert.deviceType = initialAlert.deviceType
            cameraAlert.linkedRuleId = initialAlert.linkedRuleId
            val linkedSerial = device.linkedDoorSerial
            if (linkedSerial != null) {
                val linkedDevice = deviceApi.getDevice(linkedSerial)
                if (linkedDevice != null) {
                    doorAlert.deviceName = linkedDevice.getDisplayName(application.applicationContext)
                    doorAlert.deviceLabel = linkedDevice.name as String
                    doorAlert.serialNumber = linkedSerial
                    doorAlert.deviceType = linkedDevice.deviceType
                    doorAlert.linkedRuleId = existingAlert?.linkedRuleId ?: ""
                }
            }
        } else if (device is DoorDevice) {
            doorAlert.deviceName = initialAlert.deviceName
            doorAlert.deviceLabel = initialAlert.deviceLabel
            doorAlert.serialNumber = initialAlert.serialNumber
            doorAlert.deviceType = initialAlert.deviceType
            doorAlert.linkedRuleId = initialAlert.linkedRuleId
            val linkedSerial = device.linkedCameraSerial
            if (linkedSerial != null) {
                val linkedDevice = deviceApi.getDevice(linkedSerial)
                if (linkedDevice != null) {
                    cameraAlert.deviceName = linkedDevice.getDisplayName(application.applicationContext)
                    cameraAlert.deviceLabel = linkedDevice.name as String
                    cameraAlert.serialNumber = linkedSerial
                    cameraAlert.deviceType = linkedDevice.deviceType
                    cameraAlert.linkedRuleId = existingAlert?.linkedRuleId ?: ""
                }
            }
        }
        // initialAlert's ruleId goes on its own device's side, existingAlert's on the linked side;
        // the other side keeps the default of a fresh Alert.
        if (!isNewAlert) {
            if (isCamera) {
                cameraAlert.ruleId = initialAlert.ruleId
            } else if (device is DoorDevice) {
                doorAlert.ruleId = initialAlert.ruleId
            }
        }
        if (!isLinkedAlertNew) {
            if (isCamera) {
                doorAlert.ruleId = existingAlert?.ruleId ?: ""
            } else if (device is DoorDevice) {
                cameraAlert.ruleId = existingAlert?.ruleId ?: ""
            }
        }
        if (actions.isNotEmpty()) {
            actions.firstOrNull { it.type == AlertActionType.OPENED }?.let { doorAlert.opened = it.isSelected }
            actions.firstOrNull { it.type == AlertActionType.CLOSED }?.let { doorAlert.closed = it.isSelected }
            actions.firstOrNull { it.type == AlertActionType.STOPPED }?.let { doorAlert.stopped = it.isSelected }
            actions.firstOrNull { it.type == AlertActionType.MOTION_DETECTED }?.let {
                cameraAlert.motion = it.isSelected
            }
            actions.firstOrNull { it.type == AlertActionType.KEY_DELIVERY }?.let {
                cameraAlert.keyDelivery = it.isSelected
            }
        }
        if (isSmartMotionSupported) {
            cameraAlert.motion = isMotionEnabled
            // Plain motion also sets smartMotion, and applyAlert reads smartMotion && !motion back
            // as smart-only. Motion on saves motion=true, smartMotion=true and loads back as
            // motion on, smart motion off.
            cameraAlert.smartMotion = isSmartMotionEnabled || isMotionEnabled
        }
        val hasCameraAlert = cameraAlert.notifyMotion || cameraAlert.notifyKeyDelivery || cameraAlert.notifySmartMotion
        val hasDoorAlert = doorAlert.opened || doorAlert.closed || doorAlert.notifyStopped
        val result = ArrayList<Alert>()
        if (hasCameraAlert) {
            val alert = applySettings(cameraAlert)
            // Camera alerts are always immediate, so a pair's delay is read from the door side on
            // load.
            alert.immediate = true
            alert.delay = 0
            // A side without the other drops its link, so an alert saved alone points to no rule.
            if (!hasDoorAlert) {
                alert.linkedRuleId = ""
            }
            result.add(alert)
        }
        if (hasDoorAlert) {
            val alert = applySettings(doorAlert)
            if (!hasCameraAlert) {
                alert.linkedRuleId = ""
            }
            result.add(alert)
        }
        return result
    }

    private fun computeEndMinutes(): Int =
        getCurrentMinutes() + 60

    private fun applySettings(alert: Alert): Alert {
        alert.name = alertName
        alert.active = initialAlert.active
        alert.phoneEnabled = isPhoneEnabled
        alert.emailEnabled = isEmailEnabled
        alert.immediate = isImmediate
        alert.delay = if (isImmediate) 0 else delay
        alert.anyTime = !isScheduleEnabled
        // Minutes of the day are stored as seconds: 8:30 is 510 minutes, sent as 30600. Start and
        // end are written even when anyTime is set.
        alert.startTime = startMinutes * 60
        alert.endTime = endMinutes * 60
        // Days go Monday first through Sunday; the same array fills both days and scheduleDays.
        val days = booleanArrayOf(
            selectedDays.contains(WeekDay.MONDAY),
            selectedDays.contains(WeekDay.TUESDAY),
            selectedDays.contains(WeekDay.WEDNESDAY),
            selectedDays.contains(WeekDay.THURSDAY),
            selectedDays.contains(WeekDay.FRIDAY),
            selectedDays.contains(WeekDay.SATURDAY),
            selectedDays.contains(WeekDay.SUNDAY)
        )
        alert.days = days
        alert.scheduleDays = days
        return alert
    }

    /**
     * 14:05 gives 845. The hour comes from getCalendar(), the minute from a second Calendar
     * instance.
     */
    private fun getCurrentMinutes(): Int {
        val calendar = getCalendar()
        return calendar[Calendar.HOUR_OF_DAY] * 60 +
            Calendar.getInstance()[Calendar.MINUTE]
    }

    private fun buildCurrentAlert(): Alert {
        val alert = Alert()
        alert.deviceName = initialAlert.deviceName
        alert.deviceLabel = initialAlert.deviceLabel
        alert.serialNumber = initialAlert.serialNumber
        alert.deviceType = initialAlert.deviceType
        if (!isNewAlert) {
            alert.ruleId = initialAlert.ruleId
        }
        // A standalone camera alert always notifies on motion, whatever the actions say.
        if (isStandaloneCameraAlert(alert)) {
            alert.motion = true
        } else if (actions.isNotEmpty()) {
            actions.firstOrNull { it.type == AlertActionType.OPENED }?.let { alert.opened = it.isSelected }
            actions.firstOrNull { it.type == AlertActionType.CLOSED }?.let { alert.closed = it.isSelected }
            actions.firstOrNull { it.type == AlertActionType.STOPPED }?.let { alert.stopped = it.isSelected }
            actions.firstOrNull { it.type == AlertActionType.MOTION_DETECTED }?.let {
                alert.motion = it.isSelected
            }
            actions.firstOrNull { it.type == AlertActionType.KEY_DELIVERY }?.let {
                alert.keyDelivery = it.isSelected
            }
        }
        // The motion toggles override the MOTION_DETECTED action when smart motion is supported.
        if (isSmartMotionSupported) {
            alert.motion = isMotionEnabled
            alert.smartMotion = isSmartMotionEnabled || isMotionEnabled
        }
        return applySettings(alert)
    }

    /**
     * Camera alerts use the short R.string.h form; otherwise a comma follows when minutes are
     * shown after the hours, and whole hours get no comma.
     */
    private fun formatHours(context: Context, hours: Int, minutes: Int): String {
        return when {
            hours <= 0 -> ""
            isCameraAlert -> "" + hours +
                context.getString(R.string.h) +
                context.getString(R.string.unbreakable_space)
            hours == 1 && minutes > 0 ->
                hours.toString() + " " +
                    context.getString(R.string.Hour) + ", "
            hours > 1 && minutes > 0 ->
                hours.toString() + " " +
                    context.getString(R.string.Hours) + ", "
            else -> {
                val unit = if (hours == 1) context.getString(R.string.Hour)
                           else context.getString(R.string.Hours)
                "$hours $unit"
            }
        }
    }

    /**
     * Each alert is tracked only for a new alert, and only after the save succeeded.
     */
    private fun onSaveResult(
        alerts: List<Alert>,
        result: ApiResult<out ApiError, Boolean>
    ) {
        loadingLive.value = false
        result.onSuccess {
            for (alert in alerts) {
                trackAlertCreated(alert)
            }
            saveSuccessEvent.call()
        }
        result.onFailure { saveErrorEvent.call() }
    }

    private fun fetchAlerts(alert: Alert) {
        alertApi.getAlerts { result ->
            result.onSuccess { data -> applyMatchingAlerts(alert, data) }
        }
    }

    private fun resetDays() {
        selectedDays.clear()
        selectedDays.addAll(WeekDay.values())
    }

    /**
     * Zero minutes yields nothing, so whole hours print only the hour part.
     */
    private fun formatMinutes(context: Context, minutes: Int): String {
        if (minutes <= 0) return ""
        return when {
            isCameraAlert && minutes == 1 ->
                minutes.toString() + context.getString(R.string.min)
            isCameraAlert ->
                minutes.toString() + context.getString(R.string.mins)
            else -> {
                val unit = if (minutes == 1) context.getString(R.string.Minute)
                           else context.getString(R.string.Minutes)
                "$minutes $unit"
            }
        }
    }

    private fun updateTitle(alert: Alert) {
        if (isCameraAlert) {
            updateLinkedTitle(alert)
        } else {
            setHeaderTitle(alert.deviceName)
        }
    }

    /**
     * The camera's name always comes first, then the door's.
     */
    private fun updateLinkedTitle(alert: Alert) {
        val device = deviceApi.getDevice(alert.serialNumber)
        val title = when (device) {
            is CameraDevice -> {
                val linkedDevice = deviceApi.getDevice(device.linkedDoorSerial)
                alert.deviceName + "/" + linkedDevice?.name
            }
            is DoorDevice -> {
                val linkedDevice = deviceApi.getDevice(device.linkedCameraSerial)
                linkedDevice?.name + "/" + alert.deviceName
            }
            else -> return
        }
        setHeaderTitle(title)
    }

    fun getHasValidActionLive(): LiveData<Boolean> {
        return hasValidActionLive
    }

    /**
     * Needs linked camera alerts enabled; an empty linked serial counts as unlinked.
     */
    fun hasLinkedDevice(deviceId: String): Boolean {
        val device = deviceApi.getDevice(deviceId)
        if (isCameraCapable) {
            if (device is CameraDevice && !device.linkedDoorSerial.isNullOrEmpty()) {
                return true
            }
            if (device is DoorDevice && !device.linkedCameraSerial.isNullOrEmpty()) {
                return true
            }
        }
        return false
    }

    fun getTimeChangedEvent(): LiveData<Void> {
        return timeChangedEvent
    }

    fun validateName(): Boolean {
        if (alertName.isBlank()) {
            emptyNameEvent.call()
            return false
        }
        if (!updateHasValidAction()) {
            return false
        }
        return true
    }

    /**
     * isCameraAlert is set first because updateTitle and buildActions both read it. A new alert
     * has a negative localId and an empty ruleId.
     */
    fun loadAlert(alert: Alert) {
        isCameraAlert = hasLinkedDevice(alert.serialNumber)
        loadingLive.value = true
        updateTitle(alert)
        isNewAlert = alert.localId < 0 && alert.ruleId.isEmpty()
        initialAlert = alert
        actions = buildActions(alert)
        if (isNewAlert) {
            alertName = ""
            isImmediate = true
            delay = 0
            hasDelay = false
            // The schedule is switched off before resetSchedule, so it resets to the whole day, 0
            // to 1439.
            setScheduleEnabled(false)
            resetSchedule()
            // Email goes on before phone goes off, so turning phone off never forces email on.
            setEmailEnabled(true)
            setPhoneEnabled(false)
            setMotionEnabled(false)
            setSmartMotionEnabled(false)
            // A new alert's baseline is rebuilt from these defaults, so hasChanges stays false
            // until the user edits something.
            initialAlert = buildCurrentAlert()
            alertLoadedEvent.call()
            loadingLive.value = false
        } else if (isCameraAlert && alert.linkedRuleId.isNotEmpty()) {
            // Loading stays on until the fetched alerts reach applyAlertPair; only a successful
            // fetch is handled.
            fetchAlerts(alert)
        } else if (isCameraAlert) {
            applyAlertPair(alert, null)
        } else {
            applyAlert(alert)
            loadingLive.value = false
            alertLoadedEvent.call()
        }
        // This runs straight away, before any fetch started above has returned.
        publishCameraDeviceId(alert)
    }

    /**
     * The delay value is kept when switching to immediate; applySettings sends 0 in that case.
     */
    fun setImmediate(value: Boolean) {
        isImmediate = value
        hasDelay = !value
        delayChangedEvent.call()
    }

    fun updateHasValidAction(): Boolean {
        val selected = actions.any { it.isSelected } || isSmartMotionEnabled || isMotionEnabled
        hasValidActionLive.value = selected
        return selected
    }

    fun hasSeparateMotionToggles(alert: Alert): Boolean =
        (isCameraDevice(alert) || isCameraAlert) && isSmartMotionSupported

    /**
     * An unknown serial counts as not a camera.
     */
    fun isCameraDevice(alert: Alert): Boolean {
        val device = deviceApi.getDevice(alert.serialNumber)
        return device != null && device.isCamera()
    }

    /**
     * A paired alert deletes both rules in one call when a linked alert was found.
     */
    fun deleteAlert() {
        loadingLive.value = true
        if (!isCameraAlert) {
            alertApi.deleteAlert(initialAlert.ruleId) { result -> onDeleteResult(result) }
        } else {
            val linkedRuleId = existingAlert?.ruleId
            val ruleIds = arrayListOf(initialAlert.ruleId)
            if (linkedRuleId != null) {
                ruleIds.add(linkedRuleId)
            }
            alertApi.deleteAlerts(ruleIds) { result -> onDeleteResult(result) }
        }
    }

    fun isCameraAlert(): Boolean = isCameraAlert

    fun isScheduleEnabled(): Boolean = isScheduleEnabled

    fun hasChanges(): Boolean =
        if (isCameraAlert) hasLinkedAlertChanges() else hasAlertChanges()

    fun getActions(): ArrayList<AlertAction> = actions

    fun isImmediate(): Boolean = isImmediate

    fun isLinkedAlertNew(): Boolean = isLinkedAlertNew

    fun isNewAlert(): Boolean = isNewAlert

    fun getDoorActionSelectedLive(): LiveData<Boolean> {
        return doorActionSelectedLive
    }

    fun getCalendar(): Calendar = GregorianCalendar.getInstance()

    fun hasDelay(): Boolean = hasDelay

    fun getDelayChangedEvent(): LiveData<Void> {
        return delayChangedEvent
    }

    fun onActionClicked(clickedAction: AlertAction) {
        if (clickedAction.isSelected) {
            val selectedCount = actions.count { it.isSelected }
            // The last selected action stays selected
            if (selectedCount > 1 || hasSeparateMotionToggles(initialAlert)) {
                // With separate motion toggles the last action may be cleared;
                // updateHasValidAction also counts the toggles as a valid choice.
                clickedAction.isSelected = false
            }
        } else {
            clickedAction.isSelected = true
        }
        updateHasValidAction()
        updateDoorActionSelected()
    }

    fun getSelectedDays(): ArrayList<WeekDay> = selectedDays

    fun getDeleteSuccessEvent(): LiveData<Void> {
        return deleteSuccessEvent
    }

    /**
     * Called with no argument, it saves the list stored by submit. Single-device alerts always
     * come as a one-item list, so only alerts[0] is sent. A null list saves nothing.
     */
    fun saveAlerts(alerts: List<Alert>? = pendingAlerts) {
        if (alerts != null) {
            if (!isCameraAlert()) {
                if (isNewAlert()) {
                    alertApi.createAlert(alerts[0]) { result -> onSaveResult(alerts, result) }
                } else {
                    alertApi.updateAlert(alerts[0]) { result -> onSaveResult(alerts, result) }
                }
            } else if (isNewAlert() && isLinkedAlertNew()) {
                alertApi.createAlerts(alerts) { result -> onSaveResult(alerts, result) }
            } else if (isOnlyLinkedAlert(alerts)) {
                // The original alert is removed before the remaining one is created
                alertApi.deleteAlerts(listOf(initialAlert.ruleId)) { result ->
                    result.onSuccess {
                        alertApi.createAlerts(alerts) { createResult -> onSaveResult(alerts, createResult) }
                    }
                    result.onFailure { saveErrorEvent.call() }
                }
            } else {
                alertApi.updateAlerts(alerts) { result -> onSaveResult(alerts, result) }
            }
        }
    }

    fun getDeviceIdLive(): LiveData<String> {
        return deviceIdLive
    }

    fun getAlertLoadedEvent(): LiveData<Void> {
        return alertLoadedEvent
    }

    fun getScheduleEnabledLive(): LiveData<Boolean> {
        return scheduleEnabledLive
    }

    fun submit() {
        if (!validateName()) return
        loadingLive.value = true
        val alerts = if (isCameraAlert) buildLinkedAlerts() else listOf(buildCurrentAlert())
        pendingAlerts = alerts
        submitAlerts(pendingAlerts as List<Alert>)
    }

    override fun getSubtitleResId(): Int {
        return if (isStandaloneCameraAlert(initialAlert)) R.string.setup_camera_notifications_subtitle
        else R.string.setup_alert_notifications_caption
    }

    override fun getTitleResIdOverride(): Int = R.string.Notifications

    fun setPreferSmartMotion(value: Boolean) {
        preferSmartMotion = value
    }

    fun getEmptyNameEvent(): LiveData<Void> {
        return emptyNameEvent
    }

    fun setScheduleEnabled(value: Boolean) {
        isScheduleEnabled = value
        scheduleEnabledLive.value = value
    }

    fun getLoadingLive(): LiveData<Boolean> {
        return loadingLive
    }

    /**
     * Enabled gives now to now + 60, disabled the whole day; all days are selected. At 23:30, 1410
     * to 1470 is clamped to 1439.
     */
    fun resetSchedule() {
        if (isScheduleEnabled) {
            startMinutes = getCurrentMinutes()
            endMinutes = computeEndMinutes()
        } else {
            startMinutes = 0
            endMinutes = 1439
        }
        resetDays()
        adjustTimeRange()
    }

    /**
     * A delay of zero or less is shown as 1 minute. 90 gives 1 hour and 30 minutes; 125 gives 2
     * hours and 5 minutes.
     */
    fun getDelayText(context: Context): String {
        var m = delay
        if (m <= 0) m = 1
        val hours = m / 60
        val minutes = m - hours * 60
        return formatHours(context, hours, minutes) +
            formatMinutes(context, minutes)
    }

    fun getSaveErrorEvent(): LiveData<Void> {
        return saveErrorEvent
    }

    fun getSaveSuccessEvent(): LiveData<Void> {
        return saveSuccessEvent
    }

    fun isMotionEnabled(): Boolean = isMotionEnabled

    /**
     * Uses the same newness rule as loadAlert; existing alerts keep their stored motion settings.
     */
    fun applyDefaultMotion(alert: Alert) {
        isNewAlert = alert.localId < 0 && alert.ruleId.isEmpty()
        if (isNewAlert) {
            if (preferSmartMotion) {
                setSmartMotionEnabled(true)
                setMotionEnabled(false)
            } else {
                setMotionEnabled(true)
                setSmartMotionEnabled(false)
            }
        }
    }

    fun getMotionEnabledLive(): LiveData<Boolean> {
        return motionEnabledLive
    }

    fun isSmartMotionEnabled(): Boolean = isSmartMotionEnabled

    // Motion and smart motion exclude each other
    fun setMotionEnabled(value: Boolean) {
        isMotionEnabled = value
        motionEnabledLive.value = value
        if (value && isSmartMotionEnabled) {
            setSmartMotionEnabled(false)
        }
    }

    fun getSmartMotionEnabledLive(): LiveData<Boolean> {
        return smartMotionEnabledLive
    }

    fun setSmartMotionEnabled(value: Boolean) {
        isSmartMotionEnabled = value
        smartMotionEnabledLive.value = value
        if (value && isMotionEnabled) {
            setMotionEnabled(false)
        }
    }

    fun getSmartMotionDeviceIdLive(): LiveData<String> {
        return smartMotionDeviceIdLive
    }

    // At least one of email and phone stays enabled
    fun setPhoneEnabled(value: Boolean) {
        isPhoneEnabled = value
        phoneEnabledLive.value = value
        if (!value && !isEmailEnabled) {
            setEmailEnabled(true)
        }
    }

    fun isPhoneEnabled(): Boolean = isPhoneEnabled

    /**
     * The forced call passes true, so the two setters recurse at most one step.
     */
    fun setEmailEnabled(value: Boolean) {
        isEmailEnabled = value
        emailEnabledLive.value = value
        if (!value && !isPhoneEnabled) {
            setPhoneEnabled(true)
        }
    }

    fun getPhoneEnabledLive(): LiveData<Boolean> {
        return phoneEnabledLive
    }

    fun isEmailEnabled(): Boolean = isEmailEnabled

    fun getEmailEnabledLive(): LiveData<Boolean> {
        return emailEnabledLive
    }

    companion object
}
