/*
 * Gathers shared string keys, action names, paths, codes and numeric settings used across the app.
 * Nothing here changes at run time; the two path constants built from Environment are fixed once,
 * when the class loads.
 */
package com.belvodex.tvbox.common;

import android.os.Environment;

public class Constants {

	/**
	 * A factor of 1.06, so a size of 100 scales to 106.
	 */
	public static final float LISTVIEW_MAGNIFICATION = 1.06f;
	public static final String COM_AUTO_ID = "_id";
	public final static String UTF8 = "utf-8";
	public final static String SP_CONFIG = "sp_config";
	public static final String SP_UUID = "sp_uuid";
	public static final String SP_KEY_SERVER_DIFF_TIME = "key_server_diff_time";
	public static final String ACTION_UPDATE_SELECT_TEXT = "intent.show_select_result";
	public static final String ACTION_MENU_SHOWED = "intent.menu_showed";
	public static final String ACTION_SCREEN_MIDDLE = "action.screen.middle";
	public static final String ACTION_SCREEN_LEFT = "action.screen.left";
	public static final String ACTION_SCREEN_RIGHT = "action.screen.right";
	public static final int RESULT_FINISH_FROM_SEARCH = 10;
	// 友盟统计开关
	public static final String SP_UMENG_SWITCH = "sp_umeng_switch";
	// config keys:
	public final static String CONFIG_SPLASH_IMAGE_URL = "config_splash_image_url";
	public final static String CONFIG_MAC = "config_mac";
	public final static String CONFIG_IMEI = "config_imei";
	public static final String CONFIG_SERVER_VERSION = "config_server_version";
	public static final String CONFIG_PLAY_CPU = "config_play_cpu";
	public static final String CONFIG_PROPORTION = "config_proportion";
	/** 开机语音开关 */
	public final static String CONFIG_VOICE_SWITCH = "config_voice_switch";

	public static final String SETTING_KEY_QUALITY = "setting_key_quality";

	public static final String SETTING_VERSION_KEY = "setting_version_version";

	public static final String SETTING_UPGRADE_DATA = "setting_upgrade_data";

	/**
	 * Also forms the end of APK_SD_PATH, so changing it moves that download path too.
	 */
	public static final String APK_NAME = "belvodexTV.apk";

	public final static String SP_HOME_DATA = "sp_home_data";
	public final static String SP_SETTING = "sp_setting";
	public static final String SP_UPDATE_VERSION_CODE = "sp_update_version_code";
	/**
	 * Resolved once at class load, giving <external storage>/belvodexTV/download/belvodexTV.apk.
	 */
	public static final String APK_SD_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/belvodexTV/download/" + APK_NAME;
	/**
	 * Built at class load from Environment.getDataDirectory(), giving <data directory>/data/; the
	 * trailing slash lets a name be appended directly.
	 */
	public static final String APK_DATA_PATH = Environment
			.getDataDirectory().getAbsolutePath()
			+ "/data/";
	/**
	 * HTTP method names are case-sensitive, so these stay upper case.
	 */
	public static final String REQUEST_METHOD_POST = "POST";
	public static final String REQUEST_METHOD_GET = "GET";
	public static final String REQUEST_METHOD_PUT = "PUT";
	public final static String REQUEST_METHOD_DELETE = "DELETE";
	public final static String PLAY_DEFALUT = "defalut";
	public final static String PLAY_AMLOGIC = "amlogic";
	public final static String PLAY_HISI = "hisi";
	public final static String PLAY_ROCKCHIP = "rockchip";
	public final static String PLAY_VIDEO_RADIO = "play_video_radio";
	public final static String PLAY_VIDEOID = "play_video_id";
	public final static String PLAY_URL = "play_url";
	public final static String PLAY_CAT = "play_cat";

	public final static String PLAY_QUANZHI = "quanzhi";

	public static final String SUB_CHANNEL = "sub_channel";

	public static final String USER_AGENT = "belvodexTV";
	public final static int READ_BUFFER = 1024;
	public static final String DEFAULT_CURSOR = "-1";
	/**
	 * Interface fields are implicitly public static final, so they are read as
	 * Constants.SysPathApi.MIN_SPACE.
	 */
	public interface SysPathApi {
		/**
		 * 50 * 1024 * 1024 = 52428800 bytes. The product is computed in int, where it fits, and
		 * then widened to long.
		 */
		long MIN_SPACE = 50 * 1024 * 1024;
		/**
		 * A relative directory name ending in a slash, so a file name can be appended directly.
		 */
		String DOWNLOAD_FILE = "belvodex/";
	}

	public static final String CONFIG_LATER_UPDATE_TIME = "config_later_update_time";

	/**
	 * Keys for a history record. The COLLECTION_ keys below cover a subset of these fields (title,
	 * cover, id, area, cat, refurl, isfinish, score, upinfo) and omit playtimes, duration,
	 * xstm_ext and source.
	 */
	public static final String HISTORY_TITLE = "history_title";
	public static final String HISTORY_COVER = "history_cover";
	public static final String HISTORY_VIDEOID = "history_id";
	public static final String HISTORY_PLAYTIMES = "history_playtimes";
	public static final String HISTORY_DURATION = "history_duration";
	public static final String HISTORY_REFURL = "history_refurl";
	public static final String HISTORY_XSTM_EXT = "history_xstm_ext";
	public static final String HISTORY_AREA = "history_area";
	public static final String HISTORY_CAT = "history_cat";
	public static final String HISTORY_ISFINISH = "history_isfinish";
	public static final String HISTORY_SCORE = "history_score";
	public static final String HISTORY_UPINFO = "history_upinfo";
	public static final String HISTORY_SOURCE = "history_source";

	/** 视频清晰度：超清 */
	public final static int VIDEO_LEVEL0 = 0;
	/** 视频清晰度：高清 */
	public final static int VIDEO_LEVEL1 = 1;
	/** 视频清晰度：标清 */
	public final static int VIDEO_LEVEL2 = 2;

	public final static String HISTORY_SOURCE_POSITION = "history_position";
	public final static String HISTORY_SOURCE_SITE = "history_site";

	public final static String COLLECTION_TITLE = "collection_title";
	public final static String COLLECTION_COVER = "collection_cover";
	public final static String COLLECTION_VIDEOID = "collection_id";
	public final static String COLLECTION_AREA = "collection_area";
	public final static String COLLECTION_CAT = "collection_cat";
	public final static String COLLECTION_REFURL = "collection_refurl";
	public final static String COLLECTION_ISFINISH = "collection_isfinish";
	public final static String COLLECTION_SCORE = "collection_score";
	public final static String COLLECTION_UPINFO = "collection_upinfo";

	/**
	 * These hold the same numbers as VIDEO_LEVEL0 to VIDEO_LEVEL2, so a value from one set
	 * compares equal to its counterpart in the other.
	 */
	public final static int SUPER_VIDOE_QUALITY = 0;
	public final static int HIGH_VIDEO_QUALITY = 1;
	public final static int STANDARD_VIDEO_QUALITY = 2;

	public static final String ACTION_MENU_CLOSED = "intent.menu_closed";

	/**
	 * Download status codes fall into groups: errors use 101 to 103, progress and success use 201
	 * and 202, cancellation uses 301, and DOWN_CODE_SHOW_DIALOG uses 88. All are distinct, so one
	 * switch can tell them apart.
	 */
	public static final int DOWN_CODE_DOWNLOADING = 201;

	public static final int DOWN_CODE_DOWNLOAD_SUCCESS = 202;

	public static final int DOWN_CODE_NETWORK_ERROR = 101;

	public static final int DOWN_CODE_SPACE_ERROR = 102;

	public static final int DOWN_CODE_DOWNLOAD_ERROR = 103;
	
	public static final int DOWN_CODE_CANCEL = 301;
	
	public static final int DOWN_CODE_SHOW_DIALOG = 88;

	public static final int THREAD_PRIORITY = 3;
}
