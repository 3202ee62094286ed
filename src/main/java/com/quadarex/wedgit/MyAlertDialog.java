package com.quadarex.wedgit;

import android.app.Dialog;
import android.content.Context;

/**
 * {@link MyAlertDialog} is an on-screen alert dialog. <br>
 * Use {@link MyAlertDialog$Builder} to create the an instance.
 * 
 * @see MyAlertDialog$Builder
 * 
 */
public class MyAlertDialog extends Dialog {

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the context of this dialog view
	 */
	public MyAlertDialog(Context context) {
		super(context);
	}
	

	/**
	 * Constructor with the theme
	 * 
	 * @param context
	 *            the context of this dialog view
	 * @param theme
	 *            the theme of this dialog view
	 */
	public MyAlertDialog(Context context, int theme) {
		// MyAlertDialog$Builder passes the dialog_qipo style id here. If that style is missing,
		// getIdentifier yields 0 and Dialog uses its default theme.
		super(context, theme);
	}

}
