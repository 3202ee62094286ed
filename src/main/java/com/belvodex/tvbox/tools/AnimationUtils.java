package com.belvodex.tvbox.tools;

import android.view.View;

public class AnimationUtils {

	/**
	 * Animates the view's scale from its current value to scale on both axes, around its centre.
	 */
	public static void scaleAnimation(View view, float scale, int duration) {
		view.animate().scaleX(scale).scaleY(scale).setDuration(duration).start();
	}
}
