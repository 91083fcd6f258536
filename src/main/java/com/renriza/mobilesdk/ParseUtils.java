/*
 * Static helpers that check, normalize and compare strings: version strings, usernames, email
 * addresses, passwords, ISO 8601 timestamps, device aliases and time-zone offsets. Username checks
 * OR flag bits from NameCheckResult into one int and decode it with resultList.
 * getValidatedUsername accepts a name only when that list holds VALID_STRING alone. compareVersion
 * turns both strings into integer segments, compares the shared prefix through
 * compareVersionNumbersToIndex, then inspects the extra segments of the longer one.
 */
package com.renriza.mobilesdk;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.renriza.mobilesdk.ParseUtils.VersionComparisonResult.GREATER;
import static com.renriza.mobilesdk.ParseUtils.VersionComparisonResult.LESS;
import static com.renriza.mobilesdk.ParseUtils.VersionComparisonResult.SAME;
import static com.renriza.mobilesdk.ParseUtils.VersionComparisonResult.UNKNOWN;

public class ParseUtils {


  public enum VersionComparisonResult {
    UNKNOWN,
    LESS,
    SAME,
    GREATER
  }

  /**
   * Check outcomes as bit flags, so several failures fit in one int: VALID_STRING is 0 (no bit
   * set) and the others are distinct powers of two.
   */
  public enum NameCheckResult {
    VALID_STRING(0),
    ONLY_WHITE_SPACE(1),
    INVALID_CHARACTER_IN_STRING(2),
    INVALID_INITIAL_CHARACTER(4);

    private int mValue;

    NameCheckResult(int value) {
      mValue = value;
    }

    /**
     * Decodes a combined value: 0 gives [VALID_STRING], otherwise each flag whose bit is set is
     * listed in declaration order, so 6 gives [INVALID_CHARACTER_IN_STRING,
     * INVALID_INITIAL_CHARACTER]; a value with only unknown bits, such as 8, yields null rather
     * than an empty list.
     */
    public static List<NameCheckResult> resultList(int value) {
      List<NameCheckResult> result = new ArrayList<>();
      if (value == NameCheckResult.VALID_STRING.getValue()) {
        result.add(NameCheckResult.VALID_STRING);
        return result;
      } else {
        for (NameCheckResult checkResult : NameCheckResult.values()) {
          if ((checkResult.getValue() & value) != 0) {
            result.add(checkResult);
          }
        }
      }
      if (result.isEmpty()) {
        return null;
      } else {
        return result;
      }
    }

    public int getValue() {
      return mValue;
    }
  }

  /**
   * Returns the trailing GUID of an alias if present, otherwise the whole alias, lowercased.
   *
   * @param aliasStringWithGUIDPrefix alias to inspect
   * @return the lowercased GUID part, or the lowercased alias
   */
  static String aliasWithNoGuidPrefix(String aliasStringWithGUIDPrefix) {
    String result = aliasStringWithGUIDPrefix;
    // The $ anchor limits the match to a GUID (8-4-4-4-12 hex groups, 36 characters) that ends the
    // string, so a prefixed alias reduces to that GUID and an alias without one is kept whole.
    String pattern = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$";
    Pattern p = Pattern.compile(pattern);
    Matcher m = p.matcher(aliasStringWithGUIDPrefix);
    if (m.find()) {
      String match = m.group(0);
      if (match != null) {
        result = match;
      }
    }
    // Locale.ROOT keeps the lowercasing independent of the device locale.
    return result.toLowerCase(Locale.ROOT);
  }

  /**
   * Convert an array of bytes to an uppercase hex representation.
   */
  public static String bytesToHexString(byte[] bytes) {
    return ProtocolUtils.bytesToHexString(bytes);
  }

  /**
   * Compares two version strings segment by segment.
   */
  public static VersionComparisonResult compareVersion(String instanceVersion, String otherVersion) {
    // Turn each string into array of Version Numbers
    if (instanceVersion == null || instanceVersion.isEmpty() ||
        otherVersion == null || otherVersion.isEmpty()) {
      return UNKNOWN;
    }

    // Any of . , ? ! ' ; : - separates segments; split drops trailing empty strings but keeps
    // inner and leading ones, so "1.2." gives [1, 2] while "1..2" or "-1" contains an empty
    // segment that cannot parse.
    String[] instanceVersionStringArray = instanceVersion.split("[.,?!';:-]");
    String[] otherVersionStringArray = otherVersion.split("[.,?!';:-]");
    List<Integer> instanceVersionNumberArray = new ArrayList<>();
    List<Integer> otherVersionNumberArray = new ArrayList<>();

    // Parse instance Version Number
    for (String instanceVersionNumberString : instanceVersionStringArray) {
      // A non-numeric segment discards all parsed segments
      try {
        Integer instanceVersionInteger = Integer.parseInt(instanceVersionNumberString);
        instanceVersionNumberArray.add(instanceVersionInteger);
      } catch (NumberFormatException exception) {
        // The emptied list makes the checks below return UNKNOWN, so "1.2b" or a segment above
        // Integer.MAX_VALUE makes the whole comparison UNKNOWN.
        instanceVersionNumberArray.clear();
        break;
      }
    }

    // Parse other Version Number
    for (String otherVersionNumber : otherVersionStringArray) {
      try {
        Integer otherVersionInteger = Integer.parseInt(otherVersionNumber);
        otherVersionNumberArray.add(otherVersionInteger);
      } catch (NumberFormatException exception) {
        otherVersionNumberArray.clear();
        break;
      }
    }

    if (instanceVersionNumberArray.isEmpty()) {
      return UNKNOWN;
    }
    if (otherVersionNumberArray.isEmpty()) {
      return UNKNOWN;
    }

    int instanceVersionCount = instanceVersionNumberArray.size();
    int otherVersionCount = otherVersionNumberArray.size();

    // Equal counts are decided by the first differing segment, compared numerically: 1.4.2 vs
    // 1.10.0 is LESS because 4 < 10.
    if (instanceVersionCount == otherVersionCount) {
      return compareVersionNumbersToIndex(instanceVersionNumberArray, otherVersionNumberArray, instanceVersionCount);
    } else if (instanceVersionCount < otherVersionCount) {
      // if identical value up to instance version, instance version is <, otherwise return result
      VersionComparisonResult currentVersionComparisonResult = compareVersionNumbersToIndex(instanceVersionNumberArray, otherVersionNumberArray, instanceVersionCount);
      // With an equal prefix, only a positive extra segment changes the result: 1.2 vs 1.2.0 is
      // SAME, 1.2 vs 1.2.1 is LESS, and 1.3 vs 1.2.9 returns GREATER from the prefix.
      if (currentVersionComparisonResult == SAME) {
        for (int i = instanceVersionCount; i < otherVersionCount; i++) {
          int otherVersionSegmentNumber = otherVersionNumberArray.get(i);
          if (otherVersionSegmentNumber > 0) {
            return LESS;
          } else if (otherVersionSegmentNumber < 0) {
            // negative segments are not a valid version
            return UNKNOWN;
          }
        }
        return SAME;
      } else {
        return currentVersionComparisonResult;
      }
    } else {
      // if identical value up to other version, instance version is >, otherwise return result
      VersionComparisonResult currentVersionComparisonResult = compareVersionNumbersToIndex(instanceVersionNumberArray, otherVersionNumberArray, otherVersionCount);
      if (currentVersionComparisonResult == SAME) {
        for (int i = otherVersionCount; i < instanceVersionCount; i++) {
          int instanceVersionSegmentNumber = instanceVersionNumberArray.get(i);
          if (instanceVersionSegmentNumber > 0) {
            return GREATER;
          } else if (instanceVersionSegmentNumber < 0) {
            // negative segments are not a valid version
            return UNKNOWN;
          }
        }
        return SAME;
      } else {
        return currentVersionComparisonResult;
      }
    }
  }

  /**
   * Returns at the first differing segment among the first index ones; callers pass the smaller
   * size so both lists have that many elements, and index 0 gives SAME.
   */
  private static VersionComparisonResult compareVersionNumbersToIndex(List<Integer> instanceVersionNumbers, List<Integer> otherVersionNumbers, int index) {
    for (int i = 0; i < index; i++) {
      int instanceValue = instanceVersionNumbers.get(i);
      int otherValue = otherVersionNumbers.get(i);
      if (instanceValue > otherValue) {
        return GREATER;
      } else if (otherValue > instanceValue) {
        return LESS;
      }
    }

    return SAME;
  }

  /**
   * Trims, validates and lowercases a username, so "  Bob.Smith " becomes "bob.smith"; null input,
   * or "   " which trims to empty and is flagged ONLY_WHITE_SPACE, yields null.
   */
  public static String getValidatedUsername(String username) {
    if (username == null) {
      return null;
    }
    String stringWithNoWhiteSpace = username.trim();
    List<NameCheckResult> result = ParseUtils.isValidUsername(stringWithNoWhiteSpace);
    if (result.size() == 1 && result.contains(NameCheckResult.VALID_STRING)) {
      return stringWithNoWhiteSpace.toLowerCase(Locale.ROOT);
    }

    return null;
  }

  /**
   * Null or empty is false; otherwise the whole string must match Android's
   * Patterns.EMAIL_ADDRESS, since matches() rejects partial matches.
   */
  public static boolean isEmailAddress(String emailAddress) {

    if (emailAddress == null) {
      return false;
    }
    return !TextUtils.isEmpty(emailAddress)
        && android.util.Patterns.EMAIL_ADDRESS
        .matcher(emailAddress).matches();

  }

  /**
   * Expects non-null input, as isEmpty would throw; true only when ISO8601DateFormat.parse returns
   * a non-null Date.
   */
  public static boolean isIso8601String(String timeStampString) {
    if (timeStampString.isEmpty()) {
      return false;
    }
    Date dateFromString = ISO8601DateFormat.parse(timeStampString);
    if (dateFromString != null) {
      return true;
    }
    return false;
  }

  /**
   * Length is the only rule: six or more chars of any kind pass.
   */
  public static boolean isValidPassword(String password) {
    return password != null && password.length() >= 6;
  }

  // Valid username starts with a letter or digit, followed by word characters, '.', '@' or '-'
  public static List<NameCheckResult> isValidUsername(String candidateUsername) {
    // Failures accumulate by OR-ing flags onto VALID_STRING's 0, so one call can report several
    // problems.
    int result = NameCheckResult.VALID_STRING.getValue();
    if (candidateUsername == null || candidateUsername.isEmpty()) {
      // Returning here keeps charAt(0) below from throwing on an empty string.
      result |= NameCheckResult.ONLY_WHITE_SPACE.getValue();
      return NameCheckResult.resultList(result);
    }

    String stringWithAllowedEmailCharacters = "[a-zA-Z0-9][\\w.@-]*";
    if (!Pattern.matches(stringWithAllowedEmailCharacters, candidateUsername)) {
      result |= NameCheckResult.INVALID_CHARACTER_IN_STRING.getValue();
    }
    // Check leading character
    char initialCharacter = candidateUsername.charAt(0);
    // isLetter and isDigit accept Unicode letters and digits, unlike the ASCII regex, so "ébc"
    // sets only INVALID_CHARACTER_IN_STRING, while "_bob" fails both checks and decodes from value
    // 6.
    if (!Character.isLetter(initialCharacter) && !Character.isDigit(initialCharacter)) {
      result |= NameCheckResult.INVALID_INITIAL_CHARACTER.getValue();
    }
    return NameCheckResult.resultList(result);
  }

  // Ensure device alias byte value upper case
  static String standardizedDeviceAlias(String instanceAlias) {
    // Get alias bytes
    if (instanceAlias.isEmpty()) {
      return instanceAlias;
    }
    // Only an alias of exactly seven colon-separated parts is rewritten; any other count comes
    // back unchanged.
    String[] aliasByteArray = instanceAlias.split(":");
    if (aliasByteArray.length != 7) {
      return instanceAlias;
    }

    // The first part stays as given and each later one is uppercased in the default locale:
    // "cam:0a:1b:2c:3d:4e:5f" becomes "cam:0A:1B:2C:3D:4E:5F".
    StringBuilder newAlias = new StringBuilder(aliasByteArray[0]);
    for (int i = 1; i < aliasByteArray.length; i++) {
      String aliasByte = aliasByteArray[i];
      newAlias.append(":").append(aliasByte.toUpperCase());
    }
    return newAlias.toString();
  }

  // Parse "+00:00", "+0000", "+0:0", ...
  static String timeZoneOffSet(String source) {

    // Returning here keeps substring(0, 1) from throwing on empty input.
    if (source.isEmpty())
      return null;

    String signStr = "";
    // A leading + or - is kept as the sign; without one the output uses "+".
    if ( (source.substring(0, 1).equals("+")) || (source.substring(0, 1).equals("-")) )
      signStr = source.substring(0, 1);

    String timeStr = source.substring(signStr.length());

    String[] timeHourMinuteList = timeStr.split(":");

    try {
      // Without a colon, more than two characters split into hours and the last two as minutes
      // ("+0530" gives "+05:30", "930" gives "+09:30"); two or fewer are hours only ("-7" gives
      // "-07:00").
      if (timeHourMinuteList.length == 1) {
        String hourMinuteStr = timeHourMinuteList[0];
        if (hourMinuteStr.length() > 2) {
          int hr = Integer.parseInt(hourMinuteStr.substring(0, hourMinuteStr.length() - 2));
          int min = Integer.parseInt(hourMinuteStr.substring(hourMinuteStr.length() - 2));

          if (hr <= 23 && min <= 59)
            return (signStr.isEmpty() ? "+" : signStr) + String.format(Locale.ROOT, "%02d:%02d", hr, min);
          else
            return null;
        } else {
          int hr = Integer.parseInt(timeHourMinuteList[0]);
          if (hr <= 23)
            return (signStr.isEmpty() ? "+" : signStr) + String.format(Locale.ROOT, "%02d:00", hr);
          else
            return null;
        }
      }
      else if (timeHourMinuteList.length == 2) {
        // Each side of one colon is parsed and zero-padded, so "+5:3" gives "+05:03"; hours above
        // 23 or minutes above 59 give null.
        int hr = Integer.parseInt(timeHourMinuteList[0]);
        int min = Integer.parseInt(timeHourMinuteList[1]);
        if (hr <= 23 && min <= 59)
          return (signStr.isEmpty() ? "+" : signStr) + String.format(Locale.ROOT, "%02d:%02d", hr, min);
        else
          return null;
      }
    }
    catch (Exception ex) {
      // Non-numeric parts, including the empty time part of a bare "+", end here as null.
      ex.printStackTrace();
      return null;
    }
    return null;
  }

  // Format the timezone's current offset as "+00:00"
  static String timeZoneOffSet(TimeZone timeZone) {

    String signStr = "+";
    // getOffset at the current instant includes any daylight-saving shift; dividing by 1000 turns
    // milliseconds into seconds.
    long offsetNum = timeZone.getOffset(new Date().getTime()) / 1000;

    // Magnitudes are taken and the sign added separately: -12600 s gives hours 3, minutes 210 % 60
    // = 30, and "-03:30".
    long hours = Math.abs(offsetNum / 3600);
    long minutes = Math.abs(offsetNum / 60) % 60;

    String.format(Locale.getDefault(), "%02d:%02d", hours, minutes);
    String.format(Locale.getDefault(), "%+02d:%02d", hours, minutes);

    if (offsetNum < 0)
      signStr = "-";
    return String.format(Locale.ROOT, "%s%02d:%02d", signStr, hours, minutes);
  }
}
