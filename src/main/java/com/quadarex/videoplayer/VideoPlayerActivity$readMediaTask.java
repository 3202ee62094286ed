/*
 * Starts playback of one URL off the main thread. In local mode, the URL goes to the set-top-box
 * player thread or straight to the video view. Otherwise a connection to the URL is opened, and on
 * success the player is marked as preparing.
 */
package com.quadarex.videoplayer;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class  VideoPlayerActivity$readMediaTask extends AsyncTask<String, String, Void>{

	private VideoPlayerActivity activity;

	public VideoPlayerActivity$readMediaTask(VideoPlayerActivity activity) {
		this.activity = activity;
	}

	

	@Override
	protected Void doInBackground(String... params) {
		if (activity.isLocalMode) {
			if (activity.isSetTopBox) {
				VideoPlayerActivity.playOnSetTopBox(activity, params[0]);
			} else {
				activity.videoView.PlayNext(Uri.parse(params[0]));
			}
		} else {
			try {
				// A malformed URL also sends message 29 with the URL under "url". Both failure
				// paths send 33, which makes the handler try the next source or show the
				// unplayable notice.
				new URL(params[0]).openConnection();
			} catch (MalformedURLException e) {
				Bundle data = new Bundle();
				data.putString("url", params[0]);
				Message msg = new Message();
				msg.setData(data);
				msg.what = 29;
				activity.handler.sendMessage(msg);
				activity.handler.sendEmptyMessage(33);
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				activity.handler.sendEmptyMessage(33);
				e.printStackTrace();
				return null;
			}
			activity.playerState = PlayerState.PLAYER_PREPARING; 
		}
		return null;
	}
}
