/*
 * Keeps the app's user settings, credentials and session tokens in memory and mirrors them into
 * one private SharedPreferences file. load() must run first: it fills the fields, reads or creates
 * the crypto seed, and decrypts credentials and tokens with CryptoHelper. Only then does it set
 * the flag that save() checks before writing every field back through a single editor. Most
 * setters of the in-memory fields change memory only and reach disk on the next save(). Many other
 * accessors read or write their own preference keys directly, often built by appending an account,
 * device or camera id. Synchronized members lock on the instance; the direct key accessors take no
 * lock.
 */
package myq.sdk.common.misc

import android.content.Context
import android.content.SharedPreferences
import android.media.RingtoneManager
import android.text.TextUtils
import android.util.Base64
import com.veldetro.utility.helpers.AppPreferences
import com.veldetro.utility.helpers.CryptoHelper
import com.veldetro.utility.helpers.Logger
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import myq.sdk.common.misc.utils.feature.FeatureFlags
import myq.sdk.common.misc.utils.feature.FeatureProvider
import java.security.SecureRandom
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.UUID

/**
 * Both feature objects are consulted in load(); featureManager also decides in save() whether
 * credentials keep the legacy soft encryption, and its controller is reset by reset().
 */
class UserPreferences(
    private val context: Context,
    private val featureManager: FeatureFlags,
    private val remoteConfigFeature: FeatureProvider
) {

    /**
     * Opened lazily on first use, so building the object touches no storage. Every member reads
     * and writes this one file.
     */
    private val prefs: SharedPreferences by lazy {
        context.getSharedPreferences("LiftmasterMyQPrefs", Context.MODE_PRIVATE)
    }

    /**
     * Set only at the end of load(); save() refuses to write while it is false, so default field
     * values never overwrite stored ones.
     */
    private var loaded: Boolean = false

    /**
     * Read from the plain "username" key first in load(), then replaced by the decrypted
     * credential. Read through the username getter, which falls back to defaultUsername when this
     * is null or empty.
     */
    private var userName: String? = null
    private var password: String? = null
    private var passcode: String? = null
    /** Credentials for email/password, passcode, and fingerprint authentication. **/
    private var fingerprintEnabled: Boolean = false
    private var passcodeEnabled: Boolean = false

    /**
     * Built on first use with SdkSettings.authUrl; every soft and hard encrypt or decrypt call in
     * this class goes through this one helper.
     */
    private val cryptoHelper: CryptoHelper by lazy { CryptoHelper(CryptoHelper.CryptoConfig(SdkSettings.authUrl, 3)) }
    /**
     * Key material for the hard encryption of credentials and tokens. It is set in load() before
     * any decryptHard call, and it is persisted as Base64 only by the hard-encryption branch of
     * save().
     */
    private var cryptoSeed: ByteArray? = null

    /**
     * Three login flags addressed by LOGIN_FLAG_* indexes through setLoginFlag and returned
     * together by getLoginFlags.
     */
    private var loginAccount: Boolean = false
    private var loginDoor: Boolean = false
    private var loginLaunch: Boolean = false

    /** Not-so-user-specific settings. **/

    /**
     *  Generated on first read from a random UUID.
     */
    private var appUuid: String? = null

    /**
     * Loaded and saved under "dev_feature_mode"; no other shown member reads it.
     */
    private var devFeatureMode: Boolean = false

    /**
     * Compared against "list_view" and "grid_view"; load() and reset() default it to "gallery",
     * which neither view check matches.
     */
    private var deviceView: String? = null
    /**
     * Persisted under "product_promotion" and read back with an empty default.
     */
    private var productPromotion: String? = ""

    /**
     * Epoch-millisecond value held in memory through getLastActive/setLastActive and written by
     * save(); 0 means none stored.
     */
    private var lastActive: Long = 0L
    private var firstCameraTap: Boolean = false
    private var hasShownEula: Boolean = false

    /**
     * load() defaults this to 1 when no value is stored, so the 0 here holds only until load()
     * runs.
     */
    private var userRegion: Int = 0
    private var showEnvironmentPicker: Boolean = false
    private var enableAddCamera: Boolean = false

    /** GDPR popup variables. **/
    private var gdprFeature: Boolean = false
    private var gdprConsented: Boolean = false
    private var gdprLastDismissed: Long = 0L

    private var enableDealer: Boolean = false

    // to store a token life of a user that is signed in
    private var tokenLife: Long = 0L

    // to store a time when user logged in
    private var loginTime: Long = 0L

    private var sessionToken = ""
    private var refreshSecret = ""
    private var activeAccountId = ""
    private var profileId = ""
    private var defaultUsername: String? = null
    /**
     * Empty means no custom sound, so getNotificationSoundOrDefault returns the system default
     * instead.
     */
    private var notificationSound = ""

    // Free trial: comma-separated camera ids per trial dialog.
    private val cameraTrialSlots = arrayOf("", "", "")
    /**
     * JSON text of a camera-id-to-count map kept by incrementCameraEnrollTried and read by
     * shouldShowFreeTrialLogin; empty means no camera has been tried.
     */
    private var camerasFreeTrialLoginEnrollTried = ""

    // Subscription follow-up: account ids per follow-up dialog.
    private val subscriptionFollowupSlots = arrayOf("", "", "")


    /**
     * Welcome Tour
     */
    private var tourFlag: Boolean? = null

    /**
     * Welcome tour state is persisted by save() under "showed_welcome_tour" and
     * "welcome_tour_completed"; tourFlag above is neither loaded nor saved, so it lasts only for
     * this instance.
     */
    private var showedWelcomeTour: Boolean = false

    // Represents the expiration time for users to access the "Take a Tour" / Welcome Tour chip,
    // which allows them to view the tour again or begin it for the first time.
    //
    private var expirationDateTakeTourChip: Date? = null

    private var welcomeTourCompleted: Boolean = false


    /**
     * Load persistence read from device into memory.
     */
    @Synchronized
    fun load() {
        // Seeds userName from the plain key; the decrypted credential read later in load()
        // overwrites it.
        setUsername(prefs.getString("username", null))

        // The seed must exist before the decryptHard calls further down. A fresh install creates a
        // random one in memory, and the next save() on the hard branch persists it.
        if (!prefs.contains(SHARED_PREFS_KEY_CRYPTO_SEED)) {
            this.getOrCreateCryptoSeed() //create a new seed
        } else {
            // Stored as a Base64 string with the DEFAULT flags that save() uses to encode it.
            cryptoSeed = Base64.decode(prefs.getString(SHARED_PREFS_KEY_CRYPTO_SEED, null), Base64.DEFAULT)
        }

        /** Load fingerprint, credentials, and passcode interactions. **/
        passcodeEnabled = prefs.getBoolean("passcode_enabled", false)

        // Each flag defaults to false when absent, which matches its state after reset().
        loginAccount = prefs.getBoolean("loginAccount", false)
        loginLaunch = prefs.getBoolean("loginLaunch", false)
        loginDoor = prefs.getBoolean("loginDoor", false)

        /** Load not-so-user-specific settings. **/
        lastActive = prefs.getLong("lastActive", 0)
        // A stored region wins; with none stored the region becomes 1.
        userRegion = prefs.getInt("userregion", 1)
        this.hasShownEula = prefs.getBoolean("hasShownEula", false)
        // Defaults to true, unlike most booleans here, so a first camera tap counts as pending
        // until saved otherwise.
        this.firstCameraTap = prefs.getBoolean("firstCameraTap", true)
        this.appUuid = prefs.getString("app_uuid", "")
        this.fingerprintEnabled = prefs.getBoolean("fingerprint", false)
        this.productPromotion = prefs.getString("product_promotion", "")
        this.devFeatureMode = prefs.getBoolean("dev_feature_mode", false)

        // Multi-Account
        this.setActiveAccountId(prefs.getString("active_account_id", "") ?: "")
        // setActiveAccountId, one line above, calls save(). During load() the loaded flag is still
        // false, so that save() logs an error and writes nothing. setProfileId writes only its own
        // key.
        this.setProfileId(prefs.getString("profile_id", "") ?: "")

        // View Preference for Grid, List and Gallery view.
        this.deviceView = prefs.getString("device_view", "gallery")
        // A missing device view falls back to "gallery", the same value reset() uses.
        this.showEnvironmentPicker = prefs.getBoolean("show_environment_picker", false)

        // A null read is turned into an empty string so later isNotEmpty checks need no null
        // handling.
        this.notificationSound = prefs.getString("notification_sound", "") ?: ""

        this.enableAddCamera = prefs.getBoolean("enable_add_camera", false)

        // GDPR popup variables.
        this.gdprConsented = prefs.getBoolean("gdpr_consented", false)
        this.gdprLastDismissed = prefs.getLong("gdpr_last_dismissed", 0L)
        this.gdprFeature = prefs.getBoolean("gdpr_feature", false)

        // Trial
        cameraTrialSlots[0] = prefs.getString(cameraTrialKeys[0], "") ?: ""
        // Slot index and key index match: 0 for expired, 1 and 2 for the two day-count dialogs, as
        // listed in cameraTrialKeys.
        cameraTrialSlots[1] = prefs.getString(cameraTrialKeys[1], "") ?: ""
        cameraTrialSlots[2] = prefs.getString(cameraTrialKeys[2], "") ?: ""
        // Empty when nothing is stored, which shouldShowFreeTrialLogin treats as returning true
        // for every camera.
        camerasFreeTrialLoginEnrollTried = prefs.getString(cameraFreeTrialLoginEnrollTriedKey, "") ?: ""


        // Each follow-up slot is an account-id list built by appendFollowupDisplayed; an empty
        // slot contains no id.
        subscriptionFollowupSlots[0] = prefs.getString(subscriptionFollowupKeys[0], "") ?: ""
        subscriptionFollowupSlots[1] = prefs.getString(subscriptionFollowupKeys[1], "") ?: ""
        subscriptionFollowupSlots[2] = prefs.getString(subscriptionFollowupKeys[2], "") ?: ""

        /** Load legacy feature-flag preferences into manager (none stored keeps the cloud's flags).  **/
        AppPreferences.getFeatureFlagsSelection().takeIf { it.isNotEmpty() }?.let { featureManager.featureController.track(it) }
        // Remote config flags are always handed to the controller, while the feature-flag
        // selection above is tracked only when non-empty, so cloud flags stay in force when
        // nothing local was chosen.
        remoteConfigFeature.controller.track(AppPreferences.getRemoteConfigFlags())

        // Session token and refresh secret are stored hard-encrypted with the crypto seed.
        sessionToken =
            cryptoHelper.decryptHard(prefs.getString(SHARED_PREFS_KEY_SESSION_TOKEN, ""), cryptoSeed) ?: ""
        // Same pattern as the session token: an empty stored string or a null decrypt result gives
        // an empty secret.
        refreshSecret =
            cryptoHelper.decryptHard(prefs.getString(SHARED_PREFS_KEY_REFRESH_SECRET, ""), cryptoSeed) ?: ""

        // Token life and login time are plain longs with 0 meaning unset; reset() returns both to
        // 0.
        this.tokenLife = prefs.getLong(SHARED_PREFS_KEY_TOKEN_LIFE, 0L)

        // a timestamp of user login
        this.loginTime = prefs.getLong(SHARED_PREFS_KEY_TOKEN_LOGIN_TIME_STAMP,0L)

        // Credentials are read from the hard-encrypted keys when present,
        // otherwise from the soft-encrypted legacy keys.
        this.userName = if (prefs.contains(SHARED_PREFS_KEY_USERNAME_NEW))
            (cryptoHelper.decryptHard(prefs.getString(SHARED_PREFS_KEY_USERNAME_NEW, null), cryptoSeed))
        else
            cryptoHelper.decryptSoft(prefs.getString(SHARED_PREFS_KEY_USERNAME_OLD, null))

        // Password and passcode follow the username: hard-decrypt the new key when it exists,
        // otherwise soft-decrypt the legacy key, which may yield null when neither key exists.
        this.password = if (prefs.contains(SHARED_PREFS_KEY_PASSWORD_NEW))
            (cryptoHelper.decryptHard(prefs.getString(SHARED_PREFS_KEY_PASSWORD_NEW, null), cryptoSeed))
        else
            cryptoHelper.decryptSoft(prefs.getString(SHARED_PREFS_KEY_PASSWORD_OLD, null))

        this.passcode = if (prefs.contains(SHARED_PREFS_KEY_PASSCODE_NEW))
            (cryptoHelper.decryptHard(prefs.getString(SHARED_PREFS_KEY_PASSCODE_NEW, null), cryptoSeed))
        else
            cryptoHelper.decryptSoft(prefs.getString(SHARED_PREFS_KEY_PASSCODE_OLD, null))

        //Product Tour
        this.showedWelcomeTour = prefs.getBoolean("showed_welcome_tour", false)
        this.welcomeTourCompleted = prefs.getBoolean("welcome_tour_completed", false)

        // The key is checked first because the -1 default would otherwise become a real Date; the
        // setter keeps any date already in memory.
        if(prefs.contains("expiration_date_take_tour_chip"))
            setExpirationDateTakeTourChip(prefs.getLong("expiration_date_take_tour_chip", -1L).let { Date(it) })

        // Only after every field is filled may save() write; moving this earlier would let a
        // save() during load persist half-loaded state.
        loaded = true
    }

    /**
     * Writes every in-memory field back through one editor committed with apply(), so the disk
     * write is asynchronous.
     */
    @Synchronized
    fun save() {
        // Guards against save() before load(). Writing the defaults here would wipe existing
        // preferences, so the call just logs and returns.
        if (!loaded) {
            Logger.errorObject(this,"YOU'RE TRYING TO SAVE BEFORE LOAD. THIS WOULD WIPE ANY EXISTING PREFERENCES.")
            return
        }

        // All puts and removes below share this editor, so nothing reaches the file until the
        // final apply().
        val editor = prefs.edit()

        // The username getter may substitute defaultUsername, so that value is what gets stored
        // here.
        editor.putString("username", username)

        editor.putBoolean("loginLaunch", loginLaunch)
        editor.putBoolean("loginAccount", loginAccount)
        editor.putBoolean("loginDoor", loginDoor)

        // Key constants are used here, while load() reads the same names as string literals.
        editor.putBoolean(SHARED_PREFS_KEY_PASSCODE_ENABLED, passcodeEnabled)
        editor.putBoolean(SHARED_PREFS_KEY_FINGERPRINT, fingerprintEnabled)

/** Save the user credentials dependent upon fingerprint and passcode interactions. **/
        // Feature flag is off, the new credential keys have not been set and legacy credentials exist:
        // keep the soft-encrypted legacy keys.
        if (!featureManager.isEnhancedEncryptionEnabled() && !prefs.contains(SHARED_PREFS_KEY_USERNAME_NEW) &&
            (prefs.contains(SHARED_PREFS_KEY_USERNAME_NEW)
                    || prefs.contains(SHARED_PREFS_KEY_USERNAME_OLD))) {
            // This branch runs only while enhanced encryption is off, no hard-encrypted username
            // key exists and a legacy username key does. The inner contains(NEW) test is always
            // false in this branch, so only the legacy key decides. Credentials are rewritten with
            // soft encryption under the legacy keys.
            editor.putString(SHARED_PREFS_KEY_USERNAME_OLD, cryptoHelper.encryptSoft(this.userName))
            editor.putString(SHARED_PREFS_KEY_PASSWORD_OLD, cryptoHelper.encryptSoft(this.password))
            editor.putString(SHARED_PREFS_KEY_PASSCODE_OLD, cryptoHelper.encryptSoft(this.passcode))
        } else {
            //Save credentials to new preference keys with hard crypto.
            editor.putString(SHARED_PREFS_KEY_USERNAME_NEW, cryptoHelper.encryptHard(this.userName, cryptoSeed))
            // Every other case, including a fresh install with no credential keys at all, moves to
            // the hard-encrypted keys with the current seed.
            editor.putString(SHARED_PREFS_KEY_PASSWORD_NEW, cryptoHelper.encryptHard(this.password, cryptoSeed))
            editor.putString(SHARED_PREFS_KEY_PASSCODE_NEW, cryptoHelper.encryptHard(this.passcode, cryptoSeed))
            // Seed needs to be base 64 string before it can be persisted.
            if (cryptoSeed != null) editor.putString(SHARED_PREFS_KEY_CRYPTO_SEED, Base64.encodeToString(cryptoSeed, Base64.DEFAULT))
            // Clean old preference keys.
            editor.remove(SHARED_PREFS_KEY_USERNAME_OLD)
            // Removing the legacy keys makes the next load() read only the hard-encrypted ones,
            // and later saves stay on this branch.
            editor.remove(SHARED_PREFS_KEY_PASSWORD_OLD)
            editor.remove(SHARED_PREFS_KEY_PASSCODE_OLD)
        }
        //Use hard crypto for the tokens.
        editor.putString(SHARED_PREFS_KEY_SESSION_TOKEN, cryptoHelper.encryptHard(this.sessionToken, cryptoSeed))
        // Tokens use hard encryption in both branches.
        editor.putString(SHARED_PREFS_KEY_REFRESH_SECRET, cryptoHelper.encryptHard(this.refreshSecret, cryptoSeed))
        editor.putLong(SHARED_PREFS_KEY_TOKEN_LIFE, this.tokenLife)
        editor.putLong(SHARED_PREFS_KEY_TOKEN_LOGIN_TIME_STAMP, this.loginTime)

        // these are not so user specific backup settings
        editor.putLong("lastActive", this.lastActive)
        // These settings are saved unconditionally, even after reset(), which leaves most of them
        // as they were.
        editor.putInt("userregion", this.userRegion)
        editor.putBoolean("hasShownEula", this.hasShownEula)
        editor.putBoolean("firstCameraTap", this.firstCameraTap)
        editor.putString("app_uuid", this.appUuid)
        editor.putBoolean("dev_feature_mode", this.devFeatureMode)
        editor.putString("product_promotion", this.productPromotion)
        editor.putString("device_view", this.deviceView)
        editor.putBoolean("show_environment_picker", this.showEnvironmentPicker)
        editor.putString("active_account_id", this.activeAccountId)
        editor.putString("profile_id", this.profileId)
        editor.putString("notification_sound", this.notificationSound)

        editor.putBoolean("enable_add_camera", this.enableAddCamera)

        // GDPR popup variables.
        editor.putBoolean("gdpr_consented", this.gdprConsented)
        editor.putLong("gdpr_last_dismissed", this.gdprLastDismissed)
        editor.putBoolean("gdpr_feature", this.gdprFeature)

        // enableDealer is written here but not read back by load().
        editor.putBoolean("enable_dealer", this.enableDealer)

        editor.putBoolean("showed_welcome_tour", this.showedWelcomeTour)
        editor.putBoolean("welcome_tour_completed", this.welcomeTourCompleted)

        // The expiry is written only when set. A null date leaves any stored value in place, and a
        // null in memory never removes the stored key.
        this.expirationDateTakeTourChip?.let {
            editor.putLong("expiration_date_take_tour_chip", it.time)
        }

        // apply() commits in the background; a caller that reads prefs directly right after still
        // sees the new values in memory.
        editor.apply()
    }

    /**
     * Array index equals the LOGIN_FLAG_* constant: 0 launch, 1 account, 2 door.
     */
    @Synchronized
    fun getLoginFlags(): BooleanArray {
        return booleanArrayOf(isLoginLaunch, isLoginAccount, isLoginDoor)
    }

    /**
     * Accepts only LOGIN_FLAG_LAUNCH, LOGIN_FLAG_ACCOUNT or LOGIN_FLAG_DOOR; any other index logs
     * and changes nothing.
     */
    @Synchronized
    fun setLoginFlag(which: Int, setTo: Boolean) {
        when (which) {
            LOGIN_FLAG_LAUNCH -> loginLaunch = setTo
            LOGIN_FLAG_ACCOUNT -> loginAccount = setTo
            LOGIN_FLAG_DOOR -> loginDoor = setTo
            else -> Logger.errorMessage("Unexpected state")
        }
    }

    /**
     * Clears login state and then persists it with save(). It keeps app UUID, region, GDPR
     * consent, tour state, account id and the per-id keys written directly to prefs.
     */
    @Synchronized
    fun reset(logOutOfAnalytics: Boolean = true) {
        // The flags go through setLoginFlag; the lock is re-entrant, so these synchronized calls
        // do not block.
        setLoginFlag(LOGIN_FLAG_LAUNCH, false)
        setLoginFlag(LOGIN_FLAG_ACCOUNT, false)
        setLoginFlag(LOGIN_FLAG_DOOR, false)

        // setUsername(null) and the next line both clear userName; after this the username getter
        // falls back to defaultUsername.
        setUsername(null)
        this.userName = null
        this.password = null
        this.passcode = null

        this.fingerprintEnabled = false
        this.passcodeEnabled = false

        // With the seed null, save() below skips writing the seed key, so the stored seed entry
        // stays as it was and a later load() reads it back.
        this.cryptoSeed = null

        // Same default that load() applies when no view is stored.
        this.deviceView = "gallery" // Reset the camera view

        // Reset the GDPR interface
        this.gdprLastDismissed = 0L

        this.sessionToken = ""
        this.refreshSecret = ""
        this.tokenLife = 0L
        this.loginTime = 0L

        // Feature-controller reset is skipped when the caller passes false, leaving tracked flags
        // in place.
        if(logOutOfAnalytics){
            featureManager.featureController.reset()
        }
        // Requires that load() ran earlier; otherwise save() only logs and the cleared values live
        // in memory only.
        save()
    }

    /**
     * Memory only; nothing is stored until save().
     */
    @Synchronized
    fun setUsername(username: String?) {
        this.userName = username
    }

    /**
     * Substitutes defaultUsername for a null or empty name and keeps that value in userName, so a
     * later save() persists the substitute.
     */
    val username: String?
        @Synchronized get() {
            // An empty string also triggers the fallback, not only null.
            if (userName.isNullOrEmpty()){
                userName = defaultUsername
            }
            return userName
        }

    /**
     * The fingerprint and passcode switches stay in memory until save().
     */
    @Synchronized
    fun setFingerprintEnabled(fingerprintEnabled: Boolean) {
        this.fingerprintEnabled = fingerprintEnabled
    }

    @Synchronized
    fun setPasscodeEnabled(passcodeEnabled: Boolean) {
        this.passcodeEnabled = passcodeEnabled
    }

    /**
     * Unlike setPasscode, this persists at once by calling save(), so it has no effect on disk
     * before load().
     */
    @Synchronized
    fun clearPasscode() {
        this.passcode = null
        this.passcodeEnabled = false
        this.save()
    }

    /**
     * True when either full credentials or the fingerprint argument are available, and a passcode
     * is held and enabled. Example: fingerprint false, password null gives false whatever the
     * passcode.
     */
    @Synchronized
    fun canLoginWithPasscode(fingerprint: Boolean): Boolean {
        // username goes through the getter, so a default username counts as present.
        return (((username != null) && (this.password != null)) || fingerprint) &&
                (this.passcode != null) && this.passcodeEnabled
    }

    /**
     * Same credential test as canLoginWithPasscode, but gated on fingerprintEnabled instead of the
     * passcode.
     */
    @Synchronized
    fun canUseFingerprint(fingerprint: Boolean): Boolean {
        return (((username != null) && (this.password != null)) || fingerprint) && this.fingerprintEnabled
    }


    /**
     * Reads go through synchronized getters so callers see values set under the same lock.
     */
    @get:Synchronized
    val isLoginLaunch: Boolean
        get() = loginLaunch

    @get:Synchronized
    val isLoginAccount: Boolean
        get() = loginAccount

    /**
     * Same as the two getters above, with the annotation placed on the getter itself.
     */
    val isLoginDoor: Boolean
        @Synchronized get() = loginDoor

    /**
     * Creates a random UUID when none is stored and persists it right away. The save() only writes
     * after load(), so a UUID made earlier lasts only in memory. This method itself takes no lock.
     */
    fun getAppUuid(): String {
        if (appUuid.isNullOrEmpty()){
            appUuid = UUID.randomUUID().toString()
            save()
        }
        return appUuid ?: ""
    }

    /**
     * Reads the file directly with true as the default, so any install that never called
     * setFirstRun counts as a first run.
     */
    fun isFirstRun(): Boolean {
        return prefs.getBoolean("key_is_first_run", true)
    }

    /**
     * Written straight to prefs and independent of load()/save().
     */
    fun setFirstRun(isFirstRun: Boolean) {
        val edit = prefs.edit()
        edit.putBoolean("key_is_first_run", isFirstRun)
        edit.apply()
    }

    /**
     * Stores the current epoch milliseconds under a key suffixed by the account id; getBadgeState
     * returns 0 when nothing was stored.
     */
    fun setBadgeState(accountId: String) {
        val key = "key_badge_state$accountId"
        val edit = prefs.edit()
        edit.putLong(key, System.currentTimeMillis())
        edit.apply()
    }

    /**
     * 0 means the badge state was never set for this account.
     */
    fun getBadgeState(accountId: String): Long {
        val key = "key_badge_state$accountId"
        return prefs.getLong(key, 0)
    }

    /**
     * Same timestamp pattern as the badge state, under its own key prefix.
     */
    fun setReminderState(accountId: String) {
        val key = "key_reminder_state$accountId"
        val edit = prefs.edit()
        edit.putLong(key, System.currentTimeMillis())
        edit.apply()
    }

    fun getReminderState(accountId: String): Long {
        val key = "key_reminder_state$accountId"
        return prefs.getLong(key, 0)
    }

    /**
     * The key joins account id and days with no separator, so account "ab" with days 1 and account
     * "a" with days... no: account "a1" with days 2 and account "a" with days 12 share the key
     * "key_promo_timestamp_a12".
     */
    fun setPromoTimestamp(accountId: String, days: Int) {
        val key = "key_promo_timestamp_$accountId$days"
        val edit = prefs.edit()
        edit.putLong(key, System.currentTimeMillis())
        edit.apply()
    }

    fun getPromoTimestamp(accountId: String, days: Int): Long {
        val key = "key_promo_timestamp_$accountId$days"
        return prefs.getLong(key, 0)
    }

    /**
     * The shown count and ads count are plain ints stored directly, 0 when absent.
     */
    fun setShownCount(count: Int) {
        val edit = prefs.edit()
        edit.putInt("key_shown_count", count)
        edit.apply()
    }

    fun getShownCount(): Int {
        return prefs.getInt("key_shown_count", 0)
    }

    fun setAdsShownCount(count: Int) {
        val edit = prefs.edit()
        edit.putInt("ads_shown_count", count)
        edit.apply()
    }

    fun getAdsShownCount(): Int {
        return prefs.getInt("ads_shown_count", 0)
    }

    /**
     * Appends ", id" to one shared string; the first call on an empty value stores ", A".
     * Read-modify-write runs under the instance lock.
     */
    @Synchronized
    fun addSubscriptionBadgeDisplayed(accountId: String) {
        val oldState = prefs.getString("accounts_subscription_badge_displayed", "")
        val editor = prefs.edit()
        // There is no duplicate check, so calling twice stores the id twice.
        editor.putString("accounts_subscription_badge_displayed", "$oldState, $accountId")
        editor.apply()
    }

    /**
     * Uses substring matching on the stored text, so a stored "123" also matches a query for "12".
     */
    @Synchronized
    fun isAccountSubscriptionBadgeDisplayed(accountId: String): Boolean {
        val oldState = prefs.getString("accounts_subscription_badge_displayed", "")
        return oldState?.contains(accountId) ?: false
    }

    /**
     * Epoch-millisecond timestamp per account; getAdsState returns 0 when unset.
     */
    fun saveAdsState(accountId: String) {
        val key = "ads_state$accountId"
        val edit = prefs.edit()
        edit.putLong(key, System.currentTimeMillis())
        edit.apply()
    }

    fun getAdsState(accountId: String): Long {
        val key = "ads_state$accountId"
        return prefs.getLong(key, 0)
    }

    /**
     * Memory only; reaches disk under "userregion" on the next save().
     */
    @Synchronized
    fun setUserRegion(region: Int) {
        userRegion = region
    }

    /**
     * Per-account booleans keyed by prefix plus id, false until set.
     */
    fun setFleetingAnnouncementDisplayed(accountId: String, displayed: Boolean) {
        val key = "filter_fleeting_announcement_displayed$accountId"
        val edit = prefs.edit()
        edit.putBoolean(key, displayed)
        edit.apply()
    }

    fun isFleetingAnnouncementDisplayed(accountId: String): Boolean {
        val key = "filter_fleeting_announcement_displayed$accountId"
        return prefs.getBoolean(key, false)
    }

    /**
     * Same per-account boolean pattern with its own prefix.
     */
    fun setPersonDetectionAnnouncementDisplayed(accountId: String, displayed: Boolean) {
        val key = "person_detection_announcement_displayed$accountId"
        val edit = prefs.edit()
        edit.putBoolean(key, displayed)
        edit.apply()
    }

    fun isPersonDetectionAnnouncementDisplayed(accountId: String): Boolean {
        val key = "person_detection_announcement_displayed$accountId"
        return prefs.getBoolean(key, false)
    }

    /**
     * The key concatenates prefix, account id and survey name with no separator.
     */
    fun setFleetingSurveyDisplayed(accountId:String, surveyName:String,  displayed: Boolean) {
        val updatedKey = "filter_fleeting_survey_displayed" + accountId+surveyName
        val edit = prefs.edit()
        edit.putBoolean(updatedKey, displayed)
        edit.apply()
    }

    fun isFleetingSurveyDisplayed(accountId: String, surveyName:String): Boolean {
        val updatedKey = "filter_fleeting_survey_displayed" + accountId+surveyName
        return prefs.getBoolean(updatedKey, false)
    }

    /**
     * In-Home Prompt
     */

    fun setInHomePromptShownCount(count: Int) {
        // In-home prompt count and per-account timestamp are written straight to prefs.
        val edit = prefs.edit()
        edit.putInt("in_home_prompt_shown_count", count)
        edit.apply()
    }

    fun getInHomePromptShownCount(): Int {
        return prefs.getInt("in_home_prompt_shown_count", 0)
    }

    /**
     * Stores the current time for this account; 0 is returned when unset.
     */
    fun saveInHomePromptState(accountId: String) {
        val key = "in_home_prompt_state$accountId"
        val edit = prefs.edit()
        edit.putLong(key, System.currentTimeMillis())
        edit.apply()
    }

    fun getInHomePromptState(accountId: String): Long {
        val key = "in_home_prompt_state$accountId"
        return prefs.getLong(key, 0)
    }

    /**
     * Null is stored as the value, and the getter then returns null.
     */
    fun setSharedPassIntentIconVersion(intentIconVersion: String?) {
        val edit = prefs.edit()
        edit.putString("shared_pass_intent_icon_version", intentIconVersion)
        edit.apply()
    }

    fun getSharedPassIntentIconVersion(): String? {
        return prefs.getString("shared_pass_intent_icon_version", null)
    }

    /**
     * Boolean read with false as the default when never set.
     */
    fun setUnregisteredFromOldAzureHub(value: Boolean) {
        val edit = prefs.edit()
        edit.putBoolean("unregistered_from_old_azure_hub", value)
        edit.apply()
    }

    val isUnregisteredFromOldAzureHub: Boolean
       get() = prefs.getBoolean("unregistered_from_old_azure_hub", false)

    /**
     * Device flow and group id below are stored straight in prefs, independent of load().
     */
    fun setAmazonDeviceFlow(value: Boolean) {
        val edit = prefs.edit()
        edit.putBoolean("pref_amazon_key_is_device_flow", value)
        edit.apply()
    }

    val isAmazonDeviceFlow: Boolean
        get() = prefs.getBoolean("pref_amazon_key_is_device_flow", false)

    /**
     * A null argument is passed through to putString, and the getter's null default covers an
     * absent key.
     */
    fun setAmazonGroupId(value: String?) {
        val edit = prefs.edit()
        edit.putString("amazon_group_id", value)
        edit.apply()
    }

    fun getAmazonGroupId(): String? {
        return prefs.getString("amazon_group_id", null)
    }

    /**
     * Per-account epoch-millisecond timestamp, 0 when unset.
     */
    fun savePromoPrompt(accountId: String) {
        val key = "promo_prompt$accountId"
        val edit = prefs.edit()
        edit.putLong(key, System.currentTimeMillis())
        edit.apply()
    }

    fun getPromoPrompt(accountId: String): Long {
        val key = "promo_prompt$accountId"
        return prefs.getLong(key, 0)
    }

    /**
     * Memory only until save(); an empty path makes getNotificationSoundOrDefault fall back to the
     * system sound.
     */
    fun setNotificationSound(path: String) {
        this.notificationSound = path
    }

    /**
     * Backed directly by prefs on every read and write, with no cached field.
     */
    var savedNotificationSoundFile: Boolean
        get() = prefs.getBoolean("saved_notification_sound_file", false)
        set(value) {
            val edit = prefs.edit()
            edit.putBoolean("saved_notification_sound_file", value)
            edit.apply()
        }

    /**
     * Returns the stored path, or the system's default notification sound URI as a string when
     * none was set.
     */
    fun getNotificationSoundOrDefault(): String {
        return if (this.notificationSound.isNotEmpty()) {
            this.notificationSound
        } else {
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString()
        }
    }

    /**
     * In memory only; load() and save() do not touch it, so it starts as null for every new
     * instance.
     */
    @Synchronized
    fun getTourFlag(): Boolean? {
        return tourFlag
    }

    /**
     * Write-once: after a first non-null value, later calls change nothing. A null argument leaves
     * it open.
     */
    @Synchronized
    fun setTourFlag(value: Boolean?) {
        // Once the flag has been set it can't be set again.
        if (this.tourFlag == null) {
            this.tourFlag = value
        }
    }

    /**
     * Failed passcode count, 0 when absent.
     */
    fun getFailedPasscodeCount() = prefs.getInt("failedLoginByPasscodeCount", 0)

    /**
     * Counts 0 through 3 allow a retry; 4 or more blocks it.
     */
    fun canRetryPasscodeLogin() = getFailedPasscodeCount() < 4

    /**
     * Locks passcode login as four failures do (true), or lifts that lock (false).
     */
    fun setLocked(locked: Boolean) {
        // Writes 4 to lock, exactly the threshold canRetryPasscodeLogin rejects, or 0 to clear the
        // count.
        val edit = prefs.edit()
        edit.putInt("failedLoginByPasscodeCount", if (locked) 4 else 0)
        edit.apply()
    }



    /**
     * Memory value set by setLastActive or load(); written by save().
     */
    @Synchronized
    fun getLastActive(): Long {
        return lastActive
    }

    @Synchronized
    fun setLastActive(lastActive: Long) {
        this.lastActive = lastActive
    }

    /**
     * The passcode getter and setter touch memory only; clearPasscode is the variant that also
     * saves.
     */
    @Synchronized
    fun getPasscode(): String? {
        return this.passcode
    }

    @Synchronized
    fun setPasscode(passcode: String?) {
        this.passcode = passcode
    }

    /*# Token Life and Token */
    @Synchronized
    fun getSessionToken(): String {
        // Empty string means no session; set from the decrypted stored token in load().
        return sessionToken
    }

    /**
     * Memory only; save() hard-encrypts it with the current seed.
     */
    @Synchronized
    fun setSessionToken(value: String) {
        this.sessionToken = value
    }

    /**
     * Same handling as the session token.
     */
    @Synchronized
    fun getRefreshSecret(): String {
        return refreshSecret
    }

    @Synchronized
    fun setRefreshSecret(refreshSecret: String) {
        this.refreshSecret = refreshSecret
    }

    /**
     * No getter for tokenLife exists here; the value is used only by save() and reset().
     */
    @Synchronized
    fun setTokenLife(tokenLife: Long) {
        this.tokenLife = tokenLife
    }

    /**
     * @return the loginTime - timestamp of user log in.
     */
    @Synchronized
    fun getLoginTime(): Long {
        // 0 means no login time stored or reset() ran.
        return loginTime
    }

    /**
     * Memory only until save().
     */
    @Synchronized
    fun setLoginTime(time: Long) {
        this.loginTime = time
    }

    /**
     * Persists at once with a full save(), which does nothing before load(). This method is not
     * synchronized itself; save() takes the lock.
     */
    fun setDeviceView(value: String?) {
        this.deviceView = value
        save()
    }

    /**
     * Any value other than "list_view" or "grid_view", such as the default "gallery", makes both
     * checks false.
     */
    val isListView: Boolean
        @Synchronized get() = deviceView == "list_view"

    val isGridView: Boolean
        @Synchronized get() = deviceView == "grid_view"

    /**
     * Environment picker, GDPR consent and GDPR dismissal live in memory until save().
     */
    @Synchronized
    fun setShowEnvironmentPicker(showPicker: Boolean) {
        this.showEnvironmentPicker = showPicker
    }

    @Synchronized
    fun getShowEnvironmentPicker(): Boolean {
        return this.showEnvironmentPicker
    }

    /**
     * reset() does not clear consent, only the last-dismissed time.
     */
    @Synchronized
    fun setGdprConsented(consented: Boolean) {
        this.gdprConsented = consented
    }

    @Synchronized
    fun isGdprConsented(): Boolean {
        return this.gdprConsented
    }

    /**
     * Epoch-millisecond timestamp; reset() sets it back to 0.
     */
    @Synchronized
    fun setGdprLastDismissed(timestamp: Long) {
        this.gdprLastDismissed = timestamp
    }

    @Synchronized
    fun getGdprLastDismissed(): Long {
        return this.gdprLastDismissed
    }

    // Multi-Account
    @Synchronized
    fun setActiveAccountId(value: String) {
        // The account id is stored only once save() runs, which happens only after load().
        this.activeAccountId = value
        // Persists every field, not only the account id.
        this.save()
    }

    /**
     * Empty string means no active account; load() falls back to "" when the key is missing.
     */
    @Synchronized
    fun getActiveAccountId(): String {
        return this.activeAccountId
    }

    /**
     * Writes only its own key at once instead of a full save(), so it persists even before load()
     * completes.
     */
    @Synchronized
    fun setProfileId(value: String) {
        this.profileId = value
        this.prefs.edit().putString("profile_id", this.profileId).apply()
    }

    @Synchronized
    fun getProfileId(): String {
        return this.profileId
    }

    // Shown notification about device not responding
    fun saveNotRespondingAlertShownDate(deviceID: String, value: Long) {
        // The Long is narrowed with toInt() before storing, and the getter returns that Int.
        val idKey = "VGDONotRespondingAlertShownDateKey$deviceID"
        val edit = prefs.edit()
        edit.putInt(idKey, value.toInt())
        edit.apply()
    }

    /**
     * 0 when no date was stored for this device.
     */
    fun getNotRespondingAlertShownDate(deviceID: String): Int {
        val idKey = "VGDONotRespondingAlertShownDateKey$deviceID"
        return prefs.getInt(idKey, 0)
    }

    /**
     * Removes the key, so the getter returns 0 again.
     */
    fun clearNotRespondingAlert(deviceID: String) {
        val idKey = "VGDONotRespondingAlertShownDateKey$deviceID"
        val editor = prefs.edit()
        editor.remove(idKey)
        editor.apply()
    }

    //Monitor Only Setup count
    fun getMonitorOnlySetupAttemptCount(deviceId: String) = prefs.getInt("monitor_only_setup_attempt_count_$deviceId", 0)

    /**
     * Read-modify-write without a lock; each call adds 1 to the stored count for this device.
     */
    fun incrementSetupAttemptCount(deviceId: String) {
        val count = getMonitorOnlySetupAttemptCount(deviceId)
        val editor = prefs.edit()
        editor.putInt("monitor_only_setup_attempt_count_$deviceId", count + 1)
        editor.apply()
    }

    /**
     * Counts 0 through 4 allow another attempt; the fifth increment reaches 5 and blocks it.
     */
    fun canAttemptMonitorOnlySetup(deviceId: String): Boolean {
        return getMonitorOnlySetupAttemptCount(deviceId) < 5
    }
    /**
     * Removing the key restores the count to 0.
     */
    fun clearSetupAttemptCount(deviceId: String) {
        val editor = prefs.edit()
        editor.remove("monitor_only_setup_attempt_count_$deviceId")
        editor.apply()
    }

    // Notification Banner
    fun isNotificationBanner(accountId: String): Boolean {
        // Per-account banner flag, false until set.
        val idKey = "notification_banner$accountId"
        return prefs.getBoolean(idKey, false)
    }

    /**
     * Straight to prefs, independent of load()/save().
     */
    fun setNotificationBanner(accountId: String, displayed: Boolean){
        val idKey = "notification_banner$accountId"
        val edit = prefs.edit()
        edit.putBoolean(idKey, displayed)
        edit.apply()
    }

    /**
     * Null is stored as-is; the getter returns null when unset.
     */
    fun setConsentToTermsVersion(consentToTermsVersion: String?) {
        val edit = prefs.edit()
        edit.putString("consent_to_terms_granted_version", consentToTermsVersion)
        edit.apply()
    }

    fun getConsentToTermsVersion(): String? {
        return prefs.getString("consent_to_terms_granted_version", null)
    }

    /**
     * Key is prefix plus account id with no separator.
     */
    fun setGuestsSplashScreen(accountId:String, displayed: Boolean) {
        val updatedKey = "guests_splash_screen" + accountId
        val edit = prefs.edit()
        edit.putBoolean(updatedKey, displayed)
        edit.apply()
    }

    fun isGuestsSplashScreenShown(accountId: String): Boolean {
        val updatedKey = "guests_splash_screen" + accountId
        return prefs.getBoolean(updatedKey, false)
    }

    // Home chips
    fun setHomeChipShown(accountId: String, chipType: String) {
        val key = String.format("home_chip_%1s_%1s", accountId, chipType)
        val edit = prefs.edit()
        edit.putBoolean(key, true)
        edit.apply()
    }

    // Also accepts the key stored with an upper-case chip type.
    fun isHomeChipShown(accountId: String, chipType: String): Boolean {
        // The format is applied twice, once with the chip type as given and once upper-cased in
        // the default locale.
        val key = String.format("home_chip_%1s_%1s", accountId, chipType)
        val upperCaseKey = String.format("home_chip_%1s_%1s", accountId, chipType.uppercase(Locale.getDefault()))
        // Either spelling counts as shown, while setHomeChipShown writes only the one it is given.
        return prefs.getBoolean(key, false) || prefs.getBoolean(upperCaseKey, false)
    }

    /**
     * Whats new Release version
     */
    fun setWhatsNewReleaseVersion(whatsNewReleaseId: Int) {
        // Stored as an int; 0 when never set.
        val edit = prefs.edit()
        edit.putInt("whats_new_release_version_key", whatsNewReleaseId)
        edit.apply()
    }

    fun getWhatsNewReleaseVersion(): Int {
        return prefs.getInt("whats_new_release_version_key", 0)
    }

    /**
     * Partners that are Flagged by the user
     */
    fun saveFlaggedPartners(accountId: String, flaggedPartners: ArrayList<String>) {
        // Only removes entries: names stored but absent from flaggedPartners are dropped, and new
        // names are never added here. Example: stored "a,b,c" and flagged [a,c] store "a,c".
        val key = "partners_flagged_new$accountId"
        val partners = getFlaggedPartners(accountId)
        // Trimming and splitting an empty string gives one empty element, which the next check
        // treats as nothing stored.
        val seenPartnersArrayList = ArrayList(partners.trim { it <= ' ' }.split(","))
        // Skips the work when the first stored name is empty or every stored name is still
        // flagged.
        if ((seenPartnersArrayList[0].isNotEmpty()) && (!flaggedPartners.containsAll(seenPartnersArrayList))) {
            // Iterates over a copy so removing from the list during the loop is allowed.
            for (ap in ArrayList(seenPartnersArrayList)) {
                if (!flaggedPartners.contains(ap)) {
                    // The store is rewritten after each removal; the last write holds the final
                    // list.
                    if (seenPartnersArrayList.remove(ap)) {
                        // With 0 names the store becomes "", with 1 just that name, otherwise the
                        // names joined by commas.
                        val str = when (seenPartnersArrayList.size) {
                            0 -> ""
                            1 -> seenPartnersArrayList[0]
                            else -> TextUtils.join(",", seenPartnersArrayList)
                        }
                        // Each removal opens its own editor; all of them write the same key.
                        val edit = prefs.edit()
                        edit.putString(key, str)
                        edit.apply()
                    }
                }
            }
        }
    }

    /**
     * Appends a name not already present as an exact comma-separated element. Example: "" plus "x"
     * gives "x", and "x" plus "y" gives "x,y".
     */
    fun addFlaggedPartner(accountId: String, name: String) {
        val key = "partners_flagged_new$accountId"
        var partners = getFlaggedPartners(accountId)
        // Splitting "" yields [""], so adding an empty name to an empty store is treated as
        // already present.
        if (!partners.split(",").contains(name)) {
            partners += if (partners.isEmpty()) name else ",$name"
            val edit = prefs.edit()
            edit.putString(key, partners)
            edit.apply()
        }
    }

    /**
     * Returns the comma-separated list, or "" when nothing is stored.
     */
    fun getFlaggedPartners(accountId: String): String {
        val key = "partners_flagged_new$accountId"
        return prefs.getString(key, "") ?: ""
    }

    /**
     * The user dismissed the empty place's "link support" button for good.
     */
    fun dismissLinkSupport() {
        // Written at once as true; nothing shown sets it back to false.
        prefs.edit().putBoolean("link_support_dismissed", true).apply()
    }

    fun isLinkSupportDismissed(): Boolean = prefs.getBoolean("link_support_dismissed", false)

    /**
     * Plain boolean in prefs, false when unset.
     */
    fun setWhatIsNew(shouldLaunchInApp: Boolean) {
        val edit = prefs.edit()
        edit.putBoolean("what_is_new", shouldLaunchInApp)
        edit.apply()
    }

    fun getWhatIsNew(): Boolean {
        return prefs.getBoolean("what_is_new", false)
    }

    // Motion Notifications
    fun isMotionNotificationsDisabled(accountId: String, cameraId: String): Boolean {
        // Key concatenates account id and camera id with no separator.
        val updatedKey = "disable_motion_notifications_when_gdo_closed$accountId$cameraId"
        return prefs.getBoolean(updatedKey, false)
    }

    fun setMotionNotificationsDisabled(accountId: String, cameraId: String, motionNotificationsDisabled: Boolean) {
        val updatedKey = "disable_motion_notifications_when_gdo_closed$accountId$cameraId"
        val edit = prefs.edit()
        edit.putBoolean(updatedKey, motionNotificationsDisabled)
        edit.apply()
    }

    /**
     * Snoozed while the current time is before the stored start plus snoozeTime. Example: start
     * 1,000 and snoozeTime 500 stay snoozed until 1,500.
     */
    fun isMotionSnoozed(accountId: String, cameraId: String, snoozeTime: Long, freeTrial:Boolean): Boolean {
        val updatedKey = "snooze_motion_notifications$accountId$cameraId$freeTrial"
        // With no stored start the value is 0, so the result is true only when snoozeTime exceeds
        // the current epoch milliseconds.
        val start = prefs.getLong(updatedKey, 0)
        return System.currentTimeMillis() < start + snoozeTime
    }

    /**
     * The freeTrial flag becomes part of the key ("true" or "false"), so free-trial and normal
     * snoozes are stored apart.
     */
    fun saveSnoozeMotion(accountId: String, time: Long, cameraId: String, freeTrial:Boolean) {
        val updatedKey = "snooze_motion_notifications$accountId$cameraId$freeTrial"
        val edit = prefs.edit()
        edit.putLong(updatedKey, time)
        edit.apply()
    }

    // Camera prompt time
    fun saveCameraLastPrompt(deviceId: String) {
        // Stores the current epoch milliseconds per device; clearCameraLastPrompt removes it so
        // the getter returns 0.
        val key = "camera_last_prompt$deviceId"
        val edit = prefs.edit()
        edit.putLong(key, System.currentTimeMillis())
        edit.apply()
    }

    fun getCameraLastPrompt(deviceId: String): Long {
        val key = "camera_last_prompt$deviceId"
        return prefs.getLong(key, 0)
    }

    fun clearCameraLastPrompt(deviceId: String) {
        val key = "camera_last_prompt$deviceId"
        val edit = prefs.edit()
        edit.remove(key)
        edit.apply()
    }

    /**
     * Plain boolean, false until set.
     */
    fun setNavigatedToDealerViaBadge(navigatedToDealerViaBadge: Boolean) {
        val edit = prefs.edit()
        edit.putBoolean("navigated_to_my_dealer_via_badge", navigatedToDealerViaBadge)
        edit.apply()
    }

    fun isNavigatedToDealerViaBadge(): Boolean {
        return prefs.getBoolean("navigated_to_my_dealer_via_badge", false)
    }

    /**
     * Salesforce Cache
     */
    fun saveSalesforceContactId(analyticsId: String, salesforceContactId: String) {
        // Key is prefix plus analytics id; the getter turns a missing value into "".
        val key = "salesforce_contact_key$analyticsId"
        val edit = prefs.edit()
        edit.putString(key, salesforceContactId)
        edit.apply()
    }

    fun getSalesforceContactId(analyticsId: String): String {
        val key = "salesforce_contact_key$analyticsId"
        val salesforceId = prefs.getString(key, null)
        return salesforceId ?: ""
    }

    /**
     * Stores the whole set under one key, replacing any earlier set.
     */
    fun setCdpAudience(value: Set<String>) {
        val edit = prefs.edit()
        edit.putStringSet("key_cdp_audience", value)
        edit.apply()
    }

    /**
     * Returns the stored set or an empty set; per the SharedPreferences contract the returned set
     * should not be modified.
     */
    fun getCdpAudience(): Set<String> {
        return prefs.getStringSet("key_cdp_audience", setOf<String>())
            ?: setOf()
    }

    /**
     * Returns the in-memory seed, creating a 16-byte random one on first call. The new seed stays
     * in memory and is written only by save() on the hard-encryption branch.
     */
    fun getOrCreateCryptoSeed(): ByteArray {
        var seed = cryptoSeed
        if (seed == null) {
            // generateSeed draws the bytes from SecureRandom's seed source; the length comes from
            // SHARED_PREFS_KEY_CRYPTO_SEED_LENGTH.
            seed = SecureRandom().generateSeed(SHARED_PREFS_KEY_CRYPTO_SEED_LENGTH)
            cryptoSeed = seed
        }
        return seed!!
    }

    /**
     * Null until set; load() restores it from the stored epoch milliseconds.
     */
    @Synchronized
    fun getExpirationDateTakeTourChip(): Date? {
        return this.expirationDateTakeTourChip
    }

    /**
     * Write-once like setTourFlag: once non-null it stays, so load() cannot replace a date already
     * set in memory.
     */
    @Synchronized
    fun setExpirationDateTakeTourChip(value: Date?) {
        // Once the expirationDate has been set it can't be set again.
        if(this.expirationDateTakeTourChip == null)
            this.expirationDateTakeTourChip = value
    }

    /**
     * The tour getters and setters work on memory; save() writes both tour flags.
     */
    @Synchronized
    fun getShowedWelcomeTour(): Boolean {
        return this.showedWelcomeTour
    }

    @Synchronized
    fun setShowedWelcomeTour(value: Boolean) {
        this.showedWelcomeTour = value
    }

    @Synchronized
    fun getWelcomeTourCompleted(): Boolean {
        return this.welcomeTourCompleted
    }

    @Synchronized
    fun setWelcomeTourCompleted(value: Boolean) {
        this.welcomeTourCompleted = value
    }

    /**
     * Same substring test as the subscription badge check, against its own list key.
     */
    @Synchronized
    fun isCameraShareablePopupShown(accountId:String): Boolean {
        val oldState = prefs.getString("accounts_displayed_cameras_shareable_popup", "")
        return oldState?.contains(accountId) ?: false
    }

    /**
     * Appends ", id" with no duplicate check, as addSubscriptionBadgeDisplayed does.
     */
    @Synchronized
    fun addCameraShareablePopup(accountId:String){
        val oldState = prefs.getString("accounts_displayed_cameras_shareable_popup", "")
        val editor = prefs.edit()
        editor.putString("accounts_displayed_cameras_shareable_popup", "$oldState, $accountId")
        editor.apply()
    }

    /*
    *  Free trial
    *  Each slot holds the comma-separated ids of cameras for which the matching trial dialog was shown.
    */
    @Synchronized
    fun addCameraTrialSlot(cameras: String, dayType: Int){
        // dayType indexes cameraTrialSlots and cameraTrialKeys, so it must be 0, 1 or 2; anything
        // else throws ArrayIndexOutOfBoundsException.
        if (cameraTrialSlots[dayType].isEmpty()) {
            cameraTrialSlots[dayType] = cameras
        } else {
            // Example: slot "c1" plus cameras "c2" becomes "c1,c2"; the argument may itself hold
            // several comma-separated ids.
            cameraTrialSlots[dayType] += ","+cameras
        }
        // Persists the slot at once, so it does not wait for save(); save() does not write these
        // slots.
        val edit = prefs.edit()
        edit.putString(cameraTrialKeys[dayType], cameraTrialSlots[dayType])
        edit.apply()
    }

    /**
     * Substring test on the slot, so a stored "cam12" also matches "cam1".
     */
    @Synchronized
    fun containsTrialCamera(camera: String, dayType: Int): Boolean{
        return cameraTrialSlots[dayType].contains(camera)
    }

    // return true(login) or false(enroll)
    @Synchronized
    fun shouldShowFreeTrialLogin(camera : String): Boolean{
        // With no tried map stored, every camera gets the login path.
        if(camerasFreeTrialLoginEnrollTried.isEmpty()) return true
        // The TypeToken keeps the generic HashMap<String, Int> type so Gson parses values into
        // Int.
        val typeToken = object : TypeToken<HashMap<String, Int>>() {}.type
        val gson = Gson()
        val triedMap: HashMap<String, Int> = gson.fromJson(camerasFreeTrialLoginEnrollTried, typeToken)
        val triedPairValue = triedMap.get(camera)
        if (triedPairValue != null) {
            // Counts 1 and 2 return true (login); 0, -1 for already associated, or 3 and above
            // return false (enroll). Example: after three calls to incrementCameraEnrollTried the
            // count is 3 and the result is false.
            if(triedPairValue in 1..2)
                return true
            else
                return false
        }
        // A camera missing from the map is treated like a first attempt.
        return true

    }

    /*
*   We will maintain a map in the preference with the camera ids that have gone through this step.
*   A camera's count is incremented on each attempt, or set to -1 when it is already associated.
* */
    @Synchronized
    fun incrementCameraEnrollTried(camera: String, isAlreadyAssociated: Boolean = false): Int{
        // Keeps the JSON field and its preference key in step and returns the count the camera
        // would have without the association marker.
        val triedMap: HashMap<String, Int>
        // Starts at 1, so a camera's first attempt stores 1.
        var newCount : Int = 1
        // -1 is the marker stored for an already associated camera; shouldShowFreeTrialLogin
        // returns false for it.
        var mapCount = -1
        // First use builds a fresh map because an empty string cannot be parsed.
        if(camerasFreeTrialLoginEnrollTried.isEmpty()){
            triedMap = HashMap<String, Int>()
            if(!isAlreadyAssociated)
                triedMap.put(camera, newCount)
            else triedMap.put(camera, mapCount)
            // Re-serialises the whole map; the field holds the same JSON as the stored key.
            camerasFreeTrialLoginEnrollTried = Gson().toJson(triedMap)
        }else {
            val typeToken = object : TypeToken<HashMap<String, Int>>() {}.type
            val gson = Gson()
            triedMap = gson.fromJson(camerasFreeTrialLoginEnrollTried, typeToken)
            val triedPairValue = triedMap.get(camera)
            // Example: a stored 2 becomes 3, and a stored -1 becomes 0; both fall outside 1..2.
            if (triedPairValue != null) newCount = triedPairValue + 1
            // The association marker overrides the count, but the method still returns newCount.
            if(!isAlreadyAssociated) triedMap.put(camera, newCount)
            else triedMap.put(camera, mapCount)
            camerasFreeTrialLoginEnrollTried = gson.toJson(triedMap)
        }
        val edit = prefs.edit()
        edit.putString(cameraFreeTrialLoginEnrollTriedKey, camerasFreeTrialLoginEnrollTried)
        edit.apply()
        // The returned value is 1 or the previous value plus 1, even when -1 was stored.
        return newCount
    }

    /*
   *  subscriptionFollowupSlots hold the account ids for which each follow-up dialog was shown.
   *  Marking a trigger index also appends the account id to every lower index.
   */
    @Synchronized
    fun appendFollowupDisplayed(triggerIndex: Int, accountId: String) {
        // triggerIndex must be 0 through 2; a higher value throws before anything is applied.
        val edit = prefs.edit()

        // Walks down from the trigger to index 0. Example: triggerIndex 2 with account "A" and
        // empty slots leaves all three slots as ", A".
        var i = triggerIndex
        while (i >= 0) {
            // Appends without a duplicate check; the separator is a comma and a space.
            subscriptionFollowupSlots[i] = subscriptionFollowupSlots[i] + ", " + accountId
            edit.putString(subscriptionFollowupKeys[i], subscriptionFollowupSlots[i])
            i--
        }
        // All slots written in the loop commit together.
        edit.apply()
    }

    /**
     * Substring test on the in-memory slot, which load() fills from prefs.
     */
    @Synchronized
    fun containsFollowup(triggerIndex: Int, accountId: String): Boolean {
       // triggerIndex outside 0..2 throws ArrayIndexOutOfBoundsException.
       return subscriptionFollowupSlots[triggerIndex].contains(accountId)
    }

    /**
     * Key names shared by load(), save() and the direct accessors; changing one orphans the data
     * stored under the old name.
     */
    companion object {

        /**
         * Order matters: index 0 pairs with cameraTrialSlots[0], and addCameraTrialSlot and
         * containsTrialCamera use the same dayType index for both arrays.
         */
        private val cameraTrialKeys = arrayOf("cameras_free_trial_expired_displayed",
                "cameras_free_trial_7_day_displayed",
        "cameras_free_trial_3_day_displayed")

        /**
         * Holds the JSON map written by incrementCameraEnrollTried.
         */
        private val cameraFreeTrialLoginEnrollTriedKey = "cameras_free_trial_login_enroll_tried"


        /**
         * Index order matches subscriptionFollowupSlots and the triggerIndex used by
         * appendFollowupDisplayed.
         */
        private val subscriptionFollowupKeys = arrayOf("subscription_followup_displayed_2weeks", "subscription_followup_displayed_1month", "subscription_followup_displayed_3months")

        /**
         * SharedPrefs keys.
         */
        private const val SHARED_PREFS_KEY_PASSCODE_ENABLED = "passcode_enabled"
        /**
         * Token login time and life are stored as plain longs without encryption.
         */
        private const val SHARED_PREFS_KEY_TOKEN_LOGIN_TIME_STAMP = "login_time"
        private const val SHARED_PREFS_KEY_TOKEN_LIFE = "token_life"

        /**
         * Session token and refresh secret keys hold hard-encrypted values only.
         */
        private const val SHARED_PREFS_KEY_SESSION_TOKEN = "vV42ykopqqt"
        private const val SHARED_PREFS_KEY_REFRESH_SECRET = "sW10ykapqqh"

        // Legacy soft-encrypted credential keys.
        private const val SHARED_PREFS_KEY_USERNAME_OLD = "key_username"
        /**
         * Legacy keys are read only while no hard-encrypted key exists and are removed once save()
         * takes the hard branch.
         */
        private const val SHARED_PREFS_KEY_PASSWORD_OLD = "password"
        private const val SHARED_PREFS_KEY_PASSCODE_OLD = "passcode"

        // Hard-encrypted credential keys.
        private const val SHARED_PREFS_KEY_USERNAME_NEW = "uX23ykwpqqa"
        /**
         * Presence of the username key here decides in load() and save() which credential scheme
         * applies.
         */
        private const val SHARED_PREFS_KEY_PASSWORD_NEW = "pY57ykspqqi"
        private const val SHARED_PREFS_KEY_PASSCODE_NEW = "cZ92ykapqqj"

        // Should be 16 bytes (128b).
        private const val SHARED_PREFS_KEY_CRYPTO_SEED = "vW74vkdpqqg"
        /**
         * Passed to SecureRandom.generateSeed as the seed size in bytes.
         */
        private const val SHARED_PREFS_KEY_CRYPTO_SEED_LENGTH = 16

        // Don't you _dare_ edit these values without a gameplan for migrating.
        private const val SHARED_PREFS_KEY_FINGERPRINT = "fingerprint"

        /**
         * Values double as the indexes of the array returned by getLoginFlags.
         */
        private const val LOGIN_FLAG_LAUNCH = 0
        private const val LOGIN_FLAG_ACCOUNT = 1
        private const val LOGIN_FLAG_DOOR = 2
    }
}
