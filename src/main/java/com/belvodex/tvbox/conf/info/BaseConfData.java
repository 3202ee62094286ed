/*
 * Base for objects rebuilt from a configuration file's lines, identified by a type string that
 * also serves as the file name key.
 */
package com.belvodex.tvbox.conf.info;

import java.util.List;

public abstract class BaseConfData {

	private String type;

	public BaseConfData(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public abstract void init(List<String> list);
}
