package com.belvodex.tvbox.settings;

import com.belvodex.tvbox.common.Constants;

/**
 * Where the downloaded APK goes: on the SD card, else under the data directory
 * (DATA_PATH + package + "/belvodexTV.apk").
 */
public class StoragePaths {
	public static final String DOWNLOAD_PATH = Constants.APK_SD_PATH;
	public static final String DATA_PATH = Constants.APK_DATA_PATH;
}
