package myq.sdk.common.misc;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.MetricAffectingSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import com.veldetro.network.framework.helpers.NetworkHelpers;
import com.veldetro.utility.helpers.Logger;
import myq.sdk.common.brand.BrandSettings;
import myq.sdk.common.misc.features.alerts.WeekDay;
import myq.sdk.common.misc.features.login.ui.configuration.ServerEnvironment;
import myq.sdk.common.misc.utils.feature.FeatureFlags;
import myq.sdk.data.model.UserProfile;
import myq.sdk.data.model.devices.DeviceCodes;
import myq.sdk.res.SdkResources;

/**
 * Helper class with useful static common utility methods for
 * string processing, initials, user name parsing.
 * <p>
 * It also contains input filters for string constraints
 */
public class MyQUtils {

    /**
     * The first entry is the fallback in getLanguageCode, so its position matters.
     */
    private static final String[] LANGUAGE_CODES = { "en", "de", "fr", "es", "nl" };

    //to check if caribbean is in country code list
    private static final List<String> CARIBBEAN_REGION_CODES = Arrays.asList("PRI", "001", "TTO", "VIR", "JAM");

    //to check if europe is in country code list
    private static final List<String> EUROPE_REGION_CODES = Arrays.asList("BEL", "FIN", "FRA", "DEU", "ITA", "NLD", "NOR", "002", "POL", "ESP", "GBR", "VNM", "SEN", "SGP", "NGA");

    //to check if latin america is in country code list
    private static final List<String> LATIN_AMERICA_REGION_CODES = Arrays.asList("BRB", "COL", "CRI", "ECU", "SLV", "GTM", "HND", "MEX", "NIC", "003", "PAN", "PER");

    /**
     * Any emoji in an insertion rejects the whole inserted chunk, not just the emoji characters.
     */
    public static InputFilter EMOJI_FILTER = (source, start, end, dest, dstart, dend) -> filterEmoji(source, start, end, dest, dstart, dend);

    /**
     * Constructs a friendly device display name from device serial
     *
     * @param serial full device serial.
     * @return friendly device name made from non-friendly serial.
     */
    public static String getDeviceDisplayName(String serial) {
        String displayName = "";
        // Serials that are empty or shorter than 10 characters give "". For a longer serial ending
        // in "9F3", the result is "MyQ-9F3" unless its family prefix is a CM WiFi one.
        if (!TextUtils.isEmpty(serial) && serial.length() >= 10) {
            final String prefix = isCmWifiDevice(serial) ? "CMWIFI-" : "MyQ-";
            displayName = prefix + serial.substring(serial.length() - 3);
        }
        return displayName;
    }

    /**
     * If provided display name is null or empty string, then
     * will be used default one provided in the app strings file.
     */
    public static String getInitialsOrDefault(Context context, String displayName) {
        // Whitespace-only names also fall back to the localized default before initials are taken.
        return getInitials(displayName == null || displayName.trim().isEmpty() ? context.getString(SdkResources.SdkStrings.INSTANCE.getDefaultInitialsName()) : displayName);
    }

    /**
     * Returns first letter of first and last string in string array made from given source string.
     * <p>Example</p>
     * For string "John Adams" - return "JA"
     * For string "John"      - return "J"
     *
     * @param name string to extract initials from.
     * @return initials.
     */
    public static String getInitials(String name) {
        String initials = "";
        if (!TextUtils.isEmpty(name)) {
            // Middle tokens are ignored, so "John Quincy Adams" gives "JA". Repeated spaces leave
            // empty tokens, which the isEmpty checks skip. A name of only spaces trims to "",
            // which yields no initials.
            final String[] nameArray = name.trim().split(" ");
            if (nameArray.length > 0 && !nameArray[0].isEmpty())
                initials += nameArray[0].charAt(0);
            if (nameArray.length > 1 && !nameArray[nameArray.length - 1].isEmpty())
                initials += nameArray[nameArray.length - 1].charAt(0);
        }
        // This uses the default locale, so case mapping follows device language rules.
        return initials.toUpperCase(Locale.getDefault());
    }

    public static String getBrandName() {
        return MyQUtils.isProductionRelease() ? BrandSettings.appHelpUrl : BrandSettings.appSupportEmail;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    private static String getDeviceFamilyPrefix(String serial) {
        // This placeholder is returned for null or short serials.
        String prefix = "xx";
        if (serial != null && serial.length() >= 10) {
            // The length check runs before the strip. A serial starting with "GW" loses those
            // two characters, so "GWAB12345678" gives family "AB".
            if (serial.startsWith("GW"))
                serial = serial.substring(2);
            prefix = serial.substring(0, 2);
        }
        return prefix;
    }

    public static int identity(int value) {
        return value;
    }

    public static boolean isAppInForeground(Context context) {
        boolean foreground = false;
        ActivityManager inUse = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing service or process list counts as background.
        if (inUse != null) {
            List<ActivityManager.RunningAppProcessInfo> l = inUse.getRunningAppProcesses();
            if (l != null) {
                for (ActivityManager.RunningAppProcessInfo info : l) {
                    // This is true only when a foreground-importance process lists this package.
                    // Visible-but-not-foreground states count as background.
                    if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String activeProcess : info.pkgList) {
                            if (activeProcess.equals(context.getPackageName()))
                                foreground = true;
                        }
                    }
                }
            }
        }

        final String message = foreground ?
                "App is in foreground." :
                "App is in background.";
        Logger.debugTagged(MyQUtils.class.getSimpleName(), message);
        return foreground;
    }

    public static boolean isChubDevice(String serial) {
        return DeviceCodes.CHUB_PREFIXES.contains(getDeviceFamilyPrefix(serial));
    }

    private static boolean isCmWifiDevice(String serial) {
        return DeviceCodes.CM_WIFI_PREFIXES.contains(getDeviceFamilyPrefix(serial));
    }

    public static boolean isOtherGatewayDevice(String serial) {
        return DeviceCodes.OTHER_GATEWAY_PREFIXES.contains(getDeviceFamilyPrefix(serial));
    }

    public static boolean isProductionRelease() {
        final String apiEndpoint = SdkSettings.environment.getBaseUrl();
        // All three conditions must hold: a release build, a base URL mapping to PROD, and no
        // custom environment selected.
        return SdkSettings.environment.isRelease() && ServerEnvironment.Companion.findByUrl(apiEndpoint) == ServerEnvironment.PROD && !MyQTools.getPreferenceHelper().getShowEnvironmentPicker();
    }

    public static boolean isWifiRjoDevice(String serial) {
        return DeviceCodes.WIFI_RJO_PREFIXES.contains(getDeviceFamilyPrefix(serial));
    }

    public static Boolean getSessionFlag() {
        return MyQTools.getAccountManager().isOwner();
    }

    public static boolean isVkpGatewayDevice(String serial) {
        return DeviceCodes.VKP_GATEWAY_PREFIXES.contains(getDeviceFamilyPrefix(serial));
    }

    //filter to emoji's
    private static CharSequence filterEmoji(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Under the InputFilter contract, returning "" drops the source and returning null accepts
        // it unchanged.
        return containsEmoji(source.toString()) ? "" : null;
    }

    /**
     * Open's Android settings for application, where you can enable permissions or clear cache or data.
     *
     * @param activity for which settings will be opened.
     */
    public static void openAppSettings(Activity activity) {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI selects which app's details page opens.
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        i.setData(uri);
        activity.startActivity(i);
    }

    /**
     * Converts serial to device type string
     *
     * @param serial device hardware serial..
     * @return device type string.
     */
    public static String getDeviceType(String serial) {
        // Checks run in this order, so a prefix in several sets takes the first match. Unknown
        // prefixes, including the placeholder, fall back to "wifigdogateway".
        String prefix = getDeviceFamilyPrefix(serial);
        if (DeviceCodes.WIFI_GDO_GATEWAY_PREFIXES.contains(prefix))
            return "wifigdogateway";
        if (DeviceCodes.SMART_HUB_PREFIXES.contains(prefix))
            return "smarthub";
        if (DeviceCodes.CHUB_PREFIXES.contains(prefix))
            return "chub";
        if (DeviceCodes.WIFI_RJO_PREFIXES.contains(prefix))
            return "wifirjo";
        if (DeviceCodes.HOME_BRIDGE_PREFIXES.contains(prefix))
            return "homebridge";
        if (DeviceCodes.HUB_PREFIXES.contains(prefix))
            return "hub";
        if (DeviceCodes.ETHERNET_GATEWAY_PREFIXES.contains(prefix))
            return "ethernetgateway";
        if (DeviceCodes.VKP_GATEWAY_PREFIXES.contains(prefix))
            return "vkpgateway";
        return "wifigdogateway";
    }

    /**
     * Populates promocode info.
     *
     * @param promoCodes info which needs to be displayed.
     * @param tag        description to promocode.
     * @param container  where rows will be added.
     * @param inflater   for inflating rows.
     */
    public static void populateRows(View container, int containerId, LayoutInflater inflater, String[] promoCodes, String tag) {
        // Rows are appended and existing children stay, so each call adds a full set of rows. The
        // id must resolve to a LinearLayout.
        LinearLayout parent = container.findViewById(containerId);

        for (String promoCode : promoCodes) {
            // Inflating without attaching gives the row its parent's layout params; addView below
            // does the insertion.
            View row = inflater.inflate(SdkResources.SdkLayouts.INSTANCE.getPromoCodeRow(), parent, false);
            ((TextView) row.findViewById(SdkResources.SdkIds.INSTANCE.getPromoCodeTag())).setText(tag);
            ((TextView) row.findViewById(SdkResources.SdkIds.INSTANCE.getPromoCode())).setText(promoCode);
            parent.addView(row);
        }
    }

    public static void openNotificationSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");

        // From Android O the package goes in EXTRA_APP_PACKAGE. Older releases get package name
        // and uid under the raw keys below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        else {
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        }

        context.startActivity(intent);
    }

    /**
     * Parse a version string into a double
     * <p>
     * Example: 1.4.72 -> 1.004
     */
    public static double parseVersion(final String appVersionName) {
        String[] pieces;
        double result = 0;
        try {
            // Only major and minor count, with minor divided by 1000: "2.10" gives 2.010. Minor
            // values of 1000 or more spill into the major, so "1.1000" equals "2.0".
            pieces = appVersionName.split("\\.");
            result = Double.parseDouble(pieces[0]);
            if (pieces.length >= 2) {
                result += (Double.parseDouble(pieces[1]) / 1000.0);
            }
        } catch (NumberFormatException e) {
            String message = e.getLocalizedMessage();
            if (message != null)
                Logger.errorMessage(message);
            else
                Logger.errorMessage(String.format("Unable to parse %s", appVersionName));
            // An unparseable input such as "" or "1.x" gives NaN. Every numeric comparison against
            // NaN is false.
            result = Double.NaN;
        }
        return result;
    }

    /**
     * Just add double quotes to the given string.
     */
    public static String quote(String object) {
        return "\"" + object + "\"";
    }

    /***
     * Vibration permission is needed in Manifest
     *
     * @param context
     */
    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // Vibrate for 500 milliseconds
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // This is a 500 ms one-shot at default amplitude.
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                //deprecated in API 26
                vibrator.vibrate(500);
            }
        }
    }

    /**
     * Check if notifications and the app's notification channel are enabled.
     *
     * @see NotificationManagerCompat
     */
    public static boolean areNotificationsEnabled(Context context) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);

        //if global notification is disabled, there is nothing more to check
        //but if it is enabled, we still should check if we have channel turned off
        if (!manager.areNotificationsEnabled())
            return false;

        //Notification channels (since Android 8.0 Oreo)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // If this id differs from the one the channel was created with, the lookup returns
            // null and the check below passes.
            String channelId = "myq_channel";

            //this might return null if channel was never created
            NotificationChannel channel = manager.getNotificationChannel(channelId);

            // A channel that was never created counts as enabled.
            if (channel != null) {
                return channel.getImportance() != NotificationManagerCompat.IMPORTANCE_NONE;
            }
        }
        //for android older than 8.0 should just work
        return true;
    }

    /**
     * Checks if any Character in a string represents an emoji character.
     *
     * @param source <code>String</code> to evaluate
     * @return <code>true</code> if the string contains one or more emoji characters;
     * <code>false</code> otherwise.
     */
    public static Boolean containsEmoji(String source) {
        int len = source.length();

        // This scans UTF-16 units. Any surrogate, meaning any character beyond the basic plane,
        // and any OTHER_SYMBOL such as "©" or "°" counts as emoji.
        for (int i = 0; i < len; i++) {
            char hs = source.charAt(i);
            switch (Character.getType(hs)) {
                case Character.SURROGATE:
                case Character.OTHER_SYMBOL:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /*
    Calendar converters
     */
    public static Calendar toCalendar(Date calendarTime) {
        // This uses the default time zone and locale.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(calendarTime);
        return calendar;
    }

    public static Calendar calendarFromMillis(final long millis) {
        return calendarFromMillisInZone(millis, null);
    }

    public static Calendar calendarFromMillisInZone(final long millis, final TimeZone tz) {
        Calendar calendar;
        // A null zone means the device default zone.
        if (tz != null)
            calendar = Calendar.getInstance(tz);
        else
            calendar = Calendar.getInstance();
        calendar.setTime(new Date(millis));
        return calendar;
    }

    public static Calendar calendarFromMinutes(int minutes) {
        return calendarFromSeconds(minutes * 60);
    }

    /**
     * Only hour and minute are set; today's date, seconds and milliseconds come from the current
     * time. For example, 45000 s is 750 min, which gives 12:30. A lenient Calendar rolls 90000 s
     * (25 h) into tomorrow at 01:00.
     */
    public static Calendar calendarFromSeconds(int seconds) {
        int minutes = seconds / 60;
        int hours = minutes / 60;
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes - hours * 60);
        return calendar;
    }

    public static long parseIsoTimestamp(String isoTimestamp) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        // The text is read as UTC. Parsing stops after the seconds, so trailing fractions or "Z"
        // are ignored.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        long millis = 0;

        try {
            millis = dateFormat.parse(isoTimestamp).getTime();
        } catch (ParseException pe) {
            Logger.errorTagged("MyQUtils", pe.toString());
        }
        // A parse failure returns 0, which is indistinguishable from the epoch itself.
        return millis;
    }

    public static String getDisplayName(Context context, UserProfile info) {
        // Trimming removes the joining space when either name is empty. A blank result uses the
        // default display name.
        String displayName = String.format("%1$s %2$s", info.getFirstName(), info.getLastName()).trim();
        if (TextUtils.isEmpty(displayName.trim()))
            displayName = context.getString(SdkResources.SdkStrings.INSTANCE.getDefaultDisplayName());

        return displayName;
    }

    public static String getInitialsFromNames(String firstName, String lastName) {
        StringBuilder initials = new StringBuilder();

        // A name starting with a non-letter, such as "1st", contributes nothing. Case is kept as
        // given, unlike getInitials.
        if (!TextUtils.isEmpty(firstName.trim()) && Character.isLetter(firstName.trim().charAt(0))) {
            initials.append(firstName.trim().charAt(0));
        }

        if (!TextUtils.isEmpty(lastName.trim())) {
            // Only the last space-separated token is used, so "van Dyke" gives "D". split drops
            // trailing empty tokens, so the last element holds text.
            String[] lastNameArr = lastName.split(" ");
            String tempLName = lastNameArr[lastNameArr.length - 1];

            if (Character.isLetter(tempLName.charAt(0))) {
                initials.append(tempLName.charAt(0));
            }
        }

        return initials.toString();
    }

    public static String getUserInitials(UserProfile info) {
        return getInitialsFromNames(info.getFirstName(), info.getLastName());
    }

    /**
     * Args: calendar: "13:00"
     * Returns: "01:00 PM"
     */
    public static String formatTime12h(Calendar calendar) {
        // Locale.US fixes the AM/PM markers and digits whatever the device locale. hh runs from 01
        // to 12.
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.US);
        return timeFormat.format(calendar.getTime());
    }

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    /**
     * True when the device's locale country is the United States or Canada.
     */
    public static boolean isUSAorCANUser() {
        String country = getCountryCode();
        return "US".equalsIgnoreCase(country) || "CA".equalsIgnoreCase(country);
    }

    public static String getCountryCode() {
        // This may be empty when the locale has no country.
        return MyQTools.getApplication().getResources().getConfiguration().locale.getCountry();
    }

    public static String getLanguageCode() {
        String language = Locale.getDefault().getLanguage();
        List<String> supportedLanguageCodes = Arrays.asList(LANGUAGE_CODES);
        // Unsupported device languages fall back to "en".
        if (!supportedLanguageCodes.contains(language)) {
            language = supportedLanguageCodes.get(0);
        }
        return language;
    }

    /**
     * Null and unknown codes give English.
     */
    public static int getLanguageStringRes(String language) {
        if (language != null) {
            if (language.equals("es")) {
                return SdkResources.SdkStrings.INSTANCE.getLanguageSpanish();
            } else if (language.equals("de")) {
                return SdkResources.SdkStrings.INSTANCE.getLanguageGerman();
            } else if (language.equals("fr")) {
                return SdkResources.SdkStrings.INSTANCE.getLanguageFrench();
            } else if (language.equals("nl")) {
                return SdkResources.SdkStrings.INSTANCE.getLanguageDutch();
            }
        }
        return SdkResources.SdkStrings.INSTANCE.getLanguageEnglish();
    }

    public static WeekDay toWeekday(int calendarDay) {
        // This maps Calendar day constants 1 to 7. Any other value returns null.
        switch (calendarDay) {
            case Calendar.SUNDAY:
                return WeekDay.SUNDAY;
            case Calendar.MONDAY:
                return WeekDay.MONDAY;
            case Calendar.TUESDAY:
                return WeekDay.TUESDAY;
            case Calendar.WEDNESDAY:
                return WeekDay.WEDNESDAY;
            case Calendar.THURSDAY:
                return WeekDay.THURSDAY;
            case Calendar.FRIDAY:
                return WeekDay.FRIDAY;
            case Calendar.SATURDAY:
                return WeekDay.SATURDAY;
        }
        return null;
    }

    /**
     * Highlights a substring in the formatted string.
     *
     * @param value           format string.
     * @param substringToTint substring that will get span on it.
     * @return spannable with substring
     */
    public static Spannable highlightSpan(String value, String substringToTint, MetricAffectingSpan span) {
        // value must contain one %s. The span covers the first occurrence of the substituted text,
        // which may fall in the fixed part of the format.
        String formatted = String.format(value, substringToTint);
        int index = formatted.indexOf(substringToTint);
        Spannable span1 = new SpannableString(formatted);
        if (index == -1)
            return span1;
        span1.setSpan(span, index, index + substringToTint.length(), 0);
        return span1;
    }

    public static String getDeviceModel() {
        String model = Build.MODEL;
        // An empty MODEL falls back to PRODUCT.
        if (TextUtils.isEmpty(model))
            model = Build.PRODUCT;
        return model;
    }

    public static int getRegionCode() {
        String country = MyQTools.getApplication().getResources().getConfiguration().locale.getCountry();

        // The match is case-insensitive: NZ gives 4, AU gives 3, and every other country gives 1.
        return country.equalsIgnoreCase("NZ") ? 4 : country.equalsIgnoreCase("AU") ? 3 : 1;
    }

    public static String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

    /**
     * Formats {@code second} to locale defined time string
     *
     * @param second to format
     * @return if {@code second} is negative: empty string, else time string
     */
    public static String formatDuration(int second) {
        // Zero is formatted; only negatives give "".
        return (second > -1) ? NetworkHelpers.formatTime(MyQTools.getApplication(), second) : "";
    }

    public static String formatCreatedDate(String createdDate) {
        // This matches Date.toString() output. "Sun Mar 30 03:10:10 GMT 2008" becomes "Mar 30,
        // 3:10 AM" only when the device zone is GMT, since output uses the default zone.
        SimpleDateFormat sdfInput = new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy", Locale.US);
        //Mar 30 for.ex: Sun Mar 30 03:10:10 GMT 2008
        SimpleDateFormat sdfOut = new SimpleDateFormat("MMM dd, h:mm a", Locale.US);
        Date parsed;
        String output = null;
        try {
            parsed = sdfInput.parse(createdDate);
            if (parsed != null) {
                output = sdfOut.format(parsed);
            }
        } catch (ParseException pe) {
            Logger.errorTagged("MyQUtils", pe.toString());
        }

        // Unparseable input gives "".
        return (output == null) ? "" : output;
    }


    public static ItemProvider getItemProvider(FeatureFlags featureFlags) {
        // The sample inbox is used only when the flag is on; otherwise the other manager's shared
        // instance.
        return featureFlags.isLocalMessageProviderEnabled() ? SampleInboxManager.Companion.getInstance() : SalesforceInboxManager.Companion.getInstance();
    }

    public static String getAppIdentifier() {
        if (SdkSettings.environment.isLiftMaster()) {
            // Brands not matched here get the release identifier "myq-android", even in debug
            // builds.
            return SdkSettings.environment.isRelease() ? "myq-android" : "myq-android-debug";
        } else if (SdkSettings.environment.isSBDCraftsman()) {
            return SdkSettings.environment.isRelease() ? "myq-sbd-android" : "myq-sbd-android-debug";
        }
        return "myq-android";
    }
}
