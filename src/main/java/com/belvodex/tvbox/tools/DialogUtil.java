package com.belvodex.tvbox.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.belvodex.tvbox.R;

/**
 * Builds the players' menu dialogs. The dialog is returned unshown; the caller fills the view and
 * shows it.
 */
public class DialogUtil {

	public static Dialog openPlayMenuDialog(Context context, View view) {
		return createMenuDialog(context, view);
	}

	public static Dialog openPollPlayMenuDialog(Context context, View view) {
		return createMenuDialog(context, view);
	}

	private static Dialog createMenuDialog(Context context, View view) {
		Dialog dialog = new Dialog(context, R.style.NoBgDialog);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
}
