package com.quadarex.wedgit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * {@link MyAlertDialog} is an on-screen alert dialog. <br>
 * Use {@link MyAlertDialog.Builder} to create the an instance.
 * 
 * @see MyAlertDialog.Builder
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
		// Builder passes the dialog_qipo style id here. If that style is missing,
		// getIdentifier yields 0 and Dialog uses its default theme.
		super(context, theme);
	}

	/**
	 * Build a {@link MyAlertDialog} object.
	 * 
	 * 
	 */
	public static class Builder {
		/**
		 * A title that is never set leaves the title TextView empty.
		 */
		private String title;
		private Context context;
		DialogInterface.OnClickListener positiveListener;
		DialogInterface.OnClickListener negativeListener;

		/**
		 * Constructor
		 * 
		 * @param context
		 *            the context, cannot be <code>null</code>
		 */
		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Create the {@link MyAlertDialog} object
		 * 
		 * @return the {@link MyAlertDialog} object
		 */
		public MyAlertDialog create() {
			// The style, layout and ids are looked up by name at run time, so they must exist in the
			// calling package. A button whose listener was not set is hidden.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			MyAlertDialog dialog = new MyAlertDialog(
					context,
					context.getResources().getIdentifier("dialog_qipo", "style",
							context.getPackageName()));
			View layout = inflater.inflate(context.getResources().getIdentifier(
					"dialog_qipo", "layout", context.getPackageName()), null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			TextView text = (TextView) layout.findViewById(context.getResources()
					.getIdentifier("tv_dialog_title", "id",
							context.getPackageName()));
			text.setText(title);
			if (this.positiveListener != null) {
				final MyAlertDialog myDialog = dialog;
				((Button) layout.findViewById(context.getResources()
						.getIdentifier("ibt_dialog_positive", "id",
								context.getPackageName())))
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// BUTTON1 and BUTTON2 are the older DialogInterface names for the
								// positive and negative buttons.
								positiveListener.onClick(myDialog,
										DialogInterface.BUTTON1);
							}
						});
			} else {
				layout.findViewById(
						context.getResources().getIdentifier("ibt_dialog_positive",
								"id", context.getPackageName()))
						.setVisibility(View.GONE);
			}
			if (this.negativeListener != null) {
				final MyAlertDialog myDialog = dialog;
				((Button) layout.findViewById(context.getResources()
						.getIdentifier("ibt_dialog_native", "id",
								context.getPackageName())))
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								negativeListener.onClick(myDialog,
										DialogInterface.BUTTON2);
							}
						});
			} else {
				layout.findViewById(
						context.getResources().getIdentifier("ibt_dialog_native",
								"id", context.getPackageName()))
						.setVisibility(View.GONE);
			}
			dialog.setContentView(layout);
			return dialog;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setTitle(int id) {
			this.title = (String) context.getText(id);
			return this;
		}

		public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
			this.negativeListener = listener;
			return this;
		}

		public Builder setContentView(View v) {
			return this;
		}
	}
}
