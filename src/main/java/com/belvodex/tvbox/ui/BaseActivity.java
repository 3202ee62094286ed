/*
 * Base screen that reports each resume and pause to the PageTracker singleton under the screen's
 * own class name, and gives empty implementations of the three HTTP callbacks so subclasses
 * override only those they use. The active flag is true until onDestroy clears it, so work
 * finishing after the screen is gone can check isActive first.
 */
package com.belvodex.tvbox.ui;

import android.support.v4.app.FragmentActivity;

import com.belvodex.tvbox.command.HttpCallback;
import com.belvodex.tvbox.command.HttpTagDispatch.HttpTag;
import com.belvodex.tvbox.http.HttpEngine.HttpCode;
import com.belvodex.tvbox.utils.PageTracker;

public class BaseActivity extends FragmentActivity implements HttpCallback {
	protected boolean active = true;
	/**
	 * getClass() returns the runtime subclass, so a CollectionActivity reports itself as
	 * "CollectionActivity", not as BaseActivity.
	 */
	private String pageName = getClass().getSimpleName();

	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.getInstance().onPageResume(this, pageName);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.getInstance().onPagePause(this, pageName);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared after super.onDestroy(), so isActive() returns false for any callback that runs
		// once the screen is destroyed.
		active = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onHttpRecvOK(HttpTag tag, Object result) {

	}

	@Override
	public void onHttpRecvError(HttpTag tag, HttpCode code, String msg) {

	}

	@Override
	public void onHttpRecvCancelled(HttpTag tag) {

	}

	public boolean isActive() {
		return active;
	}
}
