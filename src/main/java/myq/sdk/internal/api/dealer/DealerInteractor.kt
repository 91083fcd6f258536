/*
 * Looks up dealers through a store-locator SDK and turns its callback-based results into suspend
 * functions that return ApiResult. Each search builds a LocatorSearchRequest from a shared base
 * (result limit, radius steps, country filter taken from the profile), adds its own criteria and
 * passes it to executeQuery. executeQuery sends the request to the list provider or the locator
 * provider, depending on the query type. Responses are filtered by isValidLocation, mapped to
 * DealerRecord and handed to a DealerCallback, whose implementations resume the waiting coroutine.
 * getDealers and getFavoriteDealers first read the account from the account API, then resolve its
 * external dealer ID through searchByDealerId.
 */
package myq.sdk.internal.api.dealer

import android.content.Context
import android.location.Location
import com.raltedex.RaltedexMobileSDK.common.connection.CollectorConfig
import com.raltedex.RaltedexMobileSDK.models.LocationListResponse
import com.raltedex.RaltedexMobileSDK.models.LocatorSearchRequest
import com.raltedex.RaltedexMobileSDK.models.ResponseCallback
import com.raltedex.RaltedexMobileSDK.models.StoreLocation
import com.raltedex.RaltedexMobileSDK.providers.FaultCode
import com.raltedex.RaltedexMobileSDK.providers.GetListProvider
import com.raltedex.RaltedexMobileSDK.providers.LocatorProvider
import com.veldetro.utility.helpers.Logger
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.ResponseCallback as CrashReporter
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.helpers.NetworkHelper
import myq.sdk.data.model.DealerRecord
import myq.sdk.data.model.v6.AccountMyDealerV6
import myq.sdk.external.api.AccountApi3
import myq.sdk.external.api.model.ApiError
import myq.sdk.external.api.model.ApiResult as ApiResponse
import myq.sdk.internal.api.ApiResult
import myq.sdk.internal.api.profile.ProfileApi
import myq.sdk.internal.api.profile.ProfileInteractor

/**
 * Every dependency has a default taken from shared singletons, so the class can be built with no
 * arguments, or any provider, the network helper or the profile source can be passed in instead.
 */
class DealerInteractor(
    private val crashlytics: CrashReporter = MyQTools.crashlytics,
    private val bfLocator: LocatorProvider = LocatorProvider(),
    private val bfGetListLocator: GetListProvider = GetListProvider(),
    private val applicationContext: Context = MyQTools.application.applicationContext,
    private val diagnosticsApi: AccountApi3 = ApiRegistry.diagnosticsApi,
    private val networkHelper: NetworkHelper = NetworkHelper.getInstance(),
    private val profileInteractor: ProfileApi = ProfileInteractor()
) : DealerApi {

    companion object {
        // Raltedex search limits
        private const val RADIUS_RALTEDEX = 150
        /**
         * Radius steps sent with each query; the short list is the default, and the extended list
         * is used only when buildBaseQuery gets true, which only searchByName passes.
         */
        private val quickSearchRadius = arrayListOf(25, 50, 100)
        private val extendedSearchRadius = arrayListOf(25, 50, 100, 250, 500, 1000)
    }

    init {
        // Runs during construction, so the SDK is set up before any search can reach the
        // providers; initializeSdk catches its own exceptions, so construction does not fail on
        // them.
        initializeSdk()
    }

    // Main API methods

    override suspend fun searchDealers(searchString: String): ApiResult<ApiError, List<DealerRecord>> = suspendCancellableCoroutine { continuation ->
        searchByLocator(searchString, StringLocatorResultCallback(continuation))
    }

    /**
     * Each search suspends until its callback resumes. No network, a thrown exception or a null
     * SDK response all end as UnknownApiError with an empty message, while an empty list after
     * filtering is still a Success.
     */
    override suspend fun searchDealersByName(searchString: String): ApiResult<ApiError, List<DealerRecord>> = suspendCancellableCoroutine { continuation ->
        searchByName(searchString, NameResultCallback(continuation))
    }

    /**
     * Searches around the given coordinates using the short radius list.
     */
    override suspend fun findNearbyDealers(location: Location): ApiResult<ApiError, List<DealerRecord>> = suspendCancellableCoroutine { continuation ->
        searchByLocation(location, LocationResultCallback(continuation))
    }

    /**
     * The ID is passed with rawDealerID false, so searchByDealerId adds the prefix; every match is
     * returned as a list rather than only the first.
     */
    override suspend fun getDealerDetails(dealerExternalID: String): ApiResult<ApiError, List<DealerRecord>> = suspendCancellableCoroutine { continuation ->
        searchByDealerId(dealerExternalID, false, ExternalIdResultCallback(continuation))
    }

    /**
     * Gets the traced dealer for the current account
     */
    override suspend fun getDealers(): ApiResult<ApiError, DealerRecord?> {
        // Get our dealer
        val accountResult = diagnosticsApi.getAccountSettings()

        // Return error
        if (accountResult is ApiResponse.Failure) {
            // An account API failure is passed through with its own error type, and no locator
            // search runs.
            return ApiResult.Error(accountResult.errorType)
        }

        // Get the external dealer ID
        val result = (accountResult as ApiResponse.Success).data
        // Missing account settings mean no dealer, which is reported as Success(null) rather than
        // an error.
        if (result == null) {
            // Make a default record to return
            return ApiResult.Success(null)
        } else {
            val externalID = result.externalDealerId

            // Get the remaining data about the dealer
            return suspendCoroutine { continuation ->
                if (externalID != null) {
                    // The stored ID is searched unchanged (rawDealerID true).
                    // ResolvedDealerByIdCallback turns an empty match list into null and a failed
                    // search into a record holding only this ID.
                    searchByDealerId(externalID, true, ResolvedDealerByIdCallback(continuation, externalID))
                } else {
                    // Settings without an external dealer ID also yield Success(null), resumed at
                    // once without a search.
                    continuation.resume(ApiResult.Success(null))
                }
            }
        }
    }

    /**
     * Same flow as getDealers but reads account details, with different fallbacks: a missing ID
     * and any failed or empty search both return a record built from the account data, never null
     * once data exists.
     */
    override suspend fun getFavoriteDealers(): ApiResult<ApiError, DealerRecord?> {
        // Get our dealer
        val accountResult = diagnosticsApi.getAccountDetails()

        // Return error
        if (accountResult is ApiResponse.Failure) {
            return ApiResult.Error(accountResult.errorType)
        }

        // Get the external dealer ID
        val result = (accountResult as ApiResponse.Success).data
        if (result == null) {
            // Make a default record to return
            return ApiResult.Success(null)
        } else {
            // A null or blank ID skips the search entirely.
            if (result.extDealerId.isNullOrBlank()) {
                // No external ID, just return the model without additional processing
                return ApiResult.Success(DealerRecord(result))
            }

            // Get the remaining data about the dealer
            return suspendCoroutine { continuation ->
                searchByDealerId(result.extDealerId, true, ResolvedDealerCallback(continuation, result))
            }
        }
    }

    // Search Methods

    /**
     * Implemented to return empty string instead of `null`
     */
    private fun getStringProperty(location: StoreLocation, attributeName: String): String {
        // Raltedex can return `null` location property, so default to empty
        val attribute = location.getAttribute(attributeName)
        // A value whose equals(null) returns true is treated as missing too, so both cases become
        // an empty string, which isValidLocation then rejects as blank.
        return if (attribute != null && !attribute.equals(null)) attribute.toString() else ""
    }

    /**
     * Every query starts here. toExpandRadius is nullable and only an explicit true selects the
     * extended list; null and false both give the short list.
     */
    private fun buildBaseQuery(toExpandRadius: Boolean? = false): LocatorSearchRequest {
        val query = createQuery()

        // The limit field receives the constant 150.
        query.limit = RADIUS_RALTEDEX
        query.radiusOptions = if (toExpandRadius == true) extendedSearchRadius else quickSearchRadius

        // validate results for operating country only
        if (profileInteractor.isCanada()) {
            // The country condition is fixed when the query is built, so a later profile change
            // only affects later queries.
            query.complexWhere["country"] = hashMapOf("in" to "CA")
        } else {
            query.complexWhere["country"] = hashMapOf("in" to "US")
        }
        return query
    }

    private fun searchByName(name: String, callback: DealerCallback) {
        // Name searches are the only ones that use the extended radius list.
        val query = buildBaseQuery(true)

        // The name is wrapped in % on both sides for the ilike condition, for example Acme becomes
        // %Acme%.
        query.complexWhere["name"] = hashMapOf("ilike" to "%$name%")
        // GETLIST routes this query to the list provider in executeQuery instead of the locator.
        query.type = LocatorSearchRequest.SearchType.GETLIST

        executeQuery(query, callback)
    }

    private fun searchByLocation(location: Location, callback: DealerCallback) {
        val query = buildBaseQuery()

        query.latitude = location.latitude
        query.longitude = location.longitude
        query.type = LocatorSearchRequest.SearchType.LOCATOR

        executeQuery(query, callback)
    }

    private fun searchByLocator(searchValue: String, callback: DealerCallback) {
        val query = buildBaseQuery()
        // The free text is sent as addressLine for the locator to resolve; no coordinates are set.
        query.addressLine = searchValue
        query.type = LocatorSearchRequest.SearchType.LOCATOR
        executeQuery(query, callback)
    }

    /**
     * Offline, or when an exception is thrown while starting the request, onResult(false, empty)
     * is called directly. Otherwise the result arrives later through the SDK's ResponseCallback.
     */
    private fun executeQuery(query: LocatorSearchRequest, callback: DealerCallback) {
        if (networkHelper.isConnected) {
            try {
                // A new connection config is created for each query.
                val connection = createConnection()
                // The query type alone decides the provider: GETLIST goes to the list provider,
                // and anything else goes to the locator search.
                if (query.type == LocatorSearchRequest.SearchType.GETLIST) {
                    bfGetListLocator.fetchLocations(connection, query, object : ResponseCallback<LocationListResponse>() {
                        override fun run() {
                            // model is the response held by the SDK callback when run is invoked,
                            // and may be null.
                            handleResponse(model, callback)
                        }
                    })
                } else {
                    bfLocator.searchLocations(connection, query, false, object : ResponseCallback<LocationListResponse>() {
                        override fun run() {
                            handleResponse(model, callback)
                        }
                    })
                }
            } catch (exception: Exception) {
                // Only exceptions thrown while setting up or sending the request are caught here;
                // they are logged, reported and mapped to a failed empty result.
                Logger.errorObject(this, "Failed to search for dealers exception: ${exception.message}")
                crashlytics.onException(exception)
                callback.onResult(false, listOf())
            }
        } else {
            Logger.errorObject(this, "Network not available to search for dealers")
            callback.onResult(false, listOf())
        }
    }

    private fun handleResponse(value: LocationListResponse?, callback: DealerCallback) {
        // A null response counts as failure. Otherwise it is a success even when every location is
        // filtered out; for example, three locations where one lacks a phone give success with two
        // DealerRecords.
        value?.let {
            val filteredLocations = it.locations.filter { filterLocation -> isValidLocation(filterLocation) }
            callback.onResult(true, filteredLocations.map(::DealerRecord))
        } ?: callback.onResult(false, listOf())
    }

    /**
     * With rawDealerID false the prefix 91000 is prepended, so 1234 becomes 910001234; with true
     * the ID is sent unchanged. The short radius list and the country condition also apply to this
     * lookup.
     */
    fun searchByDealerId(dealerId: String, rawDealerID: Boolean, callback: DealerCallback) {
        var prefixedDealerID = dealerId
        if (!rawDealerID) prefixedDealerID = "91000$prefixedDealerID"

        val query = buildBaseQuery()

        query.complexWhere["externalid"] = hashMapOf("in" to prefixedDealerID)

        query.type = LocatorSearchRequest.SearchType.GETLIST

        executeQuery(query, callback)
    }

    // SDK methods

    fun initializeSdk() {
        try {
            // buildBaseQuery's result is discarded here; an exception from it or from initialize
            // is caught below, logged and reported.
            FaultCode.initialize(applicationContext, false, false, false)
            buildBaseQuery()
        } catch (exception: Exception) {
            Logger.errorObject(this, "Initialize Raltedex SDK Exception: ${exception.message}")
            crashlytics.onException(exception)
        }
    }

    /**
     * executeQuery calls this once per query, so no connection config is shared between searches.
     */
    fun createConnection(): CollectorConfig =
        CollectorConfig(applicationContext)

    fun createQuery(): LocatorSearchRequest = LocatorSearchRequest()

    /**
     * A location is kept only if the externalid and soldto attributes, client key, name, first
     * address line, city, postal code and phone are all non-blank. The region field must also be
     * set; for example, a US dealer with everything except state is dropped.
     */
    fun isValidLocation(location: StoreLocation): Boolean {
        val externalID = getStringProperty(location, "externalid")
        val soldTo = getStringProperty(location, "soldto")

        return !(externalID.isBlank()
                || soldTo.isBlank()
                || location.clientKey.isNullOrBlank()
                || location.name.isNullOrBlank()
                || location.address1.isNullOrBlank()
                || location.city.isNullOrBlank()
                || location.postalCode.isNullOrBlank()
                || location.phone.isNullOrBlank()
                || when (profileInteractor.isCanada()) {
            // The region field checked depends on the profile's country, matching the country
            // condition set in buildBaseQuery.
            true -> location.province.isNullOrBlank()
            false -> location.state.isNullOrBlank()
        })
    }

    /**
     * Single result hook for every search; within this class, a false success always comes with an
     * empty list.
     */
    interface DealerCallback {
        fun onResult(success: Boolean, locations: List<DealerRecord>)
    }

    /**
     * The four list callbacks (location, name, free text, external ID) behave the same way. They
     * resume with Success and the list on success, and with UnknownApiError and an empty message
     * on failure or when the coroutine has been cancelled.
     */
    private class LocationResultCallback(private val continuation: CancellableContinuation<ApiResult<ApiError, List<DealerRecord>>>) : DealerCallback {
        override fun onResult(success: Boolean, locations: List<DealerRecord>) {
            if (continuation.isCancelled) {
                continuation.resume(ApiResult.Error(ApiError.UnknownApiError("")))
                return
            }
            if (success) {
                continuation.resume(ApiResult.Success(locations))
            } else {
                continuation.resume(ApiResult.Error(ApiError.UnknownApiError("")))
            }
        }
    }

    private class NameResultCallback(private val continuation: CancellableContinuation<ApiResult<ApiError, List<DealerRecord>>>) : DealerCallback {
        override fun onResult(success: Boolean, locations: List<DealerRecord>) {
            if (continuation.isCancelled) {
                continuation.resume(ApiResult.Error(ApiError.UnknownApiError("")))
                return
            }
            if (success) {
                continuation.resume(ApiResult.Success(locations))
            } else {
                continuation.resume(ApiResult.Error(ApiError.UnknownApiError("")))
            }
        }
    }

    private class StringLocatorResultCallback(private val continuation: CancellableContinuation<ApiResult<ApiError, List<DealerRecord>>>) : DealerCallback {
        override fun onResult(success: Boolean, locations: List<DealerRecord>) {
            if (continuation.isCancelled) {
                continuation.resume(ApiResult.Error(ApiError.UnknownApiError("")))
                return
            }
            if (success) {
                continuation.resume(ApiResult.Success(locations))
            } else {
                continuation.resume(ApiResult.Error(ApiError.UnknownApiError("")))
            }
        }
    }

    private class ExternalIdResultCallback(private val continuation: CancellableContinuation<ApiResult<ApiError, List<DealerRecord>>>) : DealerCallback {
        override fun onResult(success: Boolean, locations: List<DealerRecord>) {
            if (continuation.isCancelled) {
                continuation.resume(ApiResult.Error(ApiError.UnknownApiError("")))
                return
            }
            if (success) {
                continuation.resume(ApiResult.Success(locations))
            } else {
                continuation.resume(ApiResult.Error(ApiError.UnknownApiError("")))
            }
        }
    }

    /**
     * Takes a plain Continuation, so there is no cancellation check. The first match wins, and any
     * failure or empty match falls back to a record built from the account data.
     */
    private class ResolvedDealerCallback(private val continuation: Continuation<ApiResult<ApiError, DealerRecord?>>, private val result: AccountMyDealerV6) : DealerCallback {
        override fun onResult(success: Boolean, locations: List<DealerRecord>) {
            if (success && locations.isNotEmpty()) {
                // Use the new data about the dealer
                continuation.resume(ApiResult.Success(locations.first()))
            } else {
                // Make a default record to return
                continuation.resume(ApiResult.Success(DealerRecord(result)))
            }
        }
    }

    /**
     * An empty but successful search yields null, while a failed search yields a record of empty
     * strings plus the searched ID; when several dealers match, only the first is used.
     */
    private class ResolvedDealerByIdCallback(private val continuation: Continuation<ApiResult<ApiError, DealerRecord?>>, private val externalID: String) : DealerCallback {
        override fun onResult(success: Boolean, locations: List<DealerRecord>) {
            if (success) {
                if (locations.isEmpty()) {
                    // Make a default record to return
                    continuation.resume(ApiResult.Success(null))
                } else {
                    // Use the new data about the dealer
                    continuation.resume(ApiResult.Success(locations.first()))
                }
            } else {
                // Make a default record to return
                val result = AccountMyDealerV6("", "", "", "", externalID)
                continuation.resume(ApiResult.Success(DealerRecord(result)))
            }
        }
    }
}
