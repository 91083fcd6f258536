/*
 * Issues camera-subscription requests against the session service for whichever account
 * MyQTools.accountManager reports as selected at call time. Each public method pairs one request
 * with a private callback that logs transport failures and forwards the outcome to a listener with
 * a success flag and a message string. Status queries hand back subscription models only on
 * success. Activation and get-started email calls return just the flag and the error body. Results
 * arrive asynchronously through the listeners, and the public methods return nothing.
 */
package myq.sdk.common.misc.communication.method

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.ServiceProvider
import com.veldetro.network.framework.model.subscriptionservice.SubscriptionStatus
import com.veldetro.network.framework.model.v6.subscription.SubscriptionPlanV6RequestDto
import com.veldetro.network.framework.network.GenericNetworkResponse
import com.veldetro.utility.helpers.Logger
import myq.sdk.common.misc.MyQTools

class SubscriptionMethods(
    private val networkFramework: ServiceProvider
) {
    interface AllSubscriptionsListener {
        fun onResult(success: Boolean, responseString: String?, subs: Array<SubscriptionStatus>?)
    }

    interface CameraSubscriptionListener {
        fun onResult(success: Boolean, responseString: String?, cameraSub: SubscriptionStatus?)
    }

    interface ActivateSubscriptionListener {
        fun onResult(success: Boolean, responseString: String?)
    }

    interface GetStartedEmailListener {
        fun onResult(success: Boolean, responseString: String?)
    }

    interface GetStartedEmailCamerasListener {
        fun onResult(success: Boolean, responseString: String?)
    }

    /**
     * subscriptionPlan may be null and is wrapped as given in SubscriptionPlanV6RequestDto; the
     * account id is read now, so changing the selected account afterwards does not alter a request
     * already sent.
     */
    fun activateCameraSubscription(
        serialNumber: String,
        subscriptionPlan: String?,
        listener: ActivateSubscriptionListener
    ) {
        networkFramework.sessionServiceApi.activateCameraSubscription(
            MyQTools.accountManager.getSelectedAccountId(),
            serialNumber,
            SubscriptionPlanV6RequestDto(subscriptionPlan),
            ActivateSubscriptionCallback(listener)
        )
    }

    fun getAllCamerasSubscription(listener: AllSubscriptionsListener) {
        networkFramework.sessionServiceApi.getSubscriptionAllCameras(
            MyQTools.accountManager.getSelectedAccountId(),
            AllSubscriptionsCallback(listener)
        )
    }

    fun getCameraSubscription(serialNumber: String, listener: CameraSubscriptionListener) {
        networkFramework.sessionServiceApi.getSubscriptionCamera(
            MyQTools.accountManager.getSelectedAccountId(),
            serialNumber,
            CameraSubscriptionCallback(listener)
        )
    }

    fun sendGetStartedEmail(listener: GetStartedEmailListener) {
        networkFramework.sessionServiceApi.sendGetStartedEmail(
            MyQTools.accountManager.getSelectedAccountId(),
            GetStartedEmailCallback(listener)
        )
    }

    fun sendGetStartedEmailForCameras(serialNumber: String, listener: GetStartedEmailCamerasListener) {
        networkFramework.sessionServiceApi.sendGetStartedEmailForCamera(
            MyQTools.accountManager.getSelectedAccountId(),
            serialNumber,
            GetStartedEmailCamerasCallback(listener)
        )
    }

    private class ActivateSubscriptionCallback(
        private val listener: ActivateSubscriptionListener
    ) : RequestCallback<Void>() {

        /**
         * A transport failure is logged, and the throwable's message, which may be null, is
         * reported as the response string.
         */
        override fun onError(t: Throwable) {
            Logger.errorObject(this, "Call to activeCameraSubscription failed" + t.message)
            listener.onResult(false, t.message)
        }

        override fun onSuccess(genericNetworkResponse: GenericNetworkResponse<Void>) {
            // The error body is forwarded whatever the flag says, unlike the status callbacks,
            // which send an empty string on success.
            listener.onResult(genericNetworkResponse.isSuccessful, genericNetworkResponse.errorBody)
        }
    }

    private class AllSubscriptionsCallback(
        private val listener: AllSubscriptionsListener
    ) : RequestCallback<Array<SubscriptionStatus>>() {
        override fun onError(t: Throwable) {
            Logger.errorObject(this, "Call to getAllCamerasSubscription failed" + t.message)
            listener.onResult(false, t.message, null)
        }

        override fun onSuccess(genericNetworkResponse: GenericNetworkResponse<Array<SubscriptionStatus>>) {
            // Success yields an empty string and the model array, which can still be null if the
            // response carried none; failure yields the error body and no array.
            if (genericNetworkResponse.isSuccessful) {
                listener.onResult(true, "", genericNetworkResponse.model)
            } else {
                listener.onResult(false, genericNetworkResponse.errorBody, null)
            }
        }
    }

    private class CameraSubscriptionCallback(
        private val listener: CameraSubscriptionListener
    ) : RequestCallback<SubscriptionStatus>() {
        override fun onError(t: Throwable) {
            Logger.errorObject(this, "Call to getCameraSubscription failed" + t.message)
            listener.onResult(false, t.message, null)
        }

        override fun onSuccess(genericNetworkResponse: GenericNetworkResponse<SubscriptionStatus>) {
            // Same split as the all-cameras callback: an empty message with the single status on
            // success, the error body with null otherwise.
            if (genericNetworkResponse.isSuccessful) {
                listener.onResult(true, "", genericNetworkResponse.model)
            } else {
                listener.onResult(false, genericNetworkResponse.errorBody, null)
            }
        }
    }

    private class GetStartedEmailCallback(
        private val listener: GetStartedEmailListener
    ) : RequestCallback<Void>() {
        override fun onError(t: Throwable) {
            Logger.errorObject(this, "Call to sendGetStartedEmail failed" + t.message)
            listener.onResult(false, t.message)
        }

        override fun onSuccess(genericNetworkResponse: GenericNetworkResponse<Void>) {
            // Like activation, this passes the flag and the error body straight through without
            // branching on success.
            listener.onResult(genericNetworkResponse.isSuccessful, genericNetworkResponse.errorBody)
        }
    }

    private class GetStartedEmailCamerasCallback(
        private val listener: GetStartedEmailCamerasListener
    ) : RequestCallback<Void>() {

        override fun onError(t: Throwable) {
            Logger.errorObject(this, "Call to sendGetStartedEmailForCameras failed" + t.message)
            listener.onResult(false, t.message)
        }

        /**
         * The listener receives no serial number, so a caller tracking several cameras needs a
         * separate listener per request to know which camera a result belongs to.
         */
        override fun onSuccess(genericNetworkResponse: GenericNetworkResponse<Void>) {
            listener.onResult(genericNetworkResponse.isSuccessful, genericNetworkResponse.errorBody)
        }
    }
}
