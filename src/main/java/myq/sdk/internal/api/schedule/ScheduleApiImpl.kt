/*
 * Adapts the listener-based schedule calls of deviceSyncApi to ApiResult callbacks. Each public
 * method forwards its argument together with a private MethodRequest.MethodListener that wraps the
 * caller's lambda. That listener maps the success flag to ApiResult.Success, or to ApiResult.Error
 * carrying errorMessage. Nothing is returned directly: the caller hears back only when the network
 * client invokes onResult. The class keeps no state beyond the injected communicator.
 */
package myq.sdk.internal.api.schedule

import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.common.misc.communication.method.MethodRequest
import myq.sdk.data.model.AutomationRule
import myq.sdk.external.api.model.ApiError
import myq.sdk.internal.api.ApiResult

/**
 * Defaults to the shared MyQTools.networkClient; every call below goes through its deviceSyncApi and
 * answers the caller only from a listener.
 */
internal class ScheduleApiImpl(private val networkClient: ApiCommunicator = MyQTools.networkClient) : ScheduleApi {
    override fun createSchedule(schedule: AutomationRule, callback: (ApiResult<ApiError, Boolean>) -> Unit) {
        networkClient.deviceSyncApi.addSchedule(schedule, UpdateScheduleCallback(callback))
    }

    /**
     * The result can be Success(null), because ScheduleListCallback passes the listener's list
     * through unchanged when success is true.
     */
    override fun fetchSchedules(accountId: String, callback: (ApiResult<ApiError, List<AutomationRule>?>) -> Unit) {
        networkClient.deviceSyncApi.getSchedules(accountId, ScheduleListCallback(callback))
    }

    override fun updateSchedule(schedule: AutomationRule, callback: (ApiResult<ApiError, Boolean>) -> Unit) {
        networkClient.deviceSyncApi.updateSchedule(schedule, BooleanScheduleCallback(callback))
    }

    override fun deleteSchedules(scheduleId: String, callback: (ApiResult<ApiError, Boolean>) -> Unit) {
        networkClient.deviceSyncApi.deleteSchedule(scheduleId, ScheduleIdCallback(callback))
    }

    /**
     * All four listeners share one shape: errorCode is accepted but never used, and only
     * errorMessage reaches UnknownApiError.
     */
    private class BooleanScheduleCallback(private val callback: (ApiResult<ApiError, Boolean>) -> Unit) : MethodRequest.MethodListener {
        override fun onResult(success: Boolean, errorCode: String, errorMessage: String, list: List<AutomationRule>?) {
            // For example, onResult(false, code, "timeout", null) becomes
            // Error(UnknownApiError("timeout")), while any successful result yields Success(true)
            // whatever list arrives.
            callback.invoke(if (success) ApiResult.Success(true) else ApiResult.Error(ApiError.UnknownApiError(errorMessage)))
        }
    }

    /**
     * Same mapping as BooleanScheduleCallback, used for deletes keyed by scheduleId.
     */
    private class ScheduleIdCallback(private val callback: (ApiResult<ApiError, Boolean>) -> Unit) : MethodRequest.MethodListener {
        override fun onResult(success: Boolean, errorCode: String, errorMessage: String, list: List<AutomationRule>?) {
            callback.invoke(if (success) ApiResult.Success(true) else ApiResult.Error(ApiError.UnknownApiError(errorMessage)))
        }
    }

    /**
     * This is the only listener that forwards the list payload instead of replacing it with true.
     */
    private class ScheduleListCallback(private val callback: (ApiResult<ApiError, List<AutomationRule>?>) -> Unit) : MethodRequest.MethodListener {
        override fun onResult(success: Boolean, errorCode: String, errorMessage: String, list: List<AutomationRule>?) {
            callback.invoke(if (success) ApiResult.Success(list) else ApiResult.Error(ApiError.UnknownApiError(errorMessage)))
        }
    }

    /**
     * Used by createSchedule, so a successful add reports Success(true) and drops any returned
     * list.
     */
    private class UpdateScheduleCallback(private val callback: (ApiResult<ApiError, Boolean>) -> Unit) : MethodRequest.MethodListener {
        override fun onResult(success: Boolean, errorCode: String, errorMessage: String, list: List<AutomationRule>?) {
            callback.invoke(if (success) ApiResult.Success(true) else ApiResult.Error(ApiError.UnknownApiError(errorMessage)))
        }
    }
}
