/*
 * Lets a right D-pad press on any of eleven listed menu items hand focus to the grid of its
 * SelectTVView, first recording the item it left from in the view's mFocused.
 */
package com.belvodex.tvbox.ui.view;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.belvodex.tvbox.R;

class KeyListener implements View.OnKeyListener {

	private SelectTVView tvView;

	KeyListener(SelectTVView v)
	{
		tvView = v;
	}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		if(v.getId() == R.id.text_group1_04||v.getId() == R.id.text_group1_08
				||v.getId() == R.id.text_group1_12||v.getId() == R.id.text_group1_16
				||v.getId() == R.id.text_group1_20
				||v.getId() == R.id.text_group2_04||v.getId() == R.id.text_group2_08
				||v.getId() == R.id.text_group2_10
				||v.getId() == R.id.text_group3_04||v.getId() == R.id.text_group3_08
				||v.getId() == R.id.text_group3_11)
		{
			if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
			{
				tvView.mFocused = (TextView) v;
				tvView.requestGridFocus();
			}
		}
		// Returning false leaves the key event unconsumed, so default key handling still runs
		// after the grid focus request.
		return false;
	}

}
