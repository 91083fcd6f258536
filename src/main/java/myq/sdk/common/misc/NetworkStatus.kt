/*
 * Takes a snapshot of the device's current connectivity as a string-keyed map. The map holds
 * whether the active network is validated, its transport kind, Wi‑Fi and per-cell-technology
 * signal readings on API 29 and later, and NetworkHelper's own connected flag.
 * collectNetworkStatus rebuilds one shared map on each call and returns that map itself, so an
 * earlier result changes when the method is called again. getNetworkType runs a full collection
 * and reads back only the type entry.
 */
package myq.sdk.common.misc

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager
import myq.sdk.common.misc.helpers.NetworkHelper

class NetworkStatus(private val context: Context) {
    /**
     * Cleared at the start of every collectNetworkStatus call, so it only ever holds the latest
     * snapshot.
     */
    private val values = mutableMapOf<String, Any?>()

    /**
     * The key is built per source, e.g. "network-strength-wifi", or for a cell reading the simple
     * name of that reading's class.
     */
    private fun MutableMap<String, Any?>.putNetworkStrength(networkName: String, value: Int) =
        put("network-strength-$networkName", value)

    private fun MutableMap<String, Any?>.putNetworkType(value: String) = put("network-type", value)

    fun collectNetworkStatus(): Map<String, Any?> {
        val connectivityManager = context.getSystemService(ConnectivityManager::class.java)
        val telephonyManager = context.getSystemService(TelephonyManager::class.java)
        val activeNetwork = connectivityManager.activeNetwork

        val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)

        with(values) {
            clear()

            if (networkCapabilities != null) {
                put(IS_NETWORK_CONNECTED, networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))

                // Cellular is checked before Wi‑Fi, so a network reporting both transports is
                // recorded as mobile with no Wi‑Fi strength.
                when {
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                        putNetworkType(NETWORK_TYPE_MOBILE)
                    }
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                        putNetworkType(NETWORK_TYPE_WIFI)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            putNetworkStrength(NETWORK_TYPE_WIFI, networkCapabilities.signalStrength)
                        }
                    }
                    else -> {
                        putNetworkType(NETWORK_TYPE_OTHER)
                    }
                }
            } else {
                // With no capabilities for the active network, the validated-connection key is not
                // written at all, only the type "none".
                putNetworkType(NETWORK_TYPE_NONE)
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Each cell reading writes a key named after its class, so two readings of the
                // same class overwrite each other and the last one stays.
                telephonyManager.signalStrength?.cellSignalStrengths?.forEach {
                    val networkName = it.javaClass.simpleName
                    putNetworkStrength(networkName, it.dbm)
                }
            }

            // keep track if the NetworkHelper class thinks we are connected
            put(NETWORKHELPER_IS_CONNECTED, NetworkHelper.getInstance().isConnected)
        }

        return values
    }

    /**
     * Every path in collectNetworkStatus writes the type key, so the "unknown" fallback only
     * covers a missing or non-String value.
     */
    fun getNetworkType(): String =
        collectNetworkStatus()[NETWORK_TYPE] as? String ?: NETWORK_TYPE_UNKNOWN

    companion object {
        private const val NETWORK_TYPE = "network-type"
        private const val NETWORK_TYPE_UNKNOWN = "unknown"
        private const val NETWORK_TYPE_MOBILE = "mobile"
        private const val NETWORK_TYPE_WIFI = "wifi"
        private const val NETWORK_TYPE_NONE = "none"
        private const val NETWORK_TYPE_OTHER = "other"
        private const val IS_NETWORK_CONNECTED = "networkConnected"
        private const val NETWORKHELPER_IS_CONNECTED = "networkHelper-isConnected"
    }
}
