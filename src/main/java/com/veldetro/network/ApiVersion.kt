/*
 * Names API versions, each holding its dotted string form in value.
 */
package com.veldetro.network

enum class ApiVersion(@JvmField val value: String) {
    v5("v5"),
    v5_1("v5.1"),
    v5_2("v5.2"),
    v5_3("v5.3"),
    v6_0("v6.0");

    companion object {
        const val PATH_API_VERSION = "apiVersion"
    }
}
