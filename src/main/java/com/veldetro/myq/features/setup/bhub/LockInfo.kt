/*
 * Holds one lock list row, with toString returning the name, or an empty string if the name is
 * null.
 */
package com.veldetro.myq.features.setup.bhub

class LockInfo(
        val name: String?,
        val lockId: String = "",
        val serialNumber: String = "",
        val type: String? = "",
        val model: String? = "") {

    override fun toString(): String {
        return name ?: ""
    }
}
