/*
 * Stand-in for the cocos2d-x engine's Java host activity (the engine is not rebuilt here).
 * It loads the game's native library as the engine does, shows a plain view where the engine
 * would draw the native home, and hands out the current activity through getContext().
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
	private static Activity sContext;

	public static Activity getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		Cocos2dxHelper.init(this);
		GameLibrary.load();
		setContentView(new FrameLayout(this));
	}

	/**
	 * Resuming only sets sContext again; cocos2d-x also resumes its GL view here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		sContext = this;
	}
}
