/*
 * Holds one outage notice and a server-down flag. The notice has a title, a message, a timestamp
 * and three bullets with optional image references, and each text has a base form plus Dutch,
 * English, French, German and Spanish variants. The public text getters resolve the device
 * language on every read through the private language property and pick the matching variant. They
 * fall back to the base field only when the language is not one of the five. A resolved variant
 * that is null becomes an empty string, and shouldDisplayMessage requires both the flag and a
 * non-empty localized message.
 */
package com.veldetro.myq.features.firebase.firestore.outage

import com.veldetro.utility.helpers.Logger
import java.io.Serializable
import java.util.Locale

/**
 * Outage status as downloaded from [Firestore].
 *
 * The localized getters pick the text for the device language and return a blank value when the server value is not present.
 */
class MyQHealthStatus: Serializable {
    /**
     * Base texts, read only when the device language is none of the five supported ones; image
     * references have no language variants at all.
     */
    private var Title: String? = null
    private var Message: String? = null
    private var Timestamp: String? = null
    private var Bullet_One: String? = null
    private var Image_Bullet_One: String? = null
    private var Bullet_Two: String? = null
    private var Image_Bullet_Two: String? = null
    private var Bullet_Three: String? = null
    private var Image_Bullet_Three: String? = null
    /**
     * Defaults to false, so shouldDisplayMessage stays false unless this flag was populated.
     */
    private var ServerDown: Boolean = false
    /**
     * Per-language variants; the localized getters never fall back from these to the base fields,
     * so a French device with Title_French null and Title set still gets an empty title.
     */
    private var Title_Dutch: String? = null
    private var Title_English: String? = null
    private var Title_French: String? = null
    private var Title_German: String? = null
    private var Title_Spanish: String? = null

    private var Message_Dutch: String? = null
    private var Message_English: String? = null
    private var Message_French: String? = null
    private var Message_German: String? = null
    private var Message_Spanish: String? = null

    private var Timestamp_Dutch: String? = null
    private var Timestamp_English: String? = null
    private var Timestamp_French: String? = null
    private var Timestamp_German: String? = null
    private var Timestamp_Spanish: String? = null

    private var Bullet_One_Dutch: String? = null
    private var Bullet_One_English: String? = null
    private var Bullet_One_French: String? = null
    private var Bullet_One_German: String? = null
    private var Bullet_One_Spanish: String? = null

    private var Bullet_Two_Dutch: String? = null
    private var Bullet_Two_English: String? = null
    private var Bullet_Two_French: String? = null
    private var Bullet_Two_German: String? = null
    private var Bullet_Two_Spanish: String? = null

    private var Bullet_Three_Dutch: String? = null
    private var Bullet_Three_English: String? = null
    private var Bullet_Three_French: String? = null
    private var Bullet_Three_German: String? = null
    private var Bullet_Three_Spanish: String? = null

    /**
     * Always blank; the outage message has no image of its own.
     */
    val image: String
        get() = ""

    /**
     * Resolves the language once per call, so each read follows the current default locale.
     */
    val title: String
        get() {
            return when (language) {
                Language.English -> title_English ?: ""
                Language.French -> title_French ?: ""
                Language.Dutch -> title_Dutch ?: ""
                Language.German -> title_German ?: ""
                Language.Spanish -> title_Spanish ?: ""
                else -> Title.orEmpty()
            }
        }

    val message: String
        get() {
            return when (language) {
                Language.English -> message_English ?: ""
                Language.French -> message_French ?: ""
                Language.Dutch -> message_Dutch ?: ""
                Language.German -> message_German ?: ""
                Language.Spanish -> message_Spanish ?: ""
                else -> Message.orEmpty()
            }
        }

    val timestamp: String
        get() {
            return when (language) {
                Language.English -> timestamp_English ?: ""
                Language.French -> timestamp_French ?: ""
                Language.Dutch -> timestamp_Dutch ?: ""
                Language.German -> timestamp_German ?: ""
                Language.Spanish -> timestamp_Spanish ?: ""
                else -> Timestamp.orEmpty()
            }
        }

    /**
     * The setter writes the base Bullet_One, which the getter returns only for an unrecognized
     * language; on an English device, after setting "x" the getter still returns
     * Bullet_One_English, or an empty string if that is null.
     */
    var bullet_One: String
        get() {
            return when (language) {
                Language.English -> bullet_One_English ?: ""
                Language.French -> bullet_One_French ?: ""
                Language.Dutch -> bullet_One_Dutch ?: ""
                Language.German -> bullet_One_German ?: ""
                Language.Spanish -> bullet_One_Spanish ?: ""
                else -> Bullet_One.orEmpty()
            }
        }
        set(value) {
            Bullet_One = value
        }

    /**
     * Image references are not localized and are returned as stored, possibly null; OutageActivity
     * loads an image only when this is non-null.
     */
    val image_Bullet_One: String?
        get() {
            return Image_Bullet_One
        }

    val bullet_Two: String
        get() {
            return when (language) {
                Language.English -> bullet_Two_English ?: ""
                Language.French -> bullet_Two_French ?: ""
                Language.Dutch -> bullet_Two_Dutch ?: ""
                Language.German -> bullet_Two_German ?: ""
                Language.Spanish -> bullet_Two_Spanish ?: ""
                else -> Bullet_Two.orEmpty()
            }
        }

    val image_Bullet_Two: String?
        get() {
            return Image_Bullet_Two
        }

    val bullet_Three: String
        get() {
            return when (language) {
                Language.English -> bullet_Three_English ?: ""
                Language.French -> bullet_Three_French ?: ""
                Language.Dutch -> bullet_Three_Dutch ?: ""
                Language.German -> bullet_Three_German ?: ""
                Language.Spanish -> bullet_Three_Spanish ?: ""
                else -> Bullet_Three.orEmpty()
            }
        }

    val image_Bullet_Three: String?
        get() {
            return Image_Bullet_Three
        }

    val serverDown: Boolean
        get() {
            return this.ServerDown
        }

    /**
     * Raw per-language values, which unlike the localized getters return null rather than an empty
     * string when absent.
     */
    val title_Dutch: String?
        get() {
            return Title_Dutch
        }

    val title_English: String?
        get() {
            return Title_English
        }

    val title_French: String?
        get() {
            return Title_French
        }

    val title_German: String?
        get() {
            return Title_German
        }

    val title_Spanish: String?
        get() {
            return Title_Spanish
        }

    val message_Dutch: String?
        get() {
            return Message_Dutch
        }

    val message_English: String?
        get() {
            return Message_English
        }

    val message_French: String?
        get() {
            return Message_French
        }

    val message_German: String?
        get() {
            return Message_German
        }

    val message_Spanish: String?
        get() {
            return Message_Spanish
        }

    val timestamp_Dutch: String?
        get() {
            return Timestamp_Dutch
        }

    val timestamp_English: String?
        get() {
            return Timestamp_English
        }

    val timestamp_French: String?
        get() {
            return Timestamp_French
        }

    val timestamp_German: String?
        get() {
            return Timestamp_German
        }

    val timestamp_Spanish: String?
        get() {
            return Timestamp_Spanish
        }

    val bullet_One_Dutch: String?
        get() {
            return Bullet_One_Dutch
        }

    val bullet_One_English: String?
        get() {
            return Bullet_One_English
        }

    val bullet_One_French: String?
        get() {
            return Bullet_One_French
        }

    val bullet_One_German: String?
        get() {
            return Bullet_One_German
        }

    val bullet_One_Spanish: String?
        get() {
            return Bullet_One_Spanish
        }

    val bullet_Two_Dutch: String?
        get() {
            return Bullet_Two_Dutch
        }

    val bullet_Two_English: String?
        get() {
            return Bullet_Two_English
        }

    val bullet_Two_French: String?
        get() {
            return Bullet_Two_French
        }

    val bullet_Two_German: String?
        get() {
            return Bullet_Two_German
        }

    val bullet_Two_Spanish: String?
        get() {
            return Bullet_Two_Spanish
        }

    val bullet_Three_Dutch: String?
        get() {
            return Bullet_Three_Dutch
        }

    val bullet_Three_English: String?
        get() {
            return Bullet_Three_English
        }

    val bullet_Three_French: String?
        get() {
            return Bullet_Three_French
        }

    val bullet_Three_German: String?
        get() {
            return Bullet_Three_German
        }

    val bullet_Three_Spanish: String?
        get() {
            return Bullet_Three_Spanish
        }

    /**
     * Maps the default locale's language name, rendered in US English, onto an enum constant by
     * exact, case-sensitive name.
     */
    private val language: Language
        get() {
            var language = Language.UNKNOWN

            try {
                // A French locale gives "French", which matches Language.French; an Italian locale
                // gives "Italian", which has no constant.
                val devicePhoneLanguage = Locale.getDefault().getDisplayLanguage(Locale.US)

                // valueOf throws IllegalArgumentException for names without a matching constant,
                // and the catch below handles that case.
                language = Language.valueOf(devicePhoneLanguage)
            } catch (e: Exception) {
                // The failure is only logged; language keeps its UNKNOWN start value, so the
                // getters use the base fields.
                Logger.debugTagged("MyQHealthStatus", e.message!!)
            }


            return language
        }

    /**
     * Languages with localized outage texts, named as the English display language.
     */
    private enum class Language {
        /**
         * Constant names must match the US English display names exactly for valueOf to find them;
         * UNKNOWN stands for every other language.
         */
        English,
        Spanish,
        French,
        German,
        Dutch,
        UNKNOWN
    }

    /**
     * True only when ServerDown is set and the message for the current language is non-empty; with
     * ServerDown true on a German device and Message_German null, it returns false even if the
     * base Message has text.
     */
    fun shouldDisplayMessage() : Boolean {
        return this.ServerDown && this.message.isNotEmpty()
    }
}
