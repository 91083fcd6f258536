/*
 * Updates a schedule attached to an invitation by sending an AccountInvitationSchedules body
 * through an injected InvitationScheduleApi client. The version is fixed at ApiVersion.v6_0. The
 * call goes to the inherited enqueueCall with no typed response body and the label "update".
 */
package com.veldetro.network.framework.service.v6.guest_access

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.model.v6.accountinvitation_schedules.AccountInvitationSchedules
import com.veldetro.network.framework.network.retrofit.v6.guestaccess.InvitationScheduleApi
import com.veldetro.network.framework.service.ApiService
import com.veldetro.network.framework.service.api.v6.guest_access.GuestInvitationScheduleApi
import javax.inject.Inject

internal class InvitationScheduleService : ApiService(), GuestInvitationScheduleApi {

    @Inject
    lateinit var accountInvitationScheduleServiceV6: InvitationScheduleApi

    init {
        // Sets the lateinit client during construction; updateInvitationSchedule depends on it.
        FrameworkComponentHolder.getComponent().injectInvitationScheduleService(this)
    }

    override fun updateInvitationSchedule(
        accountId: String,
        invitationId: String,
        scheduleId: String,
        body: AccountInvitationSchedules,
        callback: RequestCallback<Void>
    ) {
        // Ids are passed as account, invitation, schedule, in the same order as the method's
        // parameters, followed by the typed body.
        val call = accountInvitationScheduleServiceV6.updateInvitationSchedule(
            ApiVersion.v6_0.value,
            accountId,
            invitationId,
            scheduleId,
            body
        )
        enqueueCall(call, callback, Void::class.java, "update")
    }
}
