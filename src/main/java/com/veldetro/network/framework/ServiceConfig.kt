/*
 * Holds the URLs, headers, timeouts and flags the network layer is configured with, built through
 * the nested ServiceConfigBuilder. Callers chain the builder's setters, which each return the
 * builder, then call build(), which copies the builder's current values into a new ServiceConfig.
 * Each URL getter goes through resolveUrl, so any URL left null or empty resolves to baseUrl, and
 * changing baseUrl later with setBaseUrl changes every such getter at once. Most URLs also have
 * setters on the built object that take effect on the next getter call; the val fields can only be
 * set through the builder.
 */
package com.veldetro.network.framework

import android.text.TextUtils

/**
 * The constructor reads each field from the builder once; after build() returns, later builder
 * calls do not reach this instance, and a second build() yields a separate config with its own
 * field values.
 */
class ServiceConfig(builder: ServiceConfigBuilder) {
    /**
     * URL fields the builder left null stay null here; nothing fills them in, and only resolveUrl
     * substitutes baseUrl when a getter reads them.
     */
    private var userProfileUrl: String? = builder.userProfileUrl
    private val defaultUrl: String? = builder.defaultUrl
    private var deliveryUrl: String? = builder.deliveryUrl
    private var amazonServiceUrl: String? = builder.amazonServiceUrl
    private var authServiceUrl: String? = builder.authServiceUrl
    private var subscriptionUrl: String? = builder.subscriptionUrl
    /**
     * The one URL the builder requires as non-null; it is the fallback for every URL getter in
     * this class and can be replaced later through setBaseUrl.
     */
    private var baseUrl: String = builder.baseUrl
    private var cameraHostUrl: String? = builder.cameraHostUrl
    private var cameraServiceUrl: String? = builder.cameraServiceUrl
    private var dealerDiagnosticsUrl: String? = builder.dealerDiagnosticsUrl
    private var eventServiceUrl: String? = builder.eventServiceUrl
    private var gatewayServiceUrl: String? = builder.gatewayServiceUrl
    private var gdoServiceCustomUrl: String? = builder.gdoServiceCustomUrl
    private var lampServiceCustomUrl: String? = builder.lampServiceCustomUrl
    /**
     * accountServiceUrl and vkpUrl are val. Their getters can only change through setBaseUrl, and
     * only while these values are null or empty.
     */
    private var accountsUrl: String? = builder.accountsUrl
    private var gdoResolvedUrl: String? = builder.gdoResolvedUrl
    private var lockServiceUrl: String? = builder.lockServiceUrl
    private var qlinkServiceUrl: String? = builder.qlinkServiceUrl
    private var sceneServiceUrl: String? = builder.sceneServiceUrl
    private var alertsServiceUrl: String? = builder.alertsServiceUrl
    private var subscriptionServiceUrl: String? = builder.subscriptionServiceUrl
    private var tendCloudUrl: String? = builder.tendCloudUrl
    private var guestAccessUrl: String? = builder.guestAccessUrl
    private var deviceUrl: String? = builder.deviceUrl
    private var deliveryIntegrationUrl: String? = builder.deliveryIntegrationUrl
    private var pinUrl: String? = builder.pinUrl
    private var baseUrlV5: String? = builder.baseUrlV5
    private val accountServiceUrl: String? = builder.accountServiceUrl
    private var historyDetailUrl: String? = builder.historyDetailUrl
    private var generalUrl: String? = builder.generalUrl
    private var locationUrl: String? = builder.locationUrl
    private var accessToken: String? = builder.accessToken
    private val vkpUrl: String? = builder.vkpUrl
    private val profilesUrl: String? = builder.profilesUrl

    private var historyUrl: String? = builder.historyUrl
    private var notificationUrl: String? = builder.notificationUrl
    /**
     * Declared var but with no setter on this class, so, like subscriptionUrl, it is fixed at
     * build time apart from the baseUrl fallback.
     */
    private var websocketUrl: String? = builder.websocketUrl

    /**
     * The Observer the builder received through setObserver, returned unchanged by
     * getClientConfig; null unless setObserver was called with a value.
     */
    private val clientConfig: Observer? = builder.clientConfig
    /**
     * The same map object passed to the builder's setHeaders, not a copy, so later changes to a
     * mutable map show through here; null when setHeaders was never called.
     */
    val headers: Map<String, String>? = builder.headers

    /**
     * Both timeouts default to 20 in the builder; no range check is made, so zero or negative
     * values pass straight through to whatever reads them.
     */
    val connectTimeout = builder.connectTimeout
    val readTimeout = builder.readTimeout

    /**
     * The flags are vals copied from the builder, so each is fixed for the life of this config and
     * exposed only through its read-only property.
     */
    private val loggingEnabled: Boolean = builder.loggingEnabled
    val isLoggingEnabled: Boolean get() = loggingEnabled

    private val debugEnabled: Boolean = builder.debugEnabled
    val isDebugEnabled: Boolean get() = debugEnabled

    /**
     * Starts from the mock argument given to the builder's constructor.
     */
    private val mockEnabled: Boolean = builder.mockEnabled
    val isMockEnabled: Boolean get() = mockEnabled

    fun getClientConfig(): Observer? {
        return clientConfig
    }

    /**
     * The builder's cameraHostUrl(...) fills this field, while the builder's setCameraUrl fills
     * cameraServiceUrl instead.
     */
    fun getCameraHostUrl(): String {
        return resolveUrl(cameraHostUrl)
    }

    /**
     * Takes effect on the next getter call; passing an empty string makes getCameraHostUrl fall
     * back to baseUrl again.
     */
    fun setCameraHostUrl(url: String) {
        cameraHostUrl = url
    }

    fun getLocationUrl(): String {
        return resolveUrl(locationUrl)
    }

    fun setLocationUrl(url: String) {
        locationUrl = url
    }

    fun getGeneralUrl(): String {
        return resolveUrl(generalUrl)
    }

    fun setGeneralUrl(url: String) {
        generalUrl = url
    }

    fun getWebsocketUrl(): String {
        return resolveUrl(websocketUrl)
    }

    fun getSubscriptionServiceUrl(): String {
        return resolveUrl(subscriptionServiceUrl)
    }

    fun setSubscriptionServiceUrl(subscriptionServiceUrl: String) {
        this.subscriptionServiceUrl = subscriptionServiceUrl
    }

    /**
     * Distinct from subscriptionServiceUrl above: this reads subscriptionUrl, which only the
     * builder's setSubscriptionUrl fills, with no setter on this class.
     */
    fun getSubscriptionUrl(): String {
        return resolveUrl(subscriptionUrl)
    }

    fun getAmazonServiceUrl(): String {
        return resolveUrl(amazonServiceUrl)
    }

    fun setAmazonServiceUrl(amazonServiceApiUrl: String) {
        amazonServiceUrl = amazonServiceApiUrl
    }

    fun getGatewayServiceUrl(): String {
        return resolveUrl(gatewayServiceUrl)
    }

    fun setGatewayServiceUrl(gatewayServiceUrl: String) {
        this.gatewayServiceUrl = gatewayServiceUrl
    }

    fun getQlinkServiceUrl(): String {
        return resolveUrl(qlinkServiceUrl)
    }

    fun setQlinkServiceUrl(qlinkServiceApiUrl: String) {
        qlinkServiceUrl = qlinkServiceApiUrl
    }

    fun getAuthServiceUrl(): String {
        return resolveUrl(authServiceUrl)
    }

    fun setAuthServiceUrl(authServiceApiUrl: String) {
        authServiceUrl = authServiceApiUrl
    }

    fun getGdoServiceCustomUrl(): String {
        return resolveUrl(gdoServiceCustomUrl)
    }

    fun setGdoServiceCustomUrl(gdoServiceCustomUrl: String) {
        this.gdoServiceCustomUrl = gdoServiceCustomUrl
    }

    fun getLampServiceCustomUrl(): String {
        return resolveUrl(lampServiceCustomUrl)
    }

    fun setLampServiceCustomUrl(lampServiceCustomUrl: String) {
        this.lampServiceCustomUrl = lampServiceCustomUrl
    }

    /**
     * Filled by the builder's setGdoResolvedUrl or by setGdoResolvedUrl below; it is separate from
     * gdoServiceCustomUrl, which the builder's setGdoUrl fills.
     */
    fun getGdoResolvedUrl(): String {
        return resolveUrl(gdoResolvedUrl)
    }

    fun getAccountsUrl(): String {
        return resolveUrl(accountsUrl)
    }

    fun setAccountsUrl(url: String) {
        accountsUrl = url
    }

    fun setGdoResolvedUrl(gdoResolvedUrl: String) {
        this.gdoResolvedUrl = gdoResolvedUrl
    }

    fun getAccountServiceUrl(): String {
        return resolveUrl(accountServiceUrl)
    }

    fun getBaseUrlV5(): String {
        return resolveUrl(baseUrlV5)
    }

    fun setBaseUrlV5(url: String) {
        baseUrlV5 = url
    }

    fun getDeviceUrl(): String {
        return resolveUrl(deviceUrl)
    }

    fun setDeviceUrl(url: String) {
        deviceUrl = url
    }

    fun getCameraServiceUrl(): String {
        return resolveUrl(cameraServiceUrl)
    }

    fun setCameraServiceUrl(cameraServiceUrl: String) {
        this.cameraServiceUrl = cameraServiceUrl
    }

    fun getGuestAccessUrl(): String {
        return resolveUrl(guestAccessUrl)
    }

    fun setGuestAccessUrl(url: String) {
        guestAccessUrl = url
    }

    fun getUserProfileUrl(): String {
        return resolveUrl(userProfileUrl)
    }

    fun setUserProfileUrl(url: String) {
        userProfileUrl = url
    }

    fun getHistoryUrl(): String {
        return resolveUrl(historyUrl)
    }

    fun setHistoryUrl(url: String) {
        historyUrl = url
    }

    fun getVkpUrl(): String {
        return resolveUrl(vkpUrl)
    }

    fun setSceneServiceUrl(sceneServiceApiUrl: String) {
        sceneServiceUrl = sceneServiceApiUrl
    }

    fun getSceneServiceUrl(): String {
        return resolveUrl(sceneServiceUrl)
    }

    fun getAlertsServiceUrl(): String {
        return resolveUrl(alertsServiceUrl)
    }

    fun setAlertsServiceUrl(alertsServiceApiUrl: String) {
        alertsServiceUrl = alertsServiceApiUrl
    }

    fun setTendCloudUrl(tendCloudUrl: String) {
        this.tendCloudUrl = tendCloudUrl
    }

    fun setHistoryDetailUrl(url: String) {
        historyDetailUrl = url
    }

    fun getDeliveryIntegrationUrl(): String {
        return resolveUrl(deliveryIntegrationUrl)
    }

    fun setDeliveryIntegrationUrl(url: String) {
        deliveryIntegrationUrl = url
    }

    /**
     * defaultUrl is a val filled only by the builder's defaultUrl(...) call, so after build() only
     * setBaseUrl can change this result, and only when defaultUrl is null or empty.
     */
    fun getDefaultUrl(): String {
        return resolveUrl(defaultUrl)
    }

    fun getDealerDiagnosticsUrl(): String {
        return resolveUrl(dealerDiagnosticsUrl)
    }

    fun setDealerDiagnosticsUrl(url: String) {
        dealerDiagnosticsUrl = url
    }

    fun getTendCloudUrl(): String {
        return resolveUrl(tendCloudUrl)
    }

    fun getPinUrl(): String {
        return resolveUrl(pinUrl)
    }

    fun setPinUrl(url: String) {
        pinUrl = url
    }

    fun getDeliveryUrl(): String {
        return resolveUrl(deliveryUrl)
    }

    fun setDeliveryUrl(deliveryUrl: String) {
        this.deliveryUrl = deliveryUrl
    }

    fun getNotificationUrl(): String {
        return resolveUrl(notificationUrl)
    }

    fun setNotificationUrl(url: String) {
        notificationUrl = url
    }

    fun getEventServiceUrl(): String {
        return resolveUrl(eventServiceUrl)
    }

    fun setEventServiceUrl(eventServiceApiUrl: String) {
        eventServiceUrl = eventServiceApiUrl
    }

    fun getLockServiceUrl(): String {
        return resolveUrl(lockServiceUrl)
    }

    fun setLockServiceUrl(lockServiceUrl: String) {
        this.lockServiceUrl = lockServiceUrl
    }

    fun getHistoryDetailUrl(): String {
        return resolveUrl(historyDetailUrl)
    }

    /**
     * Replaces the stored token; null is accepted and leaves no token stored.
     */
    fun setAccessToken(token: String?) {
        accessToken = token
    }

    // Falls back to the base URL when no specific URL is set.
    private fun resolveUrl(url: String?): String {
        // TextUtils.isEmpty is true for null and for a zero-length string, so both fall back to
        // baseUrl; the !! only runs when isEmpty was false, which means url is non-null. A string
        // of spaces is not empty and is returned as is. Example: with baseUrl B, a pinUrl of null
        // or "" gives B, and a pinUrl of P gives P.
        return if (TextUtils.isEmpty(url)) baseUrl else url!!
    }

    /**
     * Only baseUrl and the mock flag are required; every other value starts as null, false or 20
     * and is changed through the chained setters below, and each property's private set keeps it
     * writable only from inside the builder.
     */
    class ServiceConfigBuilder(baseUrl: String, mock: Boolean) {
        var userProfileUrl: String? = null
            private set
        var vkpUrl: String? = null
            private set
        var historyUrl: String? = null
            private set
        var deliveryUrl: String? = null
            private set
        var amazonServiceUrl: String? = null
            private set
        var subscriptionUrl: String? = null
            private set
        var authServiceUrl: String? = null
            private set
        var defaultUrl: String? = null
            private set
        var cameraHostUrl: String? = null
            private set
        var deliveryIntegrationUrl: String? = null
            private set
        var dealerDiagnosticsUrl: String? = null
            private set
        var eventServiceUrl: String? = null
            private set
        var profilesUrl: String? = null
            private set
        var clientConfig: Observer? = null
            private set
        var gdoServiceCustomUrl: String? = null
            private set
        var lampServiceCustomUrl: String? = null
            private set
        var gdoResolvedUrl: String? = null
            private set
        var qlinkServiceUrl: String? = null
            private set
        var gatewayServiceUrl: String? = null
            private set
        var lockServiceUrl: String? = null
            private set
        var headers: Map<String, String>? = null
            private set
        var websocketUrl: String? = null
            private set
        var cameraServiceUrl: String? = null
            private set
        var accountServiceUrl: String? = null
            private set
        var accountsUrl: String? = null
            private set
        var accessToken: String? = null
            private set

        var sceneServiceUrl: String? = null
            private set
        var alertsServiceUrl: String? = null
            private set
        var subscriptionServiceUrl: String? = null
            private set
        var tendCloudUrl: String? = null
            private set
        var guestAccessUrl: String? = null
            private set
        var deviceUrl: String? = null
            private set
        var baseUrlV5: String? = null
            private set
        var historyDetailUrl: String? = null
            private set
        var pinUrl: String? = null
            private set
        var generalUrl: String? = null
            private set
        var locationUrl: String? = null
            private set
        var notificationUrl: String? = null
            private set

        /**
         * Used as is when setConnectTimeout or setReadTimeout is never called.
         */
        var connectTimeout = 20
            private set
        var readTimeout = 20
            private set

        var loggingEnabled = false
            private set
        var debugEnabled = false
            private set
        var mockEnabled = mock
            private set
        /**
         * No builder method changes this, so it keeps the constructor value until build();
         * afterwards ServiceConfig.setBaseUrl changes only the built config's copy.
         */
        var baseUrl: String = baseUrl
            private set

        /**
         * Each setter stores its argument, null included, and returns this builder so calls can be
         * chained; calling one twice keeps the last value.
         */
        fun setUserProfileUrl(url: String?): ServiceConfigBuilder {  userProfileUrl = url; return this }
        fun setHistoryUrl(url: String?): ServiceConfigBuilder {  historyUrl = url; return this }
        fun setHeaders(headers: Map<String, String>?): ServiceConfigBuilder {  this.headers = headers; return this }
        fun defaultUrl(url: String?): ServiceConfigBuilder {  defaultUrl = url; return this }
        /**
         * Fills cameraServiceUrl; cameraHostUrl is filled by cameraHostUrl(...) instead.
         */
        fun setCameraUrl(url: String?): ServiceConfigBuilder {  cameraServiceUrl = url; return this }
        fun setSubscriptionUrl(url: String?): ServiceConfigBuilder {  subscriptionUrl = url; return this }
        fun setDealerDiagnosticsUrl(url: String?): ServiceConfigBuilder {  dealerDiagnosticsUrl = url; return this }

        /**
         * Several setters use shorter names than the fields they fill: setAuthUrl fills
         * authServiceUrl, setAmazonUrl amazonServiceUrl, setGdoUrl gdoServiceCustomUrl, setLampUrl
         * lampServiceCustomUrl, setLockUrl lockServiceUrl and setGatewayUrl gatewayServiceUrl.
         */
        fun setAuthUrl(url: String?): ServiceConfigBuilder {  authServiceUrl = url; return this }
        fun setGeneralUrl(url: String?): ServiceConfigBuilder {  generalUrl = url; return this }
        fun websocketUrl(url: String?): ServiceConfigBuilder {  websocketUrl = url; return this }
        fun setAmazonUrl(url: String?): ServiceConfigBuilder {  amazonServiceUrl = url; return this }
        fun setAccountServiceUrl(url: String?): ServiceConfigBuilder {  accountServiceUrl = url; return this }
        fun setGdoUrl(url: String?): ServiceConfigBuilder {  gdoServiceCustomUrl = url; return this }
        fun setLampUrl(url: String?): ServiceConfigBuilder {  lampServiceCustomUrl = url; return this }
        fun setLockUrl(url: String?): ServiceConfigBuilder {  lockServiceUrl = url; return this }
        fun setGdoResolvedUrl(url: String?): ServiceConfigBuilder {  gdoResolvedUrl = url; return this }
        fun setGatewayUrl(url: String?): ServiceConfigBuilder {  gatewayServiceUrl = url; return this }

        fun setConnectTimeout(timeout: Int): ServiceConfigBuilder {  connectTimeout = timeout; return this }
        fun setDeliveryUrl(url: String?): ServiceConfigBuilder {  deliveryUrl = url; return this }

        fun setLoggingEnabled(enabled: Boolean): ServiceConfigBuilder {  loggingEnabled = enabled; return this }
        fun setReadTimeout(timeout: Int): ServiceConfigBuilder {  readTimeout = timeout; return this }
        /**
         * Fills eventServiceUrl, read back through getEventServiceUrl.
         */
        fun setEventsUrl(url: String?): ServiceConfigBuilder {  eventServiceUrl = url; return this }

        fun cameraHostUrl(url: String?): ServiceConfigBuilder {  cameraHostUrl = url; return this }
        fun setObserver(clientConfig: Observer?): ServiceConfigBuilder {  this.clientConfig = clientConfig; return this }
        /**
         * Fills sceneServiceUrl, which getSceneServiceUrl returns.
         */
        fun setScheduleUrl(url: String?): ServiceConfigBuilder {  sceneServiceUrl = url; return this }
        fun setAlertsUrl(url: String?): ServiceConfigBuilder {  alertsServiceUrl = url; return this }
        fun setSubscriptionServiceUrl(url: String?): ServiceConfigBuilder {  subscriptionServiceUrl = url; return this }
        fun setQlinkUrl(url: String?): ServiceConfigBuilder {  qlinkServiceUrl = url; return this }
        fun setTendCloudUrl(url: String?): ServiceConfigBuilder {  tendCloudUrl = url; return this }
        fun locationUrl(url: String?): ServiceConfigBuilder {  locationUrl = url; return this }
        fun notificationUrl(url: String?): ServiceConfigBuilder {  notificationUrl = url; return this }
        fun setGuestAccessUrl(url: String?): ServiceConfigBuilder {  guestAccessUrl = url; return this }
        fun setDeviceUrl(url: String?): ServiceConfigBuilder {  deviceUrl = url; return this }
        fun setBaseUrlV5(url: String?): ServiceConfigBuilder {  baseUrlV5 = url; return this }
        fun setHistoryDetailUrl(url: String?): ServiceConfigBuilder {  historyDetailUrl = url; return this }
        fun setAccountsUrl(url: String?): ServiceConfigBuilder {  accountsUrl = url; return this }
        fun setPinUrl(url: String?): ServiceConfigBuilder {  pinUrl = url; return this }
        fun setDeliveryIntegrationUrl(url: String?): ServiceConfigBuilder {  deliveryIntegrationUrl = url; return this }
        fun setVkpUrl(url: String?): ServiceConfigBuilder {  vkpUrl = url; return this }
        fun setProfilesUrl(url: String?): ServiceConfigBuilder {  profilesUrl = url; return this }
        /**
         * Each call creates a new ServiceConfig from the builder's current values, so one builder
         * can produce several configs that then change independently.
         */
        fun build(): ServiceConfig { return ServiceConfig(this) }
    }

    /**
     * Changes the fallback for every getter whose own URL is null or empty, vals included, without
     * touching URLs that are set. Example: with locationUrl null and pinUrl P, after
     * setBaseUrl(B2) getLocationUrl returns B2 while getPinUrl still returns P.
     */
    fun setBaseUrl(baseUrl: String) { this.baseUrl = baseUrl }
}
