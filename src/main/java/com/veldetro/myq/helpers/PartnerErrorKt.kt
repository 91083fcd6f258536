@file:JvmName("PartnerErrorKt")

package com.veldetro.myq.helpers

/**
 * Checks whether the error code is the partner error code "321".
 *
 * @param errorCode the received error code.
 * @param partner the partner name.
 */
fun isPartnerErrorCode(errorCode: String, partner: String): Boolean =
    errorCode == "321" ||
        errorCode == "321" &&
        partner.isNotBlank()
