package com.quadarex.wedgit;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * Build a {@link MyAlertDialog} object.
 * 
 * 
 */
public class MyAlertDialog$Builder {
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
	public MyAlertDialog$Builder(Context context) {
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

	public MyAlertDialog$Builder setTitle(String title) {
		this.title = title;
		return this;
	}

	public MyAlertDialog$Builder setTitle(int id) {
		this.title = (String) context.getText(id);
		return this;
	}

	public MyAlertDialog$Builder setPositiveButton(DialogInterface.OnClickListener listener) {
		this.positiveListener = listener;
		return this;
	}

	public MyAlertDialog$Builder setNegativeButton(DialogInterface.OnClickListener listener) {
		this.negativeListener = listener;
		return this;
	}

	public MyAlertDialog$Builder setContentView(View v) {
		return this;
	}
}
