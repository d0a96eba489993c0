/*
 * Converts between epoch milliseconds, date strings and Chinese descriptions of elapsed time or
 * age. Most formatters build a new SimpleDateFormat on each call, which uses the device's default
 * locale and time zone; the static formatY, formatM and formatD instances are used only by getAge.
 * The parsers read the "yyyy/MM/dd HH:mm:ss" pattern and give 0 on failure, and
 * parseTimestampToString reports 0 as "不久前", which getDateTimeMillis2 relies on when it chains
 * parsing into a relative description. Elsewhere, failures are swallowed into 0 or null instead of
 * being thrown.
 */
package com.android.tlkj.wuyou.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormat {
	private static final long SECOND_MILLIS = 1000;
	private static final long MINUTE_MILLIS = SECOND_MILLIS * 60;
	private static final long HOUR_MILLIS = MINUTE_MILLIS * 60;
	/**
	 * 86,400,000 ms, built up from the second, minute and hour constants.
	 */
	public static final long DAY_MILLIS = HOUR_MILLIS * 24;
	public static final String YEAR_MOUTH_DAY = "yyyy年MM月dd日";
	/**
	 * Shared instances that getAge uses to pull the year and month digits out of a birth date.
	 */
	private static SimpleDateFormat formatY = new SimpleDateFormat("yyyy");
	private static SimpleDateFormat formatM = new SimpleDateFormat("MM");
	private static SimpleDateFormat formatD = new SimpleDateFormat("dd");
	/**
	 * 将时间格式化为yyyy-MM-dd
	 */
	public static String getDateYYYYMMDD(long value){
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd");/*自定义时分秒的格式，hh是12进制的时间，HH是24进制的时间 */
		Date d1 = new Date(value);  
		return dfs.format(d1);
	}
	
	/**
	 * 将时间格式化为yyyyMMdd
	 */
	public static String getDateYYYYMMDD2(long value){
		SimpleDateFormat dfs = new SimpleDateFormat("yyyyMMdd");/*自定义时分秒的格式，hh是12进制的时间，HH是24进制的时间 */
		Date d1 = new Date(value);
		return dfs.format(d1);
	}
	
	/**
	 * 将时间格式化为yyyy-MM-dd HH:mm:ss
	 */
	public static String getDateYYYYMMDDhhmmss(long value){
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");/*自定义时分秒的格式，hh是12进制的时间，HH是24进制的时间 */
		Date d1 = new Date(value);  
		return dfs.format(d1);
	}
	
	/**
	 * 将时间格式化为yyyy-MM
	 */
	public static String getDateYYYYMM(long value){
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM");/*自定义时分秒的格式，hh是12进制的时间，HH是24进制的时间 */
		Date d1 = new Date(value);
		return dfs.format(d1);
	}
	
	/**
	 * 时间加上指定分钟数后格式化为yyyy-MM-dd HH:mm
	 */
	public static String getDateYYYYMMDDhhmm(long value, int time){
		long value1=0;
		// Converts minutes to milliseconds; for example time=90 adds 5,400,000 ms, so a 10:00
		// timestamp prints as 11:30.
		long addMillis=time*60*1000L;
		value1=value+addMillis;

		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm");/*自定义时分秒的格式，hh是12进制的时间，HH是24进制的时间 */
		Date d1 = new Date(value1);  
		return dfs.format(d1);
	}
	
	/**
	 * 将时间格式化为yyyyMMddHHmmss
	 */
	public static String getDateyyyyMMddHHmmss(long value){
		SimpleDateFormat dfs = new SimpleDateFormat("yyyyMMddHHmmss");/*自定义时分秒的格式，hh是12进制的时间，HH是24进制的时间 */
		Date d1 = new Date(value);
		return dfs.format(d1);
	}
	
	/**
	 * 将时间格式化为yyyyMMddHHmmssSSS
	 */
	public static String getDateYYYYMMDDhhmmssSSS(long value){
		SimpleDateFormat dfs = new SimpleDateFormat("yyyyMMddHHmmssSSS");/*自定义时分秒的格式，hh是12进制的时间，HH是24进制的时间 */
		Date d1 = new Date(value);
		return dfs.format(d1);
	}
	
	
	/**
	 * 日期yyyy-MM-dd加上hh:mm
	 */
	public static String getDateYYYYMMDDhhmm(long value, String time){
		// Appends the caller's time text unchanged after the yyyy-MM-dd date, with a single space
		// between them.
		return getDateYYYYMMDD(value) +" "+time;
	}

	public static String getDatehhmm(String value) {
		// Drops the first ten characters, the length of "yyyy-MM-dd", so "yyyy-MM-dd HH:mm" input
		// yields " HH:mm" with a leading space; null or strings of ten characters or fewer come
		// back unchanged.
		if(value!=null && value.length()>10){
			return value.substring(10);
		}

		return value;
	}

	private static final String DETAIL_TIME = "yyyy/MM/dd HH:mm:ss";

	public static long getDateTimeMillis(String startTime) {
		// Stays 0 when parsing fails, so a result of 0 marks an unparsable string.
		long t = 0;
		SimpleDateFormat df = new SimpleDateFormat(DETAIL_TIME);
		try {
			t = df.parse(startTime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return t;
	}

	/**
	 * 将时间格式化为yyyy-MM-dd
	 */
	public static String getDataMMdd(long value){
		// Gives the same yyyy-MM-dd text as getDateYYYYMMDD, year included.
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd");/*自定义时分秒的格式，hh是12进制的时间，HH是24进制的时间*/
		Date d1 = new Date(value);
		return dfs.format(d1);
	}

	/**
	 * 解析yyyy/MM/dd HH:mm:ss格式的时间并转换为距今的描述
	 */
	public static String getDateTimeMillis2(String startTime){
		long t = 0;
		SimpleDateFormat df = new SimpleDateFormat(DETAIL_TIME);
		try {
			t = df.parse(startTime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// An unparsable string leaves t at 0, which parseTimestampToString turns into "不久前".
		return parseTimestampToString(t);
	}
	/**
	 * 获取当前系统时间long
	 */
	public static long getCurrentTimeInLong() {
		return System.currentTimeMillis();
	}

	/**
	 * 获取当前系统时间dateformat格式
	 */
	public String getNowTime(String dateformat) {
		Date now = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat(dateformat);// 可以方便地修改日期格式
		return dateFormat.format(now);
	}

	/**
	 * 解析时间戳
	 */
	public static String parseTimestampToString(long createTime) {
		// Expects milliseconds: the difference below is taken directly against
		// System.currentTimeMillis().
		long during = createTime;
		long nowL = getCurrentTimeInLong();
		Log.d("TimeUtils", "当前系统时间戳 毫秒数==" + nowL);
		Log.d("TimeUtils", "返回的时间戳秒数==" + createTime);
		// 0 is treated as an unknown time rather than as the epoch.
		if (during == 0)
			return "不久前";
		else
			during = nowL - during;
		Log.d("TimeUtils", "距离当前时间毫秒数==" + during);

		// 秒
		long during1 = during / 1000;
		// 分钟
		during1 = during1 / 60;
		Log.d("TimeUtils", "距离现在间隔时间 分钟数==" + during1);
		// Differences under one minute, and future timestamps whose difference is negative, both
		// return "刚刚".
		if (during1 <= 0) {
			return "刚刚";
		} else {
			// Each step divides by the next unit and truncates; for example 90,000,000 ms becomes
			// 1500 minutes, then 25 hours, then 1 day, giving "1天前".
			if (during1 < 60) {
				return (during1) + "分钟前";
			} else// 大于60分钟
			{
				during1 = during1 / 60;
				if (during1 < 24)// 小于一天
				{
					return (during1) + "小时前";
				} else// 大于一天
				{
					during1 = during1 / 24;
					if (during1 < 30)// 小于一个月
					{
						return (during1) + "天前";
					} else {
						// Months are fixed 30-day blocks and years are 12 of them, so 365 days
						// gives 12 months and then "1年前".
						during1 = during1 / 30;
						if (during1 < 12)// 小于一年
						{
							return (during1) + "月前";
						} else {
							during1 = during1 / 12;
							return (during1) + "年前";
						}
					}
				}
			}
		}
	}

	/**
	 * 根据特定的格式创建SimpleDateFormat对象
	 */
	private static SimpleDateFormat getDateFormat(String parttern)
			throws RuntimeException {
		return new SimpleDateFormat(parttern);
	}

	/**
	 * 把特定日期按照指定格式转换为字符串类型
	 *
	 * @param date
	 * @param parttern
	 * @return 字符串
	 * @explain 如果传入的date为空或者parttern不存在则返回null
	 */
	public static String dateToString(Date date, String parttern) {
		String dateString = null;
		if (date != null) {
			try {
				// Any exception, such as an invalid pattern rejected by SimpleDateFormat, leaves
				// the result null.
				dateString = getDateFormat(parttern).format(date);
			} catch (Exception e) {
			}
		}
		return dateString;
	}

	/**
	 *
	 * @Title:getTimeSpace
	 * @Description:计算两个long型时间之间的差，返回一个long型差值
	 *
	 * @param time1
	 * @param time2
	 */
	public static long getTimeSpace(String time1, String time2) {
		long res = 0;
		try {
			// Non-numeric or null input is caught and yields 0; for example "1000" and "4500" give
			// 3500.
			res = Long.parseLong(time2) - Long.parseLong(time1);
		} catch (Exception e) {
		}
		return res;
	}
	public static String formatTime(Long ms){
		Integer ss = 1000;
		Integer mi = ss * 60;
		Integer hh = mi * 60;
		Integer dd = hh * 24;

		// Peels off whole days, then hours, minutes and seconds from the remainder; for example
		// 90,061,000 ms gives 1天1小时1分1秒.
		Long day = ms / dd;
		Long hour = (ms - day * dd) / hh;
		Long minute = (ms - day * dd - hour * hh) / mi;
		Long second = (ms - day * dd - hour * hh - minute * mi) / ss;

		StringBuffer sb = new StringBuffer();
		// Zero-valued units are skipped, so input under one second returns an empty string.
		if(day > 0) {
			sb.append(day+"天");
		}
		if(hour > 0) {
			sb.append(hour+"小时");
		}
		if(minute > 0) {
			sb.append(minute+"分");
		}
		if(second > 0) {
			sb.append(second+"秒");
		}
		return sb.toString();
	}

	// 只返回第一个单位的时间，比如只返回天。
	public static String formatTime2(Long ms){
		Integer ss = 1000;
		Integer mi = ss * 60;
		Integer hh = mi * 60;
		Integer dd = hh * 24;

		Long day = ms / dd;
		Long hour = (ms - day * dd) / hh;
		Long minute = (ms - day * dd - hour * hh) / mi;
		Long second = (ms - day * dd - hour * hh - minute * mi) / ss;

		// Returns only the largest nonzero unit; unlike formatTime, input under one second returns
		// "0秒".
		if(day > 0) {
			return day+"天";
		} else if(hour > 0) {
			return hour+"小时";
		} else if(minute > 0) {
			return minute+"分";
		} else {
			return second+"秒";
		}
	}
	/**
	 * 按年份和月份计算周岁
	 *
	 * @param birthDate
	 */
	public static String getAge(Date birthDate) {

		// A null birth date returns "0岁".
		if (birthDate == null)
			return "0岁";

		int age = 0;

		Calendar now = Calendar.getInstance();
		//生日
		String birthYearString = formatY.format(birthDate);
		// The birth year and month come from the strings.
		int currentYear = now.get(Calendar.YEAR);

		String birthMonthString = formatM.format(birthDate);
		int currentMonth = now.get(Calendar.MONTH) + 1;

		// Age is the difference in years, reduced by one when the birth month is later in the year
		// than the current month; the day of the month is ignored.
		age = currentYear - Integer.parseInt(birthYearString);
		int toMonth = currentMonth - Integer.parseInt(birthMonthString);

		if (toMonth < 0) {
			age--;
		}

		// Birth dates in the future give a negative age, which is reported as "0周岁".
		if (age < 0)
			return "0周岁";

		// For example, birth month 5 and current month 3 give toMonth -2, so the age drops by one
		// and only whole years are returned.
		if (toMonth <= 0) {
			return age + "周岁";
		}

		// Otherwise the months since the birth month are appended; for example birth month 3 and
		// current month 5 add "2个月".
		if (age < 1) {

			return  age + "周岁" +toMonth+ "个月";

		} else {

			return age + "周岁" + toMonth + "个月";

		}

	}
}
