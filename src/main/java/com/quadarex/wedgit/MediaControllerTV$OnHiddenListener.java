/*
 * Callback the controller fires when its HIDE check finds every panel closed.
 */
package com.quadarex.wedgit;

public interface MediaControllerTV$OnHiddenListener {
	void onHidden();
}
