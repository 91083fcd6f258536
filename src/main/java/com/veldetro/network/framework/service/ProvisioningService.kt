/*
 * Talks to a device being provisioned over Wi-Fi at caller-supplied URLs. It reads the device's
 * API version and serial number, lists the networks the device scans, and saves a network
 * configuration. Every method hands its call and a fixed name to the inherited enqueueCall. Only
 * saveConfig branches: it posts the settings as a compact binary record in Base64 to HTTPS
 * addresses and sends them as query parameters elsewhere.
 */
package com.veldetro.network.framework.service

import android.util.Base64
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.model.provisioningservice.ProvisioningApiVersion
import com.veldetro.network.framework.model.provisioningservice.SaveResponse
import com.veldetro.network.framework.model.provisioningservice.ScanResultsResponse
import com.veldetro.network.framework.model.provisioningservice.SerialNumberResponse
import com.veldetro.network.framework.network.retrofit.WifiProvisionService
import javax.inject.Inject
import okhttp3.ResponseBody
import retrofit2.Call

class ProvisioningService : ApiService() {

    @Inject
    lateinit var provisioningServiceV5: WifiProvisionService

    init {
        FrameworkComponentHolder.getComponent().injectProvisioningService(this)
    }

    companion object {
        /**
         * Maps setting keys to the one-byte ids written by encodeParam; keys not listed here are
         * dropped when encoding.
         */
        private val paramIds = mapOf(
            "ssid" to 0x00,
            "security" to 0x01,
            "security_val" to 0x02,
            "password" to 0x03,
            "connect" to 0x04,
            "end" to 0x05
        )
    }

    // Encodes every known parameter as id byte, length byte and UTF-8 value, then Base64.
    private fun encodeParams(
        map: Map<String, String>
    ): String {
        var encodedMap = ByteArray(0)
        // Entries follow the caller's map order; for example, ssid "Home" appends 00 04 48 6F 6D
        // 65, which is the id, the length 4 and the four value bytes.
        map.entries.forEach { entry: Map.Entry<String, String> ->
            paramIds[entry.key]?.let { paramId: Int ->
                encodedMap += encodeParam(paramId, entry.value)
            }
        }
        // Base64.DEFAULT inserts line breaks into long output and ends the string with a newline.
        return Base64.encodeToString(encodedMap, Base64.DEFAULT)
    }

    private fun encodeParam(
        paramId: Int,
        value: String
    ): ByteArray {
        // toByteArray uses UTF-8, so the length byte counts bytes, not characters, and "é" counts
        // as 2.
        val valueBytes = value.toByteArray()
        return byteArrayOf(
            paramId.toByte(),
            valueBytes.size.toByte()
        ) + valueBytes
    }

    fun getApiVersion(
        url: String,
        callback: RequestCallback<ProvisioningApiVersion>
    ) {
        val call = provisioningServiceV5.getProvisionInfo(url)
        val callName = "getApiVersion"
        enqueueCall(call, callback, ProvisioningApiVersion::class.java, callName)
    }

    fun getSerialNumber(
        url: String,
        callback: RequestCallback<SerialNumberResponse>
    ) {
        val call = provisioningServiceV5.getProvisionData(url)
        val callName = "getSerialNumber"
        enqueueCall(call, callback, SerialNumberResponse::class.java, callName)
    }

    fun saveConfig(
        url: String,
        params: Map<String, String>,
        callback: RequestCallback<SaveResponse>
    ) {
        val call: Call<ResponseBody>?
        val callName: String?

        if (url.startsWith("https://", ignoreCase = true)
            || url == "https-test-url"
        ) {
            call = provisioningServiceV5.postProvision(
                url,
                encodeParams(map = params)
            )
            callName = "saveConfigPost"
        } else {
            call = provisioningServiceV5.getProvisionUrlWithQuery(
                url,
                params
            )
            callName = "saveConfig"
        }

        enqueueCall(call, callback, SaveResponse::class.java, callName)
    }

    fun scanWiFiNetworks(
        url: String,
        callback: RequestCallback<ScanResultsResponse>
    ) {
        val call = provisioningServiceV5.getProvisionUrl(url)
        val callName = "scanWiFiNetworks"
        enqueueCall(call, callback, ScanResultsResponse::class.java, callName)
    }
}
