/*
 * Builds one network client from the current environment settings and exposes the service wrappers
 * made from it. The constructor sets its fields, builds a ServiceConfig holding every service URL,
 * default headers and timeouts, asks ClientFactory for a ServiceProvider, and then has initApis
 * wrap each endpoint that provider returns in a method object kept in a field. reloadServerUrls
 * rewrites the URLs on the same config object, makes a new client and rebuilds every wrapper, so
 * getters give different instances after a reload. The access token is written onto that shared
 * config, while isLoggedIn reads it from the OAuth session store. Device removal and renaming go
 * through DeviceCommandFactory, which picks the v6 or the legacy wrapper per device.
 */
package myq.sdk.common.misc.communication;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import com.veldetro.network.ApiVersion;
import com.veldetro.network.framework.ClientFactory;
import com.veldetro.network.framework.NetworkLogger;
import com.veldetro.network.framework.Observer;
import com.veldetro.network.framework.ServiceConfig;
import com.veldetro.network.framework.ServiceProvider;
import com.veldetro.utility.helpers.Logger;

import myq.sdk.common.brand.BrandSettings;
import myq.sdk.common.misc.AccountManager;
import myq.sdk.common.misc.LogKt;
import myq.sdk.common.misc.MyQUtils;
import myq.sdk.common.misc.OAuthManager;
import myq.sdk.common.misc.SdkSettings;
import myq.sdk.common.misc.UserPreferences;
import myq.sdk.common.misc.communication.method.AccessCommands;
import myq.sdk.common.misc.communication.method.AmazonAuthorizationMethod;
import myq.sdk.common.misc.communication.method.BaseCommunicationMethod;
import myq.sdk.common.misc.communication.method.CommandRequest;
import myq.sdk.common.misc.communication.method.DeliveryMethods;
import myq.sdk.common.misc.communication.method.DeviceCommands;
import myq.sdk.common.misc.communication.method.DeviceMethods;
import myq.sdk.common.misc.communication.method.DeviceServices;
import myq.sdk.common.misc.communication.method.DoorControlApi;
import myq.sdk.common.misc.communication.method.FeedbackMethod;
import myq.sdk.common.misc.communication.method.GarageCommands;
import myq.sdk.common.misc.communication.method.IdentityAuthMethod;
import myq.sdk.common.misc.communication.method.LearnModeCommands;
import myq.sdk.common.misc.communication.method.MethodRequest;
import myq.sdk.common.misc.communication.method.NetworkCommunicationMethod;
import myq.sdk.common.misc.communication.method.PartnerService;
import myq.sdk.common.misc.communication.method.ProvisioningMethods;
import myq.sdk.common.misc.communication.method.ResponseHandlers;
import myq.sdk.common.misc.communication.method.SetupCommands;
import myq.sdk.common.misc.communication.method.SubscriptionMethods;
import myq.sdk.common.misc.communication.method.TendCameraMethods;
import myq.sdk.common.misc.communication.method.v6.AccessScheduleUpdater;
import myq.sdk.common.misc.communication.method.v6.AccountGuestManager;
import myq.sdk.common.misc.communication.method.v6.AccountInvitationMethod;
import myq.sdk.common.misc.communication.method.v6.AccountsMethod;
import myq.sdk.common.misc.communication.method.v6.AlertsMethodV6;
import myq.sdk.common.misc.communication.method.v6.DealerDiagnostics;
import myq.sdk.common.misc.communication.method.v6.DeliveryIntegrationMethods;
import myq.sdk.common.misc.communication.method.v6.DeviceCommandMethodV6;
import myq.sdk.common.misc.communication.method.v6.EmployeeMethodV6;
import myq.sdk.common.misc.communication.method.v6.GatewayMethod;
import myq.sdk.common.misc.communication.method.v6.GdprMethod;
import myq.sdk.common.misc.communication.method.v6.GeneralMethodV6;
import myq.sdk.common.misc.communication.method.v6.GeneralMethodV62;
import myq.sdk.common.misc.communication.method.v6.GuestInvitationMethod;
import myq.sdk.common.misc.communication.method.v6.InvitationScheduleUpdater;
import myq.sdk.common.misc.communication.method.v6.MyAccountAccessMethodV6;
import myq.sdk.common.misc.communication.method.v6.MyProfileMethod;
import myq.sdk.common.misc.communication.method.v6.NotificationMetadataMethod;
import myq.sdk.common.misc.communication.method.v6.ProfileCredentialsMethods;
import myq.sdk.common.misc.communication.method.v6.RuleServiceScheduleMethod;
import myq.sdk.common.misc.communication.method.v6.SalesforceContactIdMethod;
import myq.sdk.common.misc.communication.method.v6.SmartDeviceNotificationMethod;
import myq.sdk.common.misc.communication.method.v6.SmartDeviceServiceConfig;
import myq.sdk.common.misc.communication.method.v6.UserCreationMethod;
import myq.sdk.common.misc.communication.method.v6.UserPinMethod;
import myq.sdk.common.misc.communication.method.v6.api.AccessScheduleApi;
import myq.sdk.common.misc.communication.method.v6.api.AccessScheduleUpdateApi;
import myq.sdk.common.misc.communication.method.v6.api.AccountApi;
import myq.sdk.common.misc.communication.method.v6.api.CommunicationApi;
import myq.sdk.common.misc.communication.method.v6.api.ConfirmationCodeApi;
import myq.sdk.common.misc.communication.method.v6.api.ContactApi;
import myq.sdk.common.misc.communication.method.v6.api.DeviceSettingsApi;
import myq.sdk.common.misc.communication.method.v6.api.DeviceStatusApi;
import myq.sdk.common.misc.communication.method.v6.api.GarageDoorApi;
import myq.sdk.common.misc.communication.method.v6.api.HubApi;
import myq.sdk.common.misc.communication.method.v6.api.InvitationApi;
import myq.sdk.common.misc.communication.method.v6.api.LocationApi;
import myq.sdk.common.misc.communication.method.v6.api.MyProfileUpdateApi;
import myq.sdk.common.misc.communication.method.v6.api.NotificationApi;
import myq.sdk.common.misc.communication.method.v6.api.NotificationToggleApi;
import myq.sdk.common.misc.communication.method.v6.api.PasswordResetApi;
import myq.sdk.common.misc.communication.method.v6.api.PinApi;
import myq.sdk.common.misc.communication.method.v6.api.ProfileApi;
import myq.sdk.common.misc.communication.method.v6.api.SharedDeviceApi;
import myq.sdk.common.misc.communication.method.v6.api.SubscriptionApi;
import myq.sdk.common.misc.communication.method.v6.api.TermsApi;
import myq.sdk.common.misc.communication.method.v6.api.TokenApi;
import myq.sdk.common.misc.communication.method.v6.api.UserApi;
import myq.sdk.common.misc.communication.method.v6.api.devices.LockDeviceApi;
import myq.sdk.common.misc.communication.method.v6.api.history.HistoryApi;
import myq.sdk.common.misc.communication.method.v6.api.history.HistoryFilterApi;
import myq.sdk.common.misc.communication.method.v6.devices.LockApiClient;
import myq.sdk.common.misc.communication.method.v6.history.AccountHistoryMethod;
import myq.sdk.common.misc.communication.method.v6.history.DeviceHistoryMethod;
import myq.sdk.common.misc.utils.feature.FeatureFlags;
import myq.sdk.data.model.communication.Communication;

public class ApiCommunicator {
    /**
     * Set up with this instance in the constructor, handed to ClientFactory on every client build,
     * and read by isLoggedIn for the current access token.
     */
    private final OAuthManager sessionStore;
    /**
     * Built once and final: reloadServerUrls changes its URLs in place and setSecurityToken writes
     * the token onto it, so a token set before a reload is still on the object passed to the new
     * client.
     */
    private final ServiceConfig requestConfig;
    /**
     * Not final because reloadServerUrls replaces it; wrappers a caller obtained before the reload
     * still hold parts of the old client.
     */
    private ServiceProvider networkFramework;
    /**
     * Passed only to the two wrappers that take it in initApis, RuleServiceScheduleMethod and
     * DeviceCommandMethodV6.
     */
    private final AccountManager appConfig;
    private final FeatureFlags featureFlags;
    /**
     * Reused as the third ClientFactory argument each time a client is made, in the constructor
     * and in reloadServerUrls.
     */
    private final NetworkLogger framework;
    private final Observer frameworkCallbacks;
    private final ReentrantLock tokenLock = new ReentrantLock();
    /**
     * The field names here do not match their types; go by the type and by the assignment in
     * initApis. Every field from this one down is filled in initApis and replaced on each reload.
     */
    private LocationApi accountApi;
    private AccessScheduleUpdateApi deviceApi;
    private InvitationApi userApi;
    private AccountApi profileApi;
    private SharedDeviceApi locationApi;
    private SubscriptionApi deviceStateApi;
    private ContactApi sceneApi;
    private ProfileApi notificationApi;
    private TermsApi tendCloudApi;
    private MyProfileUpdateApi userProfileApi;
    private DeviceSettingsApi guestAccessApi;
    private NotificationToggleApi deviceSettingsApi;
    private UserApi eventsApi;
    private ConfirmationCodeApi cameraApi;
    private DeviceCommands doorOpenerCommands;
    private GarageCommands userDevicesApi;
    private GatewayMethod v6Api;
    private NotificationApi dealerApi;
    private PinApi alertsApi;
    private CommunicationApi deviceCommandApi;
    private HistoryApi accountHistoryApi;
    private HistoryFilterApi deviceHistoryApi;
    private TokenApi scheduleApi;
    private LockDeviceApi devicesApi;
    private GarageDoorApi historyApi;
    private HubApi deliveryApi;
    private DeviceStatusApi deliveryIntegrationApi;
    private MethodRequest deviceSyncApi;
    private IdentityAuthMethod legacyAccount;
    private CommandRequest legacyDeviceApi;
    private DeviceServices vkpApi;
    private EmployeeMethodV6 v6MethodApi;
    private DoorControlApi generalApi;
    private AmazonAuthorizationMethod amazonApi;
    private PartnerService alertsLegacyApi;
    private SubscriptionMethods gatewayLegacyApi;
    private AccessCommands accountLegacyApi;
    private FeedbackMethod lampLegacyApi;
    private DeviceMethods eventsLegacyApi;
    private DeliveryMethods historyLegacyApi;
    private TendCameraMethods cameraLegacyApi;
    private ProvisioningMethods provisioningServiceApi;
    private SetupCommands deviceLegacyApi;
    private ResponseHandlers lockLegacyApi;
    private LearnModeCommands qlinkApi;
    private AccessScheduleApi authApi;

    /**
     * Field order matters: featureFlags and frameworkCallbacks must be set before
     * buildRequestConfig reads them, and requestConfig and networkFramework must exist before
     * initApis wraps the client.
     */
    public ApiCommunicator(OAuthManager sessionStore, UserPreferences prefs, FeatureFlags featureFlags, NetworkLogger framework, AccountManager appConfig, Observer frameworkCallbacks) {
        this.appConfig = appConfig;
        this.featureFlags = featureFlags;
        this.sessionStore = sessionStore;
        // This hands out a partly built instance: at this point requestConfig, networkFramework
        // and every API field are still null.
        this.sessionStore.init(this, prefs);
        this.framework = framework;
        this.frameworkCallbacks = frameworkCallbacks;
        this.requestConfig = buildRequestConfig();
        // The new client is built from the config just made plus the session store and logger;
        // initApis below depends on this being set.
        this.networkFramework = ClientFactory.createClient(requestConfig, sessionStore, framework);
        initApis();
    }

    private ServiceConfig buildRequestConfig() {
        final String gdoBaseUrl = featureFlags.isV6ApiEnabled() ? SdkSettings.environment.getGDOServerUrl() : buildServerBaseUrl();

        // The second builder argument is the inverse of loggingEnabled, while setLoggingEnabled
        // further down receives the flag unchanged.
        return new ServiceConfig.ServiceConfigBuilder(buildServerBaseUrl(), !SdkSettings.loggingEnabled)
                .setProfilesUrl(getProfilesApiUrl())
                .setLockUrl(SdkSettings.environment.getLockUrl())
                .setBaseUrlV5(SdkSettings.environment.getBaseUrlV5())
                .setDeviceUrl(SdkSettings.environment.getDeviceUrl())
                .setGatewayUrl(SdkSettings.environment.getGatewayUrl())
                .setCameraUrl(SdkSettings.environment.getCameraUrl())
                .setEventsUrl(SdkSettings.environment.getEventsV52Url())
                .setSubscriptionUrl(SdkSettings.environment.getSubscriptionUrl())
                .setSubscriptionServiceUrl(SdkSettings.environment.getSubscriptionUrl())
                .setTendCloudUrl(SdkSettings.environment.getTendCloudUrl())
                .setDeliveryUrl(SdkSettings.environment.getDeliveryUrl())
                .setAmazonUrl(SdkSettings.environment.getAmazonServerUrl())
                .setAlertsUrl(SdkSettings.environment.getAlertsV52Url())
                .setScheduleUrl(SdkSettings.environment.getScheduleV52Url())
                .setAccountsUrl(SdkSettings.environment.getAccountServerUrl())
                .setGdoUrl(SdkSettings.environment.getGDOServerUrl())
                .setLampUrl(SdkSettings.environment.getLampServerUrl())
                .setQlinkUrl(SdkSettings.environment.getQlinkUrl())
                .setAuthUrl(SdkSettings.environment.getAuthUrl())
                .setAccountServiceUrl(SdkSettings.environment.getAccountServerUrl())
                .setGuestAccessUrl(SdkSettings.environment.getGuestAccessServerUrl())
                .setUserProfileUrl(SdkSettings.environment.getUserProfileServerUrl())
                .setHistoryUrl(SdkSettings.environment.getAccountAndDeviceHistoryServerUrl())
                .setHistoryDetailUrl(SdkSettings.environment.getAccountAndDeviceHistoryServerUrl())
                .setDealerDiagnosticsUrl(SdkSettings.environment.getDealerDiagnosticsServerUrl())
                .setDeliveryIntegrationUrl(SdkSettings.environment.getDeliveryIntegrationServerUrl())
                .setPinUrl(SdkSettings.environment.getUserDevicePinUrl())
                .setGdoResolvedUrl(gdoBaseUrl)
                .setVkpUrl(SdkSettings.environment.getVkpServiceUrl())
                .setGeneralUrl(SdkSettings.environment.getGeneralServerUrl())
                .setObserver(frameworkCallbacks)
                .setLoggingEnabled(SdkSettings.loggingEnabled)
                .setHeaders(buildDefaultHeaders())
                .setConnectTimeout(20)
                .setReadTimeout(20)
                .build();
    }

    /**
     * Returns a new map on each call. The User-Agent is the device model, then "/Android ", then
     * the OS release, e.g. "Pixel 7/Android 14"; BrandId is the numeric buildId turned into text.
     */
    private Map<String, String> buildDefaultHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", Build.MODEL + "/Android " + Build.VERSION.RELEASE);
        headers.put("Accept", "application/json");
        headers.put("MyQApplicationId", SdkSettings.environment.getAppId());
        headers.put("Culture", MyQUtils.getLanguageCode());
        headers.put("BrandId", String.valueOf(BrandSettings.buildId));
        headers.put("ApiVersion", "4.1");
        headers.put("App-Version", SdkSettings.appName);
        return headers;
    }

    private String getProfilesApiUrl() {
        // A fixed value that does not depend on the environment; applyServerUrls has no profiles
        // setter, so a reload leaves this URL as first built.
        return "https://profiles-api-dev.example";
    }

    private String buildServerBaseUrl() {
        return String.format("%s://%s", "https", SdkSettings.environment.getServerUrl());
    }

    // Re-reads every service URL from the current environment into the existing config.
    private ServiceConfig applyServerUrls() {
        requestConfig.setAuthServiceUrl(SdkSettings.environment.getAuthUrl());
        requestConfig.setBaseUrl(buildServerBaseUrl());
        requestConfig.setLockServiceUrl(SdkSettings.environment.getLockUrl());
        requestConfig.setCameraServiceUrl(SdkSettings.environment.getCameraUrl());
        requestConfig.setTendCloudUrl(SdkSettings.environment.getTendCloudUrl());
        requestConfig.setSubscriptionServiceUrl(SdkSettings.environment.getSubscriptionUrl());
        requestConfig.setGatewayServiceUrl(SdkSettings.environment.getGatewayUrl());
        requestConfig.setBaseUrlV5(SdkSettings.environment.getBaseUrlV5());
        requestConfig.setDeviceUrl(SdkSettings.environment.getDeviceUrl());
        requestConfig.setAmazonServiceUrl(SdkSettings.environment.getAmazonServerUrl());
        requestConfig.setEventServiceUrl(SdkSettings.environment.getEventsV52Url());
        requestConfig.setAlertsServiceUrl(SdkSettings.environment.getAlertsV52Url());
        requestConfig.setSceneServiceUrl(SdkSettings.environment.getScheduleV52Url());
        requestConfig.setQlinkServiceUrl(SdkSettings.environment.getQlinkUrl());
        requestConfig.setDeliveryUrl(SdkSettings.environment.getDeliveryUrl());
        requestConfig.setAccountsUrl(SdkSettings.environment.getAccountServerUrl());
        requestConfig.setGdoServiceCustomUrl(SdkSettings.environment.getGDOServerUrl());
        requestConfig.setLampServiceCustomUrl(SdkSettings.environment.getLampServerUrl());

        requestConfig.setGuestAccessUrl(SdkSettings.environment.getGuestAccessServerUrl());
        requestConfig.setUserProfileUrl(SdkSettings.environment.getUserProfileServerUrl());
        requestConfig.setHistoryUrl(SdkSettings.environment.getAccountAndDeviceHistoryServerUrl());
        requestConfig.setHistoryDetailUrl(SdkSettings.environment.getAccountAndDeviceHistoryServerUrl());
        requestConfig.setGeneralUrl(SdkSettings.environment.getGeneralServerUrl());
        requestConfig.setDealerDiagnosticsUrl(SdkSettings.environment.getDealerDiagnosticsServerUrl());
        requestConfig.setDeliveryIntegrationUrl(SdkSettings.environment.getDeliveryIntegrationServerUrl());
        // The notification URL is set here, though the builder in buildRequestConfig sets none.
        requestConfig.setNotificationUrl(SdkSettings.environment.getNotificationServerUrl());
        requestConfig.setPinUrl(SdkSettings.environment.getUserDevicePinUrl());
        // The v6 flag is checked again on each reload, so a flag change between reloads switches
        // the resolved GDO URL.
        requestConfig.setGdoResolvedUrl(featureFlags.isV6ApiEnabled() ? SdkSettings.environment.getGDOServerUrl() : buildServerBaseUrl());
        // Returns the same instance held in requestConfig, which reloadServerUrls then hands to
        // ClientFactory.
        return requestConfig;
    }

    /**
     * Each wrapper is made either from the whole client or from one sub-API the client returns.
     * Needs networkFramework set first, and on each call it replaces every field with a new
     * object.
     */
    private void initApis() {
        v6MethodApi = new EmployeeMethodV6(networkFramework.getAccountsSettingsApi());
        amazonApi = new AmazonAuthorizationMethod(networkFramework);
        alertsLegacyApi = new PartnerService(networkFramework);
        gatewayLegacyApi = new SubscriptionMethods(networkFramework);
        devicesApi = new LockApiClient(networkFramework.getDevicesInfoApi());
        v6Api = new GatewayMethod(networkFramework.getGatewayApi());
        accountLegacyApi = new AccessCommands(networkFramework);
        lampLegacyApi = new FeedbackMethod(networkFramework);
        eventsLegacyApi = new DeviceMethods(networkFramework);
        legacyDeviceApi = new CommandRequest(networkFramework);
        vkpApi = new DeviceServices(networkFramework);
        generalApi = new NetworkCommunicationMethod(networkFramework);
        legacyAccount = new IdentityAuthMethod(networkFramework);
        historyLegacyApi = new DeliveryMethods(networkFramework);
        cameraLegacyApi = new TendCameraMethods(networkFramework);
        provisioningServiceApi = new ProvisioningMethods(networkFramework);
        deviceLegacyApi = new SetupCommands(networkFramework);
        lockLegacyApi = new CommandRequest(networkFramework);
        qlinkApi = new LearnModeCommands(networkFramework);
        // The schedule wrapper also gets appConfig in addition to the client.
        deviceSyncApi = new RuleServiceScheduleMethod(networkFramework, appConfig);
        authApi = new AccessScheduleUpdater(networkFramework.getGuestAccessApi());
        accountApi = new AccountGuestManager(networkFramework.getGuestAccessShareApi());
        deviceApi = new InvitationScheduleUpdater(networkFramework.getGuestAccessRevokeApi());
        userApi = new AccountInvitationMethod(networkFramework.getGuestAccessInviteApi());
        profileApi = new AccountsMethod(networkFramework.getAccountsApi());
        historyApi = new DealerDiagnostics(networkFramework.getAccountsLoginApi());
        locationApi = new AlertsMethodV6(networkFramework.getAlertsApi());
        deviceStateApi = new MyAccountAccessMethodV6(networkFramework.getAccountsRegistrationApi());
        sceneApi = new GuestInvitationMethod(networkFramework.getGuestAccessSessionApi());
        notificationApi = new MyProfileMethod(networkFramework.getUserProfileInfoApi());
        alertsApi = new UserPinMethod(networkFramework.getPinApi());
        doorOpenerCommands = new DeviceCommands(networkFramework.getDevicesListApi());
        userDevicesApi = new GarageCommands(networkFramework.getDevicesApi());
        // The v6 command wrapper takes the device-command API plus appConfig.
        deviceCommandApi = new DeviceCommandMethodV6(networkFramework.getDeviceCommandApi(), appConfig);
        accountHistoryApi = new AccountHistoryMethod(networkFramework.getAccountHistoryApi());
        deviceHistoryApi = new DeviceHistoryMethod(networkFramework.getAccountHistoryDetailApi());
        // A fresh config is made on each init, so each reload reads the current app version.
        tendCloudApi = new SmartDeviceNotificationMethod(new SmartDeviceServiceConfig(), networkFramework.getUserProfileSettingsApi());
        userProfileApi = new UserCreationMethod(networkFramework.getUserProfileContactApi());
        guestAccessApi = new ProfileCredentialsMethods(networkFramework.getUserProfileApi());
        deviceSettingsApi = new GdprMethod(networkFramework.getUserProfileUpdateApi());
        eventsApi = new GeneralMethodV62(networkFramework.getGeneralApi());
        cameraApi = new GeneralMethodV6(networkFramework.getGeneralInfoApi());
        scheduleApi = new SalesforceContactIdMethod(networkFramework.getUserProfileDetailApi());
        dealerApi = new NotificationMetadataMethod(networkFramework.getNotificationApi());
        // Fully qualified because a class of the same simple name from the method package is
        // imported and used for historyLegacyApi.
        deliveryApi = new myq.sdk.common.misc.communication.method.v6.DeliveryMethods(networkFramework.getDeliveryApi());
        deliveryIntegrationApi = new DeliveryIntegrationMethods(networkFramework.getDeliveryIntegrationApi());
    }

    /**
     * Like every getter here, returns whatever the last initApis call stored, so its result
     * changes after reloadServerUrls.
     */
    public NotificationToggleApi getDeviceSettingsApi() {
        return deviceSettingsApi;
    }

    public GatewayMethod getV6DeviceApi() {
        return v6Api;
    }

    public UserApi getV6EventsApi() {
        return eventsApi;
    }

    /**
     * Holds an EmployeeMethodV6 and hands it out as a PasswordResetApi.
     */
    public PasswordResetApi getV6MethodApi() {
        return v6MethodApi;
    }

    public GarageCommands getUserDevicesApi() {
        return userDevicesApi;
    }

    public LockDeviceApi getLockDevicesApi() {
        return devicesApi;
    }

    public SubscriptionApi getDeviceStateApi() {
        return deviceStateApi;
    }

    public ContactApi getSceneApi() {
        return sceneApi;
    }

    public ProfileApi getNotificationApi() {
        return notificationApi;
    }

    /**
     * Returns the client currently in use; reloadServerUrls swaps it for a new one.
     */
    public ServiceProvider getNetworkFramework() {
        return networkFramework;
    }

    public NotificationApi getDealerApi() {
        return dealerApi;
    }

    public IdentityAuthMethod getIdentityAuthMethod() {
        return legacyAccount;
    }

    public DeliveryMethods getDeliveryService() {
        return historyLegacyApi;
    }

    public AmazonAuthorizationMethod getAmazonApi() {
        return amazonApi;
    }

    public void authorizeAmazonKey(String responseType, String clientId, String scope, String redirectUri, String state, AmazonAuthorizationMethod.Callback callback) {
        // Passes every argument unchanged to the stored Amazon wrapper.
        amazonApi.authorizeAmazonKey(responseType, clientId, scope, redirectUri, state, callback);
    }

    /**
     * Asks the partner authorization service for a key-linking code; on success the callback gets
     * the setup page address with the code and state appended, else the error text.
     */
    public void setupAmazonKey(boolean isReSetup, String userId, String clientId, String setupUrl, Function3<Boolean, String, String, Unit> callback) {
        // Sends response type "code", scope "key:resetup" or "key:setup" by isReSetup, setupUrl as
        // the redirect and userId as the state. On success the link is setupUrl with code and
        // state added as query parameters after any it already has; on failure the third callback
        // argument is null.
        amazonApi.authorizeAmazonKey("code", clientId, isReSetup ? "key:resetup" : "key:setup", setupUrl, userId,
                (success, errMessage, code, state) -> callback.invoke(success, errMessage, success
                        ? Uri.parse(setupUrl).buildUpon().appendQueryParameter("code", code).appendQueryParameter("state", state).build().toString() : null));
    }

    public ResponseHandlers getLockLegacyApi() {
        return lockLegacyApi;
    }

    public TokenApi getScheduleApi() {
        return scheduleApi;
    }

    public MethodRequest getDeviceSyncApi() {
        return deviceSyncApi;
    }

    /**
     * Fetches the device list of the account; the result is tagged with the account id.
     */
    public void fetchDevices(String accountId, ApiVersion version, ResponseHandlers.ResponseCallback callback) {
        // Passes straight through to the device-services wrapper with the caller's version.
        vkpApi.fetchDeviceList(accountId, version, callback);
    }

    public TermsApi getTendCloudApi() {
        return tendCloudApi;
    }

    /**
     * The Wi-Fi provisioning calls made to a device's own access point.
     */
    public ProvisioningMethods getProvisioningServiceApi() {
        return provisioningServiceApi;
    }

    public TendCameraMethods getCameraLegacyApi() {
        return cameraLegacyApi;
    }

    public DeviceMethods getEventsLegacyApi() {
        return eventsLegacyApi;
    }

    public PartnerService getAlertsLegacyApi() {
        return alertsLegacyApi;
    }

    public MyProfileUpdateApi getUserProfileApi() {
        return userProfileApi;
    }

    public PinApi getAlertsApi() {
        return alertsApi;
    }

    public SubscriptionMethods getSubscriptionMethods() {
        return gatewayLegacyApi;
    }

    public DoorControlApi getGeneralApi() {
        return generalApi;
    }

    public AccessScheduleApi getAuthApi() {
        return authApi;
    }

    public CommunicationApi getDeviceCommandApi() {
        return deviceCommandApi;
    }

    public LocationApi getAccountApi() {
        return accountApi;
    }

    public boolean isLoggedIn() {
        // A null or empty token from the session store gives false. It does not read the token
        // that setSecurityToken puts on the config.
        return !TextUtils.isEmpty(sessionStore.getAccessToken());
    }

    public HistoryApi getAccountHistoryApi() {
        return accountHistoryApi;
    }

    public AccessScheduleUpdateApi getDeviceApi() {
        return deviceApi;
    }

    public void clearSecurityToken() {
        // Passing null makes setSecurityToken log "cleared" and store null on the config.
        setSecurityToken(null);
    }

    public InvitationApi getUserApi() {
        return userApi;
    }

    // An empty id or "0" both mean that no id is set.
    public boolean isEmptyId(String id) {
        // For example, null and "" give true, "0" gives true, and "00" gives false.
        return TextUtils.isEmpty(id) || "0".equals(id);
    }

    public AccountApi getProfileApi() {
        return profileApi;
    }

    /**
     * The factory picks the wrapper by device; any exception is logged with its message only and
     * the listener is not called.
     */
    public void removeDevice(String deviceId, Communication.ResultCallback listener) {
        try {
            // The device id doubles as the lookup key for the factory's device check.
            DeviceCommandFactory.createCommand(this, CommandType.REMOVE_DEVICE, deviceId).fetchByDeviceId(deviceId, listener);
        } catch (Exception exception) {
            LogKt.log(6, getClass().getSimpleName(), exception.getMessage());
        }
    }

    public SharedDeviceApi getLocationApi() {
        return locationApi;
    }

    public LearnModeCommands getQLinkService() {
        return qlinkApi;
    }

    public ConfirmationCodeApi getCameraApi() {
        return cameraApi;
    }

    public void reloadServerUrls() {
        // URLs are rewritten on the existing config before the new client is built from it, and
        // initApis then swaps in wrappers over that client.
        networkFramework = ClientFactory.createClient(applyServerUrls(), sessionStore, framework);
        initApis();
    }

    public void fetchDevice(String accountId, String serialNumber, DeviceServices.DeviceCallback callback) {
        // Same call as fetchLegacyDevice with the version fixed at v6_0.
        vkpApi.fetchDevice(accountId, serialNumber, ApiVersion.v6_0, callback);
    }

    public void setSecurityToken(String token) {
        // The log says only whether a token was set or cleared, never the token itself.
        Logger.debugObject(this, "Security token has been " + (token == null ? "cleared" : "set"));
        // Written onto the shared config, which survives reloads because applyServerUrls changes
        // that same object.
        requestConfig.setAccessToken(token);
    }

    public SetupCommands getDeviceLegacyApi() {
        return deviceLegacyApi;
    }

    public AccessCommands getAccountLegacyApi() {
        return accountLegacyApi;
    }

    public void cancelDeviceRequest(String id) {
        // Ends the door learning that a sensor pairing query started; the result is not awaited.
        generalApi.subscribeStatus(id, null);
    }

    public DeviceSettingsApi getGuestAccessApi() {
        return guestAccessApi;
    }

    /**
     * The two name parts go unchanged to the chosen wrapper's requestDevice; an exception is
     * logged and the listener is not called.
     */
    public void updateDeviceName(String deviceId, String first, String second, Communication.ResultCallback listener) {
        try {
            DeviceCommandFactory.createCommand(this, CommandType.UPDATE_DEVICE_NAME, deviceId).requestDevice(deviceId, first, second, listener);
        } catch (Exception exception) {
            LogKt.log(6, getClass().getSimpleName(), exception.getMessage());
        }
    }

    public GarageDoorApi getHistoryApi() {
        return historyApi;
    }

    public DeviceStatusApi getDeliveryIntegrationApi() {
        return deliveryIntegrationApi;
    }

    public HubApi getDeliveryApi() {
        return deliveryApi;
    }

    public FeedbackMethod getFeedbackApi() {
        return lampLegacyApi;
    }

    public void fetchLegacyDevice(String accountId, String serialNumber, ApiVersion version, DeviceServices.DeviceCallback callback) {
        // Unlike fetchDevice, the caller chooses the version.
        vkpApi.fetchDevice(accountId, serialNumber, version, callback);
    }

    public HistoryFilterApi getDeviceHistoryApi() {
        return deviceHistoryApi;
    }

    public CommandRequest getLegacyDeviceApi() {
        return legacyDeviceApi;
    }

    public DeviceServices getVkpApi() {
        return vkpApi;
    }

    public DeviceCommands getDoorOpenerCommands() {
        return doorOpenerCommands;
    }
}
