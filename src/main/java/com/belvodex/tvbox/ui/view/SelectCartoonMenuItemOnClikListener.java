/*
 * Turns a click on a cartoon menu item into a new query: setMenuItemState rewrites the filter
 * fields, then getNewData reads them.
 */
package com.belvodex.tvbox.ui.view;

import android.view.View;

import com.belvodex.tvbox.R;

class SelectCartoonMenuItemOnClikListener implements View.OnClickListener {

	final SelectCartoonView cartoonView;

	SelectCartoonMenuItemOnClikListener(SelectCartoonView view) {
		cartoonView = view;
	}

	@Override
	public void onClick(View v) {
		// Clicks from the view with id rlayout_panel are ignored.
		if (v.getId() != R.id.rlayout_panel) {
			cartoonView.setMenuItemState(v);
			cartoonView.getNewData(); // 获取相应条件的视频vlist数据
		}
	}

}
