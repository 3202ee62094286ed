/*
 * Exposes typed configuration lookups on top of the shared ConfLoader: the string, boolean,
 * integer and split-array getters read ConfLoader's string map, while getTypeOfFileConf registers
 * one BaseConfData per type and fills it from the loader's file lines. The constructor installs a
 * change listener. When the loader later caches a newly loaded file, the BaseConfData registered
 * under that name is re-initialised with the new lines, under the same lock that guards
 * registration.
 */
package com.belvodex.tvbox.conf;

import android.content.Context;
import android.text.TextUtils;

import com.belvodex.tvbox.conf.info.BaseConfData;
import com.belvodex.tvbox.conf.service.ConfLoader;
import com.belvodex.tvbox.tools.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 配置加载器 管理类
 */
public class Conf {

	private static Conf mConf;
	private ConfLoader mConfLoader;
	/**
	 * Registered file-backed data keyed by BaseConfData.getType(); the first object registered for
	 * a type is kept and reused.
	 */
	private Map<String, BaseConfData> fileDataMap = new HashMap<String, BaseConfData>();

	private Conf(Context c) {
		mConfLoader = ConfLoader.getInstanConfLoader(c);
		mConfLoader.setOnChangeListener(listener);
	}

	public static synchronized Conf getInstance(Context c) {
		if (mConf == null)
			mConf = new Conf(c);
		return mConf;
	}

	private ConfLoader.OnChangeListener listener = new ConfLoader.OnChangeListener() {
		@Override
		public void refresh(String file) {
			synchronized (fileDataMap) {
				BaseConfData data = fileDataMap.get(file);
				if (data != null)
					data.init(mConfLoader.getFileConf(data.getType()));
			}
		}
	};

	/**
	 * 获取boolean类型值
	 */
	public boolean getBooleanConf(String k, boolean defaultv) {
		// Only "on" or "off", in any letter case, change the result; null, empty or any other text
		// such as "1" returns defaultv.
		boolean ret = defaultv;
		String v = mConfLoader.getStringConf(k);
		if (!TextUtils.isEmpty(v))
			if ("off".equalsIgnoreCase(v))
				ret = false;
			else if ("on".equalsIgnoreCase(v))
				ret = true;
		return ret;
	}

	/**
	 * 获取int类型的值
	 */
	public int getIntegerConf(String k, int defaultv) {
		int ret = defaultv;
		String v = mConfLoader.getStringConf(k);
		// Text that Utils.isNumber rejects keeps defaultv.
		if (!TextUtils.isEmpty(v) && Utils.isNumber(v))
			ret = Integer.parseInt(v);
		return ret;
	}

	/**
	 * 获取string类型的值
	 */
	public String getStringConf(String k) {
		return mConfLoader.getStringConf(k);
	}

	/**
	 * 获取字符串的值转换为列表
	 */
	public String[] getStringArrayConf(String k, String str) {
		String v = mConfLoader.getStringConf(k);
		// str is a regular expression for String.split, e.g. "a,b" with "," gives {"a","b"}; an
		// absent or empty value returns null rather than an empty array.
		return !TextUtils.isEmpty(v) ? v.split(str) : null;
	}

	/**
	 * 获取每个文件的信息
	 */
	public BaseConfData getTypeOfFileConf(BaseConfData d) {
		// When the type is already registered, the passed object is ignored and the stored one is
		// returned, so callers must use the return value.
		synchronized (fileDataMap) {
			BaseConfData data = fileDataMap.get(d.getType());
			if (data == null) {
				d.init(mConfLoader.getFileConf(d.getType()));
				fileDataMap.put(d.getType(), d);
				data = d;
			}
			return data;
		}
	}


}
