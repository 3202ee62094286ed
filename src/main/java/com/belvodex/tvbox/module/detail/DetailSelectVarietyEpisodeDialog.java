/*
 * A full-screen dialog for picking variety-show episodes: a left column with one entry per source
 * site, and an episode list on the right. setData indexes the sites, caches the default site's
 * episodes and calls setEpisodeRange to build both panes, so it must run before show. Moving focus
 * onto a site entry posts a delayed message. The handler then fills the list from cacheMap, or
 * clears it and fetches that site over HTTP. Clicking an episode records its site and uid, which
 * place the play icon, and passes the choice to the EpisodeNumClickListener.
 */
package com.belvodex.tvbox.module.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.adapter.AbsListAdapter;
import com.belvodex.tvbox.base.HttpParser;
import com.belvodex.tvbox.model.Variety;
import com.belvodex.tvbox.model.VarietyList;
import com.belvodex.tvbox.model.VarietyListItem;
import com.belvodex.tvbox.model.VideoDeailSiteItem;
import com.belvodex.tvbox.model.VideoDetailData;
import com.belvodex.tvbox.tools.ImageDisplayUtil;
import com.belvodex.tvbox.tools.ResolutionConvertUtils;
import com.belvodex.tvbox.widget.CompatListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.seldefen.lib.HttpUtils;
import org.seldefen.lib.http.ResponseInfo;
import org.seldefen.lib.http.callback.RequestCallBack;
import org.seldefen.lib.http.client.HttpRequest;
import org.seldefen.lib.http.exception.HttpException;

public class DetailSelectVarietyEpisodeDialog extends Dialog {
	private static final String TAG = "DetailSelectVarietyEpisodeDialog";
	private TextView titleTextview;
	private LinearLayout leftLayout;
	private CompatListView listview;
	/**
	 * Episode lists keyed by site. setData fills it for the default site and each accepted fetch
	 * adds one, so returning to a site reuses its list instead of requesting it again.
	 */
	private HashMap<String, List<VarietyListItem>> cacheMap = new HashMap<String, List<VarietyListItem>>();
	public Context mContext;
	private EpisodeAdapter episodeAdapter;
	private EpisodeNumClickListener episodeNumClickListener;
	private VideoDetailData mVideoDetailData;
	private List<VideoDeailSiteItem> siteList = new ArrayList<VideoDeailSiteItem>();
	/**
	 * The one list bound to the adapter. It is emptied and refilled on each site switch rather
	 * than replaced.
	 */
	private List<VarietyListItem> currentSiteVarietyList = new ArrayList<VarietyListItem>();
	private String playVarietyUid = "";
	/**
	 * The site entry drawn as activated; show re-activates it so the column marks where focus came
	 * from.
	 */
	private View lastSelectRangeView = null;
	/**
	 * currentSite is the site whose episodes are on screen and changes as focus moves. historySite
	 * only changes through setSite and marks the site of the playing episode.
	 */
	private String currentSite = "";
	private String historySite = "";

	public DetailSelectVarietyEpisodeDialog(Context context,
			String playVarietyUid) {
		super(context, R.style.NobackDialog);
		setContentView(R.layout.detail_select_variety_episode_dialog_layout);
		ResolutionConvertUtils.compatViews(findViewById(R.id.dialog_root));
		mContext = context;
		this.playVarietyUid = playVarietyUid;
		initView();
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	private void initView() {
		titleTextview = (TextView) findViewById(R.id.title_textview);
		leftLayout = (LinearLayout) findViewById(R.id.left_layout);
		listview = (CompatListView) findViewById(R.id.listview);
	}

	public String getPlayVarietyUid() {
		return playVarietyUid;
	}

	public void setPlayVarietyUid(String playVarietyUid) {
		// Compares references, so an equal string held in a different object still triggers a
		// refresh.
		if (playVarietyUid != this.playVarietyUid) {
			this.playVarietyUid = playVarietyUid;
			refresh();
		}
	}

	/**
	 * Rebinds the visible rows so the play icon moves to the row matching the new uid.
	 */
	public void refresh() {
		if (listview != null) {
			EpisodeAdapter adapter = (EpisodeAdapter) listview.getAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	public String getSite() {
		return currentSite;
	}

	/**
	 * Sets both the displayed site and the playing site, which getView pairs with playVarietyUid.
	 */
	public void setSite(String site) {
		currentSite = site;
		historySite = currentSite;
	}

	/**
	 * When videoDetailData is non-null, mDefaultSiteVarietyList must also be non-null, because its
	 * site and list are read without a check.
	 */
	public void setData(VideoDetailData videoDetailData,
			VarietyList mDefaultSiteVarietyList) {
		mVideoDetailData = videoDetailData;
		if (mVideoDetailData != null) {
			titleTextview.setText(mVideoDetailData.getTitle() + "选集");
			siteList = mVideoDetailData.getSites();
			if (siteList != null) {
				for (int i = 0; i < siteList.size(); i++) {
					// The stored index lets the key listener recognise the last entry.
					siteList.get(i).setIndex(i);
				}
			}
			currentSite = mDefaultSiteVarietyList.getSite();
			cacheMap.put(currentSite, mDefaultSiteVarietyList.getList());
			setEpisodeRange();
		}
	}

	/**
	 * Inflates one entry per site with id 1000000 + i, so the list's left-focus target can name
	 * it. For example, the third site gets 1000002.
	 */
	@SuppressLint("InflateParams")
	public void setEpisodeRange() {
		for (int i = 0; i < siteList.size(); i++) {
			final VideoDeailSiteItem item = siteList.get(i);
			final View itemView = LayoutInflater.from(mContext).inflate(
					R.layout.episode_range_item_layout, null);
			ResolutionConvertUtils.compatViews(itemView);
			TextView titleTextView = (TextView) itemView
					.findViewById(R.id.range_title_textview);
			titleTextView.setText(item.getName());
			itemView.setTag(item);
			itemView.setId(1000000 + i);
			// The first entry is the fallback; a later entry matching currentSite overrides it, so
			// pressing left from the list lands on the current site.
			if (i == 0) {
				lastSelectRangeView = itemView;
				listview.setNextFocusLeftId(itemView.getId());
			}
			if (currentSite.equals(item.getSite())) {
				lastSelectRangeView = itemView;
				listview.setNextFocusLeftId(itemView.getId());
			}
			itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						if (lastSelectRangeView != null) {
							lastSelectRangeView.setActivated(false);
						}
						VideoDeailSiteItem itemTag = (VideoDeailSiteItem) v
								.getTag();
						// Cancels any pending switch, so only the entry that keeps focus for 500
						// ms loads. Passing over three entries quickly loads only the last one.
						handler.removeMessages(MSG_SWICH_SITE);
						if (!currentSite.equals(itemTag.getSite())) {
							Message msg = new Message();
							msg.what = MSG_SWICH_SITE;
							msg.obj = itemTag;
							handler.sendMessageDelayed(msg, 500);
						}
					} else {
						// When an entry loses focus, pressing left from the list returns to it.
						listview.setNextFocusLeftId(v.getId());
					}
				}
			});
			itemView.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					VideoDeailSiteItem item = (VideoDeailSiteItem) v.getTag();
					// Consumes DPAD down on the last entry so focus cannot leave the bottom of the
					// column.
					if (item.getIndex() == siteList.size() - 1
							&& event.getAction() == KeyEvent.ACTION_DOWN
							&& keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
						return true;
					}
					// Returns false, so the default focus search still moves right into the list;
					// the entry stays activated as the remembered site.
					if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						v.setActivated(true);
						lastSelectRangeView = v;
						return false;
					}

					v.setActivated(false);
					return false;
				}
			});
			leftLayout.addView(itemView);
		}

		if (currentSiteVarietyList != null
				&& !currentSiteVarietyList.isEmpty()) {
			currentSiteVarietyList.clear();
		}
		// Relies on cacheMap holding currentSite, which setData guarantees; addAll would throw on
		// a missing key.
		currentSiteVarietyList.addAll(cacheMap.get(currentSite));
		episodeAdapter = new EpisodeAdapter();
		episodeAdapter.addDataList(currentSiteVarietyList);
		listview.setAdapter(episodeAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Guards against a click position outside the list after a site switch has shrunk
				// it.
				if (currentSiteVarietyList != null
						&& !currentSiteVarietyList.isEmpty()
						&& position < currentSiteVarietyList.size()) {
					VarietyListItem varietyListItem = currentSiteVarietyList
							.get(position);
					if (varietyListItem != null) {
						// Makes the displayed site the playing site before updating the uid, so
						// the icon appears in this list.
						setSite(currentSite);
						setPlayVarietyUid(varietyListItem.getUid());
						if (episodeNumClickListener != null) {
							episodeNumClickListener.onVarietyEpisodeClick(
									currentSite, varietyListItem);
						}
					}

				}

			}
		});
	}

	public void setOnEpisodeNumClickListener(
			EpisodeNumClickListener episodeNumClickListener) {
		this.episodeNumClickListener = episodeNumClickListener;
	}

	class EpisodeAdapter extends AbsListAdapter<VarietyListItem> {

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.episode_listview_item_layout, null);
				ResolutionConvertUtils.compatViews(convertView);
				holder.mTitle = (TextView) convertView
						.findViewById(R.id.textview);
				holder.mImage = (ImageView) convertView
						.findViewById(R.id.imageview);
				holder.mIcon = (ImageView) convertView
						.findViewById(R.id.playicon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			VarietyListItem item = mDataList.get(position);
			holder.mTitle.setText(item.getName() + "  " + item.getDesc());
			ImageDisplayUtil.display(item.getCover(), holder.mImage,
					R.drawable.defalut_horizontal_logo);
			// The icon needs both a matching uid and a matching site, so the same uid under
			// another site shows no icon.
			if (item.getUid().equals(playVarietyUid)
					&& historySite.equals(item.getSite())) {
				holder.mIcon.setVisibility(View.VISIBLE);
			} else {
				holder.mIcon.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}

	private static final int MSG_SWICH_SITE = 200;
	/**
	 * Created without a looper argument, so messages run on the thread that built the dialog.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_SWICH_SITE:
				VideoDeailSiteItem itemTag = (VideoDeailSiteItem) msg.obj;
				currentSite = itemTag.getSite();
				// A missing or empty cache entry clears the list at once, so the previous site's
				// episodes are not shown while the request is pending.
				if (cacheMap.get(currentSite) == null
						|| cacheMap.get(currentSite).isEmpty()) {
					currentSiteVarietyList.clear();
					episodeAdapter.addDataList(currentSiteVarietyList);
					episodeAdapter.notifyDataSetChanged();
					asynRequestVarietyEpisodeListData();
				} else {
					if (currentSiteVarietyList != null
							&& !currentSiteVarietyList.isEmpty()) {
						currentSiteVarietyList.clear();
					}
					currentSiteVarietyList.addAll(cacheMap.get(currentSite));
					episodeAdapter.addDataList(currentSiteVarietyList);
					episodeAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Builds a GET request from the detail's id and category and the current site; the reply is
	 * handled in the callback.
	 */
	private void asynRequestVarietyEpisodeListData() {
		new HttpUtils().send(
				HttpRequest.HttpMethod.GET,
				"http://api.videoapp.example/tvbox/getZYEpisode?id="
						+ mVideoDetailData.getId() + "&cat="
						+ mVideoDetailData.getCat() + "&site=" + currentSite
						+ "&bng=0&cnt=10000",
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Casts mContext to Activity, so the dialog must be built with an Activity
						// context. Results are dropped once that activity is finishing.
						if (((Activity) mContext).isFinishing()) {
							return;
						}
						// A null response, an empty body, a failed parse or a missing list all end
						// in onFailure, which only does the finishing check.
						if (responseInfo == null) {
							onFailure(null, null);
							return;
						}
						String result = responseInfo.result;
						if (TextUtils.isEmpty(result)) {
							onFailure(null, null);
							return;
						}
						Variety variety = HttpParser.parser(result,
								Variety.class);
						if (variety == null) {
							onFailure(null, null);
						} else {
							VarietyList mVarietyList = variety.getData();
							if (mVarietyList != null && mVarietyList.getList() != null) {
								for (int i = 0; i < mVarietyList.getList()
										.size(); i++) {
									// Stamps each item with the response's site, which getView
									// compares with historySite.
									mVarietyList
											.getList()
											.get(i)
											.setSite(mVarietyList.getSite());
								}
								// Drops the response, without caching it, if focus has moved to
								// another site meanwhile. For example, a reply for site A arriving
								// after a switch to B is ignored.
								if (currentSite.equals(mVarietyList.getSite())) {
									cacheMap.put(currentSite,
											mVarietyList.getList());

									if (currentSiteVarietyList != null
											&& !currentSiteVarietyList.isEmpty()) {
										currentSiteVarietyList.clear();
									}
									currentSiteVarietyList
											.addAll(cacheMap.get(currentSite));
									episodeAdapter
											.addDataList(currentSiteVarietyList);
									episodeAdapter.notifyDataSetChanged();
								}
							} else {
								onFailure(null, null);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (((Activity) mContext).isFinishing()) {
							return;
						}
					}

				});
	}

	@Override
	public void show() {
		super.show();
		// Re-marks the remembered site entry and gives focus to the episode list, so the dialog
		// opens on the episodes.
		if (lastSelectRangeView != null) {
			lastSelectRangeView.setActivated(true);
		}
		if (listview != null) {
			listview.requestFocus();
		}
	}

	/**
	 * Holds a row's title, cover and play icon views so getView looks them up once per row.
	 */
	public static final class ViewHolder {
		TextView mTitle;
		ImageView mImage;
		ImageView mIcon;
	}
}
