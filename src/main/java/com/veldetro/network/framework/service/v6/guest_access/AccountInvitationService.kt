/*
 * Manages the invitations of an account through an injected InvitationApi client from the retrofit
 * guestaccess package: listing, creating, deleting, cancelling and resending them. Every method
 * builds its call with the fixed ApiVersion.v6_0 value and the account id. It then hands the call
 * to the inherited enqueueCall with the response class and a label. The labels are short words
 * such as "getAll" or "create" rather than the interface method names.
 */
package com.veldetro.network.framework.service.v6.guest_access

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.model.v6.accountinvitations.AccountInvitations
import com.veldetro.network.framework.model.v6.accountinvitations.CreateAccountInvitationResponseV6Dto
import com.veldetro.network.framework.model.v6.accountinvitations.CreateAccountInvitationV6Dto
import com.veldetro.network.framework.model.v6.accountinvitations.InvitationRoleDto
import com.veldetro.network.framework.network.retrofit.v6.guestaccess.InvitationApi
import com.veldetro.network.framework.service.ApiService
import javax.inject.Inject
import com.veldetro.network.framework.service.api.v6.guest_access.InvitationApi as AccountInvitationApi

/**
 * The implemented interface is imported as AccountInvitationApi because the simple name
 * InvitationApi is already used for the client class.
 */
internal class AccountInvitationService : ApiService(), AccountInvitationApi {

    @Inject
    lateinit var accountInvitationServiceV6: InvitationApi

    init {
        FrameworkComponentHolder.getComponent().injectAccountInvitationService(this)
    }

    override fun cancelInvitation(
        accountId: String,
        invitationId: String,
        callback: RequestCallback<Void>
    ) {
        // Cancelling is carried out by the client's updateInvitationExpiration with only the
        // account and invitation ids; no expiry value is passed from here.
        val call =
            accountInvitationServiceV6.updateInvitationExpiration(
                ApiVersion.v6_0.value,
                accountId,
                invitationId
            )
        enqueueCall(call, callback, Void::class.java, "updateExpiration")
    }

    override fun getInvitations(accountId: String, callback: RequestCallback<AccountInvitations>) {
        val call = accountInvitationServiceV6.getInvitations(ApiVersion.v6_0.value, accountId)
        enqueueCall(call, callback, AccountInvitations::class.java, "getAll")
    }

    override fun deleteInvitation(
        accountId: String,
        invitationId: String,
        callback: RequestCallback<Void>
    ) {
        val call =
            accountInvitationServiceV6.deleteInvitation(ApiVersion.v6_0.value, accountId, invitationId)
        enqueueCall(call, callback, Void::class.java, "delete")
    }

    override fun resendInvitation(
        accountId: String,
        invitationId: String,
        callback: RequestCallback<Void>
    ) {
        // Resending calls updateInvitationUser with a new InvitationRoleDto from its no-argument
        // constructor, so the request body carries whatever defaults that class sets.
        val call = accountInvitationServiceV6.updateInvitationUser(
            ApiVersion.v6_0.value,
            accountId,
            invitationId,
            InvitationRoleDto()
        )
        enqueueCall(call, callback, Void::class.java, "upgradeToCoOwner")
    }

    override fun sendInvitation(
        accountId: String,
        body: CreateAccountInvitationV6Dto,
        callback: RequestCallback<CreateAccountInvitationResponseV6Dto>
    ) {
        // body is sent as the typed CreateAccountInvitationV6Dto, and the response is read as
        // CreateAccountInvitationResponseV6Dto.
        val call = accountInvitationServiceV6.createInvitation(ApiVersion.v6_0.value, accountId, body)
        enqueueCall(call, callback, CreateAccountInvitationResponseV6Dto::class.java, "create")
    }
}
