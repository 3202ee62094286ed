/*
 * Builds Dialogs around a view the caller supplies, using the NobackDialog style and a dimmed
 * background; the new-version and download variants go through createDialog and then make the
 * dialog not cancelable.
 */
package com.belvodex.tvbox.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.model.UpGradeData;

/**
 * The older screens' dialogs: the given view on a dimmed screen, without a title or frame.
 */
public class DialogUtils {
	/** Dimming behind the dialogs, in tenths. */
	private static final int DEFAULT_DIM = 5;

	public static Dialog createDialog(Context context, View view) {
		return createDialog(context, view, DEFAULT_DIM);
	}

	/** As createDialog, with the screen behind dimmed by dim tenths. */
	public static Dialog createDialog(Context context, View view, int dim) {
		Dialog dialog = new Dialog(context, R.style.NobackDialog);
		dialog.setContentView(view);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// dim is in tenths: the default 5 gives dimAmount 0.5, 10 a fully dark background and 0
		// none.
		params.dimAmount = dim / 10f;
		dialog.getWindow().setAttributes(params);
		// The dimAmount set above only takes effect with FLAG_DIM_BEHIND.
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		return dialog;
	}

	/** The new-version dialog, showing the offered version and its change log. */
	public static Dialog createNewVersionDialog(Context context, View view, UpGradeData data) {
		((TextView) view.findViewById(R.id.dialog_newversion_title_text_view))
				.setText(context.getString(R.string.dialog_newversion_title, data.getVer()));
		((TextView) view.findViewById(R.id.dialog_newversion_content_text_view)).setText(data.getLog());
		// view must contain both text views, or findViewById returns null and the setText calls
		// above throw NullPointerException.
		Dialog dialog = createDialog(context, view);
		// Because the dialog is not cancelable, neither Back nor a touch outside closes it, so the
		// caller's own buttons must dismiss it.
		dialog.setCancelable(false);
		return dialog;
	}

	/** The download dialog; only its own buttons and keys close it. */
	public static Dialog createDownloadDialog(Context context, View view) {
		Dialog dialog = createDialog(context, view);
		dialog.setCancelable(false);
		return dialog;
	}
}
