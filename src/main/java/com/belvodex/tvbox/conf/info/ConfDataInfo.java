/*
 * Holds the parsed configuration list: a checksum, the file entries, the liveswitch string and a
 * timestamp; Gson fills the fields by name.
 */
package com.belvodex.tvbox.conf.info;

import java.util.ArrayList;
import java.util.List;

public class ConfDataInfo {
	/** 整个数据 md5 **/
	public String md5;
	/** 配置文件列表 **/
	public List<ConfDataFile> filelist;
	/** liveswitch 开关 **/
	public String liveswitch;
	/** 时间戳 **/
	public String timestamp;

	public ConfDataInfo() {
		this.filelist = new ArrayList<ConfDataFile>();
	}

	@Override
	public String toString() {
		return "ConfDataInfo [md5=" + md5 + ", liveswitch=" + liveswitch
				+ ", filelist=" + filelist + ", timestamp=" + timestamp + "]";
	}

}
