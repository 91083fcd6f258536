/*
 * Manages camera-to-GDO associations, camera locations and device-list sync through the info
 * service, scoped to the account MyQTools.accountManager has selected when each request is made.
 * Each request method gives the info service a private RequestCallback that logs failures and
 * calls the caller's lambda with a success flag and, where the endpoint returns one, a model.
 * Transport errors produce false with a null payload, while a completed response passes
 * isSuccessful through, so a false flag does not tell the two apart. createTendLocationRequest
 * builds a TendSession locally with no network call.
 */
package myq.sdk.common.misc.communication.method

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.ServiceProvider
import com.veldetro.network.framework.model.tendservices.SyncCameraStatus
import com.veldetro.network.framework.model.tendservices.TendDeviceReference
import com.veldetro.network.framework.model.tendservices.TendSession
import com.veldetro.network.framework.network.GenericNetworkResponse
import com.veldetro.utility.helpers.Logger
import myq.sdk.common.misc.MyQTools

class TendCameraMethods(
    private val networkFramework: ServiceProvider
) {
    var selectedSerial: String? = null

    fun createCameraGdoAssociation(
        cameraSerialNumber: String,
        gdoSerialNumber: String,
        responseHandler: (Boolean, Void?) -> Unit
    ) {
        // Both serial numbers go into the request; the handler's second argument is always null
        // because the endpoint returns no body.
        networkFramework.infoServiceApi.createCameraGdoAssociation(
            MyQTools.accountManager.getSelectedAccountId(),
            cameraSerialNumber,
            gdoSerialNumber,
            CreateAssociationCallback(responseHandler)
        )
    }

    private class CreateAssociationCallback(
        private val responseHandler: (Boolean, Void?) -> Unit
    ) : RequestCallback<Void>() {
        override fun onError(error: Throwable) {
            Logger.errorObject(this, "Call to createCameraGdoAssociation failed${error.message}")
            responseHandler(false, null)
        }

        override fun onSuccess(response: GenericNetworkResponse<Void>) {
            responseHandler(response.isSuccessful, null)
        }
    }

    /** The camera cloud's session is the signed-in user's access token (empty when signed out). */
    fun createTendLocationRequest(): TendSession = TendSession().apply {
        // The session id is copied from the host of the framework returned by
        // MyQTools.getNetworkFramework(), not from the networkFramework passed to this class, so
        // it reflects that shared instance at the moment of the call.
        sessionId = MyQTools.getNetworkFramework().host
    }

    fun getTendCameraLocation(
        serialNumber: String,
        responseHandler: (Boolean, TendDeviceReference?) -> Unit
    ) {
        // The reference model is passed along even when isSuccessful is false, so callers should
        // check the flag before using it.
        networkFramework.infoServiceApi.getCameraLocation(
            MyQTools.accountManager.getSelectedAccountId(),
            serialNumber,
            GetTendLocationCallback(responseHandler)
        )
    }

    fun removeCameraGdoAssociation(
        serialNumber: String,
        responseHandler: (Boolean, Void?) -> Unit
    ) {
        // Only the camera serial is sent, so the association to remove is identified by that
        // serial alone.
        networkFramework.infoServiceApi.removeCameraGdoAssociation(
            MyQTools.accountManager.getSelectedAccountId(),
            serialNumber,
            RemoveAssociationCallback(responseHandler)
        )
    }

    fun setTendCameraLocation(
        serialNumber: String,
        location: String,
        responseHandler: (Boolean, Void?) -> Unit
    ) {
        // location is sent as the plain string given, with no check on its content here.
        networkFramework.infoServiceApi.setCameraLocation(
            MyQTools.accountManager.getSelectedAccountId(),
            serialNumber,
            location,
            SetTendLocationCallback(responseHandler)
        )
    }

    /**
     * Syncs the whole device list for the selected account; the SyncCameraStatus model comes with
     * the flag and is null when the response has no model.
     */
    fun syncDeviceList(callback: (Boolean, SyncCameraStatus?) -> Unit) {
        networkFramework.infoServiceApi.syncDeviceList(
            MyQTools.accountManager.getSelectedAccountId(),
            SyncDeviceListCallback(callback)
        )
    }

    private class GetTendLocationCallback(
        private val responseHandler: (Boolean, TendDeviceReference?) -> Unit
    ) : RequestCallback<TendDeviceReference>() {
        override fun onError(error: Throwable) {
            Logger.errorObject(this, "Call to getTendCameraLocation failed${error.message}")
            responseHandler(false, null)
        }

        override fun onSuccess(response: GenericNetworkResponse<TendDeviceReference>) {
            responseHandler(response.isSuccessful, response.model)
        }
    }

    private class RemoveAssociationCallback(
        private val responseHandler: (Boolean, Void?) -> Unit
    ) : RequestCallback<Void>() {
        override fun onError(error: Throwable) {
            Logger.errorObject(this, "Call to removeCameraGdoAssociation failed${error.message}")
            responseHandler(false, null)
        }

        override fun onSuccess(response: GenericNetworkResponse<Void>) {
            responseHandler(response.isSuccessful, null)
        }
    }

    private class SetTendLocationCallback(
        private val responseHandler: (Boolean, Void?) -> Unit
    ) : RequestCallback<Void>() {
        override fun onError(error: Throwable) {
            Logger.errorObject(this, "Call to setTendCameraLocation failed${error.message}")
            responseHandler(false, null)
        }

        override fun onSuccess(response: GenericNetworkResponse<Void>) {
            responseHandler(response.isSuccessful, null)
        }
    }

    private class SyncDeviceListCallback(
        private val callback: (Boolean, SyncCameraStatus?) -> Unit
    ) : RequestCallback<SyncCameraStatus>() {
        override fun onError(error: Throwable) {
            Logger.errorObject(this, "Call to syncDeviceList failed${error.message}")
            callback(false, null)
        }

        override fun onSuccess(response: GenericNetworkResponse<SyncCameraStatus>) {
            callback(response.isSuccessful, response.model)
        }
    }
}
