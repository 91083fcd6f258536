/*
 * Adapts a rule-service Schedule into an automation. fromRule copies a fetched schedule and fills
 * each window's display fields, putDeviceState and removeDeviceState edit the windows, and
 * writeJson turns the result into a JSON request body. Each TimeWindow is keyed by a device serial
 * number held in its start time. Its label holds the raw state key, its period the upper-cased
 * localized state, and its end time the device's display name. State keys and localized names are
 * paired by array index.
 */
package myq.sdk.data.model;

import android.content.res.Resources;
import android.text.TextUtils;

import com.veldetro.network.framework.model.ruleservice.Schedule;
import com.veldetro.network.framework.network.retrofit.deserializer.ScheduleUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Locale;

import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.features.alerts.WeekDay;
import myq.sdk.res.SdkResources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutomationRule extends Schedule {
   private String ruleId;
   /**
    * Wire-format state keys; entry i pairs with entry i of loadLocalizedStates, so reordering
    * either array changes every mapping.
    */
   private static final String[] STATE_NAMES = {
         "open",
         "close",
         "turnon",
         "turnoff",
         "locked",
         "home",
         "away"
   };

   public AutomationRule(String ruleId) {
      super();
      this.ruleId = ruleId;
   }

   public String getId() {
      return ruleId;
   }

   /**
    * Matches the key ignoring case and returns the localized string upper-cased; for example
    * "CLOSE" hits index 1. The loop runs over the five localized entries only, so any other key,
    * or null, yields an empty string.
    */
   private static String toLocalizedState(String state) {
      String[] names = loadLocalizedStates();
      for (int i=0; i<names.length; i++) {
         if (STATE_NAMES[i].equalsIgnoreCase(state)) {
            return names[i].toUpperCase(Locale.getDefault());
         }
      }
      return "";
   }

   /**
    * Looks the strings up from the application resources on each call; their order must match
    * STATE_NAMES.
    */
   private static String[] loadLocalizedStates() {
      Resources resources = MyQTools.getApplication().getApplicationContext().getResources();
      String s[] = new String[5];
      SdkResources.SdkStrings strings = SdkResources.SdkStrings.INSTANCE;
      s[0] = resources.getString(strings.getOpenString());
      s[1] = resources.getString(strings.getCloseString());
      s[2] = resources.getString(strings.getTurnOnString());
      s[3] = resources.getString(strings.getTurnOffString());
      s[4] = resources.getString(strings.getLockedString());
      return s;
   }

   public static AutomationRule fromRule(Schedule rule, String ruleId) {
      AutomationRule automation = new AutomationRule(ruleId);
      automation.setLabel(rule.getLabel());
      automation.setNotes(rule.getNotes());
      automation.setEnabled(rule.isEnabled());
      automation.setTimeZone(rule.getTimeZone());
      automation.setSortOrder(rule.getSortOrder());
      automation.setRepeating(rule.isRepeating());
      automation.setHoliday(rule.isHoliday());
      automation.setSummaryText(rule.getSummaryText());
      automation.setDayFlags(rule.getDayFlags());
      automation.setWindows(rule.getWindows());
      // Each window arrives with a serial number in start time and a state key in label. The end
      // time gets the device's name only when the device manager finds that serial, and the period
      // gets the localized state that writeJson later maps back.
      for (TimeWindow window : automation.getWindows()) {
         Device2 dev = MyQTools.getDeviceManager().findDevice(window.getStartTime());
         if (dev != null) {
            window.setEndTime(dev.getDisplayName(MyQTools.getApplication().getApplicationContext()));
         }
         window.setPeriod(toLocalizedState(window.getLabel()));
      }
      return automation;
   }

   /**
    * Reverses toLocalizedState. A period equal to the upper-cased close string matches index 1
    * ignoring case and gives "close"; text matching no localized string is written as an empty
    * state.
    */
   private String toStateKey(String state) {
      String[] names = loadLocalizedStates();
      for (int i=0; i<names.length; i++) {
         if (names[i].equalsIgnoreCase(state)) {
            return STATE_NAMES[i];
         }
      }
      return "";
   }

   public void writeJson(JSONObject json) throws JSONException {
      if (!TextUtils.isEmpty(getLabel())) {
         json.put("id".toLowerCase(Locale.US), getLabel());
      }
      json.put("name".toLowerCase(Locale.US), getNotes());
      json.put("is_enabled", isEnabled());
      JSONArray inAlerts = new JSONArray();
      // The holiday and repeating flags select the email and push channels; with neither set the
      // array is empty.
      if (isHoliday()) {
         inAlerts.put("email");
      }
      if (isRepeating()) {
         inAlerts.put("push_notification");
      }
      json.put("notification_types", inAlerts);
      // An empty rule time zone falls back to the signed-in profile's zone id.
      json.put("timezone", TextUtils.isEmpty(getTimeZone()) ?
         MyQTools.getAccountManager().getProfile().getTimeZoneId() : getTimeZone());
      JSONArray states = new JSONArray();
      for (TimeWindow w : getWindows()) {
         JSONObject state = new JSONObject();
         state.put("state".toLowerCase(Locale.US), toStateKey(w.getPeriod()));
         state.put("serial_number", w.getStartTime());
         states.put(state);
      }
      json.put("device_states", states);
      JSONArray times = new JSONArray();
      // Sort order holds the start time in seconds. The same formatted time goes into one entry
      // per set day flag, so flags set at indexes 1 and 3 give two entries that differ only in day
      // name.
      String time = ScheduleUtils.formatSeconds(getSortOrder());
      for (int i=0; i<getDayFlags().length; i++) {
         if (getDayFlags()[i]) {
            JSONObject scheduled = new JSONObject();
            scheduled.put("start_time", time);
            scheduled.put("day", ScheduleUtils.dayName(i));
            times.put(scheduled);
         }
      }
      json.put("schedules".toLowerCase(Locale.US), times);
   }

   /**
    * Flag i maps to WeekDay.values()[i], so the flag array must not be longer than WeekDay.
    */
   public ArrayList<WeekDay> getAlerts() {
      ArrayList<WeekDay> selectedDays = new ArrayList<>();
      for (int i=0; i<getDayFlags().length; i++) {
         if (getDayFlags()[i]) {
            selectedDays.add(WeekDay.values()[i]);
         }
      }
      return selectedDays;
   }

   public void removeDeviceState(String serialNumber) {
      TimeWindow win = findDeviceState(serialNumber);
      if (win != null) {
         getWindows().remove(win);
      }
   }

   /**
    * Drops any window with the same serial, matched ignoring case, then appends the new one at the
    * end.
    */
   public void putDeviceState(TimeWindow state) {
      TimeWindow win = findDeviceState(state.getStartTime());
      if (win != null) {
         getWindows().remove(win);
      }
      getWindows().add(state);
   }

   /**
    * Round-trips through Gson JSON, so the copy gets its own window list rather than sharing this
    * one's.
    */
   public AutomationRule copy() {
      Gson g = new Gson();
      String json = g.toJson(this);
      return g.fromJson(json, AutomationRule.class);
   }

   public TimeWindow findDeviceState(String serialNumber) {
      for (TimeWindow win : getWindows()) {
         if (win.getStartTime().equalsIgnoreCase(serialNumber)) {
            return win;
         }
      }
      return null;
   }


}
