package com.renriza.mobilesdk;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ISO 8601 timestamps as the cloud sends and takes them. format writes UTC with milliseconds
 * ("2020-01-31T23:59:59.123Z"); parse reads a date-time with or without fraction and with 'Z' or a
 * numeric offset, and returns null for anything else.
 */
public class ISO8601DateFormat {

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    private static final Pattern ISO8601 = Pattern.compile(
            "(\\d{4})-(\\d{2})-(\\d{2})[T ](\\d{2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d{1,9}))?)?"
                    + "(Z|[+-]\\d{2}(?::?\\d{2})?)?");

    public static String format(Date date) {
        return format(date.getTime());
    }

    public static String format(long millis) {
        Calendar calendar = new GregorianCalendar(UTC, Locale.US);
        calendar.setTimeInMillis(millis);
        return String.format(Locale.US, "%04d-%02d-%02dT%02d:%02d:%02d.%03dZ",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND),
                calendar.get(Calendar.MILLISECOND));
    }

    public static Date parse(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = ISO8601.matcher(text.trim());
        if (!m.matches()) {
            return null;
        }
        int month = Integer.parseInt(m.group(2));
        int day = Integer.parseInt(m.group(3));
        int hour = Integer.parseInt(m.group(4));
        int minute = Integer.parseInt(m.group(5));
        int second = m.group(6) == null ? 0 : Integer.parseInt(m.group(6));
        if (month < 1 || month > 12 || day < 1 || day > 31 || hour > 23 || minute > 59 || second > 60) {
            return null;
        }
        int millis = 0;
        if (m.group(7) != null) {
            String fraction = (m.group(7) + "00").substring(0, 3);
            millis = Integer.parseInt(fraction);
        }

        TimeZone zone = UTC;
        String offset = m.group(8);
        if (offset != null && !"Z".equals(offset)) {
            String digits = offset.replace(":", "");
            String id = "GMT" + digits.substring(0, 3) + ":" + (digits.length() > 3 ? digits.substring(3) : "00");
            zone = TimeZone.getTimeZone(id);
        }

        Calendar calendar = new GregorianCalendar(zone, Locale.US);
        calendar.setLenient(false);
        calendar.clear();
        calendar.set(Integer.parseInt(m.group(1)), month - 1, day, hour, minute, Math.min(second, 59));
        calendar.set(Calendar.MILLISECOND, millis);
        try {
            return calendar.getTime();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
