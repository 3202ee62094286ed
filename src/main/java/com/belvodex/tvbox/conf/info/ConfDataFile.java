/*
 * Describes one downloadable configuration file: its name, the expected checksum of its content
 * and its download link, as filled from the JSON list.
 */
package com.belvodex.tvbox.conf.info;

public class ConfDataFile {
	/** 文件名 **/
	public String name;
	/** 文件md5值 **/
	public String md5;
	/** 文件地址 **/
	public String link;

	@Override
	public String toString() {
		return "ConfDataFile [name=" + name + ", md5=" + md5 + ", link="
				+ link + "]";
	}

}
