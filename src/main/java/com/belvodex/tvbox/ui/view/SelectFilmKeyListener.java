/*
 * Hands focus from the film filter menu to the result grid when right is pressed on one of the
 * listed rightmost items. Those items come from all four menu rows. It stores the item in the
 * view's mFocused, calls requestGridFocus, and always returns false so the key still reaches
 * normal handling.
 */
package com.belvodex.tvbox.ui.view;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.belvodex.tvbox.R;

class SelectFilmKeyListener implements View.OnKeyListener {

	final SelectFilmView filmView;

	SelectFilmKeyListener(SelectFilmView view) {
		filmView = view;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Moving right from the last item of a menu row hands focus to the grid
		if ((v.getId() == R.id.text_group1_03 || v.getId() == R.id.text_group2_04
				|| v.getId() == R.id.text_group2_08
				|| v.getId() == R.id.text_group2_12
				|| v.getId() == R.id.text_group2_16
				|| v.getId() == R.id.text_group2_19
				|| v.getId() == R.id.text_group3_04
				|| v.getId() == R.id.text_group3_08
				|| v.getId() == R.id.text_group3_12
				|| v.getId() == R.id.text_group4_04 || v.getId() == R.id.text_group4_08)) {

			// Any key action counts here, so both the press and the release of right run the
			// handoff.
			if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				filmView.mFocused = (TextView) v;
				filmView.requestGridFocus();
			}
		}
		return false;
	}

}
