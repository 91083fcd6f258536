/*
 * Reports whether a Wi-Fi scan result's strength text is "poor", ignoring case by lowercasing in
 * Locale.US.
 */
package com.veldetro.myq.model.utils

import com.veldetro.network.framework.model.provisioningservice.WiFiScanInfo
import java.util.Locale

fun WiFiScanInfo.isSignalPoor(): Boolean {
    return strength.lowercase(Locale.US) == "poor"
}
