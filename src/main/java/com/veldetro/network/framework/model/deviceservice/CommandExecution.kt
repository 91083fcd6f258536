/*
 * Gson-mapped device command and its status, both strings, empty by default.
 */
package com.veldetro.network.framework.model.deviceservice

import com.google.gson.annotations.SerializedName

data class CommandExecution(

    @SerializedName("command")
    val command: String = "",

    @SerializedName("status")
    val status: String = ""
)
