package com.veldetro.network.framework.model.accountservice

import com.google.gson.annotations.SerializedName

/**
 * The installer program an account joins: the installer's company type and the employee who did
 * the installation.
 */
data class InstallerProgram(
    @SerializedName("company_type") val companyType: String,
    @SerializedName("employee_id") val employeeId: String,
    @SerializedName("employee_name") val employeeName: String,
)
