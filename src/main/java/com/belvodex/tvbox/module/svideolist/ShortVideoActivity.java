/*
 * Shows a channel's short videos as a tabbed, paged grid and opens the player for a picked or
 * random item. The channel id from the intent drives a fetch of tag categories into the tab view.
 * Selecting a tab posts a delayed handler message that resets paging and requests the first page
 * for that tag. Each page response is merged into the shared mData only when its tag matches the
 * latest selection, and then the list is refreshed on the UI thread. Nearing the end of the list
 * requests the next page, while isGetHttpNew, pageNum and mCount decide whether a fetch may start.
 */
package com.belvodex.tvbox.module.svideolist;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.base.BaseActivity;
import com.belvodex.tvbox.base.HttpParser;
import com.belvodex.tvbox.model.Category;
import com.belvodex.tvbox.model.CategoryItem;
import com.belvodex.tvbox.model.PlayInfo;
import com.belvodex.tvbox.model.VideoShortItem;
import com.belvodex.tvbox.module.player.PlayerActivity;
import com.belvodex.tvbox.module.svideolist.model.SVideoBean;
import com.belvodex.tvbox.module.svideolist.model.SVideoData;
import com.belvodex.tvbox.module.videolist.ui.VideoListActivity;
import com.belvodex.tvbox.module.videolist.ui.view.MyListView;
import com.belvodex.tvbox.module.videolist.ui.view.VideoListTabView;
import com.belvodex.tvbox.tools.ResolutionConvertUtils;
import com.belvodex.tvbox.tools.TimesUtil;
import com.belvodex.tvbox.widget.EmptyView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.seldefen.lib.HttpUtils;
import org.seldefen.lib.http.ResponseInfo;
import org.seldefen.lib.http.callback.RequestCallBack;
import org.seldefen.lib.http.client.HttpRequest;
import org.seldefen.lib.http.exception.HttpException;

/**
 * 短视频列表
 */
public class ShortVideoActivity extends BaseActivity {
	
	
	// 调试
	private static final String TAG = VideoListActivity.class.getSimpleName();

	/**
	 * Handler message code for reloading the list after a tab change; the message's obj carries
	 * the selected tag id.
	 */
	private static final int REFREAH_VIDEO_LIST = 0x0000001;

	private HttpUtils mHttpUtils = null;

	/**
	 * Tag categories for the channel, parsed from the tag request and handed to the tab view.
	 */
	private Category tabInfo;
	
	/**
	 * Videos accumulated for the current tag; later pages are appended to its list, and the list
	 * is cleared when a response for another tag is merged; null until a page has loaded.
	 */
	private SVideoBean mData;
	
	/**
	 * Zero-based index of the last page requested; the request offset is pageNum*PAGER_SIZE, and a
	 * failed request decrements it so the same page is asked for again.
	 */
	private int pageNum = 0;
	
	/**
	 * Total item count the server reports for the current tag, used for the total label and to
	 * decide whether another page exists.
	 */
	private int mCount = 0;
	
	/**
	 * Items per request, so page 2 asks for offset 100 with count 50.
	 */
	private static final int PAGER_SIZE = 50;
	
	/**
	 * True while a video page request is pending; the next-page listener returns early while it is
	 * set.
	 */
	private boolean isGetHttpNew = false;
	/**
	 * Tag id of the latest tab selection; page responses carrying any other tag are dropped.
	 */
	private String tagIdNewStr = "";

	//视频列表Adapter
	private MyVideoListAdapter myAdapter = null;

	private VideoListTabView tabView;
	private TextView textTotal;
	private MyListView myVideoListView;
	
	private TextView mPlayRandom;
	
	private View line = null;

	private EmptyView emptyView = null;
	private ProgressBar mProgressBar = null;
	
	/**
	 * Falls back to "1" when the intent extra is missing or empty.
	 */
	private String channelId = "1";
	
	/**
	 * Animator of the item whose focus last changed, used by animateSelected and animateNormal.
	 */
	private ViewPropertyAnimator mAnimatorScale;
	
	/**
	 * 切换标签后是否需要重置列表
	 */
	private boolean isNeedReset = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try{
			channelId = getIntent().getStringExtra("channelId");
			if(TextUtils.isEmpty(channelId)){
				channelId = "1";
			}
		}catch(Exception e){
		}
		
		// initView must run first, because the request callbacks started by initData update views
		// found there.
		initView();
		initData();
	}

	/**
	 * Hides tabs, separator, random button and list until data arrives; showTab later restores all
	 * but the list, which unShowLoding reveals.
	 */
	private void unShowTab() {
		tabView.setVisibility(View.INVISIBLE);
		line.setVisibility(View.INVISIBLE);
		mPlayRandom.setVisibility(View.INVISIBLE);
		myVideoListView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Acts only while the tabs are hidden, so later page loads leave visibility alone.
	 */
	private void showTab() {
		if (tabView.getVisibility() != View.VISIBLE) {
			tabView.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			mPlayRandom.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Wrapped in runOnUiThread because it is called both from UI code and from request callbacks.
	 */
	private void showLoding() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mProgressBar.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			}
		});
	}

	private void unShowLoding() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				myVideoListView.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Error state shared by failed requests, a tag response that parses to null and exceptions
	 * while parsing or merging a page.
	 */
	private void showErr() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				myVideoListView.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.INVISIBLE);
				emptyView.setVisibility(View.VISIBLE);
			}
		});
	}

	private void initView() {
		setContentView(R.layout.short_video_layout);
		emptyView = (EmptyView) findViewById(R.id.empty);
		emptyView.setText(getString(R.string.data_empty));
		tabView = (VideoListTabView) findViewById(R.id.videolist_tabview);
		textTotal = (TextView) findViewById(R.id.videolist_total_textview);
        myVideoListView = (MyListView) findViewById(R.id.videolist_tabview_mylistview);
		myVideoListView.setFristFocus(true);
		line = findViewById(R.id.line);

		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar_loading);
		
		ResolutionConvertUtils.compatViews(findViewById(R.id.root_activty));
		
		// Debounces tab changes: each selection drops any pending reload and posts a new one 500
		// ms later, so moving quickly across tabs loads only the tab where focus settles.
		tabView.setOnRefreahUILister(new VideoListTabView.RefreahUILister() {

			@Override
			public void onRefresh(CategoryItem info) {
				try {
					mHandler.removeMessages(REFREAH_VIDEO_LIST);
				} catch (Exception e) {
				}
				mHandler.sendMessageDelayed(mHandler.obtainMessage(REFREAH_VIDEO_LIST, info.getTagId()), 500);
			}
		});
		
		mPlayRandom = (TextView) findViewById(R.id.short_video_play_random);
		setTextViewImage(false);
		
		mPlayRandom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				setTextViewImage(hasFocus);
			}
		});
		
		mPlayRandom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mData != null && mData.list != null && mData.list.size()>0){
					// Math.random() is below 1, so the index stays in [0, size); a 50-item list
					// gives 0 to 49.
					int position = (int) (Math.random() * mData.list.size());
					
					VideoShortItem videoItem = mData.list.get(position);
					PlayInfo playInfo = new PlayInfo();
					playInfo.setIsMini(1);
					// Unlike an item click, random play passes the whole loaded list and cate "-1"
					// along with the chosen item.
					playInfo.setShortList(mData.list);
					playInfo.setCate("-1");
					playInfo.setXstm(videoItem.getLink());
					playInfo.setXstmExt(videoItem.getXstmExt());
					playInfo.setCover(videoItem.getCover());
					playInfo.setTitle(videoItem.getTitle());
					openPlayActivity(playInfo);
				}
			}
		});

        tabView.setFocusable(false);
        unShowTab();
		// Loading stays visible until the first page arrives or an error is shown.
		showLoding();
	}
	
	private void setTextViewImage(boolean state){

		Drawable img = null;
		if(state){
			img = getResources().getDrawable(R.drawable.short_video_random_f);
			mPlayRandom.setTextColor(0xFFFFFFFF);
		}else{
			img = getResources().getDrawable(R.drawable.short_video_random_n);
			mPlayRandom.setTextColor(0xFF999999);
		}
		// Shrinks the drawable 10 px in each direction from its minimum size before placing it
		// left of the text.
		img.setBounds(0, 0, img.getMinimumWidth()-10, img.getMinimumHeight()-10);
		mPlayRandom.setCompoundDrawables(img, null, null, null);
	}
	
	private void openPlayActivity(PlayInfo playInfo) {
		Intent intent = new Intent(this, PlayerActivity.class);
		// The player reads the item as the "playInfo" extra.
		intent.putExtra("playInfo", playInfo);
		startActivity(intent);
	}

	
	/*
	 * 初始化一些数据
	 */
	private void initData() {
		mHttpUtils = new HttpUtils();
		// Only tags are fetched here; videos wait until the tab view reports a selection through
		// onRefresh.
		getTabInfo(channelId);
	}
	
	/**
	 * 更新tab 信息
	 */
	private void updataTabView() {
		if (tabInfo != null && tabInfo.getData() != null) {
			tabView.setData(tabInfo);
		}
	}
	
	/**
	 * 更新内容view
	 */
	private void updataListView() {
		
		// Null mData means no page has been merged yet, so the total is cleared and the error
		// state shown.
		if(mData != null) {
			// A visible progress bar or a hidden list means this is the first result since loading
			// started or since an error, so the tabs and list are revealed.
			if (mProgressBar.getVisibility() == View.VISIBLE || myVideoListView.getVisibility() != View.VISIBLE) {
				showTab();
				unShowLoding();
			}
			textTotal.setText("共" + mCount + "项");
            // The adapter is created on the first data; later calls only notify, and after a tab
            // switch isNeedReset resets the list once so it shows the replaced content.
            if (myAdapter == null) {
            	myVideoListView.setSpacePageNum(3, ResolutionConvertUtils.getCompatWidth(1920), ResolutionConvertUtils.getCompatWidth(100));
            	myAdapter = new MyVideoListAdapter(myVideoListView, this);
            	myVideoListView.setAdapter(myAdapter);
            } else {
            	myAdapter.notifyDataSetChanged();
            	if(isNeedReset){
            		isNeedReset = false;
            		myVideoListView.reset();
            	}
            }
        }else{
        	textTotal.setText("");
			showErr();
        }
	}

	// mListview的适配器
	public class MyVideoListAdapter extends MyListView.MyListViewAdapter {

		public MyVideoListAdapter(MyListView myListView,
				Context mContext) {
			myListView.super(mContext, myListView);
		}

		@Override
		public View getItemView(final int position, View convertView, ViewGroup parent) {	
			ViewHolder viewHolder;
			// New item views are inflated, made focusable and clickable and scaled once; recycled
			// views reuse the holder stored in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(ShortVideoActivity.this).inflate(R.layout.short_video_item_layout, parent, false);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
				convertView.setFocusable(true);
				convertView.setClickable(true);
				ResolutionConvertUtils.compatViews(convertView);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			try {
				
				// Listeners are attached again on every bind so the clicked position matches the
				// item now shown.
				convertView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						
						mAnimatorScale = v.animate();
						mAnimatorScale.setDuration(100);
						if (hasFocus) {
							// The focused item becomes the list's focus view and its id is stored
							// in the tab view's downId before it is scaled up to 1.06.
							myListView.focusView = v;
							animateSelected();
							tabView.downId = v.getId();
							myListView.invalidate();
							v.invalidate();
						} else {
							animateNormal();
						}
					}
				});
				
				
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The position is checked again at click time because the list may have
						// been cleared or shortened since the view was bound.
						if(mData != null && mData.list != null && position < mData.list.size()){
							
							VideoShortItem videoItem = mData.list.get(position);
							if(videoItem != null) {
								PlayInfo playInfo = new PlayInfo();
								playInfo.setXstm(videoItem.getLink());
								playInfo.setXstmExt(videoItem.getXstmExt());
								playInfo.setTitle(videoItem.getTitle());
								playInfo.setIsMini(1);
								playInfo.setCover(videoItem.getCover());
								openPlayActivity(playInfo);
							}
						}
					}
				});
				
				Drawable mStateListDrawable = ResolutionConvertUtils.getListItemBgSelector(ShortVideoActivity.this);
				
				if(mStateListDrawable != null){
					viewHolder.mBackground.setBackgroundDrawable(mStateListDrawable);
				}else{
					viewHolder.mBackground.setBackgroundResource(R.drawable.item_bg_selector);
				}
				
				// The same placeholder shows while loading and on failure, and covers are cached
				// on disk.
				DisplayImageOptions options = new DisplayImageOptions.Builder().
						showImageOnLoading(getResources().getDrawable(R.drawable.defalut_vertical_logo)).
						showImageOnFail(getResources().getDrawable(R.drawable.defalut_vertical_logo)).cacheOnDisk(true).build();
				
				// Binding is skipped for a position outside the current list, leaving the view's
				// previous content.
				if(mData != null && mData.list != null && position < mData.list.size()){
					viewHolder.mShade.setBackgroundResource(R.drawable.short_video_play_selector);
					ImageLoader.getInstance().displayImage(mData.list.get(position).getCover(), viewHolder.mImage, options);
					viewHolder.mName.setText(mData.list.get(position).getTitle());
					viewHolder.mTime.setText(TimesUtil.secondToStrNoHour(""+mData.list.get(position).getDuration()));
					viewHolder.mName.requestLayout();
					viewHolder.mTime.requestLayout();
				}
			} catch (Exception e) {
			}
			return convertView;
		}
		
		private void animateSelected() {
			mAnimatorScale.scaleX(1.06f);
			mAnimatorScale.scaleY(1.06f);
			mAnimatorScale.start();
		}
		
		private void animateNormal() {
			mAnimatorScale.scaleX(1.0f);
			mAnimatorScale.scaleY(1.0f);
			mAnimatorScale.start();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			// Returns null for a position outside the loaded list.
			return (mData != null && mData.list != null && position < mData.list.size())?mData.list.get(position):null;
		}

		@Override
		public int getCount() {
			return (mData != null && mData.list != null)?mData.list.size():0;
		}
	}
	
	public class ViewHolder
	{
		public ViewHolder(View itemView) {
			mBackground = (RelativeLayout) itemView.findViewById(R.id.short_video_item_bg);
			mImage = (ImageView) itemView.findViewById(R.id.short_video_item_image);
			mShade = (ImageView) itemView.findViewById(R.id.short_video_item_shade);
			mTitle = (LinearLayout) itemView.findViewById(R.id.short_video_item_title);
			mName = (TextView) itemView.findViewById(R.id.short_video_item_name);
			mTime = (TextView) itemView.findViewById(R.id.short_video_item_time);
		}

		public RelativeLayout mBackground;
		public ImageView mImage;
		public ImageView mShade;
		public LinearLayout mTitle;
		public TextView mName;
		public TextView mTime;
		
	}
	
	/**
	 * Created during activity construction, so it uses that thread's looper; the tab debounce
	 * message is handled here.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case REFREAH_VIDEO_LIST:
				if (myVideoListView != null) {
					myVideoListView.setNextId(tabView.selectId, -1);
					myVideoListView.reset();
					if(mData != null && mData.list != null){
						// The flag is set only when a list exists, so the next updataListView
						// resets the view once more after the new tag's data is merged.
						isNeedReset = true;
					}
				}
				showLoding();
				// Paging restarts at page 0 for the new tag and downId is cleared.
				pageNum = 0;
				tabView.downId = -1;
				tagIdNewStr = (String) msg.obj;
				// Cleared so the next-page listener is not held back by a request still pending
				// for the previous tag.
				isGetHttpNew = false;
				getVideoList(tagIdNewStr, pageNum, PAGER_SIZE);
				
				// The listener is replaced on every tab change and fetches once the position
				// passed in is within 20 of the total shown.
				myVideoListView.setOnNextPageListener(new MyListView.NextPageListener() {
					
					@Override
					public void onNextPage(int pageNum, int allNum) {
						// With a total of 50, position 30 gives 50 >= 50, so a fetch is tried.
						if(pageNum+20 >= allNum){
							if(isGetHttpNew){
								return;
							}
							if(mData != null){
								// Only fetch when more pages exist, e.g. count 120: after page 1
								// (120 > 100) page 2 is fetched; after page 2 (120 < 150) paging
								// stops.
								if(mCount > (ShortVideoActivity.this.pageNum+1)*PAGER_SIZE){
									getVideoList(tagIdNewStr, ++ShortVideoActivity.this.pageNum, PAGER_SIZE);
								}
							}else{
								// With no data yet there is no count to check, so the next page is
								// requested directly.
								getVideoList(tagIdNewStr, ++ShortVideoActivity.this.pageNum, PAGER_SIZE);
							}
						}
					}
				});
				break;

			default:
				break;
			}
			return false;
		}
	});

	/**
	 * 获取分类标签
	 */
	private void getTabInfo(String channelid) {
		// An empty channel id sends no request, leaving the loading state shown.
		if (!TextUtils.isEmpty(channelid)) {
			mHttpUtils.send(HttpRequest.HttpMethod.GET, "http://api.videobox.example/tvbox/gettagbychannel?channelId=" + channelid, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> response) {
					tabInfo = HttpParser.parser(response.result, Category.class);
					// A response that parses to null shows the error state instead of updating
					// tabs.
					if (tabInfo != null) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								updataTabView();
							}
						});
					} else {
						showErr();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					showErr();
				}
			});
		}
	}
	
	/**
	 * Asks for pagerSize items starting at page*pagerSize and marks a request as pending before
	 * sending.
	 */
	private void getVideoList(String tagId, final int page, int pagerSize) {
		if (!TextUtils.isEmpty(tagId)) {
			isGetHttpNew = true;
			mHttpUtils.send(HttpRequest.HttpMethod.GET, "http://api.videobox.example/tvbox/getvideobytag?tagId=" + tagId+"&bgn="+page*pagerSize+"&cnt="+pagerSize, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> response) {
					isGetHttpNew = false;
					try {
						String result = response.result;
						if(result == null){
							// A null body takes the failure path, which decrements pageNum and
							// shows the error state.
							onFailure(null, null);
						}else{
							SVideoBean temp = HttpParser.parser(result, SVideoData.class).getData();
							// A response for a tag other than the latest selection is ignored,
							// leaving mData as it was.
							if (temp != null && temp.tagId.equals(tagIdNewStr)) {
								mCount = temp.count;
								// Metadata is replaced and the list cleared only when the held tag
								// differs; the same tag simply appends this page.
								if (mData != null && mData.list != null) {
									if(!mData.tagId.equals(temp.tagId)){
										mData.tagId = temp.tagId;
										mData.count = temp.count;
										mData.isMini = temp.isMini;
										mData.list.clear();
									}
									mData.list.addAll(temp.list);
								} else {
									mData = temp;
								}
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										updataListView();
									}
								});
							}
						}
					} catch (Exception e) {
						// Any exception while parsing or merging shows the error state without
						// changing pageNum.
						showErr();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// Steps pageNum back so the next trigger asks for the failed page again: if
					// page 2 fails, pageNum returns to 1 and the next fetch is page 2.
					pageNum -= 1;
					isGetHttpNew = false;
					showErr();
				}
			});
		}
	}
}
