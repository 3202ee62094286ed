/*
 * Both axes use the same factors, so 1.0 to 1.1 grows the view by a tenth; with fillAfter the end
 * scale stays after the animation finishes.
 */
package com.belvodex.tvbox.utils;

import android.view.View;
import android.view.animation.ScaleAnimation;

/**
 * Scales a view about its centre.
 */
public class ViewAnimator {
	public static void scale(View view, float from, float to, int duration, boolean fillAfter) {
		ScaleAnimation animation = new ScaleAnimation(from, to, from, to,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(duration);
		animation.setFillAfter(fillAfter);
		view.startAnimation(animation);
	}
}
