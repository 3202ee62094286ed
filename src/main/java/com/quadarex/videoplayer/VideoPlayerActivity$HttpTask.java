/*
 * Downloads a channel list off the main thread and reports the result to the activity's handler.
 * With useP2p set, it first fetches the P2P list keyed by the device MAC address and falls back to
 * the ordinary list. Otherwise it fetches only the ordinary list. Both lists are written into the
 * activity's fields before the message is sent, because the handler's REQUEST_CHANNELS_SUCCESS
 * path reads them through initData.
 */
package com.quadarex.videoplayer;

import android.os.AsyncTask;

import com.quadarex.api.P2pListXmlPullParser;
import com.quadarex.api.TvListXmlPullParser;
import com.quadarex.util.Constant;

// 后台下载频道列表，结果通过handler通知
public class VideoPlayerActivity$HttpTask extends AsyncTask<Void, String, Void> {
	private VideoPlayerActivity activity;
	private boolean useP2p;

	public VideoPlayerActivity$HttpTask(VideoPlayerActivity activity, boolean type) {
		this.activity = activity;
		useP2p = type;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (useP2p) {
			try {
				activity.p2pList = P2pListXmlPullParser
						.getP2pList("http://account.example/api/check/yuanli.php?macnum="
								+ activity.macAddress);
				// An empty P2P list counts as a miss, so the ordinary list is tried before any
				// outcome is reported.
				if (activity.p2pList != null && activity.p2pList.size() != 0) {
					activity.handler.sendEmptyMessage(Constant.REQUEST_CHANNELS_SUCCESS);
				}else{
					activity.tvList = TvListXmlPullParser
							.getTvList("http://tvlist.example/interfacep2p.php", activity);
					if(activity.tvList!=null){
						activity.handler.sendEmptyMessage(Constant.REQUEST_CHANNELS_SUCCESS);
					}else{
						activity.handler.sendEmptyMessage(Constant.REQUEST_CHANNELS_FAIL);
					}
				}
			} catch (Exception e) {
				// Any exception sends message 3. The handler then resizes the video if groups
				// already exist, and otherwise falls through to the same failure dialog as
				// REQUEST_CHANNELS_FAIL.
				activity.handler.sendEmptyMessage(3);
				e.printStackTrace();
			}

		} else {
			try {
				activity.tvList = TvListXmlPullParser
						.getTvList("http://tvlist.example/interfacep2p.php", activity);
				
				if(activity.tvList!=null){
					activity.handler.sendEmptyMessage(Constant.REQUEST_CHANNELS_SUCCESS);
				}else{
					activity.handler.sendEmptyMessage(Constant.REQUEST_CHANNELS_FAIL);
				}
				
			} catch (Exception e) {
				activity.handler.sendEmptyMessage(3);
				e.printStackTrace();
			}
		}
		return null;
	}
}
