/*
 * Grid that is measured with an AT_MOST height far larger than any screen, so it reports the full
 * height of all its rows.
 */
package com.belvodex.tvbox.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.belvodex.tvbox.widget.CompatGridView;

public class ChannelGridView extends CompatGridView {
	public ChannelGridView(Context context) {
		super(context);
	}

	public ChannelGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting by 2 keeps the size inside MeasureSpec's 30-bit size field; a larger value
		// would spill into the mode bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
	                MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
