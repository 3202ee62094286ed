/*
 * Handles clicks on filter menu items by updating the SelectTVView's selection and then reloading
 * the first page of results.
 */
package com.belvodex.tvbox.ui.view;

import android.view.View;

import com.belvodex.tvbox.R;

class MenuItemOnClikListener implements View.OnClickListener {

	private SelectTVView tvView;
	MenuItemOnClikListener(SelectTVView v)
	{
		tvView = v;
	}
	@Override
	public void onClick(View v) {

		if(v.getId() == R.id.rlayout_panel)
		{
			return;
		}

		tvView.setMenuItemState(v);

		tvView.getNewData();
	}
}
