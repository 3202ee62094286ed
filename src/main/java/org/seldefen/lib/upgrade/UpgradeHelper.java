/*
 * Checks a server for an app upgrade and reports the result through OnUpgradeCallback. upgrade
 * stores the request parameters and starts a chain of two asynchronous GETs. The time response
 * must carry a 32-char MD5 prefix that matches its body, whose "t" value becomes timestamp.
 * getData then sends that timestamp XOR-encoded in a header, decodes the reply with the key
 * derived in the same step, and parses it into UpgradeInfo. After validation and a free-space
 * check, it calls startUpdate with a save path, or noNeedUpgrade; network failures end the chain
 * silently.
 */
package org.seldefen.lib.upgrade;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.belvodex.tvbox.tools.MemorySpaceCheck;
import com.belvodex.tvbox.tools.SecurityUtils;
import com.google.gson.Gson;

import org.seldefen.lib.HttpUtils;
import org.seldefen.lib.http.RequestParams;
import org.seldefen.lib.http.ResponseInfo;
import org.seldefen.lib.http.callback.RequestCallBack;
import org.seldefen.lib.http.client.HttpRequest;
import org.seldefen.lib.http.exception.HttpException;
import org.seldefen.lib.upgrade.info.UpgradeInfo;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeHelper {

	private Context mContext;
	private final boolean DEBUG = false;
	private final String TAG = UpgradeHelper.class.getSimpleName();
	private OnUpgradeCallback callback;
	private static final String REGULAR_STRING = "0Com1TV2Zhushou3Qihoo4";
	private static final String DOWNLOAD_NAME = "tvsafe.apk";
	private String decrtptKey = "";
	private String encryptKey = "";
	private String timestamp;
	private String timeUrl;
	private String dataUrl;
	private String version;
	private String product;
	private String cid;

	private UpgradeInfo info;
	private String savePath;

	private HttpUtils mHttpUtils;

	public UpgradeHelper(Context mContext, OnUpgradeCallback callback) {
		this.mContext = mContext;
		this.callback = callback;
		this.mHttpUtils = new HttpUtils();
	}

	/**
	 * Each call overwrites the shared fields; results arrive later on the callback, not as a
	 * return value.
	 */
	public void upgrade(String timeUrl, String dataUrl, String version,
			String product, String cid) {
		this.timeUrl = timeUrl;
		this.dataUrl = dataUrl;
		this.version = version;
		this.product = product;
		this.cid = cid;
		getRightTime();
	}

	private void getRightTime() {
		mHttpUtils.send(HttpRequest.HttpMethod.GET, timeUrl,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Requiring more than 32 chars guarantees a non-empty body after the MD5
						// prefix.
						if (!TextUtils.isEmpty(responseInfo.result)
								&& responseInfo.result.length() > 32) {

							String md5 = responseInfo.result.trim().substring(
									0, 32);
							String data = responseInfo.result.trim()
									.substring(32);
							if (md5.toLowerCase().equals(
									SecurityUtils.encryptMD5(data))) {
								try {
									JSONObject json = new JSONObject(data);
									// Without "t", getData is never called and no callback fires.
									if (!json.isNull("t")) {
										timestamp = json.getString("t");
										getData();
									}
								} catch (JSONException e) {
								}
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	private void getData() {
		RequestParams mRequestParams = new RequestParams();
		// cid is already a String, so String.valueOf only turns a null into "null".
		mRequestParams.addHeader("x-channel", String.valueOf(cid));
		mRequestParams.addHeader("x-product", product);
		mRequestParams.addHeader("x-version", version);
		mRequestParams.addHeader("x-timestamp", getEncrytUnitTimestamp());

		mHttpUtils.send(HttpRequest.HttpMethod.GET, dataUrl, mRequestParams,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(final ResponseInfo<String> responseInfo) {
						final String jsonString = getDecrtptString(responseInfo.result);
						try {
							Gson gson = new Gson();
							info = gson.fromJson(jsonString, UpgradeInfo.class);
							// An empty size, or one that Long.parseLong rejects, falls through to
							// the catch and ends in noNeedUpgrade.
							if (!isUpgradeNull(info)
									&& !TextUtils.isEmpty(info.updateinfo.size)) {
								savePath = getMyDownloadPath(Long
										.parseLong(info.updateinfo.size));
								if (!TextUtils.isEmpty(savePath)) {
									if (!savePath.endsWith("/")) {
										savePath += DOWNLOAD_NAME;
									} else {
										savePath += DOWNLOAD_NAME;
									}

									// prompt is never null here because isUpgradeNull defaults it
									// to "0"; any other value asks the callback to show an alert.
									if (callback != null) {
										callback.startUpdate(
												savePath,
												info,
												!info.updateinfo.prompt
														.equals("0"));
									}
									// Returning here keeps noNeedUpgrade from also firing after
									// startUpdate.
									return;
								}
							}
						} catch (Exception e) {
						}
						// Reached on rejected info, insufficient storage, or any exception during
						// parsing.
						callback.noNeedUpgrade();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	/**
	 * Returns true to reject a response whose errno is not "1000" or that lacks url or md5.
	 * Otherwise it fills null optional fields with defaults in place and returns false.
	 */
	private boolean isUpgradeNull(UpgradeInfo info) {
		if (info == null || !info.errno.equals("1000")
				|| info.updateinfo == null
				|| TextUtils.isEmpty(info.updateinfo.url)
				|| TextUtils.isEmpty(info.updateinfo.md5)) {
			return true;
		}
		if (info.updateinfo.version == null)
			info.updateinfo.version = "1";
		if (info.updateinfo.title == null)
			info.updateinfo.title = "";
		if (info.updateinfo.description == null)
			info.updateinfo.description = "";
		if (TextUtils.isEmpty(info.updateinfo.mandatory))
			info.updateinfo.mandatory = "0";
		if (info.updateinfo.version_name == null)
			info.updateinfo.version_name = "";
		if (info.updateinfo.prompt == null)
			info.updateinfo.prompt = "0";
		return false;
	}

	// 加密时间戳
	public String getEncrytUnitTimestamp() {
		// timestamp must already be set by getRightTime. Example: a length of 10 gives 2 blocks,
		// [0,8) and [8,10).
		int strLength = timestamp.length();
		int encryCount;
		if (strLength % 8 == 0) {
			encryCount = strLength / 8;
		} else {
			encryCount = strLength / 8 + 1;
		}

		StringBuilder builder = new StringBuilder();
		String encrytString = new StringBuilder(String.valueOf(product))
				.append(version).append(REGULAR_STRING).toString();
		String md5 = SecurityUtils.encryptMD5(encrytString);
		// The first and last 8 hex chars of the MD5 become the keys. decrtptKey is stored here, so
		// getDecrtptString only works after this method has run.
		encryptKey = md5.substring(0, 8);
		decrtptKey = md5.substring(24, 32);
		for (int i = 0; i < encryCount; i++) {
			String entry = timestamp.substring(i * 8,
					(i + 1) * 8 >= strLength ? strLength : (i + 1) * 8);
			// The block key is the zero-padded block number XORed with encryptKey, e.g. "00000001"
			// for the first block, so each block gets a different key.
			String encrypt = setEncrypt(getCountString(i + 1), encryptKey);
			// 加密后entry
			builder.append(setEncrypt(entry, encrypt));
		}
		return builder.toString();
	}

	/**
	 * It mirrors the block split of getEncrytUnitTimestamp, using decrtptKey. Because XOR undoes
	 * itself, setEncrypt serves for both directions.
	 */
	public String getDecrtptString(String decryString) {
		int strLength = decryString.length();
		int length;
		if (strLength % 8 == 0) {
			length = strLength / 8;
		} else {
			length = strLength / 8 + 1;
		}

		StringBuilder builder = new StringBuilder();
		String encrytString = new StringBuilder(String.valueOf(product))
				.append(version).append(REGULAR_STRING).toString();
		for (int i = 0; i < length; i++) {
			String entry = decryString.substring(i * 8,
					(i + 1) * 8 >= strLength ? strLength : (i + 1) * 8);
			String encrypt = setEncrypt(getCountString(i + 1), decrtptKey);
			// 解密后entry
			builder.append(setEncrypt(entry, encrypt));
		}
		return builder.toString();
	}

	/**
	 * Counts the digits of countInt and left-pads it with zeros to 8 chars, e.g. 12 becomes
	 * "00000012". A number of nine or more digits gets no padding and comes out longer than 8
	 * chars.
	 */
	private String getCountString(int countInt) {
		int tempCount = 1;
		int count = countInt;
		while (true) {
			count /= 10;
			if (count <= 0 || count == 0) {
				break;
			}
			tempCount++;
		}

		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < 8 - tempCount; i++) {
			builder.append("0");
		}
		builder.append(String.valueOf(countInt));
		return builder.toString();
	}

	// SN加密/解密算法
	private String setEncrypt(String timeStamp, String sn) {
		// XORs each char of timeStamp with the char at the same index of sn, so sn must be at
		// least as long as timeStamp. Block keys are 8 chars and blocks are at most 8.
		int snNum[] = new int[timeStamp.length()];
		String snEncry = "";

		int strLength = timeStamp.length();
		for (int i = 0; i < strLength; i++) {
			int num = timeStamp.charAt(i);
			int snEncry16 = sn.charAt(i);

			// 异或计算
			snNum[i] = num ^ snEncry16;
		}

		for (int k = 0; k < strLength; k++) {
			snEncry = new StringBuilder(String.valueOf(snEncry))
					.append((char) snNum[k]).toString();
		}
		return snEncry;
	}

	private String getMyDownloadPath(long apkSize) {
		String ret = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String sdPath = Environment.getExternalStorageDirectory()
					.toString();

			long check = MemorySpaceCheck.getAvailableSize(sdPath);

			// It needs twice the APK size plus 50 MiB free. For example, a 10 MiB APK needs more
			// than 70 MiB, that is 73,400,320 bytes.
			if (apkSize * 2 + 1024 * 1024 * 50 < check) {

				if (!sdPath.endsWith("/")) {
					// Concatenating the StringBuilder uses its toString, so the directory always
					// ends with "/".
					ret = sdPath + new StringBuilder("/").append("belvodex/");
				} else
					ret = sdPath + "belvodex/";
			}
		}

		// Internal files storage is tried only when external storage is unmounted or too full, and
		// it gets the same size rule.
		if (TextUtils.isEmpty(ret)) {

			ret = mContext.getFilesDir().getAbsolutePath();

			long check = MemorySpaceCheck.getAvailableSize(ret);
			if (apkSize * 2 + 1024 * 1024 * 50 < check) {
				if (!ret.endsWith("/")) {
					ret = ret + new StringBuilder("/").append("belvodex/");
				} else
					ret = ret + "belvodex/";

			} else {
				// A null return makes getData skip startUpdate and report noNeedUpgrade.
				ret = null;
			}
		}

		return ret;
	}

	/**
	 * Of these methods, this class itself calls only startUpdate and noNeedUpgrade.
	 */
	public interface OnUpgradeCallback {
		public void startUpdate(String savePath, UpgradeInfo info,
				boolean isShowAlert);

		public void upgradeLoading(int percent);

		public void upgradeDownloadSuccess(String savePath, UpgradeInfo info,
				boolean isShowAlert);

		public void upgradeDownloadFailure();

		public void noNeedUpgrade();
	}

	/**
	 * Returns 0 while timestamp is unset or not numeric.
	 */
	public long getTimestamp() {
		long result = 0;
		try {
			result = Long.parseLong(timestamp);
		} catch (Exception e) {
		}
		return result;
	}
}
