/*
 * Reports whether the given MAC or IP equals a whole trimmed line of cert.dat as opened by
 * Utils.openLatestInputFile, stopping at the first match.
 */
package com.belvodex.tvbox.tools;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class InsideTest {
	public static final String CONFIG_FILE_NAME = "cert.dat";
	private Context mContext;

	public InsideTest(Context context) {
		mContext = context;
	}

	public boolean isInsideUser(String curUserMac, String curUserIp) {
		try {
			InputStream is = Utils.openLatestInputFile(mContext,
					CONFIG_FILE_NAME);
			BufferedReader buf = new BufferedReader(new InputStreamReader(is,
					"utf-8"));
			String s = null;
			while ((s = buf.readLine()) != null) {
				// Empty MAC or IP values are skipped so blank lines never match; any read failure
				// returns false.
				if ((!TextUtils.isEmpty(curUserMac))
						&& (curUserMac.equals(s.trim()))) {
					return true;
				}

				if ((!TextUtils.isEmpty(curUserIp))
						&& (curUserIp.equals(s.trim()))) {
					return true;
				}
			}
		} catch (Exception e) {
			return false;
		}

		return false;
	}
}
