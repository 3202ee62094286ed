/*
 * Maps a menu position to its filter view: 1 gives SelectFilmView, 2 gives SelectTVView and 4
 * gives SelectCartoonView. Any other position returns null, which callers must check.
 */
package com.belvodex.tvbox.ui.view;

import android.content.Context;

public class SelectViewFactory {

	public static SelectViewBase createSelectView(Context mContext, int position)
	{
		SelectViewBase view = null;
		switch(position)
		{
			case 4:
				view = new SelectCartoonView(mContext, position);
				break;
			case 1:
				view = new SelectFilmView(mContext, position);
				break;
			case 2:
				view = new SelectTVView(mContext, position);
				break;
			default:
				break;
		}

		return view;
	}
}
