/*
 * Shows the locally stored collection list in a grid and asks the server which entries have new
 * update info. After onCreate, a task posted 60 ms later reads the items from
 * CollectionDataManager. If there are any, it builds a "videoId,cat" id string and sends it
 * through TaskRunner with this activity as the callback: all items at once when there are 30 or
 * fewer, otherwise in pages of 30 via loadFirstPage and loadNextPage. onHttpRecvOK keeps the
 * returned update items and posts message 101 to uiHandler. onDestroy closes the data manager and
 * tears down the network monitor and receiver.
 */
package com.belvodex.tvbox.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.api.ApiClient;
import com.belvodex.tvbox.command.HttpTagDispatch.HttpTag;
import com.belvodex.tvbox.data.CollectionDataManager;
import com.belvodex.tvbox.http.HttpEngine.HttpCode;
import com.belvodex.tvbox.model.CollectionItem;
import com.belvodex.tvbox.model.UpdateCollection;
import com.belvodex.tvbox.model.UpdateCollectionItem;
import com.belvodex.tvbox.system.NetStatusReceiver;
import com.belvodex.tvbox.task.TaskRunner;
import com.belvodex.tvbox.ui.adapter.CollectionAdapter;
import com.belvodex.tvbox.utils.LogUtils;
import com.belvodex.tvbox.utils.NetMonitor;

import java.util.List;

public class CollectionActivity extends BaseActivity {

	private Button rightButton;

	private TextView leftTitleText;

	TextView timeText;

	private NetMonitor netMonitor;

	private NetStatusReceiver netStatusReceiver;

	private GridView gridView;

	private LinearLayout emptyLayout;

	private ImageView netIcon;

	private TextView episodeNumText;

	private final String collectionType = "sc";

	private TextView flagText;

	CollectionAdapter adapter = null;

	// 分页下载，每页30个item
	private int pageStart = 0;

	/**
	 * Together with pageStart this marks the half-open slice [pageStart, pageEnd) of
	 * collectionItems that was last sent. It starts at 0, so the first loadFirstPage call gives
	 * 0..30.
	 */
	private int pageEnd = 0;

	List<CollectionItem> collectionItems;

	/**
	 * The slice whose ids were last requested; in the unpaged case it is the same list object as
	 * collectionItems. markFinished searches only this list.
	 */
	List<CollectionItem> pageItems;

	List<UpdateCollectionItem> updateItems = null;

	/**
	 * Set once, in the first posted load, and used as the upper bound that loadNextPage clamps to.
	 */
	int totalCount;

	// 是否分页
	boolean paging = true;

	/**
	 * Read from the "fp" extra and sent with every update request; it is null when the extra is
	 * missing.
	 */
	private String fromPage = "";

	// 是否更新过
	boolean updated = false;

	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new CollectionUiHandler(this);

	// {{ progress loading
	ProgressBar progressBar;

	/**
	 * showLoading(true) queues this message after 1000 ms and showLoading(false) removes it, so a
	 * load that finishes within a second never delivers it.
	 */
	private final int LOADING_MSG = 200;

	Handler loadingHandler = new CollectionLoadingHandler(this);

	// }}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the same history layout as HistoryActivity, which is why the grid and empty-view
		// ids are named after history.
		setContentView(R.layout.history);
		// Runs before initViews, so fromPage is set before the delayed update request can read it.
		readIntentParams();
		initViews();
		setupListeners();
	}

	private void readIntentParams() {
		Intent intent = getIntent();
		fromPage = intent.getStringExtra("fp");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only rereads the stored list; no update request is sent on restart.
		reload();
	}

	private void initViews() {
		rightButton = (Button) findViewById(R.id.title_right_btn);
		rightButton.setVisibility(View.INVISIBLE);

		leftTitleText = (TextView) findViewById(R.id.title_left_tv);
		String title = getString(R.string.main_collect);
		leftTitleText.setText(title);

		timeText = (TextView) findViewById(R.id.title_time_tv);

		netIcon = (ImageView) findViewById(R.id.title_net_iv);

		episodeNumText = (TextView) findViewById(R.id.title_line_episodenum_tv);

		gridView = (GridView) findViewById(R.id.history_girdview);
		gridView.setSelection(0);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar_loading);

		emptyLayout = (LinearLayout) findViewById(R.id.history_none_layout);

		flagText = (TextView) findViewById(R.id.history_text_view_flag);
		String flagTip = getString(R.string.collect_btn_item_text);
		flagText.setText(flagTip);

		netMonitor = new NetMonitor(this);
		netStatusReceiver = new NetStatusReceiver();
		registerNetReceiver(netStatusReceiver);

		// Opened here so the delayed load in initData can read from it; onDestroy closes it.
		CollectionDataManager.getInstance().open(this);

		initData();
	}

	private void initData() {
		showLoading(true);

		adapter = new CollectionAdapter(this, gridView);
		gridView.setAdapter(adapter);

		// Runs 60 ms later on uiHandler, after onCreate has returned and setupListeners has wired
		// the grid and the network callbacks.
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshList();
				if (hasItems()) {
					totalCount = collectionItems.size();
					// Example: 25 items are sent in one request. With 75 items, loadFirstPage
					// sends 0..30, and loadNextPage then covers 30..60 and 60..75.
					if (totalCount <= 30) {
						paging = false;
						pageItems = collectionItems;
						String ids = buildIdsParam(totalCount, collectionItems);
						requestUpdates(ids);
					} else {
						loadFirstPage();
					}
				}
			}
		}, 60);
	}

	final boolean hasItems() {
		if (collectionItems == null || collectionItems.size() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Assumes totalCount is over 30; with fewer items subList(0, 30) would throw. If every item on
	 * the page is filtered out, it moves straight on to the next page.
	 */
	final void loadFirstPage() {
		pageStart = pageEnd;
		pageEnd = 30;
		pageItems = collectionItems.subList(pageStart, pageEnd);
		String ids = buildIdsParam(pageItems.size(), pageItems);
		if (TextUtils.isEmpty(ids)) {
			loadNextPage();
		} else {
			requestUpdates(ids);
		}
	}

	/**
	 * Moves the window forward by 30 and clamps the end to totalCount. When start equals end,
	 * every item has been covered and nothing is sent. Pages with no eligible ids are skipped by
	 * calling itself again. Example: totalCount 75 and pageEnd 60 give 60..75; the next call gives
	 * 75..75 and stops.
	 */
	final void loadNextPage() {
		pageStart = pageEnd;
		pageEnd = pageEnd + 30;
		if (pageEnd > totalCount) {
			pageEnd = totalCount;
		}
		if (pageStart != pageEnd) {
			pageItems = collectionItems.subList(pageStart, pageEnd);
			String ids = buildIdsParam(pageItems.size(), pageItems);
			if (TextUtils.isEmpty(ids)) {
				loadNextPage();
				return;
			}
			requestUpdates(ids);
		}
	}

	/**
	 * Writes only the first entry in pageItems whose id matches and whose stored upinfo differs. A
	 * fresh CollectionItem carrying just id, upinfo and finish flag is passed to update. newUpinfo
	 * must not be null, because equals is called on it.
	 */
	private void markFinished(String videoId, String newUpinfo, String isFinished) {
		String videoId_0;
		String upinfo_0;
		for (int i = 0; i < pageItems.size(); i++) {
			videoId_0 = pageItems.get(i).getVideoId();
			upinfo_0 = pageItems.get(i).getUpinfo();
			if (videoId.equals(videoId_0) && !newUpinfo.equals(upinfo_0)) {
				CollectionItem item = new CollectionItem();
				item.setVideoId(videoId_0);
				item.setUpinfo(newUpinfo);
				item.setIsFinish(isFinished);
				CollectionDataManager.getInstance().update(item);
				updated = true;
				break;
			}
		}
	}

	final boolean hasUpdates() {
		if (updateItems == null || updateItems.size() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Joins the ids as "videoId,cat" pairs separated by ":". Entries with cat 1 or isFinish "1"
	 * are left out, and isFinish must not be null. Example: A(cat 2), B(cat 1), C(cat 3) gives
	 * "A,2:C,3". If nothing qualifies the result is empty, which the paging code treats as "skip
	 * this page".
	 */
	private String buildIdsParam(int size, List<CollectionItem> items) {
		StringBuffer sb = new StringBuffer();
		int item_position_last = size - 1;
		for (int i = 0; i < size; i++) {
			int cat = items.get(i).getCat();
			String isFinish = items.get(i).getIsFinish();
			String videoId = items.get(i).getVideoId();
			if (cat == 1 || isFinish.equals("1")) {
				continue;
			}
			if (i == item_position_last) {
				sb.append(videoId + "," + cat);
			} else {
				sb.append(videoId + "," + cat + ":");
			}
		}
		return sb.toString();
	}

	/**
	 * Shows the loading indicator first; refreshList hides it again after rereading.
	 */
	private void reload() {
		showLoading(true);
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshList();
			}
		}, 60);
	}

	/**
	 * Reloads the adapter from the store 60 ms later and resets updated. Unlike refreshList, it
	 * leaves the empty view, the count text and the loading indicator as they are.
	 */
	final void scheduleRefresh() {
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				CollectionDataManager.getInstance().open(CollectionActivity.this);
				collectionItems = CollectionDataManager.getInstance().getCollections();
				if (collectionItems != null) {
					adapter.setData(collectionItems);
					adapter.notifyDataSetChanged();
				}
				updated = false;
			}
		}, 60);
	}

	/**
	 * Reopens the store before each read. A null result keeps the adapter's old data, but the
	 * empty view and the count still go by collectionItems, so both show zero.
	 */
	final void refreshList() {
		CollectionDataManager.getInstance().open(this);
		collectionItems = CollectionDataManager.getInstance().getCollections();
		if (collectionItems != null) {
			adapter.setData(collectionItems);
			adapter.notifyDataSetChanged();
			LogUtils.debug("notifyDataSetChanged....");
		}
		updateEmptyView();
		setEpisodeCount(String.valueOf(itemCount()));
		showLoading(false);
	}

	private int itemCount() {
		if (collectionItems == null || collectionItems.size() == 0) {
			return 0;
		}
		return collectionItems.size();
	}

	private void setupListeners() {
		netMonitor.setListener(new CollectionNetMonitorCallback(this));
		netMonitor.start();

		netStatusReceiver.setListener(new CollectionNetStatusCallback(this));

		gridView.setOnItemClickListener(new CollectionItemClickListener(this));

	}

	/**
	 * Show: restarts the delayed message, so repeated calls push the 1 s timer back. Hide: cancels
	 * any pending message and hides the bar.
	 */
	private void showLoading(boolean isVisible) {
		if (isVisible) {
			loadingHandler.removeMessages(LOADING_MSG);
			loadingHandler.sendEmptyMessageDelayed(LOADING_MSG, 1000);
		} else {
			loadingHandler.removeMessages(LOADING_MSG);
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	private void registerNetReceiver(NetStatusReceiver receiver) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(receiver, filter);
	}

	/**
	 * The field is nulled so a second call does not unregister the same receiver twice.
	 */
	private void unregisterNetReceiver() {
		if (netStatusReceiver != null) {
			unregisterReceiver(netStatusReceiver);
		}
		netStatusReceiver = null;
	}

	private void stopNetMonitor() {
		if (netMonitor != null) {
			netMonitor.stop();
		}
	}

	private void setNetIcon(int resId) {
		if (netIcon != null) {
			netIcon.setBackgroundResource(resId);
		}
	}

	private void setEpisodeCount(String count) {
		if (episodeNumText != null) {
			String text = getString(R.string.collect_series, count);
			episodeNumText.setText(text);
		}
	}

	private void updateEmptyView() {
		if (collectionItems == null || (collectionItems != null && collectionItems.size() == 0)) {
			emptyLayout.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
		} else {
			emptyLayout.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the store opened in initViews and reopened by each refresh.
		CollectionDataManager.getInstance().close();
		stopNetMonitor();
		unregisterNetReceiver();
	}

	/**
	 * The result comes back through onHttpRecvOK, or the error or cancel callback, of this
	 * activity.
	 */
	final void requestUpdates(String ids) {
		TaskRunner.execute(ApiClient.getInstance().getVideoUpinfo(ids, fromPage), this);
	}

	@Override
	public void onHttpRecvOK(HttpTag tag, Object result) {
		// Only VIDEO_UPINFO responses are handled. A null result leaves updateItems as it was and
		// sends no message.
		if (tag.equals(HttpTag.VIDEO_UPINFO)) {
			UpdateCollection collections = (UpdateCollection) result;
			if (collections != null) {
				updateItems = collections.getData();
				// Message 101 reaches uiHandler 100 ms later, by which time updateItems holds this
				// response.
				uiHandler.sendEmptyMessageDelayed(101, 100);
			}
		}
	}

	/**
	 * Errors and cancellations are ignored here, so updateItems keeps its previous value.
	 */
	@Override
	public void onHttpRecvError(HttpTag tag, HttpCode code, String msg) {

	}

	@Override
	public void onHttpRecvCancelled(HttpTag tag) {

	}
}
