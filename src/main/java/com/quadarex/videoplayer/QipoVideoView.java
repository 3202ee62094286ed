/*
 * Opens VideoPlayerActivity with the two ids as extras "menuId" and "secondMenuId".
 * FLAG_ACTIVITY_NEW_TASK lets the start work from a Context that is not an Activity.
 */
package com.quadarex.videoplayer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class QipoVideoView {
	private Context context;

	public QipoVideoView(Context context) {
		this.context = context;
	}

	public void ToVideoView(int menuId, int startId) {
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putInt("menuId", menuId);
		mBundle.putInt("secondMenuId", startId);
		intent.putExtras(mBundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
