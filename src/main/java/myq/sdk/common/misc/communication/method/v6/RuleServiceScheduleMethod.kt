/*
 * Manages automation schedules through the v6 scene endpoints of the network service API. Add,
 * update and delete scope their request to accountManager.getSelectedAccountId(). getSchedules
 * uses the account id supplied by the caller. Every request gets its own RequestCallback, which
 * builds an ApiResult and forwards isEmptyError, errorCode and errorMessage to the MethodListener.
 * Only the get path returns data: a list of AutomationRule converted from the response items, or
 * null. The other callbacks always pass null as the last argument.
 */
package myq.sdk.common.misc.communication.method.v6

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.ServiceProvider
import com.veldetro.network.framework.model.ruleservice.RuleListResponse
import com.veldetro.network.framework.model.ruleservice.Schedule
import com.veldetro.network.framework.network.GenericNetworkResponse
import com.veldetro.utility.helpers.Logger
import myq.sdk.common.misc.AccountManager
import myq.sdk.common.misc.communication.method.MethodRequest
import myq.sdk.common.misc.communication.method.MethodRequest.MethodListener
import myq.sdk.data.model.AutomationRule
import myq.sdk.data.model.communication.Communication.ApiResult
import org.json.JSONObject

class RuleServiceScheduleMethod(
    mNetworkFramework: ServiceProvider,
    accountManager: AccountManager
) : MethodRequest() {

    private val networkFramework = mNetworkFramework
    private val accountManager = accountManager

    /**
     * The rule writes itself into a fresh JSONObject through writeJson. That object's text is then
     * parsed into a second object, whose string form becomes the createScene body.
     */
    override fun addSchedule(schedule: AutomationRule, callback: MethodListener) {

        var json: JSONObject?

        try {
            val innerJson = JSONObject()
            schedule.writeJson(innerJson)
            json = JSONObject(innerJson.toString())
        } catch (e: Exception) {
            json = null
            Logger.errorObject(this, e.toString())
        }
        networkFramework.networkServiceApi.createScene(
            ApiVersion.v6_0,
            accountManager.getSelectedAccountId(),
            json.toString(),
            CreateScheduleCallback(callback)
        )
    }

    /**
     * The delete is scoped to the currently selected account, not to an account id passed by the
     * caller.
     */
    override fun deleteSchedule(scheduleId: String, callback: MethodListener) {
        networkFramework.networkServiceApi.deleteScene(
            ApiVersion.v6_0,
            accountManager.getSelectedAccountId(),
            scheduleId,
            DeleteScheduleCallback(callback)
        )
    }

    /**
     * accountId is also given to GetSchedulesCallback, so every converted rule carries the account
     * it was fetched for.
     */
    override fun getSchedules(accountId: String, callback: MethodListener) {
        networkFramework.networkServiceApi.getScene(
            ApiVersion.v6_0,
            accountId,
            GetSchedulesCallback(accountId, callback)
        )
    }

    /**
     * Uses the same serialization steps as addSchedule, then passes schedule.label after the
     * account id in the updateScene call.
     */
    override fun updateSchedule(schedule: AutomationRule, callback: MethodListener) {
        var json: JSONObject?

        try {
            val innerJson = JSONObject()
            schedule.writeJson(innerJson)
            json = JSONObject(innerJson.toString())
        } catch (e: Exception) {
            json = null
            Logger.errorObject(this, e.toString())
        }
        // If serialization failed, json is null and the elvis operator sends an empty string as
        // the body.
        networkFramework.networkServiceApi.updateScene(
            ApiVersion.v6_0,
            accountManager.getSelectedAccountId(),
            schedule.label,
            json?.toString() ?: "",
            UpdateScheduleCallback(callback)
        )
    }

    /**
     * Reports only the outcome fields. The Schedule model in the response is never passed on, and
     * the listener always receives null data.
     */
    class CreateScheduleCallback(private val callback: MethodListener) :
        RequestCallback<Schedule>() {
        override fun onError(throwable: Throwable) {
            val apiResult = ApiResult(throwable)
            callback.onResult(apiResult.isEmptyError, apiResult.errorCode, apiResult.errorMessage, null)
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<Schedule>) {
            val apiResult = ApiResult(networkResponse)
            callback.onResult(apiResult.isEmptyError, apiResult.errorCode, apiResult.errorMessage, null)
        }
    }

    /**
     * Uses the same outcome mapping as CreateScheduleCallback, for a response without a body.
     */
    class DeleteScheduleCallback(private val callback: MethodListener) : RequestCallback<Void>() {
        override fun onError(throwable: Throwable) {
            val apiResult = ApiResult(throwable)
            callback.onResult(apiResult.isEmptyError, apiResult.errorCode, apiResult.errorMessage, null)
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
            val apiResult = ApiResult(networkResponse)
            callback.onResult(apiResult.isEmptyError, apiResult.errorCode, apiResult.errorMessage, null)
        }
    }

    /**
     * Identical mapping to DeleteScheduleCallback, used for the updateScene response.
     */
    class UpdateScheduleCallback(private val callback: MethodListener) : RequestCallback<Void>() {
        override fun onError(throwable: Throwable) {
            val apiResult = ApiResult(throwable)
            callback.onResult(apiResult.isEmptyError, apiResult.errorCode, apiResult.errorMessage, null)
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
            val apiResult = ApiResult(networkResponse)
            callback.onResult(apiResult.isEmptyError, apiResult.errorCode, apiResult.errorMessage, null)
        }
    }

    class GetSchedulesCallback(
        private val accountId: String,
        private val callback: MethodListener
    ) : RequestCallback<RuleListResponse>() {
        override fun onError(throwable: Throwable) {
            val apiResult = ApiResult(throwable)
            callback.onResult(apiResult.isEmptyError, apiResult.errorCode, apiResult.errorMessage, null)
        }

        /**
         * The ApiResult fields are forwarded in every case, even when rules ends up null.
         */
        override fun onSuccess(networkResponse: GenericNetworkResponse<RuleListResponse>) {
            val apiResult = ApiResult(networkResponse)
            val schedules = networkResponse.model?.items

            // Rules are built only for a successful response with a non-null items list. For
            // example, two items give a two-element list, and an empty items list gives an empty
            // list, not null. A failed response or a missing model gives null.
            val rules = if (networkResponse.isSuccessful && schedules != null) {
                ArrayList<AutomationRule>().apply {
                    for (schedule in schedules) {
                        // Each item is converted with the accountId captured when getSchedules was
                        // called, in the order the response lists them.
                        val rule = AutomationRule.fromRule(schedule, accountId)
                        add(rule)
                    }
                }
            } else {
                null
            }

            callback.onResult(apiResult.isEmptyError, apiResult.errorCode, apiResult.errorMessage, rules)
        }
    }

}
