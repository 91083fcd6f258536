/*
 * Holds the SDK's process-wide services as lateinit properties. initialize fills them once: it
 * stores the application, then builds the services in dependency order from a
 * MyQToolsConfiguration. Reading a property before it is assigned throws
 * UninitializedPropertyAccessException, and isApplicationSet lets callers check first. Many
 * services share the same crashlytics, preferenceHelper, accountManager and networkClient
 * instances. The object also offers password checks, a package-installed check, and an
 * anti-debugging loop that starts or releases the Logger as the feature flag changes.
 */
package myq.sdk.common.misc

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import com.veldetro.adp.myq.sdk.Logger
import com.veldetro.network.framework.Observer
import com.veldetro.network.framework.Session
import com.veldetro.utility.helpers.AppPreferences
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.common.misc.communication.bluetooth.BluetoothDeviceManager
import myq.sdk.common.misc.communication.bluetooth.BluetoothFrameworkWrapper
import myq.sdk.common.misc.communication.bluetooth.EncryptedCommandManager
import myq.sdk.common.misc.communication.common.api.devices.DeviceLockApi
import myq.sdk.common.misc.communication.common.devices.LockDeviceHandler
import myq.sdk.common.misc.communication.network.NetworkLogger
import myq.sdk.common.misc.features.analytics.tealium.TealiumCdpTracker
import myq.sdk.common.misc.features.analytics.tealium.TealiumConfigurator
import myq.sdk.common.misc.features.analytics.tealium.TealiumConsentProvider
import myq.sdk.common.misc.features.badge.BadgeManagerFactory
import myq.sdk.common.misc.features.badge.MainBadge
import myq.sdk.common.misc.features.biometrics.BiometricHelper
import myq.sdk.common.misc.features.firebase_remote_config.RemoteConfigManager
import myq.sdk.common.misc.features.login.ui.configuration.ServerEnvironment
import myq.sdk.common.misc.features.onetrust.OneTrustConsentManager
import myq.sdk.common.misc.features.onetrust.OneTrustEventHandler
import myq.sdk.common.misc.features.onetrust.OneTrustManager
import myq.sdk.common.misc.features.onetrust.OneTrustSdkEnabler
import myq.sdk.common.misc.features.onetrust.OneTrustStarterImpl
import myq.sdk.common.misc.features.setup.smartgaragehub.SmartGarageHubSetup
import myq.sdk.common.misc.features.setup.smartgaragehub.SmartGarageHubSetupChecker
import myq.sdk.common.misc.helpers.NotificationIntents
import myq.sdk.common.misc.poller.PollerFactory
import myq.sdk.common.misc.appcheck.AppCheckTokenProvider
import myq.sdk.common.misc.tend.TendService
import myq.sdk.common.misc.utils.feature.AppFeatures
import myq.sdk.common.misc.utils.feature.FeatureFlags
import myq.sdk.common.misc.utils.feature.FeatureProvider
import myq.sdk.common.misc.utils.feature.SplashFeatures
import myq.sdk.data.model.StatusInfo
import myq.sdk.data.model.TextPair
import myq.sdk.data.model.device_data.DeviceRepository
import myq.sdk.data.model.notifications.azure.AzureNotification
import myq.sdk.internal.api.analytics.AnalyticsLoggerImpl
import myq.sdk.internal.api.tracker.TrackerConfig
import myq.sdk.internal.api.utils.countFlow

object MyQTools {
    /**
     * The check is inclusive: a 39-character password passes and a 40-character one fails.
     */
    private const val MAX_PASSWORD_LENGTH = 39

    @JvmStatic
    lateinit var networkDiagnostics: NetworkStatus
        /**
         * The private setter means only this object assigns it, inside initializeSdk.
         */
        private set

    @JvmStatic
    lateinit var badgeManagerProvider: BadgeManagerFactory
        private set

    /**
     * Unlike most properties here, this one has a public setter. Both getNetworkFramework and
     * oAuthManager read it, so reassigning it changes what both return.
     */
    lateinit var _oAuthManager: OAuthManager

    /**
     * Returns the same manager, typed as Session.
     */
    @JvmStatic
    fun getNetworkFramework(): Session = _oAuthManager

    /** The OAuth/session manager created in setup. */
    @JvmStatic
    val oAuthManager: OAuthManager
        get() = _oAuthManager

    /**
     * Checks the lateinit without throwing. It becomes true as soon as initialize stores the
     * application, even if initializeSdk later throws.
     */
    @JvmStatic
    val isApplicationSet get() = this::application.isInitialized

    @JvmStatic
    lateinit var application: Application
        private set

    @JvmStatic
    lateinit var mainBadge: MainBadge
        private set

    @JvmStatic
    lateinit var features: FeatureFlags
        private set

    @JvmStatic
    lateinit var remoteConfigFeatures: FeatureProvider
        private set

    /**
     * initializeSdk assigns a FirebaseCrashlyticsLogger here. The top-level log helpers and
     * AntiDebugReporter go through this property, so calling them before initialize throws.
     */
    @JvmStatic
    lateinit var crashlytics: ResponseCallback
        private set

    @JvmStatic
    lateinit var networkClient: ApiCommunicator
        private set

    @JvmStatic
    lateinit var state: TextPair
        private set

    @JvmStatic
    lateinit var tendSDKManager: TendService
        private set

    @JvmStatic
    lateinit var accountManager: AccountManager
        private set

    @JvmStatic
    lateinit var deviceManager: DeviceManager
        private set

    @JvmStatic
    lateinit var bluetoothDeviceManager: BluetoothDeviceManager
        private set

    @JvmStatic
    lateinit var biometricManager: BiometricHelper
        private set

    @JvmStatic
    lateinit var preferenceHelper: UserPreferences
        private set

    @JvmStatic
    lateinit var azureNotification: AzureNotification
        private set

    @JvmStatic
    lateinit var pollers: PollerFactory
        private set

    @JvmStatic
    lateinit var encryptedPipeManager: EncryptedCommandManager
        private set

    @JvmStatic
    lateinit var notificationInfo: StatusInfo
        private set

    @JvmStatic
    lateinit var remoteConfigManager: RemoteConfigManager
        private set

    @JvmStatic
    lateinit var setupHubFirmwareUpdateInteractor: SmartGarageHubSetup
        private set

    /**
     * This property and notificationIntentHelper keep public setters, so code outside this object
     * can replace them after setup.
     */
    @JvmStatic
    lateinit var oneTrustManager: OneTrustManager

    @JvmStatic
    lateinit var notificationIntentHelper: NotificationIntents

    @JvmStatic
    lateinit var tealiumCDPTool: TealiumCdpTracker
        private set

    @JvmStatic
    lateinit var lockServiceHelper: DeviceLockApi
        private set

    /**
     * Set only after initializeSdk returns. If setup throws partway, this stays false and a later
     * initialize call runs setup again.
     */
    private var initialized = false

    // Blocks the main thread indefinitely.
    internal fun freezeOnMainThread() {
        // The runnable is posted to the main looper, so this can be called from any thread. Once
        // the loop starts, no later main-thread message is processed.
        Handler(Looper.getMainLooper()).post {
            spinForever()
        }
    }
    private fun spinForever() {
        // Busy loop that never returns.
        while (true) {}
    }

    @JvmStatic
    fun isPasswordWithinMaxLength(password: String): Boolean =
        password.length <= MAX_PASSWORD_LENGTH

    @JvmStatic
    fun isPasswordStrong(password: String): Boolean {
        // Each alternative uses lookaheads to demand three character classes; [\W_] counts
        // underscore as a special character. For example, "abcdefg1" has only a digit and
        // lowercase letters and matches none, while "abcdefG1" satisfies the first.
        val candidates = listOf(
            "(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])",
            "(?=.*\\d)(?=.*[a-zA-Z])(?=.*[\\W_])",
            "(?=.*[a-z])(?=.*[A-Z])(?=.*[\\W_])"
        )

        // The combined pattern also requires at least 8 characters. "Passw0r" has all three
        // classes but only 7 characters, so it fails.
        val pattern = "(?=.{8,})(${candidates.joinToString("|")}).*"
        // containsMatchIn also tries later start positions, but those see a shorter remainder.
        // Position 0 is the most permissive, so the result is the same as checking the whole
        // string.
        return pattern.toRegex().containsMatchIn(password)
    }

    @JvmStatic
    fun isPackageInstalled(context: Context, packageName: String): Boolean {
        return try {
            // Flags 0 request no extra data. The call is used only for whether it throws
            // NameNotFoundException.
            context.packageManager.getApplicationInfo(packageName, 0)
            true
        } catch (ignored: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Builder passed to initialize. The setters return this so they can be chained, and the
     * getters throw if a value was never set.
     */
    class MyQToolsConfiguration {
        private var rudimentProvider: DeviceHandler.DeviceHandlerFactory<*>? = null
        private var tendManager: TendService? = null
        val networkConfig: Observer? = null

        val deviceRudimentProvider: DeviceHandler.DeviceHandlerFactory<*>
            get() {
                // Read only while initializeSdk builds DeviceManager. If it throws there, earlier
                // properties stay assigned and later ones do not.
                return rudimentProvider ?: throw IllegalArgumentException(
                    """
                        A non-null device rudiment provider is required by the configuration.
                    """.trimIndent()
                )
            }

        val tendSDKManager: TendService
            get() {
                return tendManager ?: throw IllegalArgumentException(
                    """
                       A non-null tend sdk manager is required by the configuration.
                   """.trimIndent()
                )
            }

        fun setDeviceRudimentProvider(deviceRudiment: DeviceHandler.DeviceHandlerFactory<*>): MyQToolsConfiguration {
            this.rudimentProvider = deviceRudiment
            return this
        }

        fun setTendSDKManager(tendSDKManager: TendService): MyQToolsConfiguration {
            this.tendManager = tendSDKManager
            return this
        }
    }

    @JvmStatic
    fun startAntiDebugging() {
        // Each emission checks the flag again. When enabled, Logger is initialized with
        // AntiDebugReporter as its callback. When disabled, it is released only if the emitted
        // value is above 0, so an emission of 0 never releases it.
        countFlow.onEach { emitted ->
            if (features.isAntiDebuggingEnabled()) {
                // Reads application and features, so the flow needs initialize to have run first;
                // otherwise this throws inside the coroutine.
                Logger.init(
                    context = application.applicationContext,
                    debug = features.isAntiDebuggingSignatureCheckEnabled(),
                    callback = AntiDebugReporter,
                    forceEnabled = SdkSettings.loggingEnabled
                )
            } else if (emitted > 0) {
                // Collection runs in GlobalScope, so it is tied to no lifecycle and continues
                // until the flow completes.
                Logger.release()
            }
        }.launchIn(GlobalScope)
    }

    @JvmStatic
    fun initialize(application: Application, configuration: MyQToolsConfiguration) {
        // A second call returns immediately and its configuration is ignored.
        if (initialized) return

        // Must come before initializeSdk, which reads application. FirebaseCrashlyticsLogger's
        // default NetworkStatus argument also reads MyQTools.application.
        MyQTools.application = application
        initializeSdk(configuration)
        initialized = true
    }

    private fun buildTracker(
    ): TrackerConfig {
        // Maps the configured base URL to a ServerEnvironment for the tracker.
        val environment = ServerEnvironment.findByUrl(SdkSettings.environment.baseUrl)
        return TrackerConfig(
            environment
        )
    }

    private fun initializeSdk(configuration: MyQToolsConfiguration) {
        AppPreferences.init(application)
        features = AppFeatures
        // Assigned early because accountManager and appCheckTokenProvider below receive this
        // instance.
        crashlytics = FirebaseCrashlyticsLogger()
        remoteConfigFeatures = SplashFeatures
        _oAuthManager = OAuthManager(application.applicationContext)
        azureNotification = AzureNotification(application)
        biometricManager = BiometricHelper(application.applicationContext)
        notificationInfo = StatusInfo()
        notificationIntentHelper = NotificationIntents()
        // Needs features and remoteConfigFeatures, so those are assigned above.
        preferenceHelper = UserPreferences(application, features, remoteConfigFeatures)
        // Loaded before accountManager and networkClient receive this helper.
        preferenceHelper.load()
        pollers = PollerFactory
        state = TextPair()
        accountManager = AccountManager(preferenceHelper, application, crashlytics)

        // A separate NetworkStatus instance from the one the crashlytics logger built for itself.
        networkDiagnostics = NetworkStatus(application)
        val network = configuration.networkConfig

        val appCheckTokenProvider = AppCheckTokenProvider(
            network,
            AnalyticsLoggerImpl(),
            crashlytics,
            networkDiagnostics
        )

        // Built after the OAuth manager, preferences, account manager and app-check provider it
        // takes. lockServiceHelper, deviceManager and encryptedPipeManager below all depend on it.
        networkClient =
            ApiCommunicator(
                _oAuthManager,
                preferenceHelper,
                features,
                NetworkLogger(),
                accountManager,
                appCheckTokenProvider,
            )
        lockServiceHelper = LockDeviceHandler(networkClient, accountManager)

        // Throws here if no device rudiment provider was configured, leaving the remaining
        // properties unassigned.
        deviceManager = DeviceManager(
            application,
            accountManager,
            networkClient,
            features,
            DeviceRepository(accountManager),
            configuration.deviceRudimentProvider
        )

        bluetoothDeviceManager =
            BluetoothDeviceManager(application, BluetoothFrameworkWrapper(application))

        // Combines the Bluetooth manager with the lock API, both built above.
        encryptedPipeManager =
            EncryptedCommandManager(
                application,
                bluetoothDeviceManager,
                lockServiceHelper,
                networkClient
            )

        remoteConfigManager = RemoteConfigManager()

        // Throws if not configured. Otherwise the manager is initialized immediately with the
        // application.
        tendSDKManager = configuration.tendSDKManager
        tendSDKManager.initialize(application)

        mainBadge = MainBadge()

        badgeManagerProvider = BadgeManagerFactory()

        tealiumCDPTool =
            TealiumCdpTracker(TealiumConfigurator(), TealiumConsentProvider(preferenceHelper))

        // A single OneTrust SDK instance is shared by the consent manager, its starter and its
        // event handler.
        val oneTrustSdk = OTPublishersHeadlessSDK(application)

        // The same tracker API supplies the Kochava tracker to the enabler, is initialized below,
        // and is handed to the event handler.
        val tracker = ApiRegistry.trackerApi

        // One enabler instance is shared by the consent manager and the event handler, so both act
        // on the same Tealium and Kochava trackers.
        val cdpSdkEnabler = OneTrustSdkEnabler(
            marketingCDPTool = tealiumCDPTool,
            kochavaTracker = tracker.kochavaTracker
        )

        // Initialized before the consent manager is built and started.
        tracker.initialize(
            application,
            buildTracker(),
        )

        oneTrustManager = OneTrustConsentManager(
            sdk = oneTrustSdk,
            sdkEnabler = cdpSdkEnabler,
            oneTrustStarter = OneTrustStarterImpl(
                sdk = oneTrustSdk
            ),
            eventHandler = OneTrustEventHandler(
                sdkEnabler = cdpSdkEnabler,
                oneTrustSDK = oneTrustSdk,
                tracker = tracker
            )
        )
        // Runs after the tracker and Tealium tool exist, since the enabler and event handler use
        // them.
        oneTrustManager.initialize(application)

        setupHubFirmwareUpdateInteractor = SmartGarageHubSetupChecker()

    }
}
