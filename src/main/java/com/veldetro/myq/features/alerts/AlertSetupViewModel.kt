/*
 * Drives a notification-rule setup screen: it loads an existing or new alert into editable state,
 * lets the screen toggle actions, schedule, delay and channels, then builds one alert or a
 * camera/door pair and sends it to the alert API. loadAlert has to run first, since it sets
 * initialAlert, isCameraAlert and the action list that nearly every other method reads. State
 * reaches the screen through SingleLiveEvent fields exposed as LiveData getters. Loading is
 * switched on in loadAlert, submit and deleteAlert and switched off in the result handlers. For
 * devices with a paired camera or door, buildLinkedAlerts splits the settings into two alerts that
 * are saved, updated or replaced as a pair; otherwise buildCurrentAlert produces one alert, and
 * hasChanges compares the rebuilt alerts with the loaded ones.
 */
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
import myq.sdk.data.model.DeviceInfo2 as Alert
import myq.sdk.data.model.devices.CameraDevice
import myq.sdk.data.model.devices.DeviceType3 as DeviceType
import myq.sdk.data.model.devices.DoorDevice
import myq.sdk.data.model.devices.property.isCamera as isCameraKind
import myq.sdk.data.model.property.alert.toAlertList
import myq.sdk.external.api.DeviceListApi as AlertApi
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.external.api.DeviceApi
import myq.sdk.external.api.model.ApiError
import myq.sdk.external.api.model.ApiResult
import java.util.ArrayList
import java.util.Calendar
import java.util.GregorianCalendar

class AlertSetupViewModel @JvmOverloads constructor(
    app: Application = MyQTools.application,
    private val tracker: AnalyticsApi = ApiRegistry.trackerApi,
    private val isCameraCapable: Boolean = MyQTools.features.isVideoCombinedNotificationsEnabled(),
    private val isSmartMotionSupported: Boolean = MyQTools.features.isSmartPeopleFilterEnabled(),
    private val alertApi: AlertApi = ApiRegistry.alertApi,
    private val deviceApi: DeviceApi = ApiRegistry.getDeviceApi()
) : BaseHeaderSequenceViewModel(app) {

    /**
     * Set by loadAlert, and reading it earlier throws UninitializedPropertyAccessException. For a
     * new alert it is replaced by an alert built from the default form, so an untouched form
     * compares as unchanged.
     */
    lateinit var initialAlert: Alert

    // Alert of the linked camera or door, if one exists
    var existingAlert: Alert? = null
    /**
     * True when the device has a paired camera or door (hasLinkedDevice), not only for cameras;
     * selects the paired load, save, delete and change-check paths.
     */
    private var isCameraAlert = false
    private var hasDelay = false
    /**
     * Delay in minutes. It is kept when setImmediate(true) runs, so switching back restores it,
     * and it is written to alerts only while isImmediate is false.
     */
    var delay: Int = 0
    private var isScheduleEnabled = false
    private var isPhoneEnabled = false
    private var isMotionEnabled = false
    private var isSmartMotionEnabled = false
    /**
     * Last alerts built by submit; saveAlerts defaults to them so a save paused for smart motion
     * can be resumed with no argument.
     */
    private var pendingAlerts: List<Alert>? = null
    /**
     * Read only by applyDefaultMotion, to choose which motion toggle a new alert starts with.
     */
    private var preferSmartMotion = false

    private val application: Application = app

    /**
     * Each SingleLiveEvent below is exposed read-only through a getter; the Void events are fired
     * with call(), and the Boolean and String ones carry a value.
     */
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

    /**
     * Carries the camera serial when submit pauses for smart motion; nothing is saved until
     * saveAlerts() is called afterwards.
     */
    private val smartMotionDeviceIdLive = SingleLiveEvent<String>()

    private val hasValidActionLive = SingleLiveEvent<Boolean>()

    /**
     * Set by publishCameraDeviceId at the end of every loadAlert.
     */
    private val deviceIdLive = SingleLiveEvent<String>()

    /**
     * Derived in loadAlert and applyDefaultMotion as ruleId below zero with an empty id; it
     * chooses create versus update calls and whether ids are copied into built alerts.
     */
    private var isNewAlert = true

    // True while no alert of the linked device has been found
    private var isLinkedAlertNew = true
    var alertName = ""
    /**
     * Rebuilt by buildActions on each load; onActionClicked mutates these same AlertAction
     * instances, and getActions hands out this list itself.
     */
    private var actions: ArrayList<AlertAction> = ArrayList()
    /**
     * applyDelay and setImmediate keep isImmediate and hasDelay opposite to each other.
     */
    private var isImmediate = true

    // Schedule bounds in minutes of the day
    var startMinutes = getCurrentMinutes()
    /**
     * Start plus one hour from a second clock read; 23:30 gives 1470, past the day's last minute
     * 1439, until adjustTimeRange clamps it.
     */
    var endMinutes = computeEndMinutes()

    /**
     * resetDays refills this with every WeekDay, and applySettings turns it into a Monday-first
     * boolean array.
     */
    private var selectedDays: ArrayList<WeekDay> = ArrayList()
    /**
     * Email starts enabled, so the rule that at least one of email and phone stays on holds while
     * phone is off.
     */
    private var isEmailEnabled = true

    /**
     * A camera-type alert in an app without combined video notifications; buildCurrentAlert always
     * sets motionDetected on such alerts, and they get the camera subtitle.
     */
    private fun isStandaloneCameraAlert(alert: Alert): Boolean =
        isCameraDevice(alert) && !isCameraCapable

    private fun trackAlertCreated(alert: Alert) {
        // Only new alerts are reported; the product type comes from the device found by the
        // alert's serial, or is an empty string when no device matches.
        if (isNewAlert) {
            val productType = deviceApi.findDeviceBySerial(alert.deviceId2)?.deviceType ?: ""
            tracker.alertTracker.trackAlert(alert, productType)
        }
    }

    /**
     * True when the pair collapsed to one alert for the partner device only: a single alert, no
     * stored partner found, and both its id and serial differ from the loaded alert. saveAlerts
     * then removes the loaded rule and creates the other.
     */
    private fun isOnlyLinkedAlert(alerts: List<Alert>): Boolean =
        alerts.size == 1 && isLinkedAlertNew &&
            alerts[0].id != initialAlert.id &&
            alerts[0].deviceId2 != initialAlert.deviceId2

    /**
     * Copies one stored alert into the edit state; each action flag is set only if buildActions
     * created that action. Smart motion shows only for person detection without plain motion,
     * because the saved form sets personDetected whenever motion is on.
     */
    private fun applyAlert(alert: Alert) {
        alertName = alert.name
        actions.firstOrNull { it.actionType == AlertType.OPENED }?.enabled = alert.isNotifyWhenOpened
        actions.firstOrNull { it.actionType == AlertType.CLOSED }?.enabled = alert.isNotifyWhenClosed
        actions.firstOrNull { it.actionType == AlertType.STOPPED }?.enabled = alert.stopped
        actions.firstOrNull { it.actionType == AlertType.MOTION_DETECTED }?.enabled = alert.motionDetected
        actions.firstOrNull { it.actionType == AlertType.KEY_DELIVERY }?.enabled = alert.keyDelivery
        setMotionEnabled(alert.motionDetected)
        setSmartMotionEnabled(alert.personDetected && !alert.motionDetected)
        applySchedule(alert)
        applyDelay(alert)
    }

    /**
     * Puts start before end: with extendEnd the end moves to start + 60, otherwise the start moves
     * to end − 60; e.g. start 600 and end 540 give end 660. Any start in hour 23 pins the end to
     * 1439, and a start of 1439 steps back to 1438 so the range stays nonempty. Always fires
     * timeChangedEvent.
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
        if (calendar[Calendar.HOUR_OF_DAY] == 23) {
            endMinutes = 1439
            if (calendar[Calendar.MINUTE] == 59) {
                startMinutes = endMinutes - 1
            }
        }
        timeChangedEvent.call()
    }

    /**
     * With smart motion on, this publishes the camera alert's serial and saves nothing; a later
     * saveAlerts() with no argument saves pendingAlerts. If no camera alert is in the list,
     * nothing is published and loading stays on.
     */
    private fun submitAlerts(alerts: List<Alert>) {
        if (isSmartMotionEnabled) {
            findCameraAlert(alerts)?.let { smartMotionDeviceIdLive.value = it.deviceId2 }
            return
        }
        saveAlerts(alerts)
    }

    /**
     * Loads a camera/door pair. Whichever of the two belongs to a camera supplies motion and key
     * delivery; the other supplies open, close and stop; a missing side reads as all false. The
     * name and schedule come from the loaded alert, and the delay from the door side, or from the
     * loaded alert when no door side exists. It ends the load by turning loading off and firing
     * alertLoadedEvent.
     */
    private fun applyAlertPair(alert: Alert, linkedAlert: Alert?) {
        alertName = alert.name
        val isCamera = isCameraDevice(alert)
        val cameraAlert = if (isCamera) alert else linkedAlert
        val doorAlert = if (isCamera) linkedAlert else alert
        actions.firstOrNull { it.actionType == AlertType.OPENED }?.enabled = doorAlert?.isNotifyWhenOpened ?: false
        actions.firstOrNull { it.actionType == AlertType.CLOSED }?.enabled = doorAlert?.isNotifyWhenClosed ?: false
        actions.firstOrNull { it.actionType == AlertType.STOPPED }?.enabled = doorAlert?.stopped ?: false
        actions.firstOrNull { it.actionType == AlertType.MOTION_DETECTED }?.enabled =
            cameraAlert?.motionDetected ?: false
        actions.firstOrNull { it.actionType == AlertType.KEY_DELIVERY }?.enabled =
            cameraAlert?.keyDelivery ?: false
        setMotionEnabled(cameraAlert?.motionDetected ?: false)
        setSmartMotionEnabled(cameraAlert != null && cameraAlert.personDetected && !cameraAlert.motionDetected)
        val delayAlert = doorAlert ?: alert
        applySchedule(alert)
        applyDelay(delayAlert)
        updateDoorActionSelected()
        loadingLive.value = false
        alertLoadedEvent.call()
    }

    /**
     * A stored delay of 0 means immediate; a nonzero value replaces delay, while 0 leaves the
     * previous delay in place.
     */
    private fun applyDelay(alert: Alert) {
        isImmediate = alert.notificationDelayMinutes == 0
        hasDelay = alert.notificationDelayMinutes != 0
        if (hasDelay) {
            delay = alert.notificationDelayMinutes
        }
    }

    /**
     * startTime and endTime are stored in seconds, so 30600 becomes 510 (08:30).
     * setScheduleEnabled runs first so resetSchedule sees the new flag on all-day alerts. Email is
     * applied before phone; if both are stored false, the cascading setters end with email on and
     * phone off.
     */
    private fun applySchedule(alert: Alert) {
        setScheduleEnabled(!alert.allDay)
        if (!alert.allDay) {
            startMinutes = alert.startTime / 60
            endMinutes = alert.endTime / 60
            selectedDays = alert.toAlertList()
        } else {
            resetSchedule()
        }
        setEmailEnabled(alert.emailNotification)
        setPhoneEnabled(alert.pushNotification)
    }

    /**
     * Missing actions count as not selected, so a lamp or lock alert has only opened and closed to
     * check.
     */
    private fun updateDoorActionSelected() {
        val selected =
            actions.firstOrNull { it.actionType == AlertType.OPENED }?.enabled == true ||
                actions.firstOrNull { it.actionType == AlertType.CLOSED }?.enabled == true ||
                actions.firstOrNull { it.actionType == AlertType.STOPPED }?.enabled == true
        doorActionSelectedLive.value = selected
    }

    /**
     * Camera alerts always publish their serial. Another alert publishes it only when it is linked
     * and its device is a DoorDevice with a non-null deviceSerial.
     */
    private fun publishCameraDeviceId(alert: Alert) {
        if (!isCameraDevice(alert)) {
            if (!isCameraAlert) {
                return
            }
            val device = deviceApi.findDeviceBySerial(alert.deviceId2)
            if (device !is DoorDevice || device.deviceSerial == null) {
                return
            }
        }
        deviceIdLive.value = alert.deviceId2
    }

    /**
     * Turns loading off before firing the success or error event.
     */
    private fun onDeleteResult(result: ApiResult<out ApiError, Boolean>) {
        loadingLive.value = false
        result.onSuccess { deleteSuccessEvent.call() }
        result.onError { deleteErrorEvent.call() }
    }

    /**
     * Change check for linked alerts, rebuilding the pair from the current state. Nothing built
     * means no change. With two built alerts and a known partner, the loaded alert is compared in
     * full and the partner only on its action flags. A different number of alerts, or a collapse
     * to the partner device, counts as a change; otherwise the single built alert is compared with
     * initialAlert.
     */
    private fun hasLinkedAlertChanges(): Boolean {
        val alerts = buildLinkedAlerts()
        if (alerts.isEmpty()) {
            return false
        }
        if (alerts.size == 2 && existingAlert != null) {
            // Requires one built alert to carry initialAlert's id; otherwise the cast throws.
            val mainAlert = alerts.firstOrNull { it.id == initialAlert.id } as Alert
            val linkedAlert = alerts.firstOrNull { it.id == existingAlert?.id }
            if (isSameAlertSettings(mainAlert) &&
                existingAlert?.isNotifyWhenOpened == linkedAlert?.isNotifyWhenOpened &&
                existingAlert?.isNotifyWhenClosed == linkedAlert?.isNotifyWhenClosed &&
                existingAlert?.stopped == linkedAlert?.stopped &&
                existingAlert?.motionDetected == linkedAlert?.motionDetected &&
                existingAlert?.personDetected == linkedAlert?.personDetected &&
                existingAlert?.keyDelivery == linkedAlert?.keyDelivery
            ) {
                return false
            }
            return true
        }
        // Two built but no partner stored, one built where a partner was stored, or only the
        // partner's alert left: each counts as a change. && binds tighter than || here.
        if (alerts.size == 2 && existingAlert == null ||
            alerts.size == 1 && existingAlert != null ||
            isOnlyLinkedAlert(alerts)
        ) {
            return true
        }
        return hasAlertChanges(alerts[0])
    }

    /**
     * Finds the stored partner in either direction: its id equals this alert's linkedAlertId, or
     * its linkedAlertId equals this alert's id. Each match is applied, and with several the last
     * one stays in existingAlert; without a match the alert loads with no partner.
     */
    private fun applyMatchingAlerts(
        alert: Alert,
        alerts: List<Alert>
    ) {
        var matched = false
        for (other in alerts) {
            if (other.id != alert.linkedAlertId && other.linkedAlertId != alert.id) {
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
     * Compares every setting the screen edits plus visibility; ids, serials, descriptions and
     * summaries are not compared, so a rebuilt alert with the same settings counts as unchanged.
     */
    private fun isSameAlertSettings(other: Alert): Boolean {
        return initialAlert.isVisible == other.isVisible &&
            initialAlert.isNotifyWhenOpened == other.isNotifyWhenOpened &&
            initialAlert.isNotifyWhenClosed == other.isNotifyWhenClosed &&
            initialAlert.stopped == other.stopped &&
            initialAlert.motionDetected == other.motionDetected &&
            initialAlert.personDetected == other.personDetected &&
            initialAlert.keyDelivery == other.keyDelivery &&
            initialAlert.pushNotification == other.pushNotification &&
            initialAlert.emailNotification == other.emailNotification &&
            initialAlert.allDay == other.allDay &&
            (initialAlert.notificationDelayMinutes == 0) == (other.notificationDelayMinutes == 0) &&
            initialAlert.notificationDelayMinutes == other.notificationDelayMinutes &&
            initialAlert.startTime == other.startTime &&
            initialAlert.endTime == other.endTime &&
            initialAlert.dayFlags contentEquals other.dayFlags &&
            initialAlert.name == other.name
    }

    /**
     * Picks the toggles for a device type. Door types get opened, closed and stopped, and when
     * linked also motion (only without smart-motion support) and key delivery. Lamps and locks
     * reuse OPENED and CLOSED for on/off and unlocked/locked. Cameras get nothing unless combined
     * notifications are on; linked cameras add the door actions and key delivery, then motion
     * unless smart motion is supported. Unknown types log and return an empty list.
     */
    private fun buildActions(alert: Alert): ArrayList<AlertAction> {
        val list = ArrayList<AlertAction>()
        // Assigned in every branch that reaches the end of the when, so it is appended last.
        val action: AlertAction
        when (alert.deviceType) {
            DeviceType.GDO,
            DeviceType.WGDO,
            DeviceType.VGDO,
            DeviceType.GATE,
            DeviceType.CDO -> {
                list.add(AlertAction(R.string.Opened, AlertType.OPENED))
                list.add(AlertAction(R.string.Closed, AlertType.CLOSED))
                list.add(AlertAction(R.string.Stopped, AlertType.STOPPED))
                if (!isCameraAlert) {
                    return list
                }
                if (!isSmartMotionSupported) {
                    list.add(AlertAction(R.string.motion_tab, AlertType.MOTION_DETECTED, false))
                }
                action = AlertAction(R.string.amazon_key, AlertType.KEY_DELIVERY)
            }
            DeviceType.LAMP -> {
                list.add(AlertAction(R.string.TurnedOn, AlertType.OPENED))
                action = AlertAction(R.string.TurnedOff, AlertType.CLOSED)
            }
            DeviceType.LOCK -> {
                list.add(AlertAction(R.string.Unlocked, AlertType.OPENED))
                action = AlertAction(R.string.Locked, AlertType.CLOSED)
            }
            DeviceType.CAMERA_BLUETOOTH,
            DeviceType.CAMERA_HAWKEYE,
            DeviceType.CAMERA_FALCON,
            DeviceType.CAMERA_VKP -> {
                if (!isCameraCapable) {
                    return list
                }
                if (isCameraAlert) {
                    list.add(AlertAction(R.string.Opened, AlertType.OPENED))
                    list.add(AlertAction(R.string.Closed, AlertType.CLOSED))
                    list.add(AlertAction(R.string.Stopped, AlertType.STOPPED))
                    list.add(AlertAction(R.string.amazon_key, AlertType.KEY_DELIVERY))
                }
                if (isSmartMotionSupported) {
                    return list
                }
                action = AlertAction(R.string.motion_tab, AlertType.MOTION_DETECTED, false)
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

    /**
     * With no argument the current edit state is rebuilt and compared.
     */
    private fun hasAlertChanges(alert: Alert? = null): Boolean {
        return !isSameAlertSettings(alert ?: buildCurrentAlert())
    }

    /**
     * Returns the first alert whose device is a camera kind, or null when there is none.
     */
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
        // The loaded alert's device decides which side it fills. The other side is filled from the
        // paired device, found through findPairedDeviceId for a camera or deviceSerial for a door.
        // Any other device type leaves both sides blank.
        val device = deviceApi.findDeviceBySerial(initialAlert.deviceId2)
        val isCamera = device is CameraDevice
        if (device is CameraDevice) {
            cameraAlert.ruleDescription = initialAlert.ruleDescription
            cameraAlert.summary = initialAlert.summary
            cameraAlert.deviceId2 = initialAlert.deviceId2
            cameraAlert.deviceType = initialAlert.deviceType
            cameraAlert.linkedAlertId = initialAlert.linkedAlertId
            val linkedSerial = device.findPairedDeviceId()
            if (linkedSerial != null) {
                val linkedDevice = deviceApi.findDeviceBySerial(linkedSerial)
                if (linkedDevice != null) {
                    doorAlert.ruleDescription = linkedDevice.getDisplayName(application.applicationContext)
                    doorAlert.summary = linkedDevice.name as String
                    doorAlert.deviceId2 = linkedSerial
                    doorAlert.deviceType = linkedDevice.deviceType2
                    // The partner side takes its linkedAlertId from the stored partner, or empty
                    // when none was found.
                    doorAlert.linkedAlertId = existingAlert?.linkedAlertId ?: ""
                }
            }
        } else if (device is DoorDevice) {
            doorAlert.ruleDescription = initialAlert.ruleDescription
            doorAlert.summary = initialAlert.summary
            doorAlert.deviceId2 = initialAlert.deviceId2
            doorAlert.deviceType = initialAlert.deviceType
            doorAlert.linkedAlertId = initialAlert.linkedAlertId
            val linkedSerial = device.deviceSerial
            if (linkedSerial != null) {
                val linkedDevice = deviceApi.findDeviceBySerial(linkedSerial)
                if (linkedDevice != null) {
                    cameraAlert.ruleDescription = linkedDevice.getDisplayName(application.applicationContext)
                    cameraAlert.summary = linkedDevice.name as String
                    cameraAlert.deviceId2 = linkedSerial
                    cameraAlert.deviceType = linkedDevice.deviceType2
                    cameraAlert.linkedAlertId = existingAlert?.linkedAlertId ?: ""
                }
            }
        }
        // Ids are copied only for rules that already exist, so new sides reach the API without an
        // id.
        if (!isNewAlert) {
            if (isCamera) {
                cameraAlert.id = initialAlert.id
            } else if (device is DoorDevice) {
                doorAlert.id = initialAlert.id
            }
        }
        if (!isLinkedAlertNew) {
            if (isCamera) {
                doorAlert.id = existingAlert?.id ?: ""
            } else if (device is DoorDevice) {
                cameraAlert.id = existingAlert?.id ?: ""
            }
        }
        // Each flag lands on its own side: open, close and stop on the door alert, motion and key
        // delivery on the camera alert.
        if (actions.isNotEmpty()) {
            actions.firstOrNull { it.actionType == AlertType.OPENED }?.let { doorAlert.isNotifyWhenOpened = it.enabled }
            actions.firstOrNull { it.actionType == AlertType.CLOSED }?.let { doorAlert.isNotifyWhenClosed = it.enabled }
            actions.firstOrNull { it.actionType == AlertType.STOPPED }?.let { doorAlert.stopped = it.enabled }
            actions.firstOrNull { it.actionType == AlertType.MOTION_DETECTED }?.let {
                cameraAlert.motionDetected = it.enabled
            }
            actions.firstOrNull { it.actionType == AlertType.KEY_DELIVERY }?.let {
                cameraAlert.keyDelivery = it.enabled
            }
        }
        // With smart-motion support the toggles override the motion action: plain motion also sets
        // person detection, so motion on gives motionDetected and personDetected both true.
        if (isSmartMotionSupported) {
            cameraAlert.motionDetected = isMotionEnabled
            cameraAlert.personDetected = isSmartMotionEnabled || isMotionEnabled
        }
        // A side is kept only if one of its flags is on, and a side kept alone has its
        // linkedAlertId cleared. When present, the camera alert comes first in the list.
        val hasCameraAlert = cameraAlert.motionDetected || cameraAlert.keyDelivery || cameraAlert.personDetected
        val hasDoorAlert = doorAlert.isNotifyWhenOpened || doorAlert.isNotifyWhenClosed || doorAlert.stopped
        val result = ArrayList<Alert>()
        if (hasCameraAlert) {
            val alert = applySettings(cameraAlert)
            // Camera alerts are always immediate (no delay), so a pair's delay is read from the door
            // side on load.
            alert.notificationDelayMinutes = 0
            if (!hasDoorAlert) {
                alert.linkedAlertId = ""
            }
            result.add(alert)
        }
        if (hasDoorAlert) {
            val alert = applySettings(doorAlert)
            if (!hasCameraAlert) {
                alert.linkedAlertId = ""
            }
            result.add(alert)
        }
        return result
    }

    /**
     * One hour after the current minute, taken from a separate clock read.
     */
    private fun computeEndMinutes(): Int =
        getCurrentMinutes() + 60

    /**
     * Writes the shared settings into a prepared alert and returns that same instance. Times go
     * from minutes to seconds, e.g. 510 becomes 30600; a disabled schedule is saved as allDay.
     */
    private fun applySettings(alert: Alert): Alert {
        alert.name = alertName
        alert.isVisible = initialAlert.isVisible
        alert.pushNotification = isPhoneEnabled
        alert.emailNotification = isEmailEnabled
        // Immediate is a delay of 0.
        alert.notificationDelayMinutes = if (isImmediate) 0 else delay
        alert.allDay = !isScheduleEnabled
        alert.startTime = startMinutes * 60
        alert.endTime = endMinutes * 60
        // Days go Monday first through Sunday; the same array fills both dayFlags and daysString.
        val days = booleanArrayOf(
            selectedDays.contains(WeekDay.MONDAY),
            selectedDays.contains(WeekDay.TUESDAY),
            selectedDays.contains(WeekDay.WEDNESDAY),
            selectedDays.contains(WeekDay.THURSDAY),
            selectedDays.contains(WeekDay.FRIDAY),
            selectedDays.contains(WeekDay.SATURDAY),
            selectedDays.contains(WeekDay.SUNDAY)
        )
        alert.dayFlags = days
        alert.setDaysFromArray(days)
        return alert
    }

    /**
     * 14:05 gives 845. The hour and the minute both come from one getCalendar() instance.
     */
    private fun getCurrentMinutes(): Int {
        val calendar = getCalendar()
        return calendar[Calendar.HOUR_OF_DAY] * 60 +
            calendar[Calendar.MINUTE]
    }

    /**
     * Builds the single alert from the edit state, keeping the loaded description, summary, serial
     * and type, and the id for an existing rule. A standalone camera alert always gets motion
     * detection; otherwise flags are copied for the actions that exist. Smart-motion toggles then
     * override motion, as in buildLinkedAlerts.
     */
    private fun buildCurrentAlert(): Alert {
        val alert = Alert()
        alert.ruleDescription = initialAlert.ruleDescription
        alert.summary = initialAlert.summary
        alert.deviceId2 = initialAlert.deviceId2
        alert.deviceType = initialAlert.deviceType
        if (!isNewAlert) {
            alert.id = initialAlert.id
        }
        if (isStandaloneCameraAlert(alert)) {
            alert.motionDetected = true
        } else if (actions.isNotEmpty()) {
            actions.firstOrNull { it.actionType == AlertType.OPENED }?.let { alert.isNotifyWhenOpened = it.enabled }
            actions.firstOrNull { it.actionType == AlertType.CLOSED }?.let { alert.isNotifyWhenClosed = it.enabled }
            actions.firstOrNull { it.actionType == AlertType.STOPPED }?.let { alert.stopped = it.enabled }
            actions.firstOrNull { it.actionType == AlertType.MOTION_DETECTED }?.let {
                alert.motionDetected = it.enabled
            }
            actions.firstOrNull { it.actionType == AlertType.KEY_DELIVERY }?.let {
                alert.keyDelivery = it.enabled
            }
        }
        if (isSmartMotionSupported) {
            alert.motionDetected = isMotionEnabled
            alert.personDetected = isSmartMotionEnabled || isMotionEnabled
        }
        return applySettings(alert)
    }

    /**
     * Hours part of the delay label: empty for 0 hours; for linked alerts a compact form with the
     * h and unbreakable_space strings; otherwise the unit word, followed by a comma when minutes
     * follow. E.g. 90 minutes gives "1 Hour, " here and "30 Minutes" from formatMinutes.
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
     * On success each saved alert goes to trackAlertCreated, which reports only new alerts, before
     * saveSuccessEvent fires.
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
        result.onError { saveErrorEvent.call() }
    }

    /**
     * Fetches all stored alerts to find the partner of a linked alert; a failed fetch loads the
     * alert with no partner.
     */
    private fun fetchAlerts(alert: Alert) {
        alertApi.fetchAllDevices { result ->
            result.onSuccess { data -> applyMatchingAlerts(alert, data) }
            result.onError { applyAlertPair(alert, null) }
        }
    }

    /**
     * Selects every day of the week.
     */
    private fun resetDays() {
        selectedDays.clear()
        selectedDays.addAll(WeekDay.values())
    }

    /**
     * Minutes part of the delay label: empty at 0, a compact min or mins suffix for linked alerts,
     * otherwise the unit word, singular for 1.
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

    /**
     * Linked alerts show both device names, and other alerts show their rule description.
     */
    private fun updateTitle(alert: Alert) {
        if (isCameraAlert) {
            updateLinkedTitle(alert)
        } else {
            subtitle = alert.ruleDescription
        }
    }

    /**
     * A camera alert shows itself before its partner, and a door alert shows its partner first.
     * Other device types leave the subtitle unchanged.
     */
    private fun updateLinkedTitle(alert: Alert) {
        val device = deviceApi.findDeviceBySerial(alert.deviceId2)
        val title = when (device) {
            is CameraDevice -> {
                val linkedDevice = deviceApi.findDeviceBySerial(device.findPairedDeviceId())
                alert.ruleDescription + "/" + linkedDevice?.name
            }
            is DoorDevice -> {
                val linkedDevice = deviceApi.findDeviceBySerial(device.deviceSerial)
                linkedDevice?.name + "/" + alert.ruleDescription
            }
            else -> return
        }
        subtitle = title
    }

    fun getHasValidActionLive(): LiveData<Boolean> {
        return hasValidActionLive
    }

    /**
     * True only with combined notifications enabled and either a camera with a nonempty paired id
     * or a door with a nonempty deviceSerial; loadAlert uses it to set isCameraAlert.
     */
    fun hasLinkedDevice(deviceId: String): Boolean {
        val device = deviceApi.findDeviceBySerial(deviceId)
        if (isCameraCapable) {
            if (device is CameraDevice && !device.findPairedDeviceId().isNullOrEmpty()) {
                return true
            }
            if (device is DoorDevice && !device.deviceSerial.isNullOrEmpty()) {
                return true
            }
        }
        return false
    }

    fun getTimeChangedEvent(): LiveData<Void> {
        return timeChangedEvent
    }

    /**
     * Checks the name first, firing emptyNameEvent for a blank or whitespace-only name, then
     * requires an enabled action or motion toggle and publishes that result.
     */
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
     * Must run before anything else. The linked flag is set before the title and actions because
     * both read it. A new alert gets defaults, and initialAlert is rebuilt from them. An existing
     * linked alert with a stored partner id fetches the partner; one without a partner id loads as
     * a pair with no partner; any other alert loads alone.
     */
    fun loadAlert(alert: Alert) {
        isCameraAlert = hasLinkedDevice(alert.deviceId2)
        loadingLive.value = true
        updateTitle(alert)
        isNewAlert = alert.ruleId < 0 && alert.id.isEmpty()
        initialAlert = alert
        actions = buildActions(alert)
        if (isNewAlert) {
            alertName = ""
            isImmediate = true
            delay = 0
            hasDelay = false
            setScheduleEnabled(false)
            resetSchedule()
            setEmailEnabled(true)
            setPhoneEnabled(false)
            setMotionEnabled(false)
            setSmartMotionEnabled(false)
            initialAlert = buildCurrentAlert()
            alertLoadedEvent.call()
            loadingLive.value = false
        } else if (isCameraAlert && alert.linkedAlertId.isNotEmpty()) {
            // Loading stays on until the fetch returns and applyAlertPair runs; a failed fetch
            // loads the alert without a linked alert.
            fetchAlerts(alert)
        } else if (isCameraAlert) {
            applyAlertPair(alert, null)
        } else {
            applyAlert(alert)
            loadingLive.value = false
            alertLoadedEvent.call()
        }
        // Runs on every path, including while a partner fetch is still pending.
        publishCameraDeviceId(alert)
    }

    /**
     * Keeps hasDelay opposite to isImmediate and leaves delay unchanged.
     */
    fun setImmediate(value: Boolean) {
        isImmediate = value
        hasDelay = !value
        delayChangedEvent.call()
    }

    fun updateHasValidAction(): Boolean {
        // Any enabled action or either motion toggle counts as valid.
        val selected = actions.any { it.enabled } || isSmartMotionEnabled || isMotionEnabled
        hasValidActionLive.value = selected
        return selected
    }

    /**
     * When true, the motion toggles sit beside the action list, and onActionClicked allows the
     * last action to be turned off.
     */
    fun hasSeparateMotionToggles(alert: Alert): Boolean =
        (isCameraDevice(alert) || isCameraAlert) && isSmartMotionSupported

    /**
     * False when no device matches the serial.
     */
    fun isCameraDevice(alert: Alert): Boolean {
        val device = deviceApi.findDeviceBySerial(alert.deviceId2)
        return device != null && device.isCameraKind
    }

    /**
     * A linked alert deletes the loaded rule and, if a partner was found, the partner in one call;
     * other alerts delete only the loaded rule.
     */
    fun deleteAlert() {
        loadingLive.value = true
        if (!isCameraAlert) {
            alertApi.deleteDevice(initialAlert.id) { result -> onDeleteResult(result) }
        } else {
            val linkedRuleId = existingAlert?.id
            val ruleIds = arrayListOf(initialAlert.id)
            if (linkedRuleId != null) {
                ruleIds.add(linkedRuleId)
            }
            alertApi.removeDevices(ruleIds) { result -> onDeleteResult(result) }
        }
    }

    fun isCameraAlert(): Boolean = isCameraAlert

    /**
     * Looked up on each read from initialAlert's serial; false when no device matches.
     */
    val isGarageDoor: Boolean
        get() = deviceApi.findDeviceBySerial(initialAlert.deviceId2)?.isGarageDoor == true

    fun isScheduleEnabled(): Boolean = isScheduleEnabled

    /**
     * Linked alerts take the pair comparison, and others compare one rebuilt alert.
     */
    fun hasChanges(): Boolean =
        if (isCameraAlert) hasLinkedAlertChanges() else hasAlertChanges()

    fun getActions(): ArrayList<AlertAction> = actions

    fun isImmediate(): Boolean = isImmediate

    fun isLinkedAlertNew(): Boolean = isLinkedAlertNew

    fun isNewAlert(): Boolean = isNewAlert

    fun getDoorActionSelectedLive(): LiveData<Boolean> {
        return doorActionSelectedLive
    }

    /**
     * Clock source for getCurrentMinutes; each call returns a new instance.
     */
    fun getCalendar(): Calendar = GregorianCalendar.getInstance()

    fun hasDelay(): Boolean = hasDelay

    fun getDelayChangedEvent(): LiveData<Void> {
        return delayChangedEvent
    }

    /**
     * Turning an action off is refused when it is the only enabled one, unless separate motion
     * toggles can carry the alert alone. E.g. with only OPENED on, clicking it keeps it on; with
     * OPENED and CLOSED on, it turns off.
     */
    fun onActionClicked(clickedAction: AlertAction) {
        if (clickedAction.enabled) {
            val selectedCount = actions.count { it.enabled }
            // The last selected action stays selected
            if (selectedCount > 1 || hasSeparateMotionToggles(initialAlert)) {
                clickedAction.enabled = false
            }
        } else {
            clickedAction.enabled = true
        }
        updateHasValidAction()
        updateDoorActionSelected()
    }

    fun getSelectedDays(): ArrayList<WeekDay> = selectedDays

    fun getDeleteSuccessEvent(): LiveData<Void> {
        return deleteSuccessEvent
    }

    /**
     * Picks the API call from the alert state. A single alert is created or updated from its first
     * element; a new pair with no stored partner is created; a pair reduced to the partner device
     * removes the loaded rule, then creates; any other linked case updates. A null list does
     * nothing.
     */
    fun saveAlerts(alerts: List<Alert>? = pendingAlerts) {
        if (alerts != null) {
            if (!isCameraAlert()) {
                if (isNewAlert()) {
                    alertApi.saveDevice(alerts[0]) { result -> onSaveResult(alerts, result) }
                } else {
                    alertApi.updateDevice(alerts[0]) { result -> onSaveResult(alerts, result) }
                }
            } else if (isNewAlert() && isLinkedAlertNew()) {
                alertApi.saveDevices(alerts) { result -> onSaveResult(alerts, result) }
            } else if (isOnlyLinkedAlert(alerts)) {
                // The original alert is removed before the remaining one is created
                alertApi.removeDevices(listOf(initialAlert.id)) { result ->
                    result.onSuccess {
                        // Runs only after the removal has succeeded.
                        alertApi.saveDevices(alerts) { createResult -> onSaveResult(alerts, createResult) }
                    }
                    result.onError {
                        loadingLive.value = false
                        saveErrorEvent.call()
                    }
                }
            } else {
                alertApi.updateDevices(alerts) { result -> onSaveResult(alerts, result) }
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

    /**
     * Loading turns on only after validation passes. The built list is kept in pendingAlerts so a
     * paused smart-motion save can resume it.
     */
    fun submit() {
        if (!validateName()) return
        loadingLive.value = true
        val alerts = if (isCameraAlert) buildLinkedAlerts() else listOf(buildCurrentAlert())
        pendingAlerts = alerts
        submitAlerts(pendingAlerts as List<Alert>)
    }

    /**
     * Standalone camera alerts get the camera subtitle.
     */
    override fun getSubtitleResId(): Int {
        return if (isStandaloneCameraAlert(initialAlert)) R.string.setup_camera_notifications_subtitle
        else R.string.setup_alert_notifications_caption
    }

    override fun getTitleResId(): Int = R.string.Notifications

    fun setPreferSmartMotion(value: Boolean) {
        preferSmartMotion = value
    }

    fun getEmptyNameEvent(): LiveData<Void> {
        return emptyNameEvent
    }

    /**
     * Only stores and publishes the flag; schedule times are reset by resetSchedule.
     */
    fun setScheduleEnabled(value: Boolean) {
        isScheduleEnabled = value
        scheduleEnabledLive.value = value
    }

    fun getLoadingLive(): LiveData<Boolean> {
        return loadingLive
    }

    /**
     * An enabled schedule starts now and runs one hour; a disabled one covers the whole day, 0 to
     * 1439. Days go back to all, then adjustTimeRange fixes the order and fires timeChangedEvent.
     * E.g. at 23:30, start 1410 and end 1470 become 1410 and 1439.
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
     * Treats a delay of 0 or less as 1 minute. E.g. 125 splits into 2 hours and 5 minutes, joined
     * as the hours part with a comma and then the minutes part; 60 gives 1 hour and an empty
     * minutes part.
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
     * Uses the same newness test as loadAlert and sets defaults only for new alerts: smart motion
     * when preferred, otherwise plain motion. Existing alerts keep their loaded toggles.
     */
    fun applyDefaultMotion(alert: Alert) {
        isNewAlert = alert.ruleId < 0 && alert.id.isEmpty()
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
        // The mutual call happens only when enabling, so the nested setter stops after one step.
        if (value && isSmartMotionEnabled) {
            setSmartMotionEnabled(false)
        }
    }

    fun getSmartMotionEnabledLive(): LiveData<Boolean> {
        return smartMotionEnabledLive
    }

    /**
     * Mirror of setMotionEnabled; enabling smart motion turns plain motion off.
     */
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
        // Turning phone off while email is off forces email back on; the nested call enables, so
        // it does not cascade further.
        if (!value && !isEmailEnabled) {
            setEmailEnabled(true)
        }
    }

    fun isPhoneEnabled(): Boolean = isPhoneEnabled

    /**
     * Mirror of setPhoneEnabled; turning email off while phone is off forces phone on.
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
