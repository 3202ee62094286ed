/*
 * Lets any thread show a toast: show packs the text and duration into a message for a handler on
 * the main looper, which builds the toast with the application instance.
 */
package com.belvodex.tvbox.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belvodex.tvbox.TvApplication;
import com.belvodex.tvbox.tools.SToast;

public class NativeToast {

	public static final int SHOW_TOAST = 1;

	private static Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NativeToast.SHOW_TOAST: {
				// arg1 carries the duration that was given to show.
				SToast.makeText(TvApplication.getInstance(),
						(String) msg.obj, msg.arg1).show();
			}
				break;

			default:
				break;
			}
		}
	};

	public static void show(String message, int duration) {
		mHandler.obtainMessage(SHOW_TOAST, duration, 0, message).sendToTarget();
	}
}
