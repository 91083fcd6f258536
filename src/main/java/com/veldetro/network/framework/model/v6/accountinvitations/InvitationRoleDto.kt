/*
 * Serializes as a JSON object whose role key is fixed to co_owner.
 */
package com.veldetro.network.framework.model.v6.accountinvitations

import com.google.gson.annotations.SerializedName

class InvitationRoleDto {

    @SerializedName("role") private val role = "co_owner"

    companion object {
    }
}
