/*
 * Maps the account access JSON for Gson: a list of accounts, each with an id, a role and
 * permission lists grouped by area. Every property is a mutable var defaulting to null.
 */
package com.veldetro.network.framework.model.v6.myaccountaccess

import com.google.gson.annotations.SerializedName

/**
 * Account access v6 DTO.
 */
data class MyAccountAccessV6Dto(

    @SerializedName("account_access")
    var myAccountAccess: List<MyAccountAccess>? = null
){
    /**
     * The Kotlin names differ from the JSON keys (role is myRole, permissions is myPermissions),
     * so trace these fields by their SerializedName value.
     */
    data class MyAccountAccess(

        @SerializedName("account_id")
        var accountId: String? = null,

        @SerializedName("role")
        var myRole: String? = null,

        @SerializedName("permissions")
        var myPermissions: MyPermissions? = null
    ) {

        /**
         * Each area holds a list of permission strings; an empty JSON array and a missing key stay
         * distinct as empty versus null.
         */
        data class MyPermissions(

            @SerializedName("accounts")
            var account: List<String>? = null,

            @SerializedName("alerts")
            var alerts: List<String>? = null,

            @SerializedName("devices")
            var devices: List<String>? = null,

            @SerializedName("guests")
            var guests: List<String>? = null,

            @SerializedName("history")
            var history: List<String>? = null,

            @SerializedName("schedules")
            var schedules: List<String>? = null,

            @SerializedName("partners")
            var partners: List<String>? = null
        )
    }
}
