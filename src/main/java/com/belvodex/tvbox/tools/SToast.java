/*
 * Shows toasts with a custom layout rather than the platform default look. makeText inflates
 * transient_notification, puts the text into its message TextView and sets the duration. The
 * toast* helpers build on the application context from TvApplication, so they need no caller
 * Context, then show the toast at once.
 */
package com.belvodex.tvbox.tools;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.TvApplication;

/**
 * @Description: 仿Android原生Toast实现，修改了样式，只用该类的toast方法，或者使用makeText方法
 */
public class SToast {

	public static void toast(String msg, int duration) {
		Toast toast = makeText(TvApplication.getInstance(), msg, duration);
		toast.show();
	}

	/**
	 * This behaves exactly like toastShort(String).
	 */
	public static void toastIgnoreRunning(String msg) {
		Toast toast = makeText(TvApplication.getInstance(), msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void toastShort(String msg) {
		Toast toast = makeText(TvApplication.getInstance(), msg, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	public static void toastLong(String msg) {
		Toast toast = makeText(TvApplication.getInstance(), msg, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * The resource id is resolved to a string through the application's resources before the toast
	 * is built.
	 */
	public static void toastShort(int nResId) {
		Application app = TvApplication.getInstance();
		String msg = app.getResources().getString(nResId);
		Toast toast = makeText(app, msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void toastLong(int nResId) {
		Application app = TvApplication.getInstance();
		String msg = app.getResources().getString(nResId);
		Toast toast = makeText(app, msg, Toast.LENGTH_LONG);
		toast.show();
	}
	
	public static void toastPosition(int gravity, int xOffset, int yOffset, String message) {
		Toast toast = SToast.makeText(TvApplication.getInstance(), message, Toast.LENGTH_SHORT);
		toast.setGravity(gravity, xOffset, yOffset);
		toast.show();
	}

	public static Toast makeText(Context context, CharSequence text, int duration) {
		Toast result = new Toast(context);

		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null parent is fine here, since the Toast owns the view and positions
		// it itself.
		View v = inflate.inflate(R.layout.transient_notification, null);
		TextView tv = (TextView) v.findViewById(R.id.message);
		tv.setText(text);

		result.setView(v);
		result.setDuration(duration);

		return result;
	}
}
