/*
 * Keeps this layout visible only while keys keep arriving. show starts a countdown, and each key
 * other than Back or Escape restarts it; when the countdown expires, the handler message hides the
 * layout with GONE. Back or Escape hides it on key up.
 */
package com.belvodex.tvbox.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

public class AutoHideLinearLayout extends LinearLayout {
	private static final int WHAT_HIDE = 1;
	private static final int DEFUALT_HIDE_TIME = 5 * 1000;// 自动隐藏的时间
	/**
	 * Created without a looper argument, so it runs on the looper of the thread that builds the
	 * view.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_HIDE:// 隐藏当前的layout
				hide();
				break;

			default:
				break;
			}

		};
	};// 处理此layout是否隐藏的handle
	private int mHideTime = DEFUALT_HIDE_TIME;// 隐藏的时间

	public AutoHideLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public AutoHideLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoHideLinearLayout(Context context) {
		this(context, null);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back and Escape return true for both down and up, so children never receive them; for
		// other keys the children's result is returned.
		boolean handler = true;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_ESCAPE:
			switch (event.getAction()) {
			case KeyEvent.ACTION_UP:
				this.hide();
				break;

			default:
				break;
			}
			break;
		default:
			this.mHandler.removeMessages(WHAT_HIDE);
			this.mHandler.sendEmptyMessageDelayed(WHAT_HIDE, mHideTime);
			handler = super.dispatchKeyEvent(event);
			break;
		}
		return handler;

	}

	/**
	 * 隐藏当前的资源
	 */
	public void hide() {
		if (this.getVisibility() != View.GONE) {
			this.mHandler.removeMessages(WHAT_HIDE);// 移除所有的消息
			this.setVisibility(View.GONE);

		}
	}

	public void show() {
		this.mHandler.removeMessages(WHAT_HIDE);// 移除所有的消息
		// Restarting while already visible extends the timeout.
		this.mHandler.sendEmptyMessageDelayed(WHAT_HIDE, mHideTime);
		if (this.getVisibility() != View.VISIBLE) {
			this.setVisibility(View.VISIBLE);
			requestFocus();
		}

	}

	/**
	 * 设置隐藏的时间
	 *
	 * @param time
	 *            单位毫秒
	 */
	public void setHideTime(int time) {
		// Takes effect the next time the timer restarts; a hide already pending keeps its old
		// delay.
		this.mHideTime = time;
	}

}
