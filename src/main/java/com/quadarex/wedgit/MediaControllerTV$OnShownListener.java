/*
 * Callback the controller fires when show() turns it from hidden to showing.
 */
package com.quadarex.wedgit;

public interface MediaControllerTV$OnShownListener {
	void onShown();
}
