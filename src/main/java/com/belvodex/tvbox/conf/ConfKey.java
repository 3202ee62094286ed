/*
 * Key names shared by the loader: cpu names a file entry and liveswitch a string entry.
 */
package com.belvodex.tvbox.conf;

public interface ConfKey {

	//此常量对应 mapFile 里面的内容
	public static final String CONFKEY_CPU = "cpu";//设置CPU的过滤
	
	//此常量对应 mapString 里面的内容
	public static final String CONFKEY_LIVESWITCH = "liveswitch";
}
