/*
 * Declares the contract that setup analytics trackers implement. It holds the shared bundle key
 * strings and error event name, with methods that set device details and the group id and that
 * drive the setup lifecycle.
 */
package myq.sdk.internal.api.tracker.other

import java.util.UUID

interface SetupEventTracker {
    /**
     * KEY_NAME's value is the key under which the trackers in this package store each event's
     * name.
     */
    enum class BundleKey(val value: String) {

        KEY_NAME("name"),
        KEY_DEVICE_TYPE("device_type"),
        KEY_MYQ_ERROR_NAME("myq_error_name"),
        KEY_MYQ_ERROR_CODE("myq_error_code"),
        KEY_MYQ_GROUP_ID("myq_group_id");
    }

    enum class ErrorEvent(val value: String) {
        ERROR_OCCURRED("error_occurred");
    }

    fun setDeviceType2(deviceType: String?)
    fun setSerialNumber2(serialNumber: String?)
    fun getGroupId(): UUID?
    fun setGroupId(groupId: UUID?)
    fun addProperty(key: String, value: String)
    fun setDeviceId(deviceId: String?)
    fun start()
    fun reset()
    fun reportError(errorCode: String)
    fun complete()
    fun finishDiscovery()
}
