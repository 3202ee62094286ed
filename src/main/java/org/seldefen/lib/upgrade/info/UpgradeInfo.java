/*
 * Gson target for the decoded upgrade reply; errno "1000" means success.
 */
package org.seldefen.lib.upgrade.info;

import java.io.Serializable;

public class UpgradeInfo implements Serializable {

	public String errno;
	public String errmsg;
	public String t;

	public UpgradeItem updateinfo;

}
