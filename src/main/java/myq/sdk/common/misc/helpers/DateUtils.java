/*
 * Date helpers that compare millisecond times against the current clock. String inputs go through
 * parseDate, which reads them as UTC with a US locale and yields 0 (the epoch) when the string is
 * null or unparseable. Every string-based helper inherits that fallback. Day counts truncate the
 * millisecond difference to whole days. getDateLabel instead formats a Date through NetworkHelpers
 * and wraps it in a past or plain label resource.
 */
package myq.sdk.common.misc.helpers;

import android.content.Context;

import com.veldetro.network.framework.helpers.NetworkHelpers;
import com.veldetro.utility.helpers.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import myq.sdk.common.misc.utils.IsoDateFormatter;
import myq.sdk.res.SdkResources;

public class DateUtils {

    private static long parseDate(String dateStr, String dateFormat) {

        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        // 0 stays the result for null or unparseable input, so callers see the epoch rather than
        // an error.
        long date = 0;

        if (dateStr != null) {
            try {
                Date tempDate = formatter.parse(dateStr);
                date = tempDate.getTime();
            } catch (ParseException e) {
                Logger.errorMessage("parse date failed " + e.toString());
            }
        }

        return date;
    }

    public static String getDateLabel(Context context, Date date) {

        String label = "";

        // A null date yields the plain label filled with an empty string.
        if (date != null) {

            long mills = date.getTime();

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            label = NetworkHelpers.formatDate(context, cal);
            // Strictly earlier than now uses the past label. Now or later falls through to the
            // plain label.
            if (System.currentTimeMillis() > mills) {
                return context.getString(SdkResources.SdkStrings.INSTANCE.pastDateLabel(), label);
            }
        }

        return context.getString(SdkResources.SdkStrings.INSTANCE.dateLabel(), label);
    }

    public static int daysSince(String dateStr) {

        long date = parseDate(dateStr, "yyyy-MM-dd'T'HH:mm:ss");

        // Integer division truncates: a date 36 hours ago gives 1. Future or exactly-now dates
        // give -1. An unparseable date counts days since the epoch.
        return System.currentTimeMillis() - date > 0
                ? (int) ((System.currentTimeMillis() - date) / (1000 * 60 * 60 * 24))
                : -1;
    }

    public static int daysUntil(String dateStr) {

        long date = parseDate(dateStr, "yyyy-MM-dd'T'HH:mm:ss");

        // A date 20 hours ahead gives 0, and any past date gives -1. An unparseable date parses to
        // 0 and so gives -1.
        return date - System.currentTimeMillis() >= 0
                ? (int) ((date - System.currentTimeMillis()) / (1000 * 60 * 60 * 24))
                : -1;
    }

    public static boolean isDateAfter(String currentDateStr, String compareDateStr) {

        // A missing comparison date counts as already passed.
        if (compareDateStr == null) {

            return true;
        }

        long currentDate = parseDate(currentDateStr, "yyyy-MM-dd'T'HH:mm:ss");
        long compareDate = parseDate(compareDateStr, "yyyy-MM-dd'T'HH:mm:ss");

        // True only when the current date is strictly later. Equal times give false.
        return !(currentDate - compareDate <= 0);
    }

    public static boolean isExpired(String expireDate) {

        Date date = new IsoDateFormatter().parse(expireDate).getDate();
        // A date that cannot be read is treated as expired.
        return date != null
                ? isPast(date)
                : true;
    }

    public static boolean isPast(Date date) {

        return System.currentTimeMillis() > date.getTime();
    }

    public static boolean isExpiringWithin(int days, Long expirationDate) {

        // The 24L makes the product long: 30 days is 2,592,000,000 ms, which exceeds the int
        // range. The check is true when the expiry falls before now plus that window.
        return System.currentTimeMillis() + days * 24L * 60 * 60 * 1000 > expirationDate;
    }

    public static boolean isExpiringWithinFormat(int daysDiff, String expirationDateString, String dateFormat) {

        // An unparseable string becomes 0, so for a non-negative day count this is true.
        return isExpiringWithin(daysDiff, parseDate(expirationDateString, dateFormat));
    }
}
