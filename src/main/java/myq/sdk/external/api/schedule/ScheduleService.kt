/*
 * Implements the device API by forwarding each call to a schedule interactor and relaying its
 * result to the Consumer through deliverResult. Each device method maps onto the schedule
 * operation named in its body.
 */
package myq.sdk.external.api.schedule

import androidx.core.util.Consumer
import myq.sdk.data.model.AutomationRule
import myq.sdk.external.api.UserDeviceApi
import myq.sdk.external.api.model.ApiError
import myq.sdk.external.api.model.ApiResult
import myq.sdk.internal.api.schedule.ScheduleApi
import myq.sdk.internal.api.schedule.ScheduleApiImpl
import myq.sdk.internal.api.utils.deliverResult

class ScheduleService(private val scheduleInteractor: ScheduleApi = ScheduleApiImpl()) : UserDeviceApi {

    override fun addDevice(schedule: AutomationRule, callback: Consumer<ApiResult<ApiError, Boolean>>) {
        scheduleInteractor.let { interactor -> interactor.createSchedule(schedule) { it.deliverResult(callback) } }
    }

    override fun removeDevice(schedule: AutomationRule, callback: Consumer<ApiResult<ApiError, Boolean>>) {
        // Forwards to updateSchedule with the whole rule rather than to a delete.
        scheduleInteractor.let { interactor -> interactor.updateSchedule(schedule) { it.deliverResult(callback) } }
    }

    override fun fetchDevicesForUser(accountId: String, callback: Consumer<ApiResult<ApiError, List<AutomationRule>?>>) {
        // The list carried in the result may be null.
        scheduleInteractor.let { interactor -> interactor.fetchSchedules(accountId) { it.deliverResult(callback) } }
    }

    override fun isDeviceShared(scheduleId: String, callback: Consumer<ApiResult<ApiError, Boolean>>) {
        // The scheduleId is passed to deleteSchedules, and the Boolean result comes from that
        // call.
        scheduleInteractor.let { interactor -> interactor.deleteSchedules(scheduleId){it.deliverResult(callback)}}
    }
}
