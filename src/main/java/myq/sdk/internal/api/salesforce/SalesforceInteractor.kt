package myq.sdk.internal.api.salesforce

import android.app.Activity
import com.salesforce.marketingcloud.MarketingCloudSdk
import myq.sdk.external.api.model.ApiError
import myq.sdk.internal.api.ApiResult

/**
 * Turns Marketing Cloud push messages on and off for this phone. The SDK answers once it is ready,
 * and the callback runs then.
 */
class SalesforceInteractor : SalesforceApi {

    override fun connectSalesforce(
        returnActivity: Class<out Activity>,
        callback: (ApiResult<ApiError, Unit>) -> Unit
    ) {
        MarketingCloudSdk.requestSdk { sdk ->
            sdk.pushMessageManager.enablePush()
            callback(ApiResult.Success(Unit))
        }
    }

    override fun disconnectSalesforce(
        returnActivity: Class<out Activity>,
        callback: (ApiResult<ApiError, Unit>) -> Unit
    ) {
        MarketingCloudSdk.requestSdk { sdk ->
            sdk.pushMessageManager.disablePush()
            callback(ApiResult.Success(Unit))
        }
    }
}
