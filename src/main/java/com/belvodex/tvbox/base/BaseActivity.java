/*
 * Any screen that extends it is counted by Statistics without code of its own. Each page event is
 * sent after the super call.
 */
package com.belvodex.tvbox.base;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the module screens: a FragmentActivity that reports each resume and pause as a page
 * start and end under the runtime subclass's simple name.
 */
public class BaseActivity extends FragmentActivity {
	/**
	 * Worked out once for each instance, when it is constructed.
	 */
	private String pageName = getClass().getSimpleName();

	@Override
	protected void onResume() {
		super.onResume();
		Statistics.onPageStart(pageName);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Statistics.onPageEnd(pageName);
	}
}
