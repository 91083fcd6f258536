/*
 * Builds one network stack per component and pushes its parts into service objects through member
 * injection. Builder.build() checks that a NetworkModule and an AppCheckTokenHolder were set and
 * fills every other module with a default. The private constructor then runs initialize, which
 * only creates providers, so no interceptor, client, Gson or API object exists until some
 * provider's get() is first called. Most providers are wrapped with DoubleCheck, so each yields
 * one instance for the component's life. Services injected by one component therefore share one
 * Gson and one CallBenchmark, and their API proxies come from one Retrofit.Builder, OkHttpClient
 * and ServiceConfig. Each public inject method hands its argument to a private helper that sets
 * the logger, benchmark and Gson, then the API proxy or proxies that service uses.
 */
package com.veldetro.network.framework.di;

import com.veldetro.network.framework.Observer;
import com.veldetro.network.framework.ServiceConfig;
import com.veldetro.network.framework.ServiceProvider;
import com.veldetro.network.framework.TokenAuthenticator;
import com.veldetro.network.framework.network.OAuthInterceptor;
import com.veldetro.network.framework.network.OAuthInterceptor2;
import com.veldetro.network.framework.network.retrofit.CxsService;
import com.veldetro.network.framework.network.retrofit.DeliverySettingsService;
import com.veldetro.network.framework.network.retrofit.DeviceV5Service;
import com.veldetro.network.framework.network.retrofit.DeviceWorkflowApi;
import com.veldetro.network.framework.network.retrofit.ExternalUrlService;
import com.veldetro.network.framework.network.retrofit.LearnModeService;
import com.veldetro.network.framework.network.retrofit.OAuthService;
import com.veldetro.network.framework.network.retrofit.PartnerService;
import com.veldetro.network.framework.network.retrofit.TokenService;
import com.veldetro.network.framework.network.retrofit.UserDeviceAccessService;
import com.veldetro.network.framework.network.retrofit.WifiProvisionService;
import com.veldetro.network.framework.network.retrofit.deserializer.EventDeserializerFactory;
import com.veldetro.network.framework.network.retrofit.deserializer.DeviceDeserializerFactory;
import com.veldetro.network.framework.network.retrofit.deserializer.ScheduleDeserializerFactory;
import com.veldetro.network.framework.network.retrofit.deserializer.CalendarDeserializerFactory;
import com.veldetro.network.framework.network.retrofit.deserializer.AlertRuleDeserializerFactory;
import com.veldetro.network.framework.network.retrofit.v6.accounthistory.AccountHistoryApi;
import com.veldetro.network.framework.network.retrofit.v6.accounthistory.DeviceHistoryApi;
import com.veldetro.network.framework.network.retrofit.v6.accounts.AccountAccessApi;
import com.veldetro.network.framework.network.retrofit.v6.accounts.AccountDealerApi;
import com.veldetro.network.framework.network.retrofit.v6.accounts.AccountsApi;
import com.veldetro.network.framework.network.retrofit.v6.accounts.InstallerApi;
import com.veldetro.network.framework.network.retrofit.v6.alerts.AlertsApi;
import com.veldetro.network.framework.network.retrofit.v6.delivery.DeliveryApi;
import com.veldetro.network.framework.network.retrofit.v6.deliveryintegration.DeliveryIntegrationApi;
import com.veldetro.network.framework.network.retrofit.v6.devices.CameraApi;
import com.veldetro.network.framework.network.retrofit.v6.devices.DoorOpenerApi;
import com.veldetro.network.framework.network.retrofit.v6.devices.DoorOpenerWorkflowApi;
import com.veldetro.network.framework.network.retrofit.v6.devices.LampApi;
import com.veldetro.network.framework.network.retrofit.v6.devices.LockApi;
import com.veldetro.network.framework.network.retrofit.v6.devices.VkpApi;
import com.veldetro.network.framework.network.retrofit.v6.gateways.GatewayApi;
import com.veldetro.network.framework.network.retrofit.v6.general.ContentLookupApi;
import com.veldetro.network.framework.network.retrofit.v6.general.GeneralInfoApi;
import com.veldetro.network.framework.network.retrofit.v6.guestaccess.AccessScheduleApi;
import com.veldetro.network.framework.network.retrofit.v6.guestaccess.AccountUserApi;
import com.veldetro.network.framework.network.retrofit.v6.guestaccess.InvitationApi;
import com.veldetro.network.framework.network.retrofit.v6.guestaccess.InvitationScheduleApi;
import com.veldetro.network.framework.network.retrofit.v6.guestaccess.MyInvitationApi;
import com.veldetro.network.framework.network.retrofit.v6.notification.NotificationPhoneApi;
import com.veldetro.network.framework.network.retrofit.v6.pin.PinApi;
import com.veldetro.network.framework.network.retrofit.v6.profiles.DataProtectionApi;
import com.veldetro.network.framework.network.retrofit.v6.profiles.MyProfileApi;
import com.veldetro.network.framework.network.retrofit.v6.profiles.ProfileAccountApi;
import com.veldetro.network.framework.network.retrofit.v6.profiles.SalesforceContactApi;
import com.veldetro.network.framework.network.retrofit.v6.profiles.SmartDeviceApi;
import com.veldetro.network.framework.network.retrofit.v6.profiles.UserApi;
import com.veldetro.network.framework.network.retrofit.v6.subscription.SubscriptionCameraApi;
import com.veldetro.network.framework.network.retrofit.v6.subscription.SubscriptionFeedbackApi;
import com.veldetro.network.framework.di.v6.AccountHistoryModule;
import com.veldetro.network.framework.di.v6.AccountHistoryServiceFactory;
import com.veldetro.network.framework.di.v6.AccountHistoryDetailFactory;
import com.veldetro.network.framework.di.v6.AccountsModule;
import com.veldetro.network.framework.di.v6.AccountsServiceFactory;
import com.veldetro.network.framework.di.v6.AccountsDetailFactory;
import com.veldetro.network.framework.di.v6.AccountsSummaryFactory;
import com.veldetro.network.framework.di.v6.AccountsExtraModule;
import com.veldetro.network.framework.di.v6.AccountsProfileFactory;
import com.veldetro.network.framework.di.v6.AlertsModule;
import com.veldetro.network.framework.di.v6.AlertsServiceFactory;
import com.veldetro.network.framework.di.v6.DevicesModule;
import com.veldetro.network.framework.di.v6.CameraApiFactory;
import com.veldetro.network.framework.di.v6.DoorOpenerApiFactory;
import com.veldetro.network.framework.di.v6.LampApiFactory;
import com.veldetro.network.framework.di.v6.LockApiFactory;
import com.veldetro.network.framework.di.v6.DoorOpenerWorkflowApiFactory;
import com.veldetro.network.framework.di.v6.VkpApiFactory;
import com.veldetro.network.framework.di.v6.DeliveryModule;
import com.veldetro.network.framework.di.v6.DeliveryFactory;
import com.veldetro.network.framework.di.v6.DeliveryIntegrationModule;
import com.veldetro.network.framework.di.v6.DeliveryIntegrationServiceFactory;
import com.veldetro.network.framework.di.v6.GatewaysModule;
import com.veldetro.network.framework.di.v6.GatewaysFactory;
import com.veldetro.network.framework.di.v6.GeneralModule;
import com.veldetro.network.framework.di.v6.GeneralFactory;
import com.veldetro.network.framework.di.v6.GeneralServiceFactory;
import com.veldetro.network.framework.di.v6.GuestAccessModule;
import com.veldetro.network.framework.di.v6.GuestAccessPrimaryFactory;
import com.veldetro.network.framework.di.v6.GuestAccessServiceFactory;
import com.veldetro.network.framework.di.v6.GuestAccessSecondaryFactory;
import com.veldetro.network.framework.di.v6.GuestAccessTertiaryFactory;
import com.veldetro.network.framework.di.v6.GuestAccessQuaternaryFactory;
import com.veldetro.network.framework.di.v6.NotificationModule;
import com.veldetro.network.framework.di.v6.NotificationServiceFactory;
import com.veldetro.network.framework.di.v6.PinModule;
import com.veldetro.network.framework.di.v6.PinFactory;
import com.veldetro.network.framework.di.v6.ProfilesModule;
import com.veldetro.network.framework.di.v6.ProfilesServiceFactory;
import com.veldetro.network.framework.di.v6.ProfilesDetailFactory;
import com.veldetro.network.framework.di.v6.MyProfileApiFactory;
import com.veldetro.network.framework.di.v6.SalesforceContactApiFactory;
import com.veldetro.network.framework.di.v6.SmartDeviceApiFactory;
import com.veldetro.network.framework.di.v6.UserApiFactory;
import com.veldetro.network.framework.di.v6.SubscriptionModule;
import com.veldetro.network.framework.di.v6.SubscriptionFeedbackApiFactory;
import com.veldetro.network.framework.di.v6.SubscriptionCameraApiFactory;
import com.veldetro.network.framework.service.ApiService;
import com.veldetro.network.framework.service.ApiServiceInjector;
import com.veldetro.network.framework.service.AmazonAuthService;
import com.veldetro.network.framework.service.AmazonAuthServiceInjector;
import com.veldetro.network.framework.service.AuthService;
import com.veldetro.network.framework.service.BetaFeedbackService;
import com.veldetro.network.framework.service.BetaFeedbackServiceInjector;
import com.veldetro.network.framework.service.CameraService;
import com.veldetro.network.framework.service.CameraServiceInjector;
import com.veldetro.network.framework.service.DataStore;
import com.veldetro.network.framework.service.DataStoreInjector;
import com.veldetro.network.framework.service.DeliveryServiceInjector;
import com.veldetro.network.framework.service.DeviceInjector;
import com.veldetro.network.framework.service.DeviceService2;
import com.veldetro.network.framework.service.DeviceService2Injector;
import com.veldetro.network.framework.service.DeviceServiceInjector;
import com.veldetro.network.framework.service.FrameworkFieldInjector;
import com.veldetro.network.framework.service.ProvisioningService;
import com.veldetro.network.framework.service.ProvisioningServiceInjector;
import com.veldetro.network.framework.service.QLinkService;
import com.veldetro.network.framework.service.QLinkServiceInjector;
import com.veldetro.network.framework.service.SceneService;
import com.veldetro.network.framework.service.SceneServiceInjector;
import com.veldetro.network.framework.service.SubscriptionService;
import com.veldetro.network.framework.service.SubscriptionServiceInjector;
import com.veldetro.network.framework.service.TendCloudService;
import com.veldetro.network.framework.service.TendCloudServiceInjector;
import com.veldetro.network.framework.service.TendService;
import com.veldetro.network.framework.service.TendServiceInjector;
import com.veldetro.network.framework.service.UserDeviceService;
import com.veldetro.network.framework.service.UserDeviceServiceInjector;
import com.veldetro.network.framework.service.VgdoLearningService;
import com.veldetro.network.framework.service.benchmark.CallBenchmark;
import com.veldetro.network.framework.service.v6.accounthistory.AccountHistoryAuxInjector;
import com.veldetro.network.framework.service.v6.accounthistory.AccountHistoryInjector;
import com.veldetro.network.framework.service.v6.accounthistory.AccountHistoryService;
import com.veldetro.network.framework.service.v6.accounthistory.DeviceHistoryService;
import com.veldetro.network.framework.service.v6.accounts.AccountsAuxInjector;
import com.veldetro.network.framework.service.v6.accounts.AccountsFourthInjector;
import com.veldetro.network.framework.service.v6.accounts.AccountsInjector;
import com.veldetro.network.framework.service.v6.accounts.AccountsThirdInjector;
import com.veldetro.network.framework.service.v6.accounts.DealerDiagnosticsService;
import com.veldetro.network.framework.service.v6.accounts.InstallerProgramService;
import com.veldetro.network.framework.service.v6.accounts.MyAccountAccessService;
import com.veldetro.network.framework.service.v6.alerts.AlertsInjector;
import com.veldetro.network.framework.service.v6.alerts.AlertsService;
import com.veldetro.network.framework.service.v6.delivery.DeliveryInjector;
import com.veldetro.network.framework.service.v6.deliveryintegration.DeliveryIntegrationInjector;
import com.veldetro.network.framework.service.v6.deliveryintegration.DeliveryIntegrationService;
import com.veldetro.network.framework.service.v6.devices.DeviceService;
import com.veldetro.network.framework.service.v6.devices.DevicesAuxInjector;
import com.veldetro.network.framework.service.v6.devices.DevicesFourthInjector;
import com.veldetro.network.framework.service.v6.devices.DevicesInjector;
import com.veldetro.network.framework.service.v6.devices.DevicesThirdInjector;
import com.veldetro.network.framework.service.v6.devices.GdoDeviceService;
import com.veldetro.network.framework.service.v6.devices.LampDeviceService;
import com.veldetro.network.framework.service.v6.devices.LockService;
import com.veldetro.network.framework.service.v6.gateway.GatewayInjector;
import com.veldetro.network.framework.service.v6.gateway.GatewayService;
import com.veldetro.network.framework.service.v6.general.GeneralAuxInjector;
import com.veldetro.network.framework.service.v6.general.GeneralInjector;
import com.veldetro.network.framework.service.v6.general.GeneralService;
import com.veldetro.network.framework.service.v6.general.RegionContentService;
import com.veldetro.network.framework.service.v6.guest_access.AccessScheduleService;
import com.veldetro.network.framework.service.v6.guest_access.AccountGuestsService;
import com.veldetro.network.framework.service.v6.guest_access.AccountInvitationService;
import com.veldetro.network.framework.service.v6.guest_access.GuestAccessAuxInjector;
import com.veldetro.network.framework.service.v6.guest_access.GuestAccessFifthInjector;
import com.veldetro.network.framework.service.v6.guest_access.GuestAccessFourthInjector;
import com.veldetro.network.framework.service.v6.guest_access.GuestAccessInjector;
import com.veldetro.network.framework.service.v6.guest_access.GuestAccessThirdInjector;
import com.veldetro.network.framework.service.v6.guest_access.InvitationScheduleService;
import com.veldetro.network.framework.service.v6.guest_access.MyAccountInvitationService;
import com.veldetro.network.framework.service.v6.notification.NotificationEndpointBinder;
import com.veldetro.network.framework.service.v6.notification.NotificationService;
import com.veldetro.network.framework.service.v6.pin.PinEndpointBinder;
import com.veldetro.network.framework.service.v6.pin.PinService;
import com.veldetro.network.framework.service.v6.user_profile.CredentialsService;
import com.veldetro.network.framework.service.v6.user_profile.GdprService;
import com.veldetro.network.framework.service.v6.user_profile.MyProfileService;
import com.veldetro.network.framework.service.v6.user_profile.ProfileAddressBinder;
import com.veldetro.network.framework.service.v6.user_profile.ProfileDeviceBinder;
import com.veldetro.network.framework.service.v6.user_profile.ProfileEndpointBinder;
import com.veldetro.network.framework.service.v6.user_profile.ProfilePhotoBinder;
import com.veldetro.network.framework.service.v6.user_profile.ProfileSettingsBinder;
import com.veldetro.network.framework.service.v6.user_profile.ProfileStatusBinder;
import com.veldetro.network.framework.service.v6.user_profile.SalesforceContactIdService;
import com.veldetro.network.framework.service.v6.user_profile.SmartDeviceService;
import com.veldetro.network.framework.service.v6.user_profile.UserCreationService;
import com.google.gson.Gson;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;

/**
 * The caching lives in this instance's provider fields, so it holds per component and not across
 * components. Call builder(), set the required parts, then build(). After that, call the inject
 * methods or getNetworkBuilder in any order, because every provider is already assigned when the
 * constructor returns.
 */
public final class ServiceComponentImpl implements ServiceComponent {
    /**
     * Every provider field is assigned once in initialize and only read afterwards. Within this
     * class each API provider is read by exactly one private injector, so a field can be traced to
     * the single service it feeds. For example, userDeviceAccessService reaches only
     * injectUserDeviceServiceMembers.
     */
    private javax.inject.Provider<UserDeviceAccessService> userDeviceAccessService;
    private javax.inject.Provider<PinApi> pinApi;
    private javax.inject.Provider<GatewayApi> gatewayApi;
    private javax.inject.Provider<ExternalUrlService> externalUrlService;
    private javax.inject.Provider<CxsService> cxsService;
    private javax.inject.Provider<CameraApi> cameraApi;
    private javax.inject.Provider<SubscriptionCameraApi> subscriptionCameraApi;
    private javax.inject.Provider<SubscriptionFeedbackApi> subscriptionFeedbackApi;
    private javax.inject.Provider<OAuthService> oAuthService;
    private javax.inject.Provider<LearnModeService> learnModeService;
    private javax.inject.Provider<MyProfileApi> myProfileApi;
    private javax.inject.Provider<SmartDeviceApi> smartDeviceApi;
    private javax.inject.Provider<UserApi> userApi;
    private javax.inject.Provider<ProfileAccountApi> profileAccountApi;
    private javax.inject.Provider<SalesforceContactApi> salesforceContactApi;
    private javax.inject.Provider<DataProtectionApi> dataProtectionApi;
    private javax.inject.Provider<GeneralInfoApi> generalInfoApi;
    private javax.inject.Provider<ContentLookupApi> contentLookupApi;
    private javax.inject.Provider<AccountsApi> accountsApi;
    private javax.inject.Provider<InstallerApi> installerApi;
    private javax.inject.Provider<TokenService> tokenService;
    private javax.inject.Provider<Observer> observer;
    private javax.inject.Provider<AccountAccessApi> accountAccessApi;
    private javax.inject.Provider<AccountUserApi> accountUserApi;
    private javax.inject.Provider<AccessScheduleApi> accessScheduleApi;
    private javax.inject.Provider<InvitationApi> invitationApi;
    private NetworkModule networkModule;
    private javax.inject.Provider<MyInvitationApi> myInvitationApi;
    private ProvideSettingsFactory loggerProvider;
    private javax.inject.Provider<InvitationScheduleApi> invitationScheduleApi;
    /**
     * Both serviceProvider and httpClient receive this provider. Because it is cached, they see
     * the same TokenAuthenticator instance whenever either calls get(). That ties the
     * ServiceProvider returned by getNetworkBuilder to the client behind the API proxies.
     */
    private javax.inject.Provider<TokenAuthenticator> tokenAuthenticatorProvider;
    private javax.inject.Provider<DoorOpenerApi> doorOpenerApi;
    private javax.inject.Provider<ServiceProvider> serviceProvider;
    private javax.inject.Provider<LampApi> lampApi;
    /**
     * Cached, so every service injected by this component receives the same CallBenchmark object.
     * Only the first get() runs ProvideBenchmarkFactory.
     */
    private javax.inject.Provider<CallBenchmark> benchmarkProvider;
    private javax.inject.Provider<AccountHistoryApi> accountHistoryApi;
    /**
     * The five deserializer fields are plain factories with no DoubleCheck wrapper, and they are
     * read only inside initialize. There they feed gson, and secondDeserializer also feeds
     * fifthDeserializer. Since gson is cached, the Gson built from them is made once per
     * component.
     */
    private DeviceDeserializerFactory firstDeserializer;
    private javax.inject.Provider<DeviceHistoryApi> deviceHistoryApi;
    private CalendarDeserializerFactory secondDeserializer;
    private javax.inject.Provider<LockApi> lockApi;
    private AlertRuleDeserializerFactory thirdDeserializer;
    private javax.inject.Provider<AccountDealerApi> accountDealerApi;
    private ScheduleDeserializerFactory fourthDeserializer;
    private javax.inject.Provider<NotificationPhoneApi> notificationApi;
    private EventDeserializerFactory fifthDeserializer;
    private javax.inject.Provider<DeliveryApi> deliveryApi;
    /**
     * Cached Gson. setGson reads it on every injection, and the Retrofit builder factory receives
     * the same provider.
     */
    private javax.inject.Provider<Gson> gson;
    private javax.inject.Provider<DeliveryIntegrationApi> deliveryIntegrationApi;
    /**
     * One ServiceConfig per component. networkProvider, httpClient and every API factory receive
     * this same provider.
     */
    private javax.inject.Provider<ServiceConfig> serviceConfigProvider;
    private javax.inject.Provider<VkpApi> vkpApi;
    /**
     * Built from serviceConfigProvider and loggerProvider. Nothing in this class reads it except
     * the httpClient factory.
     */
    private javax.inject.Provider<OAuthInterceptor> networkProvider;
    /**
     * Takes only networkModule and loggerProvider. Like networkProvider, its only reader is the
     * httpClient factory.
     */
    private javax.inject.Provider<HttpLoggingInterceptor> loggingInterceptor;
    /**
     * Holds an OAuthInterceptor2 but is created by ProvideResponseParserFactory. It is one of the
     * six httpClient inputs and nothing else here reads it.
     */
    private javax.inject.Provider<OAuthInterceptor2> networkClientProvider;
    /**
     * The cached OkHttpClient. Its only reader is the retrofit factory, so the client is built no
     * earlier than the first request for a Retrofit.Builder.
     */
    private javax.inject.Provider<OkHttpClient> httpClient;
    /**
     * Provides a Retrofit.Builder, not a Retrofit. It is cached, so every API factory in
     * initialize receives the same Builder instance when it calls get().
     */
    private javax.inject.Provider<Retrofit.Builder> retrofit;
    private javax.inject.Provider<DeviceV5Service> deviceV5Service;
    /**
     * Fully qualified because the imported DeviceService is the v6 service class. This one is the
     * Retrofit interface that injectDeviceService2Members hands to DeviceService2.
     */
    private javax.inject.Provider<com.veldetro.network.framework.network.retrofit.DeviceService> deviceServiceApi;
    private javax.inject.Provider<DeliverySettingsService> deliverySettingsService;
    private javax.inject.Provider<AlertsApi> alertsApi;
    /**
     * Fully qualified because SceneService is imported from the service package. This field holds
     * the Retrofit interface of the same simple name, which is set on that service class.
     */
    private javax.inject.Provider<com.veldetro.network.framework.network.retrofit.SceneService> sceneServiceApi;
    private javax.inject.Provider<DeviceWorkflowApi> deviceWorkflowApi;
    private javax.inject.Provider<DoorOpenerWorkflowApi> doorOpenerWorkflowApi;
    private javax.inject.Provider<PartnerService> partnerService;
    private javax.inject.Provider<WifiProvisionService> wifiProvisionService;

    /**
     * Private, and only Builder.build() calls it, after the required parts have been checked.
     * initialize assigns providers only, so nothing is fetched from a module until a get()
     * happens.
     */
    private ServiceComponentImpl(Builder builder) {

        initialize(builder);
    }

    /**
     * Sets logger, benchmark and Gson, then binds myInvitationApi through
     * GuestAccessFifthInjector, and returns the same instance it was given. The first get() on any
     * API provider can pull in what it was created from: retrofit, then httpClient and gson, then
     * the interceptors, the TokenAuthenticator and serviceConfigProvider. The first injection of
     * an API-backed service is therefore where the network objects come into being.
     */
    private MyAccountInvitationService injectMyAccountInvitationServiceMembers(MyAccountInvitationService instance) {
        // The logger comes from a static call on the NetworkModule made on every injection, not
        // from the loggerProvider field.
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        // Returns the one cached CallBenchmark. A hundred injections of different services still
        // run ProvideBenchmarkFactory only once.
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        // gson.get() runs before the API get() below. On a component's very first injection the
        // Gson is built here, and the retrofit factory later receives this same cached instance.
        ApiServiceInjector.setGson(instance, this.gson.get());
        // myInvitationApi is built by GuestAccessQuaternaryFactory from guestAccessModule. A
        // second MyAccountInvitationService injected later receives the same cached API object.
        GuestAccessFifthInjector.injectService(instance, this.myInvitationApi.get());

        return instance;
    }

    /**
     * Binds myProfileApi through ProfileAddressBinder. This API and five others come from
     * builder.profileModule.
     */
    private MyProfileService injectMyProfileServiceMembers(MyProfileService instance) {
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        ApiServiceInjector.setGson(instance, this.gson.get());
        ProfileAddressBinder.setEndpoint(instance, this.myProfileApi.get());

        return instance;
    }

    /**
     * Binds notificationApi, the only provider created from notificationModule.
     */
    private NotificationService injectNotificationServiceMembers(NotificationService instance) {
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        ApiServiceInjector.setGson(instance, this.gson.get());
        NotificationEndpointBinder.setEndpoint(instance, this.notificationApi.get());

        return instance;
    }

    /**
     * DataStore receives partnerService, whose provider ProvideStatusApiFactory creates from
     * retrofitServiceFactory. It is set through DataStoreInjector.setRetrofitApi.
     */
    private DataStore injectDataStoreMembers(DataStore instance) {
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        ApiServiceInjector.setGson(instance, this.gson.get());
        DataStoreInjector.setRetrofitApi(instance, this.partnerService.get());

        return instance;
    }

    /**
     * ProvisioningService receives wifiProvisionService, the provider made by
     * ProvideCommandApiFactory.
     */
    private ProvisioningService injectProvisioningServiceMembers(ProvisioningService instance) {
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        ApiServiceInjector.setGson(instance, this.gson.get());
        ProvisioningServiceInjector.setRetrofitApi(instance, this.wifiProvisionService.get());

        return instance;
    }

    /**
     * QLinkService receives learnModeService, the provider made by ProvideScheduleApiFactory.
     */
    private QLinkService injectQLinkServiceMembers(QLinkService instance) {
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        ApiServiceInjector.setGson(instance, this.gson.get());
        QLinkServiceInjector.setRetrofitApi(instance, this.learnModeService.get());

        return instance;
    }

    private SalesforceContactIdService injectSalesforceContactIdServiceMembers(SalesforceContactIdService instance) {
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        ApiServiceInjector.setGson(instance, this.gson.get());
        ProfileDeviceBinder.setEndpoint(instance, this.salesforceContactApi.get());

        return instance;
    }

    /**
     * The parameter is the service class; sceneServiceApi holds the Retrofit interface of the same
     * simple name. Mixing up the two types would not match SceneServiceInjector.setRetrofitApi.
     */
    private SceneService injectSceneServiceMembers(SceneService instance) {
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        ApiServiceInjector.setGson(instance, this.gson.get());
        SceneServiceInjector.setRetrofitApi(instance, this.sceneServiceApi.get());

        return instance;
    }

    /**
     * Binds smartDeviceApi, made by SmartDeviceApiFactory from profileModule, through
     * ProfileSettingsBinder.
     */
    private SmartDeviceService injectSmartDeviceServiceMembers(SmartDeviceService instance) {
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        ApiServiceInjector.setGson(instance, this.gson.get());
        ProfileSettingsBinder.setEndpoint(instance, this.smartDeviceApi.get());

        return instance;
    }

    /**
     * Gets only subscriptionCameraApi. The other subscriptionModule API, subscriptionFeedbackApi,
     * goes to BetaFeedbackService instead.
     */
    private SubscriptionService injectSubscriptionServiceMembers(SubscriptionService instance) {
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        ApiServiceInjector.setGson(instance, this.gson.get());
        SubscriptionServiceInjector.setSubscriptionCameraApi(instance, this.subscriptionCameraApi.get());

        return instance;
    }

    /**
     * TendCloudService receives cxsService, whose provider ProvideCloudServiceFactory creates.
     */
    private TendCloudService injectTendCloudServiceMembers(TendCloudService instance) {
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        ApiServiceInjector.setGson(instance, this.gson.get());
        TendCloudServiceInjector.setRetrofitApi(instance, this.cxsService.get());

        return instance;
    }

    /**
     * TendService receives externalUrlService, whose provider ProvideEndServiceFactory creates.
     */
    private TendService injectTendServiceMembers(TendService instance) {
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        ApiServiceInjector.setGson(instance, this.gson.get());
        TendServiceInjector.setRetrofitApi(instance, this.externalUrlService.get());

        return instance;
    }

    /**
     * UserCreationService receives userApi through ProfilePhotoBinder. userApi is one of the
     * profileModule APIs.
     */
    private UserCreationService injectUserCreationServiceMembers(UserCreationService instance) {
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        ApiServiceInjector.setGson(instance, this.gson.get());
        ProfilePhotoBinder.setEndpoint(instance, this.userApi.get());

        return instance;
    }

    /**
     * PinService receives pinApi, the only provider created from pinModule.
     */
    private PinService injectPinServiceMembers(PinService instance) {
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        ApiServiceInjector.setGson(instance, this.gson.get());
        PinEndpointBinder.setEndpoint(instance, this.pinApi.get());

        return instance;
    }

    /**
     * UserDeviceService receives userDeviceAccessService, made by ProvideSettingsServiceV5Factory.
     */
    private UserDeviceService injectUserDeviceServiceMembers(UserDeviceService instance) {
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        ApiServiceInjector.setGson(instance, this.gson.get());
        UserDeviceServiceInjector.setRetrofitApi(instance, this.userDeviceAccessService.get());

        return instance;
    }

    /**
     * The only helper here that sets two API proxies, through two different DeviceInjector
     * setters. deviceWorkflowApi comes from retrofitServiceFactory and doorOpenerWorkflowApi comes
     * from devicesModule. Either get() can be the one that first builds the network chain.
     */
    private VgdoLearningService injectVgdoLearningServiceMembers(VgdoLearningService instance) {
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        ApiServiceInjector.setGson(instance, this.gson.get());
        DeviceInjector.setRetrofitApi(instance, this.deviceWorkflowApi.get());
        DeviceInjector.setDeviceApi(instance, this.doorOpenerWorkflowApi.get());

        return instance;
    }

    /**
     * The v6 DeviceService receives vkpApi. doorOpenerApi and lampApi from the same devicesModule
     * go to GdoDeviceService and LampDeviceService.
     */
    private DeviceService injectV6DeviceServiceMembers(DeviceService instance) {
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        ApiServiceInjector.setGson(instance, this.gson.get());
        DevicesFourthInjector.injectService(instance, this.vkpApi.get());

        return instance;
    }

    /**
     * Binds accessScheduleApi, made by GuestAccessServiceFactory. Each of the five guest-access
     * APIs goes to a different service through its own injector class.
     */
    private AccessScheduleService injectAccessScheduleServiceMembers(AccessScheduleService instance) {
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        ApiServiceInjector.setGson(instance, this.gson.get());
        GuestAccessInjector.injectService(instance, this.accessScheduleApi.get());

        return instance;
    }

    /**
     * AccountGuestsService receives accountUserApi, made by GuestAccessPrimaryFactory, through
     * GuestAccessAuxInjector.
     */
    private AccountGuestsService injectAccountGuestsServiceMembers(AccountGuestsService instance) {
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        ApiServiceInjector.setGson(instance, this.gson.get());
        GuestAccessAuxInjector.injectService(instance, this.accountUserApi.get());

        return instance;
    }

    /**
     * AccountHistoryService receives accountHistoryApi through AccountHistoryInjector. The sibling
     * deviceHistoryApi goes to DeviceHistoryService.
     */
    private AccountHistoryService injectAccountHistoryServiceMembers(AccountHistoryService instance) {
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        ApiServiceInjector.setGson(instance, this.gson.get());
        AccountHistoryInjector.injectService(instance, this.accountHistoryApi.get());

        return instance;
    }

    /**
     * Binds invitationScheduleApi, made by GuestAccessSecondaryFactory, through
     * GuestAccessThirdInjector.
     */
    private InvitationScheduleService injectInvitationScheduleServiceMembers(InvitationScheduleService instance) {
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        ApiServiceInjector.setGson(instance, this.gson.get());
        GuestAccessThirdInjector.injectService(instance, this.invitationScheduleApi.get());

        return instance;
    }

    /**
     * Binds invitationApi, made by GuestAccessTertiaryFactory, through GuestAccessFourthInjector.
     */
    private AccountInvitationService injectAccountInvitationServiceMembers(AccountInvitationService instance) {
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        ApiServiceInjector.setGson(instance, this.gson.get());
        GuestAccessFourthInjector.injectService(instance, this.invitationApi.get());

        return instance;
    }

    /**
     * Fully qualified AccountService from the v6 accounts package. It receives accountsApi, made
     * by AccountsServiceFactory.
     */
    private com.veldetro.network.framework.service.v6.accounts.AccountService injectAccountServiceMembers(com.veldetro.network.framework.service.v6.accounts.AccountService instance) {
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        ApiServiceInjector.setGson(instance, this.gson.get());
        AccountsInjector.injectService(instance, this.accountsApi.get());

        return instance;
    }

    /**
     * alertsApi comes from alertsModule, which build() fills with a default because nothing here
     * sets it.
     */
    private AlertsService injectAlertsServiceMembers(AlertsService instance) {
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        ApiServiceInjector.setGson(instance, this.gson.get());
        AlertsInjector.injectService(instance, this.alertsApi.get());

        return instance;
    }

    /**
     * Binds oAuthService, whose provider ProvideAccountApiFactory creates from
     * retrofitServiceFactory, through setRetrofitApi.
     */
    private AmazonAuthService injectAmazonAuthServiceMembers(AmazonAuthService instance) {
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        ApiServiceInjector.setGson(instance, this.gson.get());
        AmazonAuthServiceInjector.setRetrofitApi(instance, this.oAuthService.get());

        return instance;
    }

    /**
     * AuthService receives the TokenService and the Observer. The Observer depends only on the
     * AppCheckTokenHolder given to the builder.
     */
    private AuthService injectAuthServiceMembers(AuthService instance) {
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        ApiServiceInjector.setGson(instance, this.gson.get());
        FrameworkFieldInjector.setTokenService(instance, this.tokenService.get());
        // observer is cached, so every AuthService injected by one component receives the same
        // Observer object.
        FrameworkFieldInjector.setFramework(instance, this.observer.get());

        return instance;
    }

    /**
     * RegionContentService receives contentLookupApi through GeneralInjector. GeneralService
     * receives generalInfoApi through GeneralAuxInjector, and both APIs come from generalModule.
     */
    private RegionContentService injectRegionContentServiceMembers(RegionContentService instance) {
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        ApiServiceInjector.setGson(instance, this.gson.get());
        GeneralInjector.injectService(instance, this.contentLookupApi.get());

        return instance;
    }

    /**
     * Sets only the three shared fields, with no API get(). Injecting an ApiService never asks for
     * retrofit or httpClient, though on a fresh component it still builds the Gson and
     * CallBenchmark.
     */
    private ApiService injectApiServiceMembers(ApiService instance) {
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        ApiServiceInjector.setGson(instance, this.gson.get());

        return instance;
    }

    /**
     * BetaFeedbackService receives subscriptionFeedbackApi through its own setter. This is the
     * second of the two subscriptionModule APIs.
     */
    private BetaFeedbackService injectBetaFeedbackServiceMembers(BetaFeedbackService instance) {
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        ApiServiceInjector.setGson(instance, this.gson.get());
        BetaFeedbackServiceInjector.setSubscriptionFeedbackApi(instance, this.subscriptionFeedbackApi.get());

        return instance;
    }

    /**
     * CameraService receives cameraApi, built from devicesModule, through
     * CameraServiceInjector.setDevicesApi.
     */
    private CameraService injectCameraServiceMembers(CameraService instance) {
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        ApiServiceInjector.setGson(instance, this.gson.get());
        CameraServiceInjector.setDevicesApi(instance, this.cameraApi.get());

        return instance;
    }

    /**
     * CredentialsService receives profileAccountApi, made by ProfilesServiceFactory, through
     * ProfileEndpointBinder.
     */
    private CredentialsService injectCredentialsServiceMembers(CredentialsService instance) {
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        ApiServiceInjector.setGson(instance, this.gson.get());
        ProfileEndpointBinder.setEndpoint(instance, this.profileAccountApi.get());

        return instance;
    }

    /**
     * Reached from the public injectDealerDiagnosticsService. It binds accountDealerApi through
     * AccountsAuxInjector.
     */
    private DealerDiagnosticsService injectDealerDiagnosticsMembers(DealerDiagnosticsService instance) {
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        ApiServiceInjector.setGson(instance, this.gson.get());
        AccountsAuxInjector.injectService(instance, this.accountDealerApi.get());

        return instance;
    }

    /**
     * Binds deliveryIntegrationApi, the only provider created from deliveryIntegrationModule.
     */
    private DeliveryIntegrationService injectDeliveryIntegrationServiceMembers(DeliveryIntegrationService instance) {
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        ApiServiceInjector.setGson(instance, this.gson.get());
        DeliveryIntegrationInjector.injectService(instance, this.deliveryIntegrationApi.get());

        return instance;
    }

    /**
     * The DeliveryService from the service package receives deliverySettingsService, made by
     * ProvideUserApiFactory. The v6 DeliveryService below receives deliveryApi instead, though
     * both public entry points are named injectDeliveryService.
     */
    private com.veldetro.network.framework.service.DeliveryService injectDeliveryServiceMembers(com.veldetro.network.framework.service.DeliveryService instance) {
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        ApiServiceInjector.setGson(instance, this.gson.get());
        DeliveryServiceInjector.setRetrofitApi(instance, this.deliverySettingsService.get());

        return instance;
    }

    /**
     * The v6 DeliveryService receives deliveryApi, the only provider built from deliveryModule.
     */
    private com.veldetro.network.framework.service.v6.delivery.DeliveryService injectV6DeliveryServiceMembers(com.veldetro.network.framework.service.v6.delivery.DeliveryService instance) {
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        ApiServiceInjector.setGson(instance, this.gson.get());
        DeliveryInjector.injectService(instance, this.deliveryApi.get());

        return instance;
    }

    /**
     * DeviceHistoryService receives deviceHistoryApi, made by AccountHistoryDetailFactory, through
     * AccountHistoryAuxInjector.
     */
    private DeviceHistoryService injectDeviceHistoryServiceMembers(DeviceHistoryService instance) {
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        ApiServiceInjector.setGson(instance, this.gson.get());
        AccountHistoryAuxInjector.injectService(instance, this.deviceHistoryApi.get());

        return instance;
    }

    /**
     * The DeviceService from the service package receives deviceV5Service, made by
     * ProvideHubApiFactory.
     */
    private com.veldetro.network.framework.service.DeviceService injectDeviceServiceMembers(com.veldetro.network.framework.service.DeviceService instance) {
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        ApiServiceInjector.setGson(instance, this.gson.get());
        DeviceServiceInjector.setRetrofitApi(instance, this.deviceV5Service.get());

        return instance;
    }

    /**
     * DeviceService2 receives the Retrofit DeviceService interface held in deviceServiceApi, made
     * by ProvideEventApiFactory.
     */
    private DeviceService2 injectDeviceService2Members(DeviceService2 instance) {
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        ApiServiceInjector.setGson(instance, this.gson.get());
        DeviceService2Injector.setRetrofitApi(instance, this.deviceServiceApi.get());

        return instance;
    }

    /**
     * GdoDeviceService receives doorOpenerApi through DevicesInjector. doorOpenerWorkflowApi goes
     * to VgdoLearningService instead.
     */
    private GdoDeviceService injectGdoDeviceServiceMembers(GdoDeviceService instance) {
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        ApiServiceInjector.setGson(instance, this.gson.get());
        DevicesInjector.injectService(instance, this.doorOpenerApi.get());

        return instance;
    }

    /**
     * GdprService receives dataProtectionApi, made by ProfilesDetailFactory, through
     * ProfileStatusBinder.
     */
    private GdprService injectGdprServiceMembers(GdprService instance) {
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        ApiServiceInjector.setGson(instance, this.gson.get());
        ProfileStatusBinder.setEndpoint(instance, this.dataProtectionApi.get());

        return instance;
    }

    /**
     * GatewayService receives gatewayApi, the only provider built from gatewaysModule.
     */
    private GatewayService injectGatewayServiceMembers(GatewayService instance) {
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        ApiServiceInjector.setGson(instance, this.gson.get());
        GatewayInjector.injectService(instance, this.gatewayApi.get());

        return instance;
    }

    private GeneralService injectGeneralServiceMembers(GeneralService instance) {
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        ApiServiceInjector.setGson(instance, this.gson.get());
        GeneralAuxInjector.injectService(instance, this.generalInfoApi.get());

        return instance;
    }

    /**
     * InstallerProgramService receives installerApi, made by AccountsDetailFactory from
     * accountsModule.
     */
    private InstallerProgramService injectInstallerProgramServiceMembers(InstallerProgramService instance) {
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        ApiServiceInjector.setGson(instance, this.gson.get());
        AccountsThirdInjector.injectService(instance, this.installerApi.get());

        return instance;
    }

    /**
     * LampDeviceService receives lampApi from devicesModule through DevicesAuxInjector.
     */
    private LampDeviceService injectLampDeviceServiceMembers(LampDeviceService instance) {
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        ApiServiceInjector.setGson(instance, this.gson.get());
        DevicesAuxInjector.injectService(instance, this.lampApi.get());

        return instance;
    }

    /**
     * LockService receives lockApi from devicesModule through DevicesThirdInjector.
     */
    private LockService injectLockServiceMembers(LockService instance) {
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        ApiServiceInjector.setGson(instance, this.gson.get());
        DevicesThirdInjector.injectService(instance, this.lockApi.get());

        return instance;
    }

    /**
     * MyAccountAccessService receives accountAccessApi, made by AccountsSummaryFactory. It is one
     * of three APIs that accountsModule feeds.
     */
    private MyAccountAccessService injectMyAccountAccessServiceMembers(MyAccountAccessService instance) {
        ApiServiceInjector.setLogger(instance, ProvideSettingsFactory.provideSettings(this.networkModule));
        ApiServiceInjector.setBenchmark(instance, this.benchmarkProvider.get());
        ApiServiceInjector.setGson(instance, this.gson.get());
        AccountsFourthInjector.injectService(instance, this.accountAccessApi.get());

        return instance;
    }

    /**
     * Builds every provider once, in dependency order. Java reads each field's value at the moment
     * a factory's create call runs, so a provider created above the one that uses it must stay
     * above it. If a line is moved below a line that reads its field, that factory gets null. The
     * chain is loggerProvider, then the deserializers, gson, serviceConfigProvider and the
     * interceptors, then httpClient, retrofit, and last the API providers.
     */
    private void initialize(final Builder builder) {
        // Must be assigned first. tokenAuthenticatorProvider, benchmarkProvider, the first four
        // deserializers, networkProvider, loggingInterceptor, networkClientProvider and httpClient
        // all take it.
        // It is kept as the bare ProvideSettingsFactory and is not wrapped with
        // dagger.internal.a.a.
        this.loggerProvider = ProvideSettingsFactory.create(builder.networkModule);
        // It needs loggerProvider from the line above, and serviceProvider and httpClient read it
        // further down.
        this.tokenAuthenticatorProvider = DoubleCheck.provider(ProvideSessionFactory.create(builder.networkModule, this.loggerProvider));
        // serviceProvider reads only retrofitServiceFactory and tokenAuthenticatorProvider, not
        // retrofit, gson or httpClient. A getNetworkBuilder call therefore cannot pull in the
        // OkHttp chain through this provider.
        this.serviceProvider = DoubleCheck.provider(ProvideSessionManagerFactory.create(builder.retrofitServiceFactory, tokenAuthenticatorProvider));
        // The same NetworkModule object that the factories here receive as builder.networkModule.
        // The member-injection helpers pass it to ProvideSettingsFactory.provideSettings to get
        // the logger.
        this.networkModule = builder.networkModule;
        // benchmarkProvider is read only by the injectors, never by another line in initialize. It
        // could sit anywhere after loggerProvider.
        this.benchmarkProvider = DoubleCheck.provider(ProvideBenchmarkFactory.create(builder.networkModule, loggerProvider));
        // Each of these four factories takes loggerProvider. They must stay below its assignment
        // and above the gson line that consumes them.
        this.firstDeserializer = DeviceDeserializerFactory.create(loggerProvider);
        this.secondDeserializer = CalendarDeserializerFactory.create(loggerProvider);
        this.thirdDeserializer = AlertRuleDeserializerFactory.create(loggerProvider);
        this.fourthDeserializer = ScheduleDeserializerFactory.create(loggerProvider);
        // Takes secondDeserializer instead of loggerProvider, so it has to stay below the line
        // that assigns secondDeserializer.
        this.fifthDeserializer = EventDeserializerFactory.create(secondDeserializer);
        // Passes the five deserializer factories as first through fifth. DoubleCheck makes the
        // resulting Gson the single object that setGson and the Retrofit builder factory both
        // receive.
        this.gson = DoubleCheck.provider(ProvideGsonFactory.create(builder.networkModule, firstDeserializer, secondDeserializer, thirdDeserializer, fourthDeserializer, fifthDeserializer));
        // Takes only networkModule, so it could move anywhere above the networkProvider line, the
        // first line that reads it.
        this.serviceConfigProvider = DoubleCheck.provider(ProvideCoreFactory.create(builder.networkModule));
        // Reads serviceConfigProvider and loggerProvider, both assigned above.
        this.networkProvider = DoubleCheck.provider(ProvideNetworkFactory.create(builder.networkModule, serviceConfigProvider, loggerProvider));
        // loggingInterceptor and the next line's networkClientProvider take only networkModule and
        // loggerProvider. They are order-free with respect to each other but must precede
        // httpClient.
        this.loggingInterceptor = DoubleCheck.provider(ProvideLoggingInterceptorFactory.create(builder.networkModule, loggerProvider));
        this.networkClientProvider = DoubleCheck.provider(ProvideResponseParserFactory.create(builder.networkModule, loggerProvider));
        // Takes six providers: networkProvider, loggingInterceptor, tokenAuthenticatorProvider,
        // networkClientProvider, serviceConfigProvider and loggerProvider. Every one of them
        // must already be assigned here.
        this.httpClient = DoubleCheck.provider(ProvideOkHttpClientFactory.create(builder.networkModule, networkProvider, loggingInterceptor, tokenAuthenticatorProvider, networkClientProvider, serviceConfigProvider, loggerProvider));
        // Reads httpClient and gson. For example, moving this line above the gson assignment would
        // hand ProvideRetrofitBuilderFactory a null gson provider.
        this.retrofit = DoubleCheck.provider(ProvideRetrofitBuilderFactory.create(builder.networkModule, httpClient, gson));
        // Every API line from here down reads retrofit, serviceConfigProvider and one module from
        // the builder. All of them must stay below the retrofit line, but none reads another API
        // field, so their order among themselves is free.
        this.deviceV5Service = DoubleCheck.provider(ProvideHubApiFactory.create(builder.retrofitServiceFactory, retrofit, serviceConfigProvider));
        this.deviceServiceApi = DoubleCheck.provider(ProvideEventApiFactory.create(builder.retrofitServiceFactory, retrofit, serviceConfigProvider));
        this.deliverySettingsService = DoubleCheck.provider(ProvideUserApiFactory.create(builder.retrofitServiceFactory, retrofit, serviceConfigProvider));
        // alertsApi is the one provider in this run built from alertsModule rather than
        // retrofitServiceFactory.
        this.alertsApi = DoubleCheck.provider(AlertsServiceFactory.create(builder.alertsModule, retrofit, serviceConfigProvider));
        this.sceneServiceApi = DoubleCheck.provider(ProvideApiServiceFactory.create(builder.retrofitServiceFactory, retrofit, serviceConfigProvider));
        this.deviceWorkflowApi = DoubleCheck.provider(ProvideGdoServiceFactory.create(builder.retrofitServiceFactory, retrofit, serviceConfigProvider));
        // The camera, door opener, lamp, lock and Vkp providers use builder.devicesModule as well.
        this.doorOpenerWorkflowApi = DoubleCheck.provider(DoorOpenerWorkflowApiFactory.create(builder.devicesModule, retrofit, serviceConfigProvider));
        this.partnerService = DoubleCheck.provider(ProvideStatusApiFactory.create(builder.retrofitServiceFactory, retrofit, serviceConfigProvider));
        this.wifiProvisionService = DoubleCheck.provider(ProvideCommandApiFactory.create(builder.retrofitServiceFactory, retrofit, serviceConfigProvider));
        this.userDeviceAccessService = DoubleCheck.provider(ProvideSettingsServiceV5Factory.create(builder.retrofitServiceFactory, retrofit, serviceConfigProvider));
        // pinModule and, on the next line, gatewaysModule each feed exactly one provider.
        this.pinApi = DoubleCheck.provider(PinFactory.create(builder.pinModule, retrofit, serviceConfigProvider));
        this.gatewayApi = DoubleCheck.provider(GatewaysFactory.create(builder.gatewaysModule, retrofit, serviceConfigProvider));
        this.externalUrlService = DoubleCheck.provider(ProvideEndServiceFactory.create(builder.retrofitServiceFactory, retrofit, serviceConfigProvider));
        this.cxsService = DoubleCheck.provider(ProvideCloudServiceFactory.create(builder.retrofitServiceFactory, retrofit, serviceConfigProvider));
        // cameraApi is one of the devicesModule APIs, alongside doorOpenerWorkflowApi,
        // doorOpenerApi, lampApi, lockApi and vkpApi.
        this.cameraApi = DoubleCheck.provider(CameraApiFactory.create(builder.devicesModule, retrofit, serviceConfigProvider));
        // This and the next line are the two providers built from subscriptionModule.
        this.subscriptionCameraApi = DoubleCheck.provider(SubscriptionCameraApiFactory.create(builder.subscriptionModule, retrofit, serviceConfigProvider));
        this.subscriptionFeedbackApi = DoubleCheck.provider(SubscriptionFeedbackApiFactory.create(builder.subscriptionModule, retrofit, serviceConfigProvider));
        this.oAuthService = DoubleCheck.provider(ProvideAccountApiFactory.create(builder.retrofitServiceFactory, retrofit, serviceConfigProvider));
        this.learnModeService = DoubleCheck.provider(ProvideScheduleApiFactory.create(builder.retrofitServiceFactory, retrofit, serviceConfigProvider));
        // This line and the five after it all use builder.profileModule, each with a different
        // factory.
        this.myProfileApi = DoubleCheck.provider(MyProfileApiFactory.create(builder.profileModule, retrofit, serviceConfigProvider));
        this.smartDeviceApi = DoubleCheck.provider(SmartDeviceApiFactory.create(builder.profileModule, retrofit, serviceConfigProvider));
        this.userApi = DoubleCheck.provider(UserApiFactory.create(builder.profileModule, retrofit, serviceConfigProvider));
        this.profileAccountApi = DoubleCheck.provider(ProfilesServiceFactory.create(builder.profileModule, retrofit, serviceConfigProvider));
        this.salesforceContactApi = DoubleCheck.provider(SalesforceContactApiFactory.create(builder.profileModule, retrofit, serviceConfigProvider));
        this.dataProtectionApi = DoubleCheck.provider(ProfilesDetailFactory.create(builder.profileModule, retrofit, serviceConfigProvider));
        // generalModule feeds this line and the next, which go to GeneralService and
        // RegionContentService.
        this.generalInfoApi = DoubleCheck.provider(GeneralServiceFactory.create(builder.generalModule, retrofit, serviceConfigProvider));
        this.contentLookupApi = DoubleCheck.provider(GeneralFactory.create(builder.generalModule, retrofit, serviceConfigProvider));
        // accountsModule feeds accountsApi, installerApi and accountAccessApi; the dealer API uses
        // a different module.
        this.accountsApi = DoubleCheck.provider(AccountsServiceFactory.create(builder.accountsModule, retrofit, serviceConfigProvider));
        this.installerApi = DoubleCheck.provider(AccountsDetailFactory.create(builder.accountsModule, retrofit, serviceConfigProvider));
        // Only injectAuthServiceMembers reads tokenService.
        this.tokenService = DoubleCheck.provider(ProvideDeviceApiFactory.create(builder.retrofitServiceFactory, retrofit, serviceConfigProvider));
        // The only provider here that reads neither retrofit nor serviceConfigProvider, just
        // builder.appCheckTokenHolder. Its position in initialize does not matter.
        this.observer = DoubleCheck.provider(ProvideDispatcherFactory.create(builder.appCheckTokenHolder));
        this.accountAccessApi = DoubleCheck.provider(AccountsSummaryFactory.create(builder.accountsModule, retrofit, serviceConfigProvider));
        // This line and the next four are the five providers built from guestAccessModule.
        this.accountUserApi = DoubleCheck.provider(GuestAccessPrimaryFactory.create(builder.guestAccessModule, retrofit, serviceConfigProvider));
        this.accessScheduleApi = DoubleCheck.provider(GuestAccessServiceFactory.create(builder.guestAccessModule, retrofit, serviceConfigProvider));
        this.invitationApi = DoubleCheck.provider(GuestAccessTertiaryFactory.create(builder.guestAccessModule, retrofit, serviceConfigProvider));
        this.myInvitationApi = DoubleCheck.provider(GuestAccessQuaternaryFactory.create(builder.guestAccessModule, retrofit, serviceConfigProvider));
        this.invitationScheduleApi = DoubleCheck.provider(GuestAccessSecondaryFactory.create(builder.guestAccessModule, retrofit, serviceConfigProvider));
        this.doorOpenerApi = DoubleCheck.provider(DoorOpenerApiFactory.create(builder.devicesModule, retrofit, serviceConfigProvider));
        this.lampApi = DoubleCheck.provider(LampApiFactory.create(builder.devicesModule, retrofit, serviceConfigProvider));
        // This line and the next are the two providers built from accountHistoryModule.
        this.accountHistoryApi = DoubleCheck.provider(AccountHistoryServiceFactory.create(builder.accountHistoryModule, retrofit, serviceConfigProvider));
        this.deviceHistoryApi = DoubleCheck.provider(AccountHistoryDetailFactory.create(builder.accountHistoryModule, retrofit, serviceConfigProvider));
        this.lockApi = DoubleCheck.provider(LockApiFactory.create(builder.devicesModule, retrofit, serviceConfigProvider));
        // The dealer API comes from accountsExtraModule. The other account APIs come from
        // accountsModule.
        this.accountDealerApi = DoubleCheck.provider(AccountsProfileFactory.create(builder.accountsExtraModule, retrofit, serviceConfigProvider));
        // notificationModule, deliveryModule and deliveryIntegrationModule each feed only the one
        // provider on their line.
        this.notificationApi = DoubleCheck.provider(NotificationServiceFactory.create(builder.notificationModule, retrofit, serviceConfigProvider));
        this.deliveryApi = DoubleCheck.provider(DeliveryFactory.create(builder.deliveryModule, retrofit, serviceConfigProvider));
        this.deliveryIntegrationApi = DoubleCheck.provider(DeliveryIntegrationServiceFactory.create(builder.deliveryIntegrationModule, retrofit, serviceConfigProvider));
        // vkpApi is assigned last. Being an API line, it only needs retrofit and
        // serviceConfigProvider above it.
        this.vkpApi = DoubleCheck.provider(VkpApiFactory.create(builder.devicesModule, retrofit, serviceConfigProvider));
    }

    /**
     * Each public inject method forwards to its private helper and discards the returned instance,
     * since the helper mutates the argument in place. Injecting the same object twice re-sets its
     * fields to the same cached objects, plus whatever provideSettings returns on that call.
     */
    @Override
    public void injectTendService(TendService instance) {
        injectTendServiceMembers(instance);
    }

    @Override
    public void injectDeviceService2(DeviceService2 instance) {
        injectDeviceService2Members(instance);
    }

    @Override
    public void injectDeviceHistoryService(DeviceHistoryService instance) {
        injectDeviceHistoryServiceMembers(instance);
    }

    @Override
    public void injectGdoDeviceService(GdoDeviceService instance) {
        injectGdoDeviceServiceMembers(instance);
    }

    @Override
    public void injectMyProfileService(MyProfileService instance) {
        injectMyProfileServiceMembers(instance);
    }

    @Override
    public void injectAmazonAuthService(AmazonAuthService instance) {
        injectAmazonAuthServiceMembers(instance);
    }

    @Override
    public void injectGeneralService(GeneralService instance) {
        injectGeneralServiceMembers(instance);
    }

    @Override
    public void injectSubscriptionService(SubscriptionService instance) {
        injectSubscriptionServiceMembers(instance);
    }

    @Override
    public void injectUserCreationService(UserCreationService instance) {
        injectUserCreationServiceMembers(instance);
    }

    @Override
    public void injectAlertsService(AlertsService instance) {
        injectAlertsServiceMembers(instance);
    }

    @Override
    public void injectSceneService(SceneService instance) {
        injectSceneServiceMembers(instance);
    }

    /**
     * Returns the value of serviceProvider, which is built from the RetrofitServiceFactory and the
     * TokenAuthenticator provider.
     */
    @Override
    public ServiceProvider getNetworkBuilder() {
        // The first call runs ProvideSessionManagerFactory through DoubleCheck, and later calls on
        // the same component return that same ServiceProvider.
        return serviceProvider.get();
    }

    /**
     * Overload for the v6 DeliveryService. Java picks between this and the other
     * injectDeliveryService by the argument's static type, so a variable declared with the wrong
     * class reaches the other helper or fails to compile.
     */
    @Override
    public void injectDeliveryService(com.veldetro.network.framework.service.v6.delivery.DeliveryService instance) {
        injectV6DeliveryServiceMembers(instance);
    }

    @Override
    public void injectProvisioningService(ProvisioningService instance) {
        injectProvisioningServiceMembers(instance);
    }

    @Override
    public void injectDataStore(DataStore instance) {
        injectDataStoreMembers(instance);
    }

    @Override
    public void injectLampDeviceService(LampDeviceService instance) {
        injectLampDeviceServiceMembers(instance);
    }

    @Override
    public void injectSmartDeviceService(SmartDeviceService instance) {
        injectSmartDeviceServiceMembers(instance);
    }

    @Override
    public void injectDealerDiagnosticsService(DealerDiagnosticsService instance) {
        injectDealerDiagnosticsMembers(instance);
    }

    @Override
    public void injectGdprService(GdprService instance) {
        injectGdprServiceMembers(instance);
    }

    @Override
    public void injectUserDeviceService(UserDeviceService instance) {
        injectUserDeviceServiceMembers(instance);
    }

    @Override
    public void injectQLinkService(QLinkService instance) {
        injectQLinkServiceMembers(instance);
    }

    @Override
    public void injectAccessScheduleService(AccessScheduleService instance) {
        injectAccessScheduleServiceMembers(instance);
    }

    @Override
    public void injectAccountService(com.veldetro.network.framework.service.v6.accounts.AccountService instance) {
        injectAccountServiceMembers(instance);
    }

    @Override
    public void injectVgdoLearningService(VgdoLearningService instance) {
        injectVgdoLearningServiceMembers(instance);
    }

    /**
     * Overload for the imported v6 DeviceService, which ends up with vkpApi.
     */
    @Override
    public void injectDeviceService(DeviceService instance) {
        injectV6DeviceServiceMembers(instance);
    }

    @Override
    public void injectMyAccountAccessService(MyAccountAccessService instance) {
        injectMyAccountAccessServiceMembers(instance);
    }

    @Override
    public void injectRegionContentService(RegionContentService instance) {
        injectRegionContentServiceMembers(instance);
    }

    /**
     * Overload for the DeliveryService from the service package, which ends up with
     * deliverySettingsService.
     */
    @Override
    public void injectDeliveryService(com.veldetro.network.framework.service.DeliveryService instance) {
        injectDeliveryServiceMembers(instance);
    }

    @Override
    public void injectPinService(PinService instance) {
        injectPinServiceMembers(instance);
    }

    @Override
    public void injectGatewayService(GatewayService instance) {
        injectGatewayServiceMembers(instance);
    }

    @Override
    public void injectAuthService(AuthService instance) {
        injectAuthServiceMembers(instance);
    }

    @Override
    public void injectBetaFeedbackService(BetaFeedbackService instance) {
        injectBetaFeedbackServiceMembers(instance);
    }

    @Override
    public void injectNotificationService(NotificationService instance) {
        injectNotificationServiceMembers(instance);
    }

    @Override
    public void injectCredentialsService(CredentialsService instance) {
        injectCredentialsServiceMembers(instance);
    }

    @Override
    public void injectInstallerProgramService(InstallerProgramService instance) {
        injectInstallerProgramServiceMembers(instance);
    }

    @Override
    public void injectTendCloudService(TendCloudService instance) {
        injectTendCloudServiceMembers(instance);
    }

    @Override
    public void injectAccountGuestsService(AccountGuestsService instance) {
        injectAccountGuestsServiceMembers(instance);
    }

    @Override
    public void injectMyAccountInvitationService(MyAccountInvitationService instance) {
        injectMyAccountInvitationServiceMembers(instance);
    }

    @Override
    public void injectAccountInvitationService(AccountInvitationService instance) {
        injectAccountInvitationServiceMembers(instance);
    }

    @Override
    public void injectApiService(ApiService instance) {
        injectApiServiceMembers(instance);
    }

    @Override
    public void injectLockService(LockService instance) {
        injectLockServiceMembers(instance);
    }

    @Override
    public void injectSalesforceContactIdService(SalesforceContactIdService instance) {
        injectSalesforceContactIdServiceMembers(instance);
    }

    @Override
    public void injectDeliveryIntegrationService(DeliveryIntegrationService instance) {
        injectDeliveryIntegrationServiceMembers(instance);
    }

    @Override
    public void injectInvitationScheduleService(InvitationScheduleService instance) {
        injectInvitationScheduleServiceMembers(instance);
    }

    @Override
    public void injectCameraService(CameraService instance) {
        injectCameraServiceMembers(instance);
    }

    /**
     * Overload for the DeviceService from the service package, which ends up with deviceV5Service.
     */
    @Override
    public void injectDeviceService(com.veldetro.network.framework.service.DeviceService instance) {
        injectDeviceServiceMembers(instance);
    }

    @Override
    public void injectAccountHistoryService(AccountHistoryService instance) {
        injectAccountHistoryServiceMembers(instance);
    }

    /**
     * Each call returns a fresh Builder with every field null. Only build() turns it into a
     * component.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Collects the modules that initialize reads. Only NetworkModule, RetrofitServiceFactory and
     * AppCheckTokenHolder have setters here, so every other module a component uses is the default
     * created in build().
     */
    public static final class Builder {
        /**
         * Optional. build() creates a RetrofitServiceFactory when unset, and it feeds
         * serviceProvider and every API provider not tied to a feature module.
         */
        private RetrofitServiceFactory retrofitServiceFactory;
        /**
         * Required. build() throws IllegalStateException when it is still null.
         */
        private NetworkModule networkModule;
        /**
         * Nothing here assigns this or the other feature-module fields below before build(), so
         * each stays null until build() stores a new default.
         */
        private AlertsModule alertsModule;
        private DevicesModule devicesModule;
        private PinModule pinModule;
        private GatewaysModule gatewaysModule;
        private SubscriptionModule subscriptionModule;
        private ProfilesModule profileModule;
        private GeneralModule generalModule;
        private AccountsModule accountsModule;
        /**
         * Holds the required AppCheckTokenHolder. It is set by setAppCheckTokenHolder and feeds
         * observer.
         */
        private AppCheckTokenHolder appCheckTokenHolder;
        /**
         * Feeds all five guest-access API providers.
         */
        private GuestAccessModule guestAccessModule;
        private AccountHistoryModule accountHistoryModule;
        /**
         * Builds accountDealerApi.
         */
        private AccountsExtraModule accountsExtraModule;
        private NotificationModule notificationModule;
        private DeliveryModule deliveryModule;
        private DeliveryIntegrationModule deliveryIntegrationModule;

        /**
         * Private, so builder() is the only way to obtain a Builder.
         */
        private Builder() {
        }

        /**
         * build() throws if this setter is never called.
         */
        public Builder setAppCheckTokenHolder(AppCheckTokenHolder appCheckTokenHolder) {
            // Preconditions.checkNotNull throws NullPointerException at once on null, so a null
            // holder fails here rather than in build().
            this.appCheckTokenHolder = Preconditions.checkNotNull(appCheckTokenHolder);
            return this;
        }

        /**
         * Defaults are stored back into the builder's fields. A second build() on the same builder
         * reuses those module objects and the same NetworkModule, but the new component gets its
         * own cached providers.
         */
        public ServiceComponent build() {
            // Defaulted before the NetworkModule check. A build() that then throws still leaves
            // this default in the builder.
            if (this.retrofitServiceFactory == null) {
                this.retrofitServiceFactory = new RetrofitServiceFactory();
            }

            // Checked before any feature module is defaulted. When both required parts are
            // missing, the message names NetworkModule, because this check comes first.
            if (this.networkModule == null) {
                throw new IllegalStateException(NetworkModule.class.getCanonicalName() + " must be set");
            }

            if (this.alertsModule == null) {
                this.alertsModule = new AlertsModule();
            }
            if (this.devicesModule == null) {
                this.devicesModule = new DevicesModule();
            }
            if (this.pinModule == null) {
                this.pinModule = new PinModule();
            }
            if (this.gatewaysModule == null) {
                this.gatewaysModule = new GatewaysModule();
            }
            if (this.subscriptionModule == null) {
                this.subscriptionModule = new SubscriptionModule();
            }
            if (this.profileModule == null) {
                this.profileModule = new ProfilesModule();
            }
            if (this.generalModule == null) {
                this.generalModule = new GeneralModule();
            }
            if (this.accountsModule == null) {
                this.accountsModule = new AccountsModule();
            }
            // Runs after the alerts through accounts defaults have been stored. A build() that
            // throws here keeps them, and a retry after setAppCheckTokenHolder reuses them.
            if (this.appCheckTokenHolder == null) {
                throw new IllegalStateException(AppCheckTokenHolder.class
                        .getCanonicalName() + " must be set");
            }
            if (this.guestAccessModule == null) {
                this.guestAccessModule = new GuestAccessModule();
            }
            if (this.accountHistoryModule == null) {
                this.accountHistoryModule = new AccountHistoryModule();
            }
            if (this.accountsExtraModule == null) {
                this.accountsExtraModule = new AccountsExtraModule();
            }
            if (this.notificationModule == null) {
                this.notificationModule = new NotificationModule();
            }
            if (this.deliveryModule == null) {
                this.deliveryModule = new DeliveryModule();
            }
            if (this.deliveryIntegrationModule == null) {
                this.deliveryIntegrationModule = new DeliveryIntegrationModule();
            }
            // Passes the builder itself, and initialize reads its fields directly. What the
            // component captures is the builder's state at this moment, so a later
            // setNetworkModule affects only later builds.
            return new ServiceComponentImpl(this);
        }

        /**
         * Throws NullPointerException on null. A second call replaces the module for any build()
         * that follows.
         */
        public Builder setNetworkModule(NetworkModule networkModule) {
            this.networkModule = Preconditions.checkNotNull(networkModule);
            return this;
        }

        /**
         * Optional. Without a call, build() supplies a new RetrofitServiceFactory.
         */
        public Builder setRetrofitServiceFactory(RetrofitServiceFactory retrofitServiceFactory) {
            this.retrofitServiceFactory = Preconditions.checkNotNull(retrofitServiceFactory);
            return this;
        }
    }
}
