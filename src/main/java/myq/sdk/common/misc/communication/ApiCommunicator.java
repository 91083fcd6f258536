package myq.sdk.common.misc.communication;

import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import com.veldetro.network.ApiVersion;
import com.veldetro.network.framework.ClientFactory;
import com.veldetro.network.framework.NetworkLogger;
import com.veldetro.network.framework.Observer;
import com.veldetro.network.framework.ServiceConfig;
import com.veldetro.network.framework.ServiceProvider;
import com.veldetro.utility.helpers.DebugLog;

import myq.sdk.common.brand.BrandSettings;
import myq.sdk.common.misc.AccountManager;
import myq.sdk.common.misc.LogUtils;
import myq.sdk.common.misc.MyQUtils;
import myq.sdk.common.misc.OAuthManager;
import myq.sdk.common.misc.SdkSettings;
import myq.sdk.common.misc.UserPreferences;
import myq.sdk.common.misc.communication.method.AccountLegacyMethods;
import myq.sdk.common.misc.communication.method.AccountMethods;
import myq.sdk.common.misc.communication.method.AmazonAuthenticator;
import myq.sdk.common.misc.communication.method.AuthMethods;
import myq.sdk.common.misc.communication.method.DeviceCommands;
import myq.sdk.common.misc.communication.method.DeviceFilterMethods;
import myq.sdk.common.misc.communication.method.DeviceInfoMethods;
import myq.sdk.common.misc.communication.method.DeviceMethods;
import myq.sdk.common.misc.communication.method.DoorControlApi;
import myq.sdk.common.misc.communication.method.DoorControlMethods;
import myq.sdk.common.misc.communication.method.GatewayLegacyMethods;
import myq.sdk.common.misc.communication.method.LampLegacyMethods;
import myq.sdk.common.misc.communication.method.LegacyDeviceMethods;
import myq.sdk.common.misc.communication.method.LegacyDeviceMethodsImpl;
import myq.sdk.common.misc.communication.method.MethodRequest;
import myq.sdk.common.misc.communication.method.RegistrationMethods;
import myq.sdk.common.misc.communication.method.ResponseHandlers;
import myq.sdk.common.misc.communication.method.SetupCommands;
import myq.sdk.common.misc.communication.method.TendCameraMethods;
import myq.sdk.common.misc.communication.method.UserDevicesMethods;
import myq.sdk.common.misc.communication.method.VisitorAuth;
import myq.sdk.common.misc.communication.method.v6.AccountApiImpl;
import myq.sdk.common.misc.communication.method.v6.AccountInfoApiImpl;
import myq.sdk.common.misc.communication.method.v6.AuthApiImpl;
import myq.sdk.common.misc.communication.method.v6.ConfirmationCodeApiImpl;
import myq.sdk.common.misc.communication.method.v6.ContactApiImpl;
import myq.sdk.common.misc.communication.method.v6.DeliveryApiImpl;
import myq.sdk.common.misc.communication.method.v6.DeviceApiImpl;
import myq.sdk.common.misc.communication.method.v6.DeviceCommandMethodV6;
import myq.sdk.common.misc.communication.method.v6.DeviceMethodV6;
import myq.sdk.common.misc.communication.method.v6.DeviceSettingsApiImpl;
import myq.sdk.common.misc.communication.method.v6.DeviceStatusApiImpl;
import myq.sdk.common.misc.communication.method.v6.DeviceSyncMethodV6;
import myq.sdk.common.misc.communication.method.v6.EmployeeMethodV6;
import myq.sdk.common.misc.communication.method.v6.GarageDoorApiImpl;
import myq.sdk.common.misc.communication.method.v6.MyProfileUpdateApiImpl;
import myq.sdk.common.misc.communication.method.v6.NotificationApiImpl;
import myq.sdk.common.misc.communication.method.v6.NotificationToggleApiImpl;
import myq.sdk.common.misc.communication.method.v6.PinApiImpl;
import myq.sdk.common.misc.communication.method.v6.ProfileApiImpl;
import myq.sdk.common.misc.communication.method.v6.SharedDeviceApiImpl;
import myq.sdk.common.misc.communication.method.v6.SubscriptionApiImpl;
import myq.sdk.common.misc.communication.method.v6.TermsApiImpl;
import myq.sdk.common.misc.communication.method.v6.TermsConverter;
import myq.sdk.common.misc.communication.method.v6.TokenApiImpl;
import myq.sdk.common.misc.communication.method.v6.UserApiImpl;
import myq.sdk.common.misc.communication.method.v6.UserInfoApiImpl;
import myq.sdk.common.misc.communication.method.v6.api.AccountApi;
import myq.sdk.common.misc.communication.method.v6.api.AccountInfoApi;
import myq.sdk.common.misc.communication.method.v6.api.AuthApi;
import myq.sdk.common.misc.communication.method.v6.api.CommunicationApi;
import myq.sdk.common.misc.communication.method.v6.api.ConfirmationCodeApi;
import myq.sdk.common.misc.communication.method.v6.api.ContactApi;
import myq.sdk.common.misc.communication.method.v6.api.DeliveryApi;
import myq.sdk.common.misc.communication.method.v6.api.DeviceApi;
import myq.sdk.common.misc.communication.method.v6.api.DeviceSettingsApi;
import myq.sdk.common.misc.communication.method.v6.api.DeviceStatusApi;
import myq.sdk.common.misc.communication.method.v6.api.EmployeeApi;
import myq.sdk.common.misc.communication.method.v6.api.GarageDoorApi;
import myq.sdk.common.misc.communication.method.v6.api.MyProfileUpdateApi;
import myq.sdk.common.misc.communication.method.v6.api.NotificationApi;
import myq.sdk.common.misc.communication.method.v6.api.NotificationToggleApi;
import myq.sdk.common.misc.communication.method.v6.api.PinApi;
import myq.sdk.common.misc.communication.method.v6.api.ProfileApi;
import myq.sdk.common.misc.communication.method.v6.api.SharedDeviceApi;
import myq.sdk.common.misc.communication.method.v6.api.SubscriptionApi;
import myq.sdk.common.misc.communication.method.v6.api.TermsApi;
import myq.sdk.common.misc.communication.method.v6.api.TokenApi;
import myq.sdk.common.misc.communication.method.v6.api.UserApi;
import myq.sdk.common.misc.communication.method.v6.api.UserInfoApi;
import myq.sdk.common.misc.communication.method.v6.api.devices.LockDeviceApi;
import myq.sdk.common.misc.communication.method.v6.api.history.AccountHistoryApi;
import myq.sdk.common.misc.communication.method.v6.api.history.DeviceHistoryApi;
import myq.sdk.common.misc.communication.method.v6.devices.LockDeviceApiImpl;
import myq.sdk.common.misc.communication.method.v6.history.AccountHistoryApiImpl;
import myq.sdk.common.misc.communication.method.v6.history.DeviceHistoryApiImpl;
import myq.sdk.common.misc.utils.feature.FeatureFlags;
import myq.sdk.data.model.communication.DeviceResponse;

/**
 * Facade over a single ServiceProvider. Every API wrapper below is built from networkFramework,
 * and reloadServerUrls replaces all of them together when it rebuilds the client. A wrapper
 * fetched through a getter before a reload keeps using the old client.
 */
public class ApiCommunicator {
    private final OAuthManager sessionStore;
    private final ServiceConfig requestConfig;
    private ServiceProvider networkFramework;
    private final AccountManager appConfig;
    private final FeatureFlags featureFlags;
    private final NetworkLogger framework;
    private final Observer frameworkCallbacks;
    private final ReentrantLock tokenLock = new ReentrantLock();
    private AccountInfoApi accountApi;
    private DeviceApi deviceApi;
    private UserInfoApi userApi;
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
    private DeviceCommands lampApi;
    private UserDevicesMethods userDevicesApi;
    private DeviceMethodV6 v6Api;
    private NotificationApi dealerApi;
    private PinApi alertsApi;
    private CommunicationApi deviceCommandApi;
    private AccountHistoryApi accountHistoryApi;
    private DeviceHistoryApi deviceHistoryApi;
    private TokenApi scheduleApi;
    private LockDeviceApi devicesApi;
    private GarageDoorApi historyApi;
    private DeliveryApi deliveryApi;
    private DeviceStatusApi deliveryIntegrationApi;
    private MethodRequest deviceSyncApi;
    private AccountMethods legacyAccount;
    private LegacyDeviceMethods legacyDeviceApi;
    private DeviceInfoMethods vkpApi;
    private EmployeeMethodV6 v6MethodApi;
    private DoorControlApi generalApi;
    private AmazonAuthenticator amazonApi;
    private VisitorAuth alertsLegacyApi;
    private GatewayLegacyMethods gatewayLegacyApi;
    private AccountLegacyMethods accountLegacyApi;
    private LampLegacyMethods lampLegacyApi;
    private DeviceMethods eventsLegacyApi;
    private RegistrationMethods historyLegacyApi;
    private TendCameraMethods cameraLegacyApi;
    private SetupCommands deviceLegacyApi;
    private ResponseHandlers lockLegacyApi;
    private DeviceFilterMethods qlinkApi;
    private AuthApi authApi;

    public ApiCommunicator(OAuthManager sessionStore, UserPreferences prefs, FeatureFlags featureFlags, NetworkLogger framework, AccountManager appConfig, Observer frameworkCallbacks) {
        this.appConfig = appConfig;
        this.featureFlags = featureFlags;
        this.sessionStore = sessionStore;
        // init receives this while requestConfig, networkFramework and every API field are still
        // null, so nothing init calls back into here can use them yet.
        this.sessionStore.init(this, prefs);
        this.framework = framework;
        this.frameworkCallbacks = frameworkCallbacks;
        // The config must exist before the client is created from it. The client must exist before
        // initApis, which reads networkFramework for every wrapper.
        this.requestConfig = buildRequestConfig();
        this.networkFramework = ClientFactory.createClient(requestConfig, sessionStore, framework);
        initApis();
    }

    private ServiceConfig buildRequestConfig() {
        // With the GDO flag off, the resolved GDO URL falls back to the main base URL. The flag is
        // read only here and in applyServerUrls, so flipping it changes this URL only on the next
        // reloadServerUrls. fetchDevices and the methods like it check the flag on every call
        // instead.
        final String gdoBaseUrl = featureFlags.isGdoEnabled() ? SdkSettings.environment.getGDOServerUrl() : buildServerBaseUrl();

        // The subscription, account and history URLs each go to two setters with the same value,
        // so changing one environment getter moves both. Connect and read use the same timeout
        // value.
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
     * Headers are computed once, when the config is built. reloadServerUrls reuses the same
     * config, so a later change of language, app id or brand does not show up in these headers
     * until a new ApiCommunicator is made. For example, a device model "X1" on release "13" gives
     * the User-Agent "X1/Android 13".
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
        return "https://profiles-api-dev.example";
    }

    private String buildServerBaseUrl() {
        return String.format("%s://%s", "https", SdkSettings.environment.getServerUrl());
    }

    // Re-reads every service URL from the current environment into the existing config.
    private ServiceConfig applyServerUrls() {
        // This works on the same requestConfig object rather than building a new one. The security
        // token, headers, observer and timeouts set earlier stay in the config that is handed to
        // rebuildClient.
        requestConfig.setAuthServiceUrl(SdkSettings.environment.getAuthUrl());
        requestConfig.setBaseUrl(buildServerBaseUrl());
        requestConfig.setLockServiceUrl(SdkSettings.environment.getLockUrl());
        requestConfig.setCameraServiceUrl(SdkSettings.environment.getCameraUrl());
        requestConfig.setTendCloudUrl(SdkSettings.environment.getTendCloudUrl());
        requestConfig.setSubscriptionServiceUrl(SdkSettings.environment.getSubscriptionUrl());
        requestConfig.setGatewayServiceUrl(SdkSettings.environment.getGatewayUrl());
        requestConfig.setAppUrl(SdkSettings.environment.getBaseUrlV5());
        requestConfig.setNotificationUrl(SdkSettings.environment.getDeviceUrl());
        requestConfig.setAmazonServiceUrl(SdkSettings.environment.getAmazonServerUrl());
        requestConfig.setEventServiceUrl(SdkSettings.environment.getEventsV52Url());
        requestConfig.setAlertsServiceUrl(SdkSettings.environment.getAlertsV52Url());
        requestConfig.setSceneServiceUrl(SdkSettings.environment.getScheduleV52Url());
        requestConfig.setQlinkServiceUrl(SdkSettings.environment.getQlinkUrl());
        requestConfig.setDeliveryUrl(SdkSettings.environment.getDeliveryUrl());
        requestConfig.setGuestUrl(SdkSettings.environment.getAccountServerUrl());
        requestConfig.setGdoServiceCustomUrl(SdkSettings.environment.getGDOServerUrl());
        requestConfig.setLampServiceCustomUrl(SdkSettings.environment.getLampServerUrl());

        requestConfig.setPinUrl(SdkSettings.environment.getGuestAccessServerUrl());
        requestConfig.setAccountsUrl(SdkSettings.environment.getUserProfileServerUrl());
        requestConfig.setGdoUrl(SdkSettings.environment.getAccountAndDeviceHistoryServerUrl());
        requestConfig.setAlarmUrl(SdkSettings.environment.getAccountAndDeviceHistoryServerUrl());
        requestConfig.setSslUrl(SdkSettings.environment.getGeneralServerUrl());
        requestConfig.setDeviceUrl(SdkSettings.environment.getDealerDiagnosticsServerUrl());
        requestConfig.setVgdoUrl(SdkSettings.environment.getDeliveryIntegrationServerUrl());
        requestConfig.setTokenUrl(SdkSettings.environment.getNotificationServerUrl());
        requestConfig.setPushUrl(SdkSettings.environment.getUserDevicePinUrl());
        // Same fallback as in buildRequestConfig, with the GDO flag read again at reload time.
        requestConfig.setVgdoServiceCustomUrl(featureFlags.isGdoEnabled() ? SdkSettings.environment.getGDOServerUrl() : buildServerBaseUrl());
        return requestConfig;
    }

    /**
     * Reassigns every wrapper from the current networkFramework, so it must run after
     * networkFramework is set. An API field left out of here keeps pointing at the old client
     * after a reload, or stays null if it was never assigned.
     */
    private void initApis() {
        v6MethodApi = new EmployeeMethodV6(networkFramework.getAccountsSettingsApi());
        amazonApi = new AmazonAuthenticator(networkFramework);
        alertsLegacyApi = new VisitorAuth(networkFramework);
        gatewayLegacyApi = new GatewayLegacyMethods(networkFramework);
        devicesApi = new LockDeviceApiImpl(networkFramework.getDevicesInfoApi());
        v6Api = new DeviceMethodV6(networkFramework.getGatewayApi());
        accountLegacyApi = new AccountLegacyMethods(networkFramework);
        lampLegacyApi = new LampLegacyMethods(networkFramework);
        eventsLegacyApi = new DeviceMethods(networkFramework);
        legacyDeviceApi = new LegacyDeviceMethodsImpl(networkFramework);
        vkpApi = new DeviceInfoMethods(networkFramework);
        generalApi = new DoorControlMethods(networkFramework);
        legacyAccount = new AuthMethods(networkFramework);
        historyLegacyApi = new RegistrationMethods(networkFramework);
        cameraLegacyApi = new TendCameraMethods(networkFramework);
        deviceLegacyApi = new SetupCommands(networkFramework);
        lockLegacyApi = new ResponseHandlers(networkFramework);
        qlinkApi = new DeviceFilterMethods(networkFramework);
        // deviceSyncApi and deviceCommandApi also take appConfig and sessionStore, which stay the
        // same instances across reloads.
        deviceSyncApi = new DeviceSyncMethodV6(networkFramework, appConfig);
        authApi = new AuthApiImpl(networkFramework.getGuestAccessApi());
        accountApi = new AccountInfoApiImpl(networkFramework.getGuestAccessShareApi());
        deviceApi = new DeviceApiImpl(networkFramework.getGuestAccessRevokeApi());
        userApi = new UserInfoApiImpl(networkFramework.getGuestAccessInviteApi());
        profileApi = new AccountApiImpl(networkFramework.getAccountsApi());
        historyApi = new GarageDoorApiImpl(networkFramework.getAccountsLoginApi());
        locationApi = new SharedDeviceApiImpl(networkFramework.getAlertsApi());
        deviceStateApi = new SubscriptionApiImpl(networkFramework.getAccountsRegistrationApi());
        sceneApi = new ContactApiImpl(networkFramework.getGuestAccessSessionApi());
        notificationApi = new ProfileApiImpl(networkFramework.getUserProfileInfoApi());
        alertsApi = new PinApiImpl(networkFramework.getPinApi());
        lampApi = new DeviceCommands(networkFramework.getDevicesListApi());
        userDevicesApi = new UserDevicesMethods(networkFramework.getDevicesApi());
        deviceCommandApi = new DeviceCommandMethodV6(networkFramework.getDeviceCommandApi(), sessionStore);
        accountHistoryApi = new AccountHistoryApiImpl(networkFramework.getAccountHistoryApi());
        deviceHistoryApi = new DeviceHistoryApiImpl(networkFramework.getAccountHistoryDetailApi());
        // A fresh TermsConverter is made on each init, so each reload gets its own converter.
        tendCloudApi = new TermsApiImpl(new TermsConverter(), networkFramework.getUserProfileSettingsApi());
        userProfileApi = new MyProfileUpdateApiImpl(networkFramework.getUserProfileContactApi());
        guestAccessApi = new DeviceSettingsApiImpl(networkFramework.getUserProfileApi());
        deviceSettingsApi = new NotificationToggleApiImpl(networkFramework.getUserProfileUpdateApi());
        eventsApi = new UserApiImpl(networkFramework.getGeneralApi());
        cameraApi = new ConfirmationCodeApiImpl(networkFramework.getGeneralInfoApi());
        scheduleApi = new TokenApiImpl(networkFramework.getUserProfileDetailApi());
        dealerApi = new NotificationApiImpl(networkFramework.getNotificationApi());
        deliveryApi = new DeliveryApiImpl(networkFramework.getDeliveryApi());
        deliveryIntegrationApi = new DeviceStatusApiImpl(networkFramework.getDeliveryIntegrationApi());
    }

    public NotificationToggleApi getDeviceSettingsApi() {
        return deviceSettingsApi;
    }

    public DeviceMethodV6 getV6DeviceApi() {
        return v6Api;
    }

    public UserApi getV6EventsApi() {
        return eventsApi;
    }

    public EmployeeApi getV6MethodApi() {
        return v6MethodApi;
    }

    public UserDevicesMethods getUserDevicesApi() {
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

    public ServiceProvider getNetworkFramework() {
        return networkFramework;
    }

    public NotificationApi getDealerApi() {
        return dealerApi;
    }

    public void fetchAccountStatus(AccountMethods.StatusCallback callback) {
        legacyAccount.fetchStatus(callback);
    }

    public void refreshAccount(AccountMethods.RefreshCallback callback) {
        legacyAccount.refresh(callback);
    }

    public AmazonAuthenticator getAmazonApi() {
        return amazonApi;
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
     * The flag is checked on every call. On the v6 path, first and second are not used.
     */
    public void fetchDevices(String first, String second, DoorControlApi.ListCallback callback) {
        if (featureFlags.isGdoEnabled()) {
            v6Api.fetchDevices(callback);
        } else {
            generalApi.fetchDevices(first, second, callback);
        }
    }

    public TermsApi getTendCloudApi() {
        return tendCloudApi;
    }

    public TendCameraMethods getCameraLegacyApi() {
        return cameraLegacyApi;
    }

    public DeviceMethods getEventsLegacyApi() {
        return eventsLegacyApi;
    }

    public VisitorAuth getAlertsLegacyApi() {
        return alertsLegacyApi;
    }

    public MyProfileUpdateApi getUserProfileApi() {
        return userProfileApi;
    }

    public PinApi getAlertsApi() {
        return alertsApi;
    }

    public GatewayLegacyMethods getGatewayLegacyApi() {
        return gatewayLegacyApi;
    }

    public void lookupAccount(String value, AccountMethods.LookupCallback callback) {
        legacyAccount.lookup(value, callback);
    }

    public DoorControlApi getGeneralApi() {
        return generalApi;
    }

    public AuthApi getAuthApi() {
        return authApi;
    }

    public CommunicationApi getDeviceCommandApi() {
        return deviceCommandApi;
    }

    public AccountInfoApi getAccountApi() {
        return accountApi;
    }

    /**
     * Only checks that an access token is present. Null or "" means logged out, and any non-empty
     * token, whatever its age, counts as logged in.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(sessionStore.getAccessToken());
    }

    public AccountHistoryApi getAccountHistoryApi() {
        return accountHistoryApi;
    }

    public DeviceApi getDeviceApi() {
        return deviceApi;
    }

    public void clearSecurityToken() {
        setSecurityToken(null);
    }

    public UserInfoApi getUserApi() {
        return userApi;
    }

    // An empty id or "0" both mean that no id is set.
    public boolean isEmptyId(String id) {
        // Null counts as empty too, while "00" and " 0" do not.
        return TextUtils.isEmpty(id) || "0".equals(id);
    }

    public AccountApi getProfileApi() {
        return profileApi;
    }

    public void removeDevice(String deviceId, DeviceResponse.Listener listener) {
        try {
            // createCommand picks the v6 or the legacy API from the device's state. Any exception
            // is logged and swallowed, so on failure the listener gets no call from this method.
            DeviceCommandFactory.createCommand(this, CommandType.REMOVE_DEVICE, deviceId).removeDevice(deviceId, listener);
        } catch (Exception exception) {
            LogUtils.log(6, getClass().getSimpleName(), exception.getMessage());
        }
    }

    public SharedDeviceApi getLocationApi() {
        return locationApi;
    }

    public void register(boolean flag, String first, String second, String third, AccountMethods.RegistrationCallback callback) {
        historyLegacyApi.register(flag, first, second, third, callback);
    }

    public DeviceFilterMethods getQlinkApi() {
        return qlinkApi;
    }

    public void createAccount(String first, String second, String third, String fourth, String fifth,
            AccountMethods.CreationCallback callback) {
        historyLegacyApi.createAccount(first, second, third, fourth, fifth, callback);
    }

    public ConfirmationCodeApi getCameraApi() {
        return cameraApi;
    }

    public void reloadServerUrls() {
        // applyServerUrls must run first so the rebuilt client gets the new URLs, and initApis
        // then rebinds every wrapper. Nothing here locks, so a concurrent caller may see the new
        // client alongside the old wrappers.
        networkFramework = ClientFactory.rebuildClient(applyServerUrls(), sessionStore, framework);
        initApis();
    }

    public void fetchDevice(String id, DoorControlApi.DetailCallback callback) {
        if (featureFlags.isGdoEnabled()) {
            v6Api.fetchDevice(id, callback);
        } else {
            generalApi.fetchDevice(id, callback);
        }
    }

    public void setSecurityToken(String token) {
        // Logs only whether the token was set or cleared, never its value.
        DebugLog.debug(this, "Security token has been " + (token == null ? "cleared" : "set"));
        // The token lives on requestConfig, which reloadServerUrls keeps, so it survives a URL
        // reload. Passing null clears it.
        requestConfig.setSecurityToken(token);
    }

    public void updateAccount(String value, AccountMethods.UpdateCallback callback) {
        legacyAccount.update(value, callback);
    }

    public SetupCommands getDeviceLegacyApi() {
        return deviceLegacyApi;
    }

    public void fetchStatus(DoorControlApi.StatusCallback callback) {
        if (featureFlags.isGdoEnabled()) {
            v6Api.fetchStatus(callback);
        } else {
            generalApi.fetchStatus(callback);
        }
    }

    public AccountLegacyMethods getAccountLegacyApi() {
        return accountLegacyApi;
    }

    public void cancelDeviceRequest(String id) {
        if (featureFlags.isGdoEnabled()) {
            // The v6 cancel takes no id, so the id is ignored when the GDO flag is on.
            v6Api.cancel();
        } else {
            generalApi.cancel(id);
        }
    }

    public DeviceSettingsApi getGuestAccessApi() {
        return guestAccessApi;
    }

    public void updateDeviceName(String deviceId, String first, String second, DeviceResponse.Listener listener) {
        try {
            // Same routing and error handling as removeDevice: a caught exception is only logged
            // and the listener is not called.
            DeviceCommandFactory.createCommand(this, CommandType.UPDATE_DEVICE_NAME, deviceId).updateDeviceName(deviceId, first, second, listener);
        } catch (Exception exception) {
            LogUtils.log(6, getClass().getSimpleName(), exception.getMessage());
        }
    }

    public GarageDoorApi getHistoryApi() {
        return historyApi;
    }

    public DeviceStatusApi getDeliveryIntegrationApi() {
        return deliveryIntegrationApi;
    }

    public DeliveryApi getDeliveryApi() {
        return deliveryApi;
    }

    public LampLegacyMethods getLampLegacyApi() {
        return lampLegacyApi;
    }

    public void fetchDeviceInfo(String first, String second, DeviceInfoMethods.InfoCallback callback) {
        // Always asks for v6.0 whatever the GDO flag says, while fetchLegacyDevice lets the caller
        // choose the version.
        vkpApi.fetchInfo(first, second, ApiVersion.v6_0, callback);
    }

    public void fetchLegacyDevice(String id, ApiVersion version, LegacyDeviceMethods.DeviceCallback callback) {
        vkpApi.fetchDevice(id, version, callback);
    }

    public DeviceHistoryApi getDeviceHistoryApi() {
        return deviceHistoryApi;
    }

    public LegacyDeviceMethods getLegacyDeviceApi() {
        return legacyDeviceApi;
    }

    public DeviceInfoMethods getVkpApi() {
        return vkpApi;
    }

    public DeviceCommands getLampApi() {
        return lampApi;
    }
}
