/*
 * A single upgrade entry filled by Gson, with every field kept as a string. UpgradeHelper requires
 * url and md5 and fills defaults for the optional fields.
 */
package org.seldefen.lib.upgrade.info;

import java.io.Serializable;

public class UpgradeItem implements Serializable {

	public String version;
	public String url;
	public String title;
	public String description;
	public String mandatory;
	public String md5;

	public String version_name;
	// 提醒
	public String prompt;
	// 字节数
	public String size;

	@Override
	public String toString() {
		return "UpgradeItem [version=" + version + ", url=" + url + ", title="
				+ title + ", description=" + description + ", mandatory="
				+ mandatory + ", md5=" + md5 + ", version_name="
				+ version_name + ", prompt=" + prompt + ", size=" + size + "]";
	}

}
