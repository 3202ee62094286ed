/*
 * Hands focus from the cartoon filter menu to the result grid when right is pressed on a row's
 * rightmost item. It stores that item in the view's mFocused, then calls requestGridFocus. It
 * always returns false, so the key still goes on to normal handling.
 */
package com.belvodex.tvbox.ui.view;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.belvodex.tvbox.R;

class SelectCartoonKeyListener implements View.OnKeyListener {

	final SelectCartoonView cartoonView;

	SelectCartoonKeyListener(SelectCartoonView view) {
		cartoonView = view;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Moving right from the last item of a menu row hands focus to the grid
		if ((v.getId() == R.id.text_group1_02
				|| v.getId() == R.id.text_group2_04
				|| v.getId() == R.id.text_group2_08
				|| v.getId() == R.id.text_group2_12
				|| v.getId() == R.id.text_group2_16
				|| v.getId() == R.id.text_group2_20
				|| v.getId() == R.id.text_group2_24
				|| v.getId() == R.id.text_group2_28
				|| v.getId() == R.id.text_group3_04)) {

			// The event action is not checked, so key down and key up both run this handoff.
			if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				cartoonView.mFocused = (TextView) v;
				cartoonView.requestGridFocus();
			}
		}
		return false;
	}

}
