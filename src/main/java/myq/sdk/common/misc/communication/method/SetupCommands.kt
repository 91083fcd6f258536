/*
 * Queries a device under setup over plain HTTP for its visible Wi-Fi networks and its system info.
 * Both fetches build a URL from a fixed path and a host derived from NetworkHelper's ipAddress2.
 * They send it through eventServiceApi, and a handler turns the outcome into an ApiResult plus a
 * payload. The host is recomputed on every request, so it follows changes to ipAddress2 between
 * calls. A null callback still lets the request go out, and its result is then dropped.
 */
package myq.sdk.common.misc.communication.method

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.ServiceProvider
import com.veldetro.network.framework.model.tendservices.TendSystemInfo
import com.veldetro.network.framework.model.tendservices.WifiList
import com.veldetro.network.framework.network.GenericNetworkResponse
import myq.sdk.common.misc.helpers.NetworkHelper
import myq.sdk.data.model.communication.Communication
import java.util.Locale

internal class SetupCommands(mNetworkFramework: ServiceProvider) {
    class VisibleWifiHandler(private val callback: VisibleWifiCallback?) : RequestCallback<WifiList>() {
        override fun onError(throwable: Throwable) {
            // On error the list argument is null, so callers must check the ApiResult before using
            // the list.
            callback?.onResult(Communication.ApiResult(throwable), null)
        }

        override fun onSuccess(response: GenericNetworkResponse<WifiList>) {
            val wifiList = response.model
            callback?.onResult(Communication.ApiResult(response), wifiList)
        }
    }

    internal class SetupInfoHandler(private val callback: SetupInfoCallback?) : RequestCallback<TendSystemInfo>() {
        override fun onError(throwable: Throwable) {
            callback?.onResult(Communication.ApiResult(throwable), "")
        }

        override fun onSuccess(response: GenericNetworkResponse<TendSystemInfo>) {
            val info = response.model
            // A missing model yields an empty string, the same value as the error path, so an
            // empty info string alone does not tell the two cases apart.
            val systemModel = if (info != null) info.systemModel else ""
            callback?.onResult(Communication.ApiResult(response), systemModel)
        }
    }

    //region private
    private val networkFramework = mNetworkFramework
    //endregion

    //region public
    interface VisibleWifiCallback {
        fun onResult(result: Communication.ApiResult, wifiList: WifiList?)
    }

    interface SetupInfoCallback {
        fun onResult(result: Communication.ApiResult, info: String?)
    }

    /**
     * Fetch the wifi networks visible to the device being set up.
     *
     * @param callback resultant wifi list for the device
     */
    fun fetchVisibleWifi(callback: VisibleWifiCallback?) {
        networkFramework.eventServiceApi.getAvailableWiFi(buildUrl(SETUP_PATH_VISIBLE_WIFI), VisibleWifiHandler(callback))
    }

    /**
     * Fetch the system info for the device
     *
     * @param callback resultant info  for the device
     */
    fun fetchSetupInfo(callback: SetupInfoCallback?) {
        networkFramework.eventServiceApi.getSetupInfo(buildUrl(SETUP_PATH_INFO), SetupInfoHandler(callback))
    }

    //endregion
    //region private

    companion object {
        /**
         * The three %d slots take the address bytes; the last field is fixed text in the pattern.
         */
        private val API_PRE_MAJIK_VERSION = "%d.%d.%d.22"
        private val SETUP_PATH_VISIBLE_WIFI = "/setup/device/visibleWifi"
        private val SETUP_PATH_INFO = "/setup/info"
        private val HTTP = "http"
    }

    // Host address: the low three bytes of the helper's IP address, followed by 22
    private val versionString: String
        private get() {
            val g = NetworkHelper.getInstance().ipAddress2
            val s = String.format(Locale.US, API_PRE_MAJIK_VERSION, g and 0xff,
                    g shr 8 and 0xff, g shr 16 and 0xff)
            return s
        }

    private fun buildUrl(path: String): String {
        val url = java.lang.String.format("%s://%s%s", HTTP, versionString, path)
        return url
    }
    //endregion
}
