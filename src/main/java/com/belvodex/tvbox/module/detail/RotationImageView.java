/*
 * Adds no behaviour of its own: both constructors only forward to ImageView, so any rotation is
 * applied from outside through the standard View rotation properties.
 */
package com.belvodex.tvbox.module.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The detail page's poster: an ImageView the page turns about its Y axis (setRotationY with the
 * rotationY dimension).
 */
public class RotationImageView extends ImageView {

	public RotationImageView(Context context) {
		super(context);
	}

	public RotationImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
