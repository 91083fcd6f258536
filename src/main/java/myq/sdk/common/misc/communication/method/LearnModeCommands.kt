package myq.sdk.common.misc.communication.method

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.ServiceProvider
import com.veldetro.network.framework.network.GenericNetworkResponse
import com.veldetro.utility.helpers.Logger

internal class LearnModeCommands(mNetworkFramework: ServiceProvider) {
    //region private
    private val networkFramework = mNetworkFramework
    //endregion

    //region public
    class EnterLearnModeHandler(private val callback: LearnModeCallback) : RequestCallback<Void>() {
        /**
         * Reports false first and then logs. A response that arrives but is not successful also
         * yields false, in onSuccess, and is not logged.
         */
        override fun onError(throwable: Throwable) {
            callback.onResult(false)
            Logger.errorObject(this, "Call to enter all learn mode failed " + throwable.message)
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
            // Success means the response itself is successful, not just that a response arrived.
            callback.onResult(networkResponse.isSuccessful)
        }
    }

    class ExitLearnModeHandler(private val callback: LearnModeCallback) : RequestCallback<Void>() {
        override fun onError(throwable: Throwable) {
            callback.onResult(false)
            Logger.errorObject(this, "Call to exit all learn mode failed " + throwable.message)
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
            callback.onResult(networkResponse.isSuccessful)
        }
    }

    /**
     * Receives one boolean per request. False covers both a thrown error and an unsuccessful
     * response, so the cause is not passed on.
     */
    interface LearnModeCallback {
        fun onResult(success: Boolean)
    }

    /**
     * Call to start the learn mode
     *
     * @param accountId    the account id
     * @param serialNumber the serial number of the device
     * @param callback     Callback that receives the success or failure of the request
     */
    fun enterLearnMode(accountId: String, serialNumber: String, callback: LearnModeCallback) {
        // A new handler is created for each call and holds the caller's callback until the request
        // ends.
        networkFramework.streamServiceApi.enterAllLearnMode(accountId, serialNumber, EnterLearnModeHandler(callback))
    }

    /**
     * Call to stop the learn mode
     *
     * @param accountId    the account id
     * @param serialNumber the serial number of the device
     * @param callback     Callback that receives the success or failure of the request
     */
    fun exitLearnMode(accountId: String, serialNumber: String, callback: LearnModeCallback) {
        networkFramework.streamServiceApi.exitAllLearnMode(accountId, serialNumber, ExitLearnModeHandler(callback))
    }
    //endregion
}
