/*
 * Shows a two-pane browser for short videos, where a category list drives a paged poster grid. On
 * start it reads the channel, filter and title from the intent, then requests the categories and a
 * random play list. The category reply loads the first category's first page of PAGE_SIZE items.
 * Choosing a category resets the grid with placeholders and requests page one. Selecting the last
 * loaded poster requests the next page at the current item count. Every reply comes through
 * onHttpRecvOK by tag, and videosByTag decides whether a VIDEO_MORE reply starts a category or
 * extends it.
 */
package com.belvodex.tvbox.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.api.ApiClient;
import com.belvodex.tvbox.command.HttpTagDispatch.HttpTag;
import com.belvodex.tvbox.http.HttpEngine.HttpCode;
import com.belvodex.tvbox.model.Category;
import com.belvodex.tvbox.model.CategoryItem;
import com.belvodex.tvbox.model.PlayInfo;
import com.belvodex.tvbox.model.RandomPlayList;
import com.belvodex.tvbox.model.Video;
import com.belvodex.tvbox.model.VideoShortItem;
import com.belvodex.tvbox.task.TaskRunner;
import com.belvodex.tvbox.ui.adapter.ShortCategoryAdapter;
import com.belvodex.tvbox.ui.adapter.ShortPosterAdapter;
import com.belvodex.tvbox.ui.view.SmoothScrollGridView;
import com.belvodex.tvbox.ui.view.SmoothScrollListView;
import com.belvodex.tvbox.utils.DialogUtils;
import com.belvodex.tvbox.utils.LogUtils;
import com.belvodex.tvbox.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 短视频海报列表页：分类列表 + 海报网格
 */
public class ShortPosterListActivity extends BaseActivity implements View.OnKeyListener {

	SmoothScrollListView categoryList;
	private ShortCategoryAdapter categoryAdapter;

	SmoothScrollGridView posterGrid;
	ShortPosterAdapter posterAdapter;

	private TextView titleView;
	TextView countView;
	TextView pageView;
	View placeholderView;

	/**
	 * One error dialog at a time; showNetworkErrorDialog dismisses a showing one before building
	 * its replacement.
	 */
	Dialog errorDialog;

	private ImageView arrowUpView;
	private ImageView arrowDownView;
	private ImageView moveIndicator;
	private RelativeLayout contentTitleLayout;
	ProgressBar loadingBar;

	// 方向键导航相关
	private View[] arrowKeyViews = new View[16];

	/**
	 * Replaced as a whole by the category reply, and the category adapter is built on the same
	 * list, so click positions index into it directly.
	 */
	List<CategoryItem> categories = new ArrayList<CategoryItem>();

	private String channelId;
	private String title;
	/**
	 * Sent with every category and page request; readIntentArgs overwrites it, with null if the
	 * intent has no fp extra.
	 */
	private String filterParam = "";
	private String defaultSource = "dsp";
	private static final String TAG = "ShortPosterListActivity";

	// 数据缓存
	Map<String, List<VideoShortItem>> videosByTag = new HashMap<String, List<VideoShortItem>>();
	/**
	 * Written with each first page's count but not read anywhere in this class.
	 */
	Map<String, Integer> totalCountByTag = new HashMap<String, Integer>();

	/**
	 * Set before a next-page request and cleared by every reply, error or cancel, so only one
	 * next-page request runs at a time.
	 */
	boolean loadingMore = false;

	// 翻页相关
	private static final int PAGE_SIZE = 24;
	/**
	 * Tag whose pages are on screen; VIDEO_MORE replies are stored under this tag, not under the
	 * tag they were requested for.
	 */
	private String currentTagId;
	/**
	 * Start index sent to the server: 0 for a first page, the adapter's item count for later
	 * pages.
	 */
	private int pageOffset = 0;

	// 随机播放列表
	ArrayList<VideoShortItem> randomList = new ArrayList<VideoShortItem>();

	// UI更新 Handler - 处理延迟显示加载框任务
	private final int LOADING_TIMEOUT_WHAT = 200;

	Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case LOADING_TIMEOUT_WHAT:
				// The delayed message can fire after the activity starts finishing; no view is
				// touched then.
				if (isFinishing()) {
					return;
				}
				if (loadingBar != null) {
					loadingBar.setVisibility(View.VISIBLE);
				}
				break;
			}

		}

	};

	/**
	 * Showing schedules the bar one second later and replaces any earlier schedule; hiding cancels
	 * the schedule and hides the bar, so a request answered within a second never shows it.
	 */
	private void toggleLoading(boolean show) {
		if (show) {
			uiHandler.removeMessages(LOADING_TIMEOUT_WHAT);
			uiHandler.sendEmptyMessageDelayed(LOADING_TIMEOUT_WHAT, 1000L);
		} else {
			uiHandler.removeMessages(LOADING_TIMEOUT_WHAT);
			if (loadingBar != null) {
				loadingBar.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_short_poster_list);

		Intent intent = getIntent();
		// Must run before initViews, which puts the title into the header.
		readIntentArgs(intent);

		initViews();
		// Both replies arrive in onHttpRecvOK; the category reply is what starts the first page
		// load.
		requestCategory();
		requestRandomList();
	}

	private void initViews() {

		posterAdapter = new ShortPosterAdapter(this);
		contentTitleLayout = (RelativeLayout) findViewById(R.id.content_title);
		titleView = (TextView) findViewById(R.id.text_title);
		countView = (TextView) findViewById(R.id.text_count);
		pageView = (TextView) findViewById(R.id.text_page);

		posterGrid = (SmoothScrollGridView) findViewById(R.id.gridview);
		categoryList = (SmoothScrollListView) findViewById(R.id.scrollview);
		categoryList.setGridView(posterGrid);
		loadingBar = (ProgressBar) findViewById(R.id.progress_bar_loading);

		arrowUpView = (ImageView) findViewById(R.id.img_up);
		arrowDownView = (ImageView) findViewById(R.id.img_down);
		titleView.setText(title);
		categoryList.setImgArrowTop(arrowUpView);
		categoryList.setImgArrowBottom(arrowDownView);
		categoryList.setItemClickListener(new SmoothScrollListView.ItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes categories, the list the category adapter was built with.
				String tagId = categories.get(position).getTagId();
				LogUtils.log(TAG, "channel tagId = " + tagId);
				loadTag(tagId);
			}
		});

		categoryList.setOnItemSelectedListener(new SmoothScrollListView.ItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				categoryAdapter.setSelectPosition(position);
			}
		});

		moveIndicator = (ImageView) findViewById(R.id.img_move);
		posterGrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
			}
		});

		posterGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				posterAdapter.setSelectPosition(position);
				selectedIndex = position;

				// 选中已加载的最后一项时加载下一页
				if (loadingMore == false
						&& videosByTag.get(currentTagId) != null
						&& posterAdapter.getCount() < totalCount
						&& position + 1 >= posterAdapter.getCount()) {
					// Reached only when nothing is loading, a cached list exists for the tag,
					// fewer than totalCount items are shown and the last one is selected. The
					// cache check keeps loadTag's placeholders from triggering it. With 24 of 43
					// loaded, position 23 gives 24 >= 24 and requests from offset 24.
					loadingMore = true;
					loadNextPage(currentTagId);
				}
			}

			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		posterGrid.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				// Views are compared by identity with arrowKeyViews entries; false is returned in
				// every case, so the grid still handles the key itself.
				if (view == arrowKeyViews[7] && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						categoryList.smoothScrollTo(700);
						return false;
					}
				}

				else if (view == arrowKeyViews[8]
						&& keyCode == KeyEvent.KEYCODE_DPAD_UP) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						categoryList.smoothScrollTo(-700);
						return false;
					}
				}

				return false;
			}

		});

		posterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// 跳转到剧集列表
				VideoShortItem analysis = (VideoShortItem) posterGrid.getAdapter().getItem(position);
				// Only a null item is skipped; the film id, name and current episode go to
				// ShortEpisodeListActivity.
				if (analysis == null) {
					return;
				}
				Intent intent = new Intent(ShortPosterListActivity.this,
						com.belvodex.tvbox.ui.ShortEpisodeListActivity.class);
				intent.putExtra("filmId", analysis.getFilmId());
				intent.putExtra("filmName", analysis.getFilmTitle());
				intent.putExtra("currentPlay", analysis.getCurrentPlay());
				startActivity(intent);
			}

		});

	}

	private void readIntentArgs(Intent intent) {

		// Without an intent the fields keep their defaults: channelId and title null, filterParam
		// empty.
		if (intent != null) {
			channelId = intent.getStringExtra("channelId");
			filterParam = intent.getStringExtra("fp");
			title = intent.getStringExtra("title");
		}

	}

	final void requestCategory() {
		// The category reply does not hide the bar; the first page reply that follows does, as do
		// errors and cancels.
		toggleLoading(true);

		TaskRunner.execute(
				ApiClient.getInstance().getCategoryTask(channelId, filterParam),
				this);
	}

	final void requestRandomList() {
		// No loading indicator for this request; its reply only replaces randomList.
		TaskRunner.execute(ApiClient.getInstance().getRandomListTask(channelId), this);
	}

	private void loadTag(String tagId) {
		categoryList.setLoading(true);
		posterGrid.scrollTo(0, 0);
		List<VideoShortItem> videos = new ArrayList<VideoShortItem>();

		// Ten blank items in a fresh adapter show empty posters at once while page one loads.
		for (int j = 0; j < 10; j++) {
			VideoShortItem video = new VideoShortItem();

			videos.add(video);
		}
		posterAdapter = new ShortPosterAdapter(this);
		posterGrid.setAdapter(posterAdapter);
		posterAdapter.setData(videos);
		posterAdapter.notifyDataSetChanged();

		toggleLoading(true);
		// Set before the request, so a first-page reply whose tagId differs from this is ignored.
		currentTagId = tagId;
		pageOffset = 0;
		// Dropping the cached list sends the reply into the first-page branch, which sets the
		// count, page text and adapter data.
		videosByTag.remove(tagId);

		TaskRunner.execute(
				ApiClient.getInstance().getVideoMoreTask(tagId,
				String.valueOf(pageOffset), String.valueOf(PAGE_SIZE), filterParam),
				this);
		LogUtils.log(TAG, "request cnt = " + PAGE_SIZE);

	}

	final void loadNextPage(String tagId) {

		currentTagId = tagId;
		// Offset equals the items shown, so with 24 loaded the request asks for up to PAGE_SIZE
		// items from index 24.
		pageOffset = posterAdapter.getCount();

		TaskRunner.execute(
				ApiClient.getInstance().getVideoMoreTask(tagId,
				String.valueOf(pageOffset), String.valueOf(PAGE_SIZE), filterParam),
				this);
	}

	private void showNetworkErrorDialog(String buttonText, String tipText) {
		if (errorDialog != null && errorDialog.isShowing()) {
			errorDialog.dismiss();
		}

		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialog_network_error_view, null);
		errorDialog = DialogUtils.createDialog(this, view);

		Button previewBtn = (Button) view
				.findViewById(R.id.dialog_network_error_btn);
		previewBtn.setText(buttonText);
		TextView contentTv = (TextView) view
				.findViewById(R.id.dialog_network_error_content_text_view);

		contentTv.setText(tipText);

		previewBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both the retry text and the settings text lead to the wireless settings screen,
				// and the dialog closes either way.
				Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				if (v.getId() == R.id.dialog_network_error_btn) {

					ShortPosterListActivity.this.startActivity(intent);
				}
				if (errorDialog != null && errorDialog.isShowing()) {
					errorDialog.dismiss();
				}

			}
		});
		errorDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						|| keyCode == KeyEvent.KEYCODE_MENU) {
					if (errorDialog != null) {
						errorDialog.dismiss();
					}
				}
				// Returning true for every key means back and menu close the dialog and all other
				// keys are consumed while it shows.
				return true;
			}
		});
		errorDialog.show();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// While the grid is still scrolling, key-down for up, down and right is swallowed, so new
		// moves wait until scrolling ends; left is never held back.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN
						|| event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || event
						.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)) {
			if (!posterGrid.isScrollingFinished()) { // 检查滚动是否结束
				return true; // 处理事件
			}
		}
		return super.dispatchKeyEvent(event); // 继续分发事件
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {

		// Same handling as the grid's own key listener; returning false leaves the key to normal
		// dispatch.
		if (view == arrowKeyViews[7] && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				categoryList.smoothScrollTo(700);
			}
		}

		else if (view == arrowKeyViews[8] && keyCode == KeyEvent.KEYCODE_DPAD_UP) {

			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				categoryList.smoothScrollTo(-700);
			}
		}

		return false;
	}

	int focusedIndex = -1;
	/**
	 * Total for the current tag; each accepted first-page reply replaces it, and the next-page
	 * check and updatePageIndicator read it.
	 */
	int totalCount = 43;
	private int itemWidth = 190;
	private int itemHeight = 268;

	@Override
	public void onHttpRecvOK(HttpTag tag, Object result) {
		// Replies that arrive after finish are dropped.
		if (isFinishing()) {
			return;
		}

		if (tag.equals(HttpTag.BELVODEX_TV_CATEGORY)) {
			if (result != null) {
				Category category = (Category) result;
				if (category != null) {
					categories = category.getData();
					// The first category is loaded straight away, before the category list gets
					// its adapter.
					loadTag(categories.get(0).getTagId());
					categoryAdapter = new ShortCategoryAdapter(this, categories);
					categoryList.setAdapter(categoryAdapter,1);
				}

			}
		} else if (tag.equals(HttpTag.VIDEO_MORE)) {
			// Cleared first so a reply without usable data still lets the next page be requested
			// again.
			loadingMore = false;
			contentTitleLayout.setVisibility(View.VISIBLE);
			Video video = (Video) result;
			if (video != null) {
				List<HashMap<String, Object>> dataMap = video.getData();
				if (dataMap != null && dataMap.size() > 0) {
					HashMap<String, Object> map = dataMap.get(0);
					map = dataMap.get(0);
					// Only the first data entry is read, and only when its isMini is present and
					// not "0"; any other reply just hides the loading bar.
					if (map != null && map.size() > 0
							&& map.get("isMini") != null
							&& !map.get("isMini").equals("0")) {
						ArrayList<VideoShortItem> videos = (ArrayList<VideoShortItem>) videosByTag.get(currentTagId);
						ArrayList<VideoShortItem> items = (ArrayList<VideoShortItem>) map
								.get("list");
						// 若有缓存，使用缓存
						if (videos != null) {
							videos.addAll(items);
							videosByTag.put(currentTagId, videos);
							posterAdapter.addData(items);
							posterAdapter.notifyDataSetChanged();
						}
						// 无缓存，则重新设置
						else {
							// First-page branch, taken only when the reply's tagId matches the tag
							// now shown.
							if (currentTagId.equals(map.get("tagId"))) {
								totalCount = (Integer) map.get("count");
								LogUtils.log(TAG, "mTotalCount = " + totalCount);
								totalCountByTag.put(currentTagId, totalCount);
								countView.setText(new StringBuilder(String.valueOf(totalCount)).append("个视频").toString());
								updatePageIndicator();
								ArrayList<VideoShortItem> cts = (ArrayList<VideoShortItem>) map.get("list");
								videosByTag.put(currentTagId, cts);

								posterGrid.setAdapter(posterAdapter);
								// posterAdapter is the one loadTag created, so this replaces its
								// ten placeholders.
								posterAdapter.setData(cts);
								posterAdapter.notifyDataSetChanged();
								categoryList.setCurrGridViewPosition(0);

								Handler handler = new Handler();
								Runnable runnable = new Runnable() {
									@Override
									public void run() {
										categoryList.setLoading(false);
									}
								};
								// The category list's loading flag is cleared one second after the
								// first page is shown.
								handler.postDelayed(runnable, 1000);
							}
						}
					}
				}
			}

			// Hidden for every VIDEO_MORE reply, whether its data was used or not.
			toggleLoading(false);
		} else if (tag.equals(HttpTag.VIDEO_RANDOM)) {
			RandomPlayList randomPlayList = (RandomPlayList) result;
			if (randomPlayList != null) {
				this.randomList = randomPlayList.getData();
			}
		}
	}

	int selectedIndex = 0;

	final void updatePageIndicator() {
		StringBuilder pb = new StringBuilder(1);
		// Six posters per page, rounded up: 24 gives "1/4页" and 25 gives "1/5页". The current page
		// shown is always 1.
		int page = totalCount / 6;
		int more = totalCount % 6 == 0 ? 0 : 1;
		pb.append("1/").append(page + more).append("页");
		String index = pb.toString();
		SpannableString msp = new SpannableString(index);
		// Both spans run from the slash to the end, so the total part is gray at normal size.
		msp.setSpan(new RelativeSizeSpan(1f),
				index.lastIndexOf("/"), index.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray)),
				index.lastIndexOf("/"), index.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		pageView.setText(msp);
	}

	@Override
	public void onHttpRecvError(HttpTag tag, HttpCode code, String errorMessage) {
		if (isFinishing()) {
			return;
		}
		// Any failure reopens the next-page gate and hides the loading bar; only a category
		// failure can show a dialog.
		loadingMore = false;
		toggleLoading(false);
		boolean active = NetworkUtils.isNetworkAvailable(this);

		if (tag.equals(HttpTag.BELVODEX_TV_CATEGORY)) {
			// The dialog shows only while this.active is true; the local active from NetworkUtils
			// picks the retry text with a network and the settings text without one.
			if (this.active) {


				if (active) {
					showNetworkErrorDialog(
							ShortPosterListActivity.this
									.getString(R.string.dialog_network_error_retry_btn_text),
							ShortPosterListActivity.this
									.getString(R.string.dialog_network_error_content_text));
				} else {


					showNetworkErrorDialog(
							ShortPosterListActivity.this
									.getString(R.string.dialog_not_network_setting_btn_text),
							ShortPosterListActivity.this
									.getString(R.string.dialog_not_network_content_text));

				}
			}
		}
	}

	@Override
	public void onHttpRecvCancelled(HttpTag tag) {
		// Cancels get the same reset as errors, with no dialog.
		loadingMore = false;
		toggleLoading(false);
	}

	private void openPlayer(PlayInfo info) {

		// Starts PlayerActivity with the info under "playInfo", after setting its fp to
		// defaultSource.
		Intent intent = new Intent(this, PlayerActivity.class);
		info.setFp(defaultSource);
		intent.putExtra("playInfo", info);
		startActivity(intent);

	}
}
