/*
 * Base for parsers whose input is a 32-character checksum prefix followed by the payload it must
 * match.
 */
package com.belvodex.tvbox.conf.info;

import com.belvodex.tvbox.tools.SecurityUtils;

public abstract class BaseParse {
	protected final String TAG = BaseParse.class.getSimpleName();
	/** 数据校验 **/
	protected String md5;
	/** 数据内容 **/
	protected String data;

	/**
	 * 验证数据是否匹配
	 */
	protected boolean checkDataMd5(String result) {
		boolean ret = false;
		// Input shorter than 32 characters returns false and leaves md5 and data unchanged; e.g. a
		// 40-character string splits into a 32-character md5 and an 8-character data, and passes
		// only if the lower-cased prefix equals SecurityUtils.encryptMD5(data).
		if (result != null && result.length() >= 32) {
			md5 = result.substring(0, 32);
			data = result.substring(32);
			ret = md5.toLowerCase().equals(SecurityUtils.encryptMD5(data));
		}
		return ret;
	}

	public abstract Object parse(String result);
}
