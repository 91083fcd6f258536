package com.veldetro.myq.features.pdp.utils

import java.util.Currency
import java.util.Locale

/**
 * A price is valid when it starts with the US currency symbol followed by a plain decimal number.
 */
fun isValidPrice(data: String): Boolean {
    val supportedCurrencySymbol = Currency.getInstance(Locale.US).getSymbol(Locale.US)
    // Optional minus, digits, optional fraction with at least one digit: "$12.50" and "$-3" pass,
    // "$12." fails.
    val priceRegex = "-?[0-9]+(\\.[0-9]+)?".toRegex()
    return data.startsWith(supportedCurrencySymbol) && data.startsWith(supportedCurrencySymbol) &&
        priceRegex.matches(data.substring(supportedCurrencySymbol.length))
}
