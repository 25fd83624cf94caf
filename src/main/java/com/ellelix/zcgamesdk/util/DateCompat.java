/*
 * Converts between epoch timestamps, Date objects and display strings, including relative Chinese
 * wording such as minutes or hours ago, yesterday or a weekday. The friendly_time methods share
 * static SimpleDateFormat instances and measure day gaps on local calendar days in the default
 * time zone. String timestamps of exactly 10 characters are taken as seconds and get three zeros
 * appended; strings of any other length are parsed as milliseconds.
 */
package com.ellelix.zcgamesdk.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateCompat {

	private static final SimpleDateFormat ymdhms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
	private static final SimpleDateFormat mdhm = new SimpleDateFormat("MM-dd HH:mm");
	private static final SimpleDateFormat ahm = new SimpleDateFormat("ah:mm");
	private static final SimpleDateFormat eahm = new SimpleDateFormat("EEEE ah:mm");
	private static final SimpleDateFormat mdahm = new SimpleDateFormat("MM-dd ah:mm");
	
	private final static SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("hh:mm");
	private final static SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
	private final static SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
	private final static SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM月dd日");
	private final static SimpleDateFormat ymdSlash = new SimpleDateFormat("yyyy/MM/dd");

	/**** 将String 类型的时间戳按指定格式返回日期字符串 */
	public static String getDateString(String dateString, String format) {
		if (TextUtils.isEmpty(dateString)) {
			return "";
		}
		// A 10-digit value gets 000 appended, which turns seconds into milliseconds; non-numeric
		// text makes Long.parseLong throw NumberFormatException.
		long dateLong = Long
				.parseLong(dateString != null && dateString.length() == 10 ? dateString + "000" : dateString);
		SimpleDateFormat sFormat = new SimpleDateFormat(format);
		Date date = new Date(dateLong);
		return sFormat.format(date);
	}

	/**** 将Date 按指定格式返回日期字符串 */
	public static String getDateString(Date date, String format) {
		SimpleDateFormat sFormat = new SimpleDateFormat(format);

		return sFormat.format(date);
	}

	/**** 按指定格式获取当前时间 */
	public static String getCurrentDateString(String format) {
		Date d = new Date();
		SimpleDateFormat sFormat = new SimpleDateFormat(format);
		return sFormat.format(d);
	}

	/**** 按指定格式将字符串日期转换为日期，解析失败时返回当前时间 */
	public static Date getString2Date(String date, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date dateNow = new Date();
		try {
			// If parsing throws, the stack trace is printed and the current time set above is
			// returned in place of a parsed date.
			dateNow = sdf.parse(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dateNow;
	}

	/** 获得当前的时间，以秒为单位 **/
	public static String getTime() {
		return String.valueOf(System.currentTimeMillis() / 1000L);
	}

	/*** 友好的格式化时间戳 自定义的友好时间显示 */
	public static String friendly_time(long time) {

		// time is in seconds; the output always uses the MM-dd HH:mm pattern and has no relative
		// wording.
		Date date = new Date(time * 1000);

		if (null == date) {
			return "Unknown";
		}
		String ftime = "";

		ftime = mdhm.format(date);
		return ftime;
	}

	/*** 友好的格式化时间戳 自定义的友好时间显示 */
	public static String friendly_time1(long time) {

		Date date = new Date(time * 1000);

		if (null == date) {
			return "Unknown";
		}
		String ftime = "";
		Calendar cal = Calendar.getInstance();

		// The patterns compare only down to the minute, so a timestamp in the current minute takes
		// the else branch and yields at least the 1-minute text.
		if (!mdhm.format(cal.getTime()).equals(mdhm.format(date))) {
			// Days are counted on the default time zone's day boundaries.
			long lday = (date.getTime() + TimeZone.getDefault().getOffset(date.getTime())) / (60 * 60 * 24 * 1000);
			long now = (cal.getTimeInMillis() + TimeZone.getDefault().getOffset(cal.getTimeInMillis())) / (60 * 60 * 24 * 1000);
			// Counts local calendar days, not 24-hour spans: 23:50 yesterday against 00:10 today
			// gives 1.
			int day = (int) (now - lday); // 日差
			if (day == 0) {
				// Holds whole hours first and is recomputed as minutes only when under one hour,
				// with a floor of 1: 90 minutes back gives 1 hour and 30 minutes back gives 30
				// minutes.
				int min = (int) ((cal.getTimeInMillis() - date.getTime()) / (60 * 60 * 1000));
				if (min == 0) {
					min = (int) ((cal.getTimeInMillis() - date.getTime()) / (60 * 1000));
					min = Math.max(min, 1);
					ftime = "" + min + "分钟前";
				} else
					ftime = "" + min + "小时前";
			} else if (day == 1) {
				ftime = "昨天" + " " + ahm.format(date);
			} else if (day == 2) {
				ftime = "前天 " + ahm.format(date);
			} else if (day > 2 && day <= 6) {
				// Three to six days back shows the weekday with an am/pm time, and older
				// timestamps show month-day with an am/pm time. A future timestamp gives a
				// negative day, matches no branch and returns the empty string.
				ftime = eahm.format(date);
			} else if (day > 6) {
				ftime = mdahm.format(date);
			}
		} else {
			int min = (int) ((cal.getTimeInMillis() - date.getTime()) / (60 * 60 * 1000));
			if (min == 0) {
				min = (int) ((cal.getTimeInMillis() - date.getTime()) / (60 * 1000));
				min = Math.max(min, 1);
				ftime = "" + min + "分钟前";
			} else {
				ftime = "" + min + "小时前";
			}
		}
		return ftime;
	}

	public static String friendly_time2(String time) {

			// Null or non-numeric text makes Long.valueOf throw NumberFormatException.
			time = (time != null && time.length() == 10 ? time + "000" : time);

			Date date = new Date(Long.valueOf(time));

			String mydate = "";

			mydate = ymdhms.format(date);

			if (null == date) {
				return "Unknown";
			}
			String ftime = "";
			Calendar cal = Calendar.getInstance();

			if (!mdhm.format(cal.getTime()).equals(mdhm.format(date))) {
				long lday = (date.getTime() + TimeZone.getDefault().getOffset(date.getTime())) / (60 * 60 * 24 * 1000);
				long now = (cal.getTimeInMillis() + TimeZone.getDefault().getOffset(cal.getTimeInMillis())) / (60 * 60 * 24 * 1000);
				int day = (int) (now - lday); // 日差
				if (day == 0) {
					int min = (int) ((cal.getTimeInMillis() - date.getTime()) / (60 * 60 * 1000));
					if (min == 0) {
						min = (int) ((cal.getTimeInMillis() - date.getTime()) / (60 * 1000));
						min = Math.max(min, 1);
						ftime = "" + min + "分钟前";
					} else
						ftime = "" + min + "小时前";
				} else if (day == 1) {
					// mydate uses yyyy-MM-dd HH:mm:ss, so the slice from length-8 to length-3
					// keeps HH:mm, for example 14:05 from 14:05:30.
					ftime = "昨天" + mydate.substring(mydate.length() - 8, mydate.length() - 3);
				} else if (day == 2) {
					ftime = "前天" + mydate.substring(mydate.length() - 8, mydate.length() - 3);
				} else if (day > 2 && day <= 10) {
					// Unlike friendly_time1, three to ten days back print a count of days, and
					// only older timestamps fall back to MM-dd HH:mm.
					ftime = "" + day + "天前";

				} else if (day > 10) {
					ftime = mdhm.format(date);
				}
			} else {
				int min = (int) ((cal.getTimeInMillis() - date.getTime()) / (60 * 60 * 1000));
				if (min == 0) {
					min = (int) ((cal.getTimeInMillis() - date.getTime()) / (60 * 1000));
					min = Math.max(min, 1);
					ftime = "" + min + "分钟前";
				} else {
					ftime = "" + min + "小时前";
				}
			}
			return ftime;
	}

	public static String friendly_timeA(String time) {

		time = (time != null && time.length() == 10 ? time + "000" : time);

		Date date = new Date(Long.valueOf(time));

		if (null == date) {
			return "Unknown";
		}
		String ftime = "";
		Calendar cal = Calendar.getInstance();
		// The 24-hour hour picks the period word: under 6, under 12, exactly 12, under 19, then 19
		// to 23.
		int hour = Integer.valueOf(hourFormat.format(date));
		String preTime = "";
		if (hour < 6) {
			preTime = "凌晨";
		} else if (hour < 12) {
			preTime = "上午";
		} else if (hour < 13) {
			preTime = "中午";
		} else if (hour < 19) {
			preTime = "下午";
		} else if (hour < 24) {
			preTime = "晚上";

		}

		long lday = (date.getTime() + TimeZone.getDefault().getOffset(date.getTime())) / (60 * 60 * 24 * 1000);
		long now = (cal.getTimeInMillis() + TimeZone.getDefault().getOffset(cal.getTimeInMillis())) / (60 * 60 * 24 * 1000);
		int day = (int) (now - lday); // 日差
		if (day == 0) {
			// For today, anything under two minutes old (120000 ms) shows the just-now text;
			// otherwise the period word comes before the 12-hour hh:mm, so 15:20 becomes the
			// afternoon word plus 03:20.
			long min = cal.getTimeInMillis() - date.getTime();
			if (min < 2 * 60 * 1000) {
				ftime = "刚刚";
			} else {
				ftime = preTime + hourMinuteFormat.format(date);
			}
		} else if (day == 1) {
			ftime = "昨天" + " " + preTime + hourMinuteFormat.format(date);
		} else if (day == 2) {
			ftime = "前天 " + preTime + hourMinuteFormat.format(date);
		} else if (yearFormat.format(date).equals(yearFormat.format(cal.getTime()))) {
			// From three days back, timestamps in the current year show a Chinese month and day,
			// and other years use yyyy/MM/dd. Future timestamps on other days also land in one of
			// these two branches.
			ftime = monthDayFormat.format(date) + " " + preTime + hourMinuteFormat.format(date);
		} else if (!yearFormat.format(date).equals(yearFormat.format(cal.getTime()))) {
			ftime = ymdSlash.format(date) + " " + preTime + hourMinuteFormat.format(date);
		}

		return ftime;
	}
}
