/*
 * Builder only records the settings. create makes a fresh dialog, fills its title, message, custom
 * view and buttons, hides every panel left empty, and applies cancelability. Button clicks report
 * DialogInterface's BUTTON_POSITIVE and BUTTON_NEGATIVE, so listeners get the same which values as
 * with the platform dialog.
 */
package com.belvodex.tvbox.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvodex.tvbox.R;

/**
 * The app's own alert dialog: a title, a message or a custom view, and up to two buttons, on the
 * layout alert_dialog_holo. Builder takes the calls of android.app.AlertDialog.Builder; a button
 * click calls its listener and then dismisses the dialog.
 */
public class AlertDialog extends Dialog implements DialogInterface {

	private Button mPositiveButton;
	private Button mNegativeButton;

	/**
	 * Protected so that dialogs come from Builder. The layout is set here, so both buttons exist
	 * before setup hides either one.
	 */
	protected AlertDialog(Context context) {
		super(context, R.style.Theme_Light_Dialog_Alert);
		setContentView(R.layout.alert_dialog_holo);
		// button1 is the positive button and button2 the negative one; getButton and create rely
		// on this pairing.
		mPositiveButton = (Button) findViewById(R.id.button1);
		mNegativeButton = (Button) findViewById(R.id.button2);
	}

	/**
	 * BUTTON_POSITIVE or BUTTON_NEGATIVE; null for any other value.
	 */
	public Button getButton(int whichButton) {
		switch (whichButton) {
		case BUTTON_POSITIVE:
			return mPositiveButton;
		case BUTTON_NEGATIVE:
			return mNegativeButton;
		default:
			return null;
		}
	}

	/**
	 * A null title or message hides its whole panel, while an empty string keeps the panel shown
	 * but blank.
	 */
	private void setup(CharSequence title, CharSequence message, View view) {
		TextView titleView = (TextView) findViewById(R.id.alertTitle);
		titleView.setText(title);
		findViewById(R.id.topPanel).setVisibility(title == null ? View.GONE : View.VISIBLE);

		TextView messageView = (TextView) findViewById(R.id.message);
		messageView.setText(message);
		findViewById(R.id.contentPanel).setVisibility(message == null ? View.GONE : View.VISIBLE);

		// The custom view fills the width and wraps its height. Without a custom view, its panel
		// is hidden so it takes no space.
		if (view != null) {
			FrameLayout custom = (FrameLayout) findViewById(R.id.custom);
			// The view must have no parent, because addView throws otherwise; one view can serve
			// only one dialog.
			custom.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			findViewById(R.id.customPanel).setVisibility(View.GONE);
		}
	}

	/**
	 * A null text hides the button and sets no listener; an empty text still shows it.
	 */
	private void setupButton(final Button button, CharSequence text, final OnClickListener listener,
			final int which) {
		if (text == null) {
			button.setVisibility(View.GONE);
			return;
		}
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is optional. It runs before dismiss, so it can still read the
				// dialog's views, and the dialog closes either way.
				if (listener != null) {
					listener.onClick(AlertDialog.this, which);
				}
				dismiss();
			}
		});
	}

	public static class Builder {
		private Context mContext;
		private CharSequence mTitle;
		private CharSequence mMessage;
		private View mView;
		/**
		 * The back key closes the dialog unless setCancelable(false) is called.
		 */
		private boolean mCancelable = true;
		private CharSequence mPositiveText;
		private DialogInterface.OnClickListener mPositiveListener;
		private CharSequence mNegativeText;
		private DialogInterface.OnClickListener mNegativeListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(CharSequence title) {
			mTitle = title;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			mMessage = message;
			return this;
		}

		public Builder setView(View view) {
			mView = view;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			mCancelable = cancelable;
			return this;
		}

		/**
		 * A null text leaves the button hidden even when a listener is given.
		 */
		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			mNegativeText = text;
			mNegativeListener = listener;
			return this;
		}

		/**
		 * A new dialog on each call, not shown.
		 */
		public AlertDialog create() {
			// Each call uses the current settings, so a later setter call affects only the dialogs
			// created after it.
			AlertDialog dialog = new AlertDialog(mContext);
			dialog.setup(mTitle, mMessage, mView);
			dialog.setupButton(dialog.mPositiveButton, mPositiveText, mPositiveListener, BUTTON_POSITIVE);
			dialog.setupButton(dialog.mNegativeButton, mNegativeText, mNegativeListener, BUTTON_NEGATIVE);
			// With neither button set, the whole button bar is hidden and no empty strip is left.
			if (mPositiveText == null && mNegativeText == null) {
				dialog.findViewById(R.id.buttonPanel).setVisibility(View.GONE);
			}
			dialog.setCancelable(mCancelable);
			return dialog;
		}

		/**
		 * Runs create and then show, and returns the shown dialog so the caller can dismiss it.
		 */
		public AlertDialog show() {
			AlertDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}
}
