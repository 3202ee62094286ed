/*
 * Formats times and durations for display and runs a once-a-minute clock for a listener. The clock
 * works through a single Handler message: executeTimes sends the current time to the registered
 * listener, then posts a message that calls executeTimes again after 60 seconds, until removeTimes
 * drops the pending message. getCurrTime picks a 12- or 24-hour pattern from the device setting
 * read through the Context. The static helpers share no state and convert second or millisecond
 * counts, day strings and timestamps into text.
 */
package com.belvodex.tvbox.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class TimesUtil {

	public interface CallTiemsListener<T> {

		public void callBackTime(T t);
	}

	/**
	 * Stays null until set; notifyTime skips the callback while no listener is registered.
	 */
	private CallTiemsListener<String> callTimesListener = null;
	/**
	 * Both patterns keep a space on each side; hh gives the 12-hour hour and kk the 24-hour hour.
	 */
	public static final String M12 = " hh:mm ";
	public static final String M24 = " kk:mm ";
	private Context mContext = null;
	private static final int MSG_TIME_DATE = 1001;

	/**
	 * Built with no Looper argument, so messages are handled on the thread that creates this
	 * object; only MSG_TIME_DATE is acted on.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TIME_DATE:
				executeTimes();
				break;
			default:
				break;
			}
		}
	};

	public TimesUtil(Context mContext) {
		this.mContext = mContext;
	}

	public void setOnCallTiemsListener(CallTiemsListener<String> callTimesListener) {
		this.callTimesListener = callTimesListener;
	}

	protected void notifyTime(String time) {
		if (callTimesListener != null)
			callTimesListener.callBackTime(time);
	}

	/**
	 * Sends the time at once, then schedules the next run a minute later; each call posts another
	 * delayed message, so calling it while a cycle runs starts a second chain.
	 */
	public void executeTimes() {
		notifyTime(getCurrTime());
		mHandler.sendEmptyMessageDelayed(MSG_TIME_DATE, 60 * 1000);
	}

	/**
	 * Stops the cycle by dropping the pending message; executeTimes must be called again to
	 * restart it.
	 */
	public void removeTimes() {
		if (null != mHandler)
			mHandler.removeMessages(MSG_TIME_DATE);
	}

	public String getCurrTime() {
		// Both branches below format with the pattern chosen here, so the result matches the
		// user's clock setting.
		String strTimeFormat = DateFormat.is24HourFormat(mContext) ? M24 : M12;
		String time;
		if (strTimeFormat.equals(M12)) {
			time = (String) DateFormat.format(M12, System.currentTimeMillis());
		} else {
			time = (String) DateFormat.format(M24, System.currentTimeMillis());
		}
		return time;
	}

	/**
	 * 根据秒来获取相应的时间,如120秒=2分钟
	 * 
	 * @param second
	 * @return
	 */
	public static String getTimebySecond(String second) {
		String result = "";
		// Null or empty input returns an empty string.
		if (!("".equals(second)) && second != null) {
			try {
				int mSecond = Integer.parseInt(second);
				int mMinute = mSecond / 60;
				// Integer division drops the remainder, and only two or more whole minutes switch
				// units: 120 and 150 both give 2分钟, while 119 is one whole minute and stays 119秒.
				if (mMinute > 1) {
					result = mMinute + "分钟";
				} else {
					result = second + "秒";
				}
			} catch (Exception e) {
				// Non-numeric text is returned unchanged with the seconds suffix.
				result = second + "秒";
			}
		}

		return result;
	}

	public static String formatDate(long time) {
		// The input is in seconds; DateFormat.format needs milliseconds and uses the device's
		// default time zone.
		long currTime = time * 1000l;
		return DateFormat.format("yyyy-MM-dd", currTime).toString();
	}

	public static long formatDate2LongSecond(String dateStr) {
		// dateStr is a day as "yyyy-MM-dd"; text that does not parse gives the current time.
		Calendar calendar = Calendar.getInstance();
		// This ParsePosition overload returns null for text that does not match instead of
		// throwing.
		Date date = new SimpleDateFormat("yyyy-MM-dd").parse(dateStr, new ParsePosition(0));
		if (date != null)
			calendar.setTime(date);
		// A parsed day starts at local midnight, so the result is that midnight in whole seconds
		// since the epoch.
		return calendar.getTimeInMillis() / 1000l;
	}

	/**
	 * 秒转换 时:分:秒
	 * 
	 * @param strSecond
	 * @return
	 */
	public static String secondToStr(String strSecond) {
		if (TextUtils.isEmpty(strSecond))
			return "";
		// Non-numeric text throws NumberFormatException to the caller; hours are not capped at 24.
		long second = Long.parseLong(strSecond);
		long ss = second % 60;
		long mm = (second / 60) % 60;

		// Example: 3725 gives hh 1, mm 2, ss 5, formatted as 01:02:05; 90000 gives 25:00:00.
		long hh = second / 3600;
		java.util.Formatter mFormatter = new java.util.Formatter(null, Locale.getDefault());
		String result = mFormatter.format("%02d:%02d:%02d", hh, mm, ss).toString();
		mFormatter.close();
		return result;
	}

	/**
	 * 秒转换 时:分:秒 如果小时==0，取值mm:ss
	 * 
	 * @param strSecond
	 * @return
	 */
	public static String secondToStrNoHour(String strSecond) {
		if (TextUtils.isEmpty(strSecond))
			return "";
		long second = Long.parseLong(strSecond);
		long ss = second % 60;
		long mm = (second / 60) % 60;

		long hh = second / 3600;
		String result;
		// The hour field drops out only below 3600 seconds: 125 gives 02:05, while 3600 gives
		// 01:00:00.
		if (hh > 0) {
			java.util.Formatter mFormatter = new java.util.Formatter(null, Locale.getDefault());
			result = mFormatter.format("%02d:%02d:%02d", hh, mm, ss).toString();
			mFormatter.close();
		} else {
			java.util.Formatter mFormatter = new java.util.Formatter(null, Locale.getDefault());
			result = mFormatter.format("%02d:%02d", mm, ss).toString();
			mFormatter.close();
		}

		return result;
	}

	/**
	 * 秒转换 时:分:秒
	 * 
	 * @param second
	 * @return
	 */
	public static String secondToStr(long second) {

		// Zero returns early with the same text the formatting would produce.
		if (second == 0) {
			return "00:00:00";
		}

		long ss = second % 60;
		long mm = (second / 60) % 60;

		long hh = second / 3600;
		java.util.Formatter mFormatter = new java.util.Formatter(null, Locale.getDefault());
		String result = mFormatter.format("%02d:%02d:%02d", hh, mm, ss).toString();
		mFormatter.close();
		return result;
	}

	/**
	 * 格式化时间戳
	 * 
	 * @param formatStr
	 *            比如yyyy-MM-dd
	 * @param strTimeStampSS
	 *            时间戳(秒)
	 * @return
	 */
	public static String FormatTimeStamp(String formatStr, long strTimeStampSS) {

		String returnString = "";
		try {
			String strFormat = "";
			// An empty pattern falls back to full date and time; a null pattern throws here and is
			// handled by the catch.
			if (formatStr.length() == 0)
				strFormat = "yyyy-MM-dd HH:mm:ss";
			else
				strFormat = formatStr;
			Calendar nowDate = new java.util.GregorianCalendar();
			nowDate.setTimeInMillis(strTimeStampSS * 1000);
			SimpleDateFormat df = new SimpleDateFormat(strFormat);
			returnString = df.format(nowDate.getTime());
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure, such as a null or invalid pattern, the raw seconds are returned as
			// text.
			returnString = String.valueOf(strTimeStampSS);
		}

		return returnString;
	}

	
	/**
	 * 获取两个时间差是否超过24小时
	 * 
	 * @param startTime
	 *            <毫秒>
	 * @param endTime
	 *            <毫秒>
	 * @return
	 */
	public static boolean isOvertime24Hour(long startTime, long endTime) {
		long timeDiffer = endTime - startTime;
		// 分钟
		long seconds = timeDiffer / 1000 / 60;
		long h = seconds / 60;

		// Both divisions truncate, so the gap must reach 25 whole hours: 24 h 59 min gives h = 24
		// and false, 25 h gives true; a negative gap is always false.
		if (h > 24) {
			return true;
		}
		return false;
	}

	/**
	 * 毫秒转H：mm：ss
	 * 
	 * @param milliSeconds
	 * @return
	 */
	public static String formatMilliSecond2Hmmss(long milliSeconds) {
		String duration = "";
		try {
			SimpleDateFormat mDurationFormat = new SimpleDateFormat("H:mm:ss");
			mDurationFormat.setTimeZone(TimeZone.getTimeZone("GMT +08:00, GMT +0800"));
			duration = mDurationFormat.format(new Date(milliSeconds));
		} catch (Exception e) {
			e.printStackTrace();
			// If formatting fails, the millisecond count is returned as text.
			duration = String.valueOf(milliSeconds);
		}
		return duration;
	}

	/**
	 * duration is in milliseconds and is converted to seconds; the other three arguments are
	 * compared with each other directly.
	 */
	public static int getLBSeekTime(int lbtimeS, int duration, int startTime, int endTime) {
		int seekTimes = 0;

		int durationS = duration / 1000;

		// Inside the open range the result is the duration minus the time left to endTime:
		// duration 3600000, startTime 100, endTime 200 and lbtimeS 150 give 3600 - 50 = 3550. Past
		// endTime it is a fixed 60 before the end, 3540; at or before startTime, or exactly at
		// endTime, it stays 0.
		if (lbtimeS > startTime && lbtimeS < endTime) {
			seekTimes = durationS - (endTime - lbtimeS);

		} else if (lbtimeS > endTime) {
			seekTimes = durationS - (60);
		}
		return seekTimes;
	}

}
