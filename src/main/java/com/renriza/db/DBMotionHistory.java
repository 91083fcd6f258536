/*
 * Holds one motion-history row for a device and turns its event string into display text.
 * getFormattedText finds a year-month-day_hour.minute.second stamp in m_eventStr and builds
 * hour:minute:second followed by either Today or month/day/year. It falls back to the raw event
 * string when no stamp is found.
 */
package com.renriza.db;

import android.graphics.Bitmap;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DBMotionHistory {

	public String m_devId;
	public String m_dateStr;
	public String m_eventStr;
	public boolean m_isRead;
	public String m_urlStr;
	public int m_total;

	public Bitmap m_thumbnailBitmap;
	/**
	 * Count of read images for this event, filled in by the manager together with the thumbnail.
	 */
	public int m_numOfReadImage;
	
	public String getFormattedText() {
		// The text is built once and cached, so the Today check reflects the clock at the first
		// successful call.
		if (m_formattedText == null) {
			String input = m_eventStr;
			String date = "(\\d{4})-(\\d{2})-(\\d{2})_(\\d{2}).(\\d{2}).(\\d{2})"; 
			Pattern pattern = Pattern.compile(date); 

			Matcher matcher2 = pattern.matcher(input);

			if (matcher2.find()) {

				String s_year 		= matcher2.group(1);
				String s_month 		= matcher2.group(2);
				String s_day		= matcher2.group(3);
				String s_hour 		= matcher2.group(4);
				String s_minute 	= matcher2.group(5);
				String s_second 	= matcher2.group(6);

				int year 			= Integer.parseInt(s_year);
				int month 			= Integer.parseInt(s_month);
				int day 			= Integer.parseInt(s_day);
				int hour 			= Integer.parseInt(s_hour);
				int minute 			= Integer.parseInt(s_minute);
				int second 			= Integer.parseInt(s_second);

				// Calendar months start at zero, so month text 05 becomes 4 here; the calendar is
				// only used to compare year, month and day with today.
				GregorianCalendar ical 	= new GregorianCalendar(year, month - 1, day, hour, minute, second);
				GregorianCalendar today = new GregorianCalendar();

				m_formattedText = s_hour + ":" + s_minute + ":" + s_second + " - ";

				boolean isToday = (ical.get(Calendar.YEAR) == today.get(Calendar.YEAR) && ical.get(Calendar.MONTH) == today.get(Calendar.MONTH) && ical.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH));
				if (isToday) {
					m_formattedText += "Today";
				} else {
					m_formattedText += s_month + "/" + s_day + "/" + s_year;
				}

			}
		}

		// With no match, m_formattedText stays null, so parsing is retried on each call.
		if (m_formattedText != null) {
			return m_formattedText;
		} else {
			return m_eventStr;
		}		
	}
	
	public String m_formattedText;
}
