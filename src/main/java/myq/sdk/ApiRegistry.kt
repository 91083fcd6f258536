/*
 * Holds one shared instance of each SDK API implementation, typed by the interface callers use, so
 * screens reach every service through a single Kotlin object. Most instances are built when the
 * object is first touched, but deviceApi and deviceInfoApi are built on their first read. Many
 * fields are only further names for an instance above them (accountApi, profileApi, trackerApi,
 * prodealerApi), so all of those names share one object and its state. The static functions give
 * Java callers getter forms, except createPartnerApi and createAuthApi, which build a fresh object
 * on each call.
 */
package myq.sdk

import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.AccountApi3
import myq.sdk.external.api.AccountStatusApi
import myq.sdk.external.api.ActivityNavigator
import myq.sdk.external.api.AmazonKeyApi
import myq.sdk.external.api.AmazonKeyQueryApi
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.external.api.AuthApi
import myq.sdk.external.api.AuthenticationApi
import myq.sdk.external.api.ConsentApi
import myq.sdk.external.api.CredentialsApi
import myq.sdk.external.api.DeviceApi
import myq.sdk.external.api.DeviceListApi
import myq.sdk.external.api.DeviceListApi2
import myq.sdk.external.api.DeviceLocationApi
import myq.sdk.external.api.DeviceQueryApi
import myq.sdk.external.api.DeviceRepository
import myq.sdk.external.api.FeedbackApi
import myq.sdk.external.api.FirebaseConfigApi
import myq.sdk.external.api.GuestApi
import myq.sdk.external.api.HistoryApi
import myq.sdk.external.api.InvitationApi
import myq.sdk.external.api.NotificationApi
import myq.sdk.external.api.OperationApi
import myq.sdk.external.api.PartnerApi
import myq.sdk.external.api.ProfileApi
import myq.sdk.external.api.ProvisioningApi
import myq.sdk.external.api.RegistrationApi
import myq.sdk.external.api.RemoteConfigApi
import myq.sdk.external.api.SubscriptionApi
import myq.sdk.external.api.UserDeviceApi
import myq.sdk.external.api.UserPermissionApi
import myq.sdk.external.api.UserServiceApi
import myq.sdk.external.api.account.AccountEvents
import myq.sdk.external.api.account.CombinedAccountApi
import myq.sdk.external.api.alert.AlertApiImpl
import myq.sdk.external.api.auth.AuthApiImpl
import myq.sdk.external.api.credentials.CredentialsApiImpl
import myq.sdk.external.api.dealer.DealerApiImpl
import myq.sdk.external.api.delivery_integration.AmazonKeyApiImpl
import myq.sdk.external.api.delivery_integration.DeliveryIntegrationApiImpl
import myq.sdk.external.api.device.DeviceApiImpl
import myq.sdk.external.api.device.SetupDeviceApiImpl
import myq.sdk.external.api.diagnostics.DiagnosticsApiImpl
import myq.sdk.external.api.feedback.FeedbackApiImpl
import myq.sdk.external.api.general.GeneralApiImpl
import myq.sdk.external.api.guest.GuestApiImpl
import myq.sdk.external.api.history.HistoryApiImpl
import myq.sdk.external.api.home.HomeAdsApi
import myq.sdk.external.api.home.HomeChipsApi
import myq.sdk.external.api.installer.InstallerApiImpl
import myq.sdk.external.api.invitation.InvitationApiImpl
import myq.sdk.external.api.notification.NotificationApiImpl
import myq.sdk.external.api.partner_auth.PartnerAuthRemote
import myq.sdk.external.api.pin.PinApi
import myq.sdk.external.api.privacy.PrivacyApi
import myq.sdk.external.api.prodealer.ProDealerApi
import myq.sdk.external.api.registration.UserRegistrationService
import myq.sdk.external.api.salesforce.SalesforceService
import myq.sdk.external.api.schedule.ScheduleService
import myq.sdk.external.api.smartdevice.SmartDeviceService
import myq.sdk.external.api.subscription.SubscriptionApiImpl
import myq.sdk.external.api.tracker.TrackerFacade
import myq.sdk.external.api.whatsnew.WhatsNewApi
import myq.sdk.internal.api.tracker.analytics.DeviceAnalyticsTracker
import myq.sdk.internal.api.tracker.analytics.SetupListener
import myq.sdk.internal.api.tracker.other.CameraTracker

/**
 * Kotlin builds this object once, on first access, running the property initializers from top to
 * bottom. Each eager field is therefore created at that moment, and the same reference is returned
 * to every later reader.
 */
object ApiRegistry {
    @JvmField val credentialsApi: CredentialsApi = CredentialsApiImpl()
    @JvmField val scheduleApi: UserDeviceApi = ScheduleService()
    @JvmField val smartDeviceApi: UserPermissionApi = SmartDeviceService()
    @JvmField val historyApi: HistoryApi = HistoryApiImpl()
    @JvmField val privacyApi: ConsentApi = PrivacyApi()
    @JvmField val alertApi: DeviceListApi = AlertApiImpl()
    @JvmField val subscriptionApi: SubscriptionApi = SubscriptionApiImpl()
    @JvmField val diagnosticsApi: AccountApi3 = DiagnosticsApiImpl()
    @JvmField val registrationApi: RegistrationApi = UserRegistrationService()
    @JvmField val feedbackApi: FeedbackApi = FeedbackApiImpl()
    @JvmField val invitationApi: InvitationApi = InvitationApiImpl()
    @JvmField val installerApi: OperationApi = InstallerApiImpl()
    @JvmField val dealerApi: DeviceLocationApi = DealerApiImpl()
    @JvmField val guestApi: GuestApi = GuestApiImpl()
    @JvmField val salesforceApi: ActivityNavigator = SalesforceService()
    @JvmField val notificationApi: NotificationApi = NotificationApiImpl()
    @JvmField val generalApi: UserServiceApi = GeneralApiImpl()
    @JvmField val homeApi: AmazonKeyApi = HomeAdsApi()
    @JvmField val whatsNewApi: FirebaseConfigApi = WhatsNewApi()
    @JvmField val profileApi: ProfileApi = myq.sdk.external.api.profile.ProfileApiImpl()
    @JvmField val accountApi: AccountApi = CombinedAccountApi()
    @JvmField val pinApi: PinApi = PinApi()
    @JvmField val partnerAuthApi: AuthApi = PartnerAuthRemote()
    /**
     * Both aliases hold the very references stored in accountApi and profileApi, seen through the
     * AccountEvents type; no second instance is created.
     */
    @JvmField val accountApiAlias: AccountEvents = accountApi
    @JvmField val profileApiAlias: AccountEvents = profileApi
    /**
     * More names under which the screens read accountApi; like the aliases above they must stay
     * below accountApi.
     */
    @JvmField val accountChangesObservable: AccountEvents = accountApi
    /**
     * userApi and AppSettings are two more references to the accountApi instance, typed as
     * AccountApi.
     */
    @JvmField val userApi: AccountApi = accountApi
    @JvmField val AppSettings: AccountApi = accountApi
    @JvmField val trackerApi: AnalyticsApi = TrackerFacade()
    /**
     * The same trackerApi instance under the names the screens read it by. They must stay below
     * trackerApi.
     */
    @JvmField val analyticsApi: AnalyticsApi = trackerApi
    @JvmField val analytics: AnalyticsApi = trackerApi
    @JvmField val analyticsTracker: AnalyticsApi = trackerApi
    @JvmField val AnalyticsTracker: AnalyticsApi = trackerApi
    @JvmField val tracker: AnalyticsApi = trackerApi
    @JvmField val internalTracker: AnalyticsApi = trackerApi
    @JvmField val api: AnalyticsApi = trackerApi
    @JvmField val provisioningApi: ProvisioningApi = myq.sdk.external.api.provisioning.ProvisioningApiImpl()
    /**
     * Built by lazy on the first read rather than with the eager fields. The default synchronized
     * mode means concurrent first reads still yield one DeviceApiImpl. The getter is renamed
     * deviceApiLazy because its default JVM name, getDeviceApi, would clash with the getDeviceApi
     * function below.
     */
    @get:JvmName("deviceApiLazy")
    val deviceApi: DeviceApi by lazy { DeviceApiImpl() }
    @JvmField val prodealerApi: DeviceListApi2 = ProDealerApi()
    /**
     * Same ProDealerApi instance as prodealerApi under a second name.
     */
    @JvmField val deviceListApiProDealer: DeviceListApi2 = prodealerApi
    @JvmField val deliveryIntegrationApi: AccountStatusApi = DeliveryIntegrationApiImpl()
    /**
     * Lazy like deviceApi, and renamed deviceInfoApiLazy so its getter does not clash with
     * getDeviceInfoApi.
     */
    @get:JvmName("deviceInfoApiLazy")
    val deviceInfoApi: DeviceQueryApi by lazy { SetupDeviceApiImpl() }
    @JvmField val deliveryIntegrationAltApi: AmazonKeyQueryApi = AmazonKeyApiImpl()
    @JvmField val homeV2Api: RemoteConfigApi = HomeChipsApi()

    /**
     * Returns a new PartnerApiImpl on every call; unlike the fields, nothing is cached, so two
     * callers get two separate objects.
     */
    @JvmStatic
    fun createPartnerApi(): PartnerApi {
        return myq.sdk.external.api.partner.PartnerApiImpl()
    }

    /**
     * Also builds a fresh AuthApiImpl per call, never reusing one.
     */
    @JvmStatic
    fun createAuthApi(): AuthenticationApi {
        return AuthApiImpl()
    }

    /**
     * Reading deviceApi here runs the lazy initializer on the first call and returns the cached
     * instance afterwards.
     */
    @JvmStatic
    fun getDeviceApi(): DeviceApi {
        return deviceApi
    }

    /**
     * Call form of the same lazy deviceApi; Kotlin allows a function and a property to share a
     * name.
     */
    @JvmStatic
    fun deviceApi(): DeviceApi = deviceApi

    @JvmStatic
    fun getDeviceInfoApi(): DeviceQueryApi {
        return deviceInfoApi
    }

    /**
     * Getters in the form some screens call; each returns the shared instance above.
     */
    @JvmStatic
    fun getTrackerApi(): AnalyticsApi = trackerApi

    @JvmStatic
    fun getPinApi(): PinApi = pinApi

    @JvmStatic
    fun getAccountApi(): AccountApi = accountApi

    /**
     * Hands out the lazy deviceApi instance under its DeviceRepository type, so this call also
     * creates it if no one has read it yet.
     */
    @JvmStatic
    fun getDeviceRepository(): DeviceRepository = deviceApi

    /**
     * Reads deviceAnalyticsTracker from the shared trackerApi on every call rather than keeping a
     * copy.
     */
    @JvmStatic
    fun getDeviceAnalyticsTracker(): DeviceAnalyticsTracker = trackerApi.deviceAnalyticsTracker

    /**
     * The camera set-up tracker of trackerApi, read both as a property and as a call.
     */
    @JvmStatic
    val cameraTracker: CameraTracker
        get() = trackerApi.appTracker

    /**
     * Call form of the cameraTracker property above; both return trackerApi.appTracker.
     */
    @JvmStatic
    fun cameraTracker(): CameraTracker = trackerApi.appTracker

    /**
     * Told when the phone's network connection comes and goes.
     */
    @JvmStatic
    fun networkStatusTracker(): SetupListener = trackerApi.amazonKeyTracker
}
