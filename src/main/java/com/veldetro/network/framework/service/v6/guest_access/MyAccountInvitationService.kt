/*
 * Lists, accepts and rejects invitations through an injected MyInvitationApi client, without any
 * method taking an account id. Calls carry only the fixed ApiVersion.v6_0 value and, where needed,
 * an invitation id. Each call is handed to the inherited enqueueCall.
 */
package com.veldetro.network.framework.service.v6.guest_access

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.model.v6.myaccountinvitations.MyAccountInvitationsV6Dto
import com.veldetro.network.framework.network.retrofit.v6.guestaccess.MyInvitationApi
import com.veldetro.network.framework.service.ApiService
import javax.inject.Inject
import com.veldetro.network.framework.service.api.v6.guest_access.MyInvitationApi as MyAccountInvitationApi

/**
 * The implemented interface is imported as MyAccountInvitationApi because the simple name
 * MyInvitationApi is already used for the client class.
 */
internal class MyAccountInvitationService : ApiService(), MyAccountInvitationApi {

    @Inject
    lateinit var myAccountInvitationServiceV6: MyInvitationApi

    init {
        FrameworkComponentHolder.getComponent().injectMyAccountInvitationService(this)
    }

    override fun rejectInvitation(invitationId: String, callback: RequestCallback<Void>) {
        // Rejecting is carried out by the client's deleteMyInvitation, with the label "delete".
        val call = myAccountInvitationServiceV6.deleteMyInvitation(ApiVersion.v6_0.value, invitationId)
        enqueueCall(call, callback, Void::class.java, "delete")
    }

    override fun getMyInvitations(callback: RequestCallback<MyAccountInvitationsV6Dto>) {
        val call = myAccountInvitationServiceV6.getMyInvitations(ApiVersion.v6_0.value)
        enqueueCall(call, callback, MyAccountInvitationsV6Dto::class.java, "getAll")
    }

    override fun acceptInvitation(invitationId: String, callback: RequestCallback<Void>) {
        // Accepting needs only the invitation id, and the callback receives no typed body.
        val call = myAccountInvitationServiceV6.acceptInvitation(ApiVersion.v6_0.value, invitationId)
        enqueueCall(call, callback, Void::class.java, "accept")
    }
}
