/*
 * Loads the locally stored configuration into memory and serves it. The constructor seeds
 * defaults; initConf then decrypts and parses the latest local conf file, copies its liveswitch
 * value into the string map and loads each listed file's lines into the file map. File lines are
 * cached by checksum plus name, so a reload with an unchanged entry returns the cached list. When
 * a newly loaded list is cached, the OnChangeListener is called with the file name, which is how
 * Conf refreshes its BaseConfData objects. One instance is shared, holding the application
 * context.
 */
package com.belvodex.tvbox.conf.service;

import android.content.Context;

import com.belvodex.tvbox.common.SpConfig;
import com.belvodex.tvbox.conf.ConfKey;
import com.belvodex.tvbox.conf.info.ConfDataFile;
import com.belvodex.tvbox.conf.info.ConfDataInfo;
import com.belvodex.tvbox.conf.info.ConfDataParse;
import com.belvodex.tvbox.tools.FileUtils;
import com.belvodex.tvbox.tools.MobileUtil;
import com.belvodex.tvbox.tools.SecurityUtils;
import com.belvodex.tvbox.tools.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 配置加载器 加载类
 */
public class ConfLoader {

	private final String TAG = ConfLoader.class.getSimpleName();
	private final boolean DEBUG = false;
	private static ConfLoader mLoader;// 对象
	private Context mContext;// 上下文
	private ConfDataInfo mConfDataInfo;
	private ConfDataParse parse;

	private OnChangeListener listener;// 更新回调
	private Map<String, Boolean> mapDecrypt = new ConcurrentHashMap<String, Boolean>();// 文件是否需要解密
	private Map<String, List<String>> mapFileCache = new ConcurrentHashMap<String, List<String>>();// 以md5和文件名为键缓存文件内容
	private Map<String, String> mapString = new ConcurrentHashMap<String, String>();// 字符串配置
	private Map<String, List<String>> mapFile = new ConcurrentHashMap<String, List<String>>();// 文件内容（每行）

	public interface OnChangeListener {
		abstract public void refresh(String fileName);
	}

	private ConfLoader(Context c) {
		initMapDecrypt();
		parse = new ConfDataParse();
		mContext = c.getApplicationContext();
		initConf();// 初始化
	}

	/** 获取配置加载器 **/
	public static synchronized ConfLoader getInstanConfLoader(Context c) {
		if (mLoader == null)
			mLoader = new ConfLoader(c);
		return mLoader;
	}

	/**
	 * Defaults used before or without a local conf: liveswitch is "on", and cpu is marked for
	 * decryption and starts as an empty list, so getFileConf("cpu") never returns null.
	 */
	private void initMapDecrypt() {
		/** 文件名，是否解密 **/
		mapString.put(ConfKey.CONFKEY_LIVESWITCH, "on");
		mapDecrypt.put(ConfKey.CONFKEY_CPU, true);
		mapFile.put(ConfKey.CONFKEY_CPU, new ArrayList<String>());
	}

	/**
	 * The order matters: loadStringConf sets mConfDataInfo, which loadFileConf then walks.
	 */
	public void initConf() {
		loadStringConf();// 加载字符串数据
		loadFileConf();// 加载文件数据
	}

	/** 加载字符串数据 **/
	public void loadStringConf() {
		synchronized (mapString) {
			mConfDataInfo = getLocalConf();// 加载本地
			if (mConfDataInfo != null) {
				try {
					// When the parsed info has no liveswitch, this put throws NullPointerException
					// because ConcurrentHashMap rejects null values, and the catch keeps the
					// previous value.
					mapString.put(ConfKey.CONFKEY_LIVESWITCH,
							mConfDataInfo.liveswitch);
				} catch (Exception e) {
				}
			}
		}
	}

	/** 加载文件数据 **/
	public void loadFileConf() {
		synchronized (mapFile) {
			if (mConfDataInfo != null && mConfDataInfo.filelist != null) {
				for (ConfDataFile cf : mConfDataInfo.filelist) {
					List<String> tmpl = loadFile(cf);
					if (tmpl != null) {
						mapFile.put(cf.name, tmpl);
					}
				}
			}
		}
	}

	/** 获取字符串的项 **/
	public String getStringConf(String fn) {
		synchronized (mapString) {
			return mapString.get(fn);
		}
	}

	/** 获取配置文件的项 **/
	public List<String> getFileConf(String fn) {
		synchronized (mapFile) {
			return mapFile.get(fn);
		}
	}

	/** 加载本地资源内容 **/
	private synchronized List<String> loadFile(ConfDataFile confFile) {
		List<String> list = null;
		// The cache key joins checksum and name, so a new checksum for the same name is loaded
		// again.
		if (mapFileCache.containsKey(confFile.md5 + confFile.name)) {
			return mapFileCache.get(confFile.md5 + confFile.name);// 已加载存在则直接返回
		} else {
			// Files not marked in mapDecrypt are not read here, so list stays null and nothing is
			// cached or stored for them.
			Boolean decrypt = mapDecrypt.get(confFile.name);
			// 指定为需要解密的文件
			if (decrypt != null && decrypt) {
				list = FileUtils.loadDecryptFilterList(mContext, confFile.name);
				// For cpu, every line containing the device's model-and-CPU string (compared
				// case-insensitively) sets the play CPU type to the text after its last '='; e.g.
				// "x=y=z" gives "z", and with several matches the last one wins. This branch
				// returns before the cache and listener step.
				if (confFile.name.equals(ConfKey.CONFKEY_CPU) && list != null) {
					// 对应找了对应的项目，需要对应配置到文件中
					for (String key : list) {
						if (key.toLowerCase().contains(
								MobileUtil.getModelAndCPU().toLowerCase())) {
							String[] keyTmp = key.split("=");
							SpConfig.setPlayCpuType(keyTmp[keyTmp.length - 1]);
						}
					}
					return list;
				}
			}
			// The listener runs while this method's lock is held.
			if (list != null) {
				mapFileCache.put(confFile.md5 + confFile.name, list);
				if (listener != null) {
					listener.refresh(confFile.name);
				}
			}
		}
		return list;
	}

	/** 加载本地文件 **/
	private ConfDataInfo getLocalConf() {
		// Reads whichever copy Utils.openLatestInputFile picks for the conf name, decrypts it and
		// verifies the checksum prefix; a decrypt result that fails the check yields null.
		InputStream is = Utils.openLatestInputFile(mContext,
				ConfManager.CONF);
		String data = SecurityUtils.decryptFile(is);
		return parse.parse(data);
	}

	/** 设置数据更新回调 **/
	public void setOnChangeListener(OnChangeListener l) {
		listener = l;
	}
}
