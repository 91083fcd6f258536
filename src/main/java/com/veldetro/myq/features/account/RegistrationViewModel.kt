/*
 * Backs a sign-up flow: it loads countries and time zones, validates a UserRegistration locally,
 * submits it, and reports each outcome through LiveData and one-shot events. loadTimeZones caches
 * its list in timeZones, which convertToTimeZoneId and toTimeZoneLabel then search. Until a load
 * succeeds, those lookups fall back to MyQUtils.getTimeZoneId() and to an empty string. Validation
 * reports only the first failing rule, as a string resource id. A successful registration fires
 * either homeEvent or nextStepEvent, and a failed one posts an error map.
 */
package com.veldetro.myq.features.account

import android.text.TextUtils
import android.util.Patterns
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.SingleLiveEvent
import com.veldetro.network.framework.model.userservice.Country
import com.veldetro.utility.helpers.Logger
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.MyQUtils
import myq.sdk.data.model.TimeZoneInfo
import myq.sdk.data.model.UserRegistration
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.external.api.CredentialsApi
import myq.sdk.external.api.RegistrationApi
import myq.sdk.external.api.UserServiceApi
import myq.sdk.external.api.credentials.model.CredentialsError
import myq.sdk.internal.api.tracker.kochava.KochavaTracker
import myq.sdk.internal.api.utils.resolveString

class RegistrationViewModel(
    private val registrationApi: RegistrationApi = ApiRegistry.registrationApi,
    private val generalApi: UserServiceApi = ApiRegistry.generalApi,
    private val credentialsApi: CredentialsApi = ApiRegistry.credentialsApi,
    private val tracker: AnalyticsApi = ApiRegistry.trackerApi
) : ViewModel() {

    private val _countries = MutableLiveData<List<Country>>()
    /**
     * Assigned only through selectCountry; reading it before the first selection throws
     * UninitializedPropertyAccessException.
     */
    lateinit var selectedCountry: Country
        private set
    private val _timeZoneLabels = MutableLiveData<Map<String, String>>()
    private val _registrationError = MutableLiveData<Map<String, String>>()
    private val _loading = SingleLiveEvent<Boolean>()
    private val selectedCountryLive = SingleLiveEvent<Country>()
    private val selectedTimeZone = SingleLiveEvent<String>()
    /**
     * These events carry no payload, and call() only notifies observers.
     */
    private val _nextStepEvent = SingleLiveEvent<Void?>()
    private val _homeEvent = SingleLiveEvent<Void?>()
    private val _validationMessage = SingleLiveEvent<Int?>()
    private val _loginEmail = SingleLiveEvent<String>()
    private val _emailError = SingleLiveEvent<String>()

    /**
     * Holds the last list from loadTimeZones; each entry's index matches its string key in
     * _timeZoneLabels.
     */
    private var timeZones = listOf<TimeZoneInfo>()
    private var timeZoneId: String? = null

    val countries: MutableLiveData<List<Country>>
        get() = _countries

    val timeZoneLabels: MutableLiveData<Map<String, String>>
        get() = _timeZoneLabels

    val registrationError: MutableLiveData<Map<String, String>>
        get() = _registrationError

    val loading: SingleLiveEvent<Boolean>
        get() = _loading

    val countryLive: SingleLiveEvent<Country>
        get() = selectedCountryLive

    val timeZoneLive: SingleLiveEvent<String>
        get() = selectedTimeZone

    val nextStepEvent: SingleLiveEvent<Void?>
        get() = _nextStepEvent

    val homeEvent: SingleLiveEvent<Void?>
        get() = _homeEvent

    val validationMessage: SingleLiveEvent<Int?>
        get() = _validationMessage

    /**
     * Returns the same backing event as validationMessage, so observers of either property receive
     * the same values.
     */
    val validationMessageLive: SingleLiveEvent<Int?>
        get() = _validationMessage

    val loginEmail: SingleLiveEvent<String>
        get() = _loginEmail

    val emailError: SingleLiveEvent<String>
        get() = _emailError

    fun isUsa(country: Country): Boolean = country.code == "USA"

    /** Looks up the credentials of an email address and posts the result or the error message. */
    fun checkEmail(emailAddress: String) {
        credentialsApi.fetchCredentials(emailAddress) { result ->
            result.onSuccess {
                _loginEmail.value = it.email
            }
            result.onError { error ->
                if (error is CredentialsError.InvalidCode) {
                    // The InvalidCode error maps to the localized invalid-email string, and every
                    // other error passes its own message through unchanged.
                    _emailError.value = R.string.AccountEmailInvalid.resolveString()
                } else {
                    _emailError.value = error.message
                }
            }
        }
    }

    fun selectCountry(country: Country) {
        // The first call always proceeds because the property is not yet initialized. After that,
        // choosing the same country code again returns early, so countryLive fires only on a real
        // change.
        if (::selectedCountry.isInitialized && selectedCountry.code == country.code) return

        selectedCountry = country
        selectedCountryLive.value = country
    }

    /**
     * Stores the chosen zone and posts it to timeZoneLive without checking it against the loaded
     * list.
     */
    fun selectTimeZone(timeZone: String) {
        timeZoneId = timeZone
        selectedTimeZone.value = timeZone
    }

    fun validateUser(user: UserRegistration): Boolean {
        // Rules are checked top to bottom and the first match wins. For example, a blank email
        // together with mismatched passwords reports only missed_email_message. Name and postal
        // code are required only when isGdprCountry is false.
        val result = when {
            user.email.isBlank() -> {
                R.string.missed_email_message
            }
            !Patterns.EMAIL_ADDRESS
                .matcher(user.email)
                .matches() -> {
                R.string.AccountEmailInvalid
            }
            !user.address.country.isGdprCountry && (user.firstName.isBlank() || user.lastName.isBlank()) -> {
                R.string.EnterName
            }
            user.password != user.confirmPassword -> {
                R.string.AccountPasswordMismatch
            }
            !MyQTools.isPasswordStrong(user.password) -> {
                R.string.PasswordStrength_Message
            }
            !MyQTools.isPasswordWithinMaxLength(user.password) -> {
                R.string.PasswordTooLongError
            }
            !user.address.country.isGdprCountry && user.address.streetPostalCode.isBlank() -> {
                R.string.EnterZipcode
            }
            user.address.country.code.isBlank() -> {
                R.string.SelectCountryLabel
            }
            user.timeZoneIdWithoutDst.isBlank() -> {
                R.string.SelectTimeZoneLabel
            }
            else -> null
        }
        _validationMessage.value = result

        // Reads back the value just set, so this returns true exactly when no rule matched and
        // null was posted.
        return _validationMessage.value == null
    }

    fun convertToTimeZoneId(timeZoneName: String): String {
        // The search starts from MyQUtils.getTimeZoneId() and takes the zoneId of the first cached
        // entry whose displayName equals the name. An unknown name or an empty cache returns that
        // default.
        var timeZoneId = MyQUtils.getTimeZoneId()
        for (it in timeZones) {
            if (it.displayName == timeZoneName) {
                timeZoneId = it.zoneId
                break
            }
        }
        return timeZoneId
    }

    fun register(user: UserRegistration, lastEnterEmail: String?) {
        registrationApi.submitRegistration(user) { result ->
            result.onSuccess {
                // On success, the ADD_ACCOUNT event is tracked and userRegistrationTracker is told
                // about the submitted user before one navigation event fires.
                tracker.kochavaTracker.trackEventWithValue(
                    KochavaTracker.EventName.ADD_ACCOUNT.value,
                    KochavaTracker.EventName.ADD_ACCOUNT_INFO.value
                )
                Logger.infoMessage("Kochova: registered")
                tracker.userRegistrationTracker.onAccountUpdated(user)
                // The if expression picks which event is fired by call(). A matching non-empty
                // lastEnterEmail leads home, while a null or empty one always leads to
                // nextStepEvent.
                if (!TextUtils.isEmpty(lastEnterEmail) && user.email == lastEnterEmail) {
                    _homeEvent
                } else {
                    _nextStepEvent
                }.call()
            }
            result.onError {
                // On failure the message and code go into a map, with owning_partner always empty,
                // and the map is given to _registrationError.
                val error = HashMap<String, String>()
                error["ErrorMessage"] = it.message
                error["owning_partner"] = ""
                // A null code becomes an empty string, so the map holds only non-null values.
                error["ReturnCode"] = it.code ?: ""
                _registrationError.value = error
            }
        }
    }

    fun loadCountries() {
        // Loads at most once while _countries holds a list. Because an error resets it to null,
        // the next call tries again.
        if (_countries.value == null) {
            _loading.value = true

            generalApi.getUserServices { result ->
                result.onSuccess {
                    _loading.value = false
                    _countries.value = it
                }
                result.onError {
                    _loading.value = false
                    _countries.value = null
                }
            }
        }
    }

    fun loadTimeZones() {
        generalApi.getServiceList { result ->
            result.onSuccess {
                timeZones = it
                // Keys are list positions as strings; three zones give the keys "0", "1" and "2"
                // mapped to their display names. HashMap keeps no order, so consumers rely on the
                // keys to rebuild the sequence.
                val map = HashMap<String, String>().apply {
                    for (index in it.indices) {
                        val timeZone = it[index]
                        this[index.toString()] = timeZone.displayName
                    }
                }
                _timeZoneLabels.value = map
            }
            result.onError {
               // On error the labels become null, but the timeZones cache keeps its previous list.
               _timeZoneLabels.value = null
            }
        }
    }

    /**
     * Returns the displayName of the first cached zone whose zoneId matches, or an empty string
     * when nothing matches or nothing has loaded.
     */
    fun toTimeZoneLabel(timeZoneId: String): String {
        for (tzo in timeZones) {
            if (tzo.zoneId == timeZoneId) {
                return tzo.displayName
            }
        }
        return ""
    }
}
