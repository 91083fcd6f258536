/*
 * Maps opt-in and opt-out requests onto connecting and disconnecting Salesforce for the given
 * activity class. Each interactor result is relayed to the caller's Consumer through
 * deliverResult.
 */
package myq.sdk.external.api.salesforce

import android.app.Activity
import androidx.core.util.Consumer
import myq.sdk.external.api.ActivityNavigator
import myq.sdk.external.api.model.ApiError
import myq.sdk.external.api.model.ApiResult
import myq.sdk.internal.api.salesforce.SalesforceApi
import myq.sdk.internal.api.salesforce.SalesforceInteractor
import myq.sdk.internal.api.utils.deliverResult

/**
 * The interactor defaults to SalesforceInteractor, and any other SalesforceApi can be passed in.
 */
class SalesforceService(private val salesforceInteractor: SalesforceApi = SalesforceInteractor()) :
    ActivityNavigator {

    override fun optIn(clazz: Class<out Activity?>, callback: Consumer<ApiResult<ApiError, Unit>>) {
        // let only names the interactor; the field is non-null, so no null check takes place.
        salesforceInteractor.let{interactor -> interactor.connectSalesforce(clazz) { it.deliverResult(callback) }}
    }

    override fun optOut(clazz: Class<out Activity?>, callback: Consumer<ApiResult<ApiError, Unit>>) {
        salesforceInteractor.let{interactor -> interactor.disconnectSalesforce(clazz) { it.deliverResult(callback) }}
    }
}
