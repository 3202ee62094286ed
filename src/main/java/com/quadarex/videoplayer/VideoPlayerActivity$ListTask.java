/*
 * Reloads a channel list in the background and passes the regrouped data to the media controller.
 * The P2P branch reloads only the P2P list and regroups the channels already held around it. The
 * other branch first copies the new list's channels, server, ids and menu names into the activity,
 * because groupChannels and the controller read those fields.
 */
package com.quadarex.videoplayer;

import android.os.AsyncTask;

import com.quadarex.api.P2pListXmlPullParser;
import com.quadarex.api.TvListXmlPullParser;

public class VideoPlayerActivity$ListTask extends AsyncTask<Void, String, Void> {
	private VideoPlayerActivity activity;

	private boolean useP2p;

	public VideoPlayerActivity$ListTask(VideoPlayerActivity activity, boolean type) {
		this.activity = activity;
		useP2p = type;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (useP2p) {
			activity.p2pList = P2pListXmlPullParser
					.getP2pList("http://account.example/api/check/yuanli.php?macnum="
							+ activity.macAddress);
			
			if (activity.p2pList != null && activity.p2pList.size() != 0) {
				activity.groupChannels(activity.channels);
				activity. controller.setMediaControllerTVInfo(activity.channelsByMenu,
						activity.serverAddress, activity.menuIds, activity.menuNames,true);
				// groupChannels inserts the P2P group at position 0 of menuIds, so the current
				// group moves down one place and menuIndex moves with it.
				activity.menuIndex = activity.menuIndex +1;
			}
		} else {
			activity.tvList = TvListXmlPullParser.getTvList("http://tvlist.example/interfacep2p.php",activity);
			if (activity.tvList != null) {
				activity.channels = activity.tvList.channels;
				activity.serverAddress = activity.tvList.server;
				activity.menuIds = activity.tvList.ids;
				activity.menuNames = activity.tvList.menu;
				activity.groupChannels(activity.channels);
				activity.controller.setMediaControllerTVInfo(activity.channelsByMenu,
						activity.serverAddress, activity.menuIds, activity.menuNames,false);
			}
		}
		return null;
	}
}
