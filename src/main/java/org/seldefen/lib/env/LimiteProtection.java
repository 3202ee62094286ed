/*
 * Decides whether a time-limited build may run, based on the days elapsed since a package date
 * and, optionally, on whether the device IMEI appears in an asset list. getInstance builds one
 * shared instance from the first arguments it receives. checkLimiteProtection returns a state code
 * that getError turns into a message. It also updates the static day count that getTitleInfo
 * displays.
 */
package org.seldefen.lib.env;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LimiteProtection {
	
	private static LimiteProtection mLimiteProtection = null;
	/**
	 * Days since the package date; each checkLimiteProtection call sets it and getTitleInfo reads
	 * it.
	 */
	private static int mDays = 0;
	/**
	 * Because this field is static, every constructor call overwrites it, which also changes what
	 * getTitleInfo shows.
	 */
	private static int mLimitedDay = 30;
	

	private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyyMMdd");
	private final long MILLIS_SECONDS_PER_DAY = 1000 * 60 * 60 * 24;

	private Date mCreatePackageDate = null;
	private Context mContext = null;
	private boolean isAlreadyAuth = false;
	private boolean isAuth = false;
	private boolean mNeedCheckIMEI;

	public LimiteProtection(Context context, String createPackageDate, int limitedDay) {
		mContext = context;
		Date date;
		try {
			// A date that fails to parse falls back to the current time, so the day count starts
			// at 0.
			date = mDateFormat.parse(createPackageDate);
		} catch (ParseException e) {
			date = new Date();
		}
		mCreatePackageDate = date;
		mLimitedDay = limitedDay;
	}

	public LimiteProtection(Context context, String createPackageDate, int limitedDay, boolean needCheckIMEI) {
		this(context, createPackageDate, limitedDay);
		this.mNeedCheckIMEI = needCheckIMEI;
	}

	public static LimiteProtection getInstance(Context context, String createPackageDate, int limitedDay) {
		return getInstance(context, createPackageDate, limitedDay, true);
	}

	/**
	 * Later calls return the first instance and ignore their arguments.
	 */
	public static LimiteProtection getInstance(Context context, String createPackageDate, int limitedDay,
			boolean needCheckIMEI) {
		if (mLimiteProtection == null) {
			mLimiteProtection = new LimiteProtection(context, createPackageDate, limitedDay, needCheckIMEI);
		}
		return mLimiteProtection;
	}

	/**
	 * Checks run in order and return the first failure: 1 if the clock is before the package date,
	 * 2 once mDays reaches mLimitedDay, 3 if the IMEI is not listed, and 0 otherwise. With a limit
	 * of 30, day 29 passes and day 30 returns 2.
	 */
	public int checkLimiteProtection() {
		mDays = checkDate();
		if (mDays < 0) {
			return 1;
		}
		if (mDays >= mLimitedDay) {
			return 2;
		}
		if(mNeedCheckIMEI && !checkImei()){
			return 3;
		}
		return 0;
	}

	public String getError(int state) {
		if (state == 1) {
			return "您的系统时间有误。";
		} else if (state == 2) {
			return "该版本为内部测试版本,现已过期,请联系相关技术人员续期。";
		}else if(state == 3){
			return "您不是该版本的测试用户。";
		}
		return "";
	}

	/**
	 * Shows the days remaining as of the last check; before any check mDays is 0, so a limit of 30
	 * shows 30.
	 */
	public static String getTitleInfo() {
		return "(测试版" + (mLimitedDay - mDays) + "天)";
	}

	private int checkDate() {
		Date today = new Date();
		long now = today.getTime();
		long create = mCreatePackageDate.getTime();
		// Integer division truncates toward zero, so a clock less than one full day behind the
		// package date still gives 0 rather than a negative count.
		return (int) ((now - create) / MILLIS_SECONDS_PER_DAY);
	}

	/**
	 * The answer is computed once per instance; later calls return the stored result without
	 * reading the asset again.
	 */
	private boolean checkImei() {
		if (isAlreadyAuth) {
			return isAuth;
		} else {
			isAlreadyAuth = true;
		}
		InputStream is = null;
		String IMEI = getIMEI(mContext);
		try {
			ArrayList<String> authenticatedIMEIs = new ArrayList<String>(10);
			is = mContext.getAssets().open("limite.dat");
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			String line;
			// Each line of limite.dat becomes one trimmed entry, and the IMEI must match an entry
			// exactly.
			while ((line = in.readLine()) != null) {
				authenticatedIMEIs.add(line.trim());
			}
			isAuth = authenticatedIMEIs.contains(IMEI);
			return isAuth;
		} catch (Exception e) {
			// A missing asset or a failed read counts as not authorized, and that result is kept
			// for later calls.
			isAuth = false;
			return isAuth;
		}finally{
			try{
				if(is != null){
					is.close();
				}
			}catch (Exception e) {
			}
		}
	}

	private String getIMEI(Context context) {
		TelephonyManager telephonyManager=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}
}
