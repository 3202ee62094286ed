/*
 * Turns a checksum-prefixed JSON string into a ConfDataInfo, returning null when the checksum
 * check fails or parsing throws.
 */
package com.belvodex.tvbox.conf.info;

import com.google.gson.Gson;

/** 配置列表解析器 **/
public class ConfDataParse extends BaseParse {
	@Override
	public ConfDataInfo parse(String result) {
		try {
			if (checkDataMd5(result)) {
				Gson gson = new Gson();
				ConfDataInfo info = gson.fromJson(data, ConfDataInfo.class);
				// md5 is overwritten with the verified prefix rather than any value in the JSON,
				// and ConfManager.checkConf compares exactly this value between versions.
				info.md5 = md5;
				return info;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
