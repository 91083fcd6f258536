/*
 * Keeps one mutable DeviceStatus per device id in a process-wide map and answers status questions
 * from it. resetReminderIfDue combines that state with a last-prompt time kept in preferences.
 */
package myq.sdk.common.misc.helpers

import com.veldetro.network.framework.model.tendservices.TendVersionInfo
import myq.sdk.common.misc.MyQTools
import java.util.HashMap

object DeviceStatusManager
{

    private val deviceStatusMap = HashMap<String, DeviceStatus>()

    // Synchronized so two threads cannot create two entries for the same id. A missing id gets a
    // fresh DeviceStatus, so even queries add entries, and all callers share and change the same
    // instance.
    @JvmStatic
    @Synchronized
    fun getDeviceStatus(deviceId: String): DeviceStatus
    {
        if (deviceStatusMap.containsKey(deviceId))
        {
            return deviceStatusMap[deviceId]!!
        }
        deviceStatusMap[deviceId] = DeviceStatus()
        return deviceStatusMap[deviceId]!!
    }

    @JvmStatic
    fun isCritical(deviceId: String): Boolean
    {
        // A new entry has a null status, so it counts as not critical.
        return getDeviceStatus(deviceId).status == TendVersionInfo.ImportanceLevel.CRITICAL
    }

    @JvmStatic
    fun isDeviceMuted(deviceId: String): Boolean
    {
        return getDeviceStatus(deviceId).isMuted
    }

    fun resetReminderIfDue(deviceId: String):Boolean
    {
        val preferenceHelper = MyQTools.preferenceHelper
        // Returns true only when a reminder is pending and either no prompt was recorded (0) or 14
        // days have passed. For example, a last prompt at 1,000 ms makes the reminder due from
        // 1,209,601,000 ms. It records the prompt but leaves isReminderPending unchanged.
        if (getDeviceStatus(deviceId).isReminderPending){
            val lastPromptTime = preferenceHelper.getCameraLastPrompt(deviceId)
            // 14 days in milliseconds
            if(lastPromptTime == 0L || System.currentTimeMillis() >= lastPromptTime + 1209600000L)
            {
                preferenceHelper.saveCameraLastPrompt(deviceId)
                return true
            }
        }
        return false
    }

    class DeviceStatus
    {
        var isReminderPending: Boolean = false
        var isMuted: Boolean = false
        var isHidden = false
        var message = ""
        var isShown = false

        var status: TendVersionInfo.ImportanceLevel? = null
    }

    interface DeviceStatusCallback
    {
        fun onComplete()
    }

}
