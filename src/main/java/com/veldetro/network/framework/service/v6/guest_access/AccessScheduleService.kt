/*
 * Updates one access schedule of one guest on an account by sending an AccountGuestAccessSchedule
 * object through an injected AccessScheduleApi client. The call is always built with the fixed
 * ApiVersion.v6_0 value, not a caller-chosen version. It is passed to the inherited enqueueCall
 * with no typed response body.
 */
package com.veldetro.network.framework.service.v6.guest_access

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.model.v6.accountguest_access_schedule.AccountGuestAccessSchedule
import com.veldetro.network.framework.network.retrofit.v6.guestaccess.AccessScheduleApi
import com.veldetro.network.framework.service.ApiService
import com.veldetro.network.framework.service.api.v6.guest_access.GuestAccessScheduleApi
import javax.inject.Inject

internal class AccessScheduleService : ApiService(), GuestAccessScheduleApi {

    @Inject
    lateinit var accountGuestsAccessSchedulesServiceV6: AccessScheduleApi

    init {
        FrameworkComponentHolder.getComponent().injectAccessScheduleService(this)
    }

    override fun updateGuestAccessSchedule(
        accountId: String,
        accountGuestId: String,
        accessScheduleId: String,
        data: AccountGuestAccessSchedule,
        callback: RequestCallback<Void>
    ) {
        // Ids are passed in the order account, guest, schedule, followed by data as the typed
        // body, which is sent as the object itself with no JSON string step.
        val call = accountGuestsAccessSchedulesServiceV6.updateAccessSchedule(
            ApiVersion.v6_0.value,
            accountId,
            accountGuestId,
            accessScheduleId,
            data
        )
        // The label is "update" rather than the method name.
        enqueueCall(call, callback, Void::class.java, "update")
    }
}
