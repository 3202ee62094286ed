/*
 * Shows a filterable grid of videos for one channel. It reads the channel and category from the
 * launching intent, fetches that channel's filter options to build rows of buttons, and loads
 * search results into a MyListView through SelectAdapter. A button click stores the chosen value
 * in a filter field and posts a message whose handler reloads page one. Scrolling near the end
 * fetches further pages of PAGER_SIZE items and appends them. mBgn, pageNum, mCurrentCount,
 * mTotalCount, isGetHttpNew and mLoadGeneration are shared by the first-page and next-page loads;
 * they set the offset, decide when paging stops and decide which responses are dropped.
 */
package com.belvodex.tvbox.module.select;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.base.HttpParser;
import com.belvodex.tvbox.model.FilterItem;
import com.belvodex.tvbox.model.FilterVideo;
import com.belvodex.tvbox.model.FilterVideoItem;
import com.belvodex.tvbox.module.videolist.ui.view.MyListView;
import com.belvodex.tvbox.tools.ResolutionConvertUtils;
import com.belvodex.tvbox.widget.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.seldefen.lib.HttpUtils;
import org.seldefen.lib.http.ResponseInfo;
import org.seldefen.lib.http.callback.RequestCallBack;
import org.seldefen.lib.http.client.HttpRequest;
import org.seldefen.lib.http.exception.HttpException;

/***
 *
 * @see 筛选页面
 *
 */

public class SelectActivity extends Activity {
	/***
	 * @see 详细参数
	 */
    private final static String TAG = "SelectActivity";
    /**
     * Read from the "channel" intent extra and sent as channelId to the filter endpoint. It also
     * decides which filter rows initMenuView shows and what the adapter displays.
     */
    private String mChannelId; // 频道ID  64  电影 74 综艺 5 电视剧 65 美剧 66 日韩剧
	private String mSort = "all";    // 排序方式  
	private String mCat = "1";       // 频道种类ID 1 电影  2 电视剧   3 综艺 4 动漫
	private String mTag = "all";     // 分类
	private String mArea = "all";    // 所在地
	private String mYear = "all";    // 年代
	/**
	 * Sent as bgn. getData resets it to 0 and getNextPageData sets it to (pageNum - 1) *
	 * PAGER_SIZE.
	 */
	private int mBgn = 0;            // 开始序数
	/**
	 * Set to 1 after a first page that has results and raised by onNextPage before each next-page
	 * request. It is lowered again when that request fails, so the same page is retried.
	 */
	private int pageNum = 0;		 //当前加载页数
	/**
	 * Sent as cnt in every search request and used as the page stride when computing offsets.
	 */
	private final static int PAGER_SIZE = 50;    // 每页显示数量
	
	/***
	 * @see 筛选条件数据
	 */
    private List<String> mSortBtnNameList; // 描述条件
	/**
	 * Each list holds the raw server strings in label_value form. getFilterItemsData fills them
	 * and createViews splits them.
	 */
	private List<String> mTypeBtnNameList; // 分类 名称
	private List<String> mAreaBtnNameList; // 地区名称
	private List<String> mYearBtnNameList; // 年代 名称
	
	/***
	 * @see 筛选条件选中位置
	 */
	private int mRankSelectNum = 0;
	/**
	 * Child index of the highlighted button in each row, used to reset the previous button's color
	 * on the next click. They start at 0 because createViews draws the first button highlighted.
	 */
	private int mTypeSelectNum = 0;
	private int mAreaSelectNum = 0;
	private int mAgeSelectNum = 0;

	/***
	 * @see 筛选图中约束
	 */
    private static final String CATEGORY_MOVIE = "1"; // 电影
	private static final String CATEGORY_TV = "2"; // 电视剧   
	private static final String CATEGORY_VARIETY = "3"; // 综艺 
	private static final String CATEGORY_CARTOON = "4"; // 动漫
	
	/**
	 * Compared against mChannelId in initMenuView to hide or reorder filter rows.
	 */
	public static final String CHANNEL_MOVIE = "64"; // 电影  
	private static final String CHANNEL_TV = "5"; // 电视剧   
	public static final String CHANNEL_VARIETY = "74"; // 综艺 
	private static final String CHANNEL_FOREIGN = "65";// 美剧
	private static final String CHANNEL_CARTOON = "66"; // 日韩剧
	
	/**
	 * @see 筛选结果数据
	 */
	private static final int SELECT_RESULT_VIDEO_LIST = 2;
	
	private List<FilterVideoItem> mResultList;
	private SelectAdapter mSelectAdapter;
	public MyListView mResultListView;
	
	private LinearLayout mLaySelectRank;
	private LinearLayout mLaySelectType;
	private LinearLayout mLaySelectArea;
    private LinearLayout mLaySelectYear;

	private ProgressBar mLoadingProgressBar;
	private RelativeLayout mSelectMenuLayout;

	private Context mContext;
	private HttpUtils mHttpUtils;
	private String mFilterItemsUrl;
	private String mDataUrl;

	/**
	 * mTotalCount is the server's total for the current filters and mCurrentCount is the number of
	 * items loaded so far. Next-page requests stop once mCurrentCount reaches mTotalCount.
	 */
	private int mTotalCount;
	private int mCurrentCount;
	/**
	 * True while a request is running, so onNextPage won't start another one. It is cleared by
	 * next-page callbacks, by a first-page success that has results, and by first-page failures.
	 */
	private boolean isGetHttpNew = false;// 正在从网络请求数据
	/**
	 * Raised by each filter load, so next-page responses started before it are ignored.
	 */
	private int mLoadGeneration = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_layout);
		init();
	}

	/**
	 * initData must run first because it creates mHttpUtils, which both the filter request and the
	 * getData call in initViews send through.
	 */
	private void init() {
		initData();
		initViews();
	}
	
    private void initData() {	
    	mContext = this;
		mChannelId = getIntent().getStringExtra("channel");
		mCat = getIntent().getStringExtra("cat");   
		// A missing "channel" extra falls back to channel 64 and a missing "cat" extra falls back
		// to category 1.
		if (mChannelId == null) {
			mChannelId = "64";
		}
		if (mCat == null) {
			mCat = "1";
		}
		setDefaultData();
		getFilterItemsData();
    }
	
	/**
	 * Starts from fresh lists and fills them asynchronously. The buttons are built only in
	 * onSuccess, so until the response arrives the filter rows have no buttons.
	 */
	private void getFilterItemsData(){
		mSortBtnNameList = new ArrayList<String>();
		mTypeBtnNameList = new ArrayList<String>();
		mAreaBtnNameList = new ArrayList<String>();
		mYearBtnNameList = new ArrayList<String>();
		mFilterItemsUrl = "http://api.videoguide.example" + "/tvbox/getFilterByChannel" + "?channelId=" + mChannelId;	
		mHttpUtils.send(HttpRequest.HttpMethod.GET, mFilterItemsUrl, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo.result != null) {
					FilterItem filterViews = HttpParser.parser(responseInfo.result, FilterItem.class);
					// A body that fails to parse takes the same route as a missing body.
					if (filterViews == null) {
						onFailure(null, null);
						return;
					}
					// The sort, cate, area and year arrays feed the rank, type, area and year
					// rows, and are copied before initMenuView reads the lists.
					for (int i = 0; i < filterViews.getData().getSort().length; i++) {
						mSortBtnNameList.add(filterViews.getData().getSort()[i]);
					}

					for (int i = 0; i < filterViews.getData().getCate().length; i++) {
						mTypeBtnNameList.add(filterViews.getData().getCate()[i]);
					}
					for (int i = 0; i < filterViews.getData().getArea().length; i++) {
						mAreaBtnNameList.add(filterViews.getData().getArea()[i]);
					}
					for (int i = 0; i < filterViews.getData().getYear().length; i++) {
						mYearBtnNameList.add(filterViews.getData().getYear()[i]);
					}
					initMenuView();
				} else {
					onFailure(null, null);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
	
	/**
	 * Builds the search URL from the current filter fields and mBgn. Tag, sort, area and year are
	 * URL-encoded, while cat, bgn and cnt are inserted as they are, so callers must set mBgn
	 * before calling.
	 */
	private void setUrlParams(){
		mDataUrl = "http://api.videoguide.example"+"/tvbox/searchVideoByCat"+"?cat=" + mCat + "&"+"tag=" + Uri.encode(mTag)+"&"+"sort=" 
		+ Uri.encode(mSort) + "&"+ "area="+Uri.encode(mArea) + "&"+ "year=" + Uri.encode(mYear) +"&" + "bgn=" + mBgn +"&" + "cnt=" + PAGER_SIZE;
	}
	
	private void initViews() {
        mLoadingProgressBar = (ProgressBar) findViewById(R.id.progress_bar_loading);
		mEmptyView = (EmptyView) findViewById(R.id.empty);
		mResultListView = (MyListView) findViewById(R.id.videolist_tabview_mylistview);
		ResolutionConvertUtils.compatViews(findViewById(R.id.select_activity_root));
        initVideoListView();
		// The initial load passes type 0, which is the only case where channel 65 gets a fixed
		// default area.
		getData(0);
		mResultListView.setOnNextPageListener(new MyListView.NextPageListener() {
			@Override
			public void onNextPage(int showNum, int totalNum) {
				// Loads more once the shown count plus 45 reaches the list total, but only if no
				// request is running and items remain. For example, with 50 of 120 loaded, pageNum
				// goes from 1 to 2 and the request uses offset 50.
				if (showNum + 45 >= totalNum) {
					if (!isGetHttpNew) {
						if (mCurrentCount < mTotalCount) {
							pageNum++;
							getNextPageData();
						}
					}
				}
			}
		});
    }

	private void initVideoListView() {
		// Created before getData runs, so the first response has an adapter to fill.
		mSelectAdapter = new SelectAdapter(mResultListView, mContext, mChannelId);
		mResultListView.setSpacePageNum(5, ResolutionConvertUtils.getCompatWidth(1920),
				ResolutionConvertUtils.getCompatWidth(100));
		mResultListView.setAdapter(mSelectAdapter);
    }

    protected void initMenuView() {
		mSelectMenuLayout = (RelativeLayout) findViewById(R.id.lay_select);
		mLaySelectRank = (LinearLayout) mSelectMenuLayout.findViewById(R.id.lay_select_rank);
		mLaySelectType = (LinearLayout) mSelectMenuLayout.findViewById(R.id.lay_select_type);
		mLaySelectArea = (LinearLayout) mSelectMenuLayout.findViewById(R.id.lay_select_area);
		mLaySelectYear = (LinearLayout) mSelectMenuLayout.findViewById(R.id.lay_select_age);
		// Channel 5 with category 2 hides the rank row entirely. Channel 74 hides the year row.
		if (mChannelId.equals(CHANNEL_TV) && mCat.equals(CATEGORY_TV)) {
			findViewById(R.id.lay_rank).setVisibility(View.GONE);
		} else {
			createViews(mLaySelectRank, mSortBtnNameList);
		}
		createViews(mLaySelectType, mTypeBtnNameList);
		createViews(mLaySelectArea, mAreaBtnNameList);
		if (mChannelId.equals(CHANNEL_VARIETY)) {
			findViewById(R.id.lay_age).setVisibility(View.GONE);
		} else {
			createViews(mLaySelectYear, mYearBtnNameList);
		}
		// For channels 65 and 66 the rows are re-chained as rank, area, type, age by making each
		// layout BELOW the one before it.
		if (mChannelId.equals(CHANNEL_FOREIGN) || mChannelId.equals(CHANNEL_CARTOON)) {
			LinearLayout layArea = (LinearLayout) findViewById(R.id.lay_area);
			LinearLayout layType = (LinearLayout) findViewById(R.id.lay_type);
			LinearLayout layAge = (LinearLayout) findViewById(R.id.lay_age);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layArea.getLayoutParams();
			params.addRule(RelativeLayout.BELOW, R.id.lay_rank);
			layArea.setLayoutParams(params);

			RelativeLayout.LayoutParams paramsType = (RelativeLayout.LayoutParams) layType.getLayoutParams();
			paramsType.addRule(RelativeLayout.BELOW, R.id.lay_area);
			layType.setLayoutParams(paramsType);

			RelativeLayout.LayoutParams paramsAge = (RelativeLayout.LayoutParams) layAge.getLayoutParams();
			paramsAge.addRule(RelativeLayout.BELOW, R.id.lay_type);
			layAge.setLayoutParams(paramsAge);
		}
		// The row labels become visible only here, once the buttons have been added.
		findViewById(R.id.txt_rank).setVisibility(View.VISIBLE);
		findViewById(R.id.txt_type).setVisibility(View.VISIBLE);
		findViewById(R.id.txt_area).setVisibility(View.VISIBLE);
		findViewById(R.id.txt_age).setVisibility(View.VISIBLE);
	}

	/**
	 * Adds one button per entry to lay. Each entry is split on underscores: index 0 is the label
	 * and index 1 is the filter value, so "Action_act" shows "Action" and sets "act". The first
	 * button starts highlighted. The first and last buttons point their left and right focus at
	 * themselves, which keeps D-pad focus inside the row.
	 */
	@SuppressLint("NewApi")
	private void createViews(final LinearLayout lay, final List<String> btnNameList) {
		for (int i = 0; i < btnNameList.size(); i++) {
			final Button button = new Button(mContext);
			button.setId(View.generateViewId());
			final String[] strArray = btnNameList.get(i).split("_");
			button.setText(strArray[0]);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(10, 0, 0, 0);
			button.setLayoutParams(params);
			button.setGravity(Gravity.CENTER);
			button.setTextColor(Color.WHITE);
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
			final int pos = i;
			button.setBackgroundDrawable(ResolutionConvertUtils.getCustomSelector(mContext, R.drawable.select_focus2,
					R.drawable.select_normal2));
			if (i == 0){
				button.setTextColor(mContext.getResources().getColor(R.color.btn_select_selected));
				button.setNextFocusLeftId(button.getId());
			}
			if (i == btnNameList.size() - 1)
				button.setNextFocusRightId(button.getId());
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row is identified by the layout's id. The previously highlighted child
					// is reset to white, the clicked button is highlighted, and its index and
					// value are stored. Sort values are trimmed; the other values are used as they
					// are.
					switch (lay.getId()) {
					case R.id.lay_select_rank:
						((Button) lay.getChildAt(mRankSelectNum)).setTextColor(Color.WHITE);
						Button button1 = (Button) v;
						button1.setTextColor(mContext.getResources().getColor(R.color.btn_select_selected));
						mRankSelectNum = pos;
						mSort = strArray[1];
						mSort = mSort.trim();
						break;
					case R.id.lay_select_type:
						((Button) lay.getChildAt(mTypeSelectNum)).setTextColor(Color.WHITE);
						Button button2 = (Button) v;
						button2.setTextColor(mContext.getResources().getColor(R.color.btn_select_selected));
						mTypeSelectNum = pos;
						mTag = strArray[1];
						break;
					case R.id.lay_select_area:
						((Button) lay.getChildAt(mAreaSelectNum)).setTextColor(Color.WHITE);
						Button button3 = (Button) v;
						button3.setTextColor(mContext.getResources().getColor(R.color.btn_select_selected));
						mAreaSelectNum = pos;
						mArea = strArray[1];
						break;
					case R.id.lay_select_age:
						((Button) lay.getChildAt(mAgeSelectNum)).setTextColor(Color.WHITE);
						Button button4 = (Button) v;
						button4.setTextColor(mContext.getResources().getColor(R.color.btn_select_selected));
						mAgeSelectNum = pos;
						mYear = strArray[1];
						break;
					default:
						break;
					}
					// Every click, including one on the button that is already selected, posts a
					// reload of page one.
					mHandler.sendEmptyMessage(SELECT_RESULT_VIDEO_LIST);
				}
			});
			ResolutionConvertUtils.compatViews(button);
			lay.addView(button);
		}
	}
	
	/**
	 * Must run before getFilterItemsData, which sends through mHttpUtils.
	 */
	private void setDefaultData(){
		mHttpUtils = new HttpUtils();
		mResultList = new ArrayList<FilterVideoItem>(); 
	}
	
	/**
	 * Loads page one for the current filters. Type 0 marks the initial load; the handler passes 2,
	 * which skips the channel-65 area default.
	 */
	private void getData(int type){
		// "all" means no constraint and is sent as an empty value. Once cleared, a field stays
		// empty until a button sets it again.
		if (mTag.equals("all")) {
			mTag = "";
		}
		if (mSort.equals("all")) {
			mSort = "";
		}
		if (mArea.equals("all")) {
			mArea = "";
		}
		if (mYear.equals("all")) {
			mYear = "";
		}
		// The "other" year option is sent as "lt_year".
		if (mYear.equals("other")) {
			mYear = "lt_year";
		}
		if (type == 0 && mChannelId.equals("65")) {   // add for default show us tv data
			mArea = "美国";
		}
		// Raising the generation makes any next-page response still running for the old filters
		// return without touching the list.
		mLoadGeneration++;
		mBgn = 0;
		setUrlParams();
		mHttpUtils.send(HttpRequest.HttpMethod.GET, mDataUrl, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo.result != null) {
                    mLoadingProgressBar.setVisibility(View.GONE);
					mEmptyView.setVisibility(View.GONE);
					FilterVideo resultItem = HttpParser.parser(responseInfo.result, FilterVideo.class);
					// A positive count with a list replaces the adapter data and sets pageNum to
					// 1, so the next page starts at offset 50. Otherwise both counts are zeroed.
					if(resultItem != null && resultItem.getData().getCount() > 0
							&& resultItem.getData().getList() != null){
						mTotalCount = resultItem.getData().getCount();
						mCurrentCount = resultItem.getData().getList().size();
						List<FilterVideoItem> itemList = resultItem.getData().getList();
						mSelectAdapter.setData(itemList);
						mResultListView.setAdapter(mSelectAdapter);
						mSelectAdapter.notifyDataSetChanged();
						isGetHttpNew = false;
						pageNum = 1;
					} else {
						mTotalCount = 0;
						mCurrentCount = 0;
					}
					// The list is also emptied, so items from earlier filters don't stay on screen
					// under the empty message.
					if (mCurrentCount == 0) {     // no data, show alert
						List<FilterVideoItem> listNull = new ArrayList<FilterVideoItem>();
						mSelectAdapter.setData(listNull);
						mResultListView.setAdapter(mSelectAdapter);
						mSelectAdapter.notifyDataSetChanged();
						mEmptyView.setText("没有您选择的视频数据");
						mEmptyView.setVisibility(View.VISIBLE);
					}
				} else {
					onFailure(null, null);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				isGetHttpNew = false;
				mLoadingProgressBar.setVisibility(View.GONE);
				mEmptyView.setText(getString(R.string.data_empty));
				mEmptyView.setVisibility(View.VISIBLE);
			}
		});
	}
	
	private void getNextPageData(){
		isGetHttpNew = true;
		// onNextPage has already raised pageNum, so page 2 gives (2 - 1) * 50 = 50. The generation
		// captured next lets a later filter load discard this response.
		mBgn = (pageNum - 1) * PAGER_SIZE;
		final int generation = mLoadGeneration;
		setUrlParams();
		mHttpUtils.send(HttpRequest.HttpMethod.GET, mDataUrl, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (generation != mLoadGeneration) {
					return;
				}
				isGetHttpNew = false;
				if (responseInfo.result != null) {
					mLoadingProgressBar.setVisibility(View.GONE);
					mEmptyView.setVisibility(View.GONE);
					FilterVideo resultItem = HttpParser.parser(responseInfo.result, FilterVideo.class);
					if(resultItem != null){
						List<FilterVideoItem> itemList = resultItem.getData().getList();
						if(resultItem.getData().getList() != null){
							// Adds the received size to mCurrentCount, which is what onNextPage
							// compares with mTotalCount.
							mCurrentCount = mCurrentCount + resultItem.getData().getList().size();
							mSelectAdapter.addData(itemList);
							mSelectAdapter.notifyDataSetChanged();
						}
					}
				} else {
					onFailure(null, null);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (generation != mLoadGeneration) {
					return;
				}
				// Undoes the increment from onNextPage, so the next trigger retries the same page.
				pageNum--;
				isGetHttpNew = false;
				mEmptyView.setVisibility(View.VISIBLE);
			}
		});
	}

	private EmptyView mEmptyView;

    /**
     * Handles the message posted by filter clicks: it resets paging, marks a request as running so
     * next-page loads are blocked, and reloads page one.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SELECT_RESULT_VIDEO_LIST: {
					pageNum = 0;
					isGetHttpNew = true;
					getData(2);
				}
                break;
                default:
                    break;
            }
            return false;
        }
    });
}
