/*
 * Shows the user's saved collection as a focusable poster list. onCreate builds the views and
 * starts a CursorLoader on DataProvider.URI_COLLECTION. Each finished load hands the cursor to the
 * inner adapter, switches between the empty layout and the list, writes the count into the title
 * line and hides the progress bar. The adapter binds rows straight from that one cursor by moving
 * it to each position, and a click re-reads the row to open DetailActivity. The clear button
 * deletes all records through CollectionDataManager, then notifies the content URI so the loader
 * reloads.
 */
package com.belvodex.tvbox.module.collection.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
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
import com.belvodex.tvbox.base.Statistics;
import com.belvodex.tvbox.dialog.AlertDialog;
import com.belvodex.tvbox.model.CollectionItem;
import com.belvodex.tvbox.module.collection.CollectionDataManager;
import com.belvodex.tvbox.module.detail.DetailActivity;
import com.belvodex.tvbox.module.videolist.ui.view.MarqueeTextView;
import com.belvodex.tvbox.module.videolist.ui.view.MyListView;
import com.belvodex.tvbox.provider.DataProvider;
import com.belvodex.tvbox.tools.AnimationUtils;
import com.belvodex.tvbox.tools.ImageDisplayUtil;
import com.belvodex.tvbox.tools.ResolutionConvertUtils;
import com.belvodex.tvbox.widget.EmptyView;

import java.util.List;

/**
 * 收藏界面
 */
public class CollectionActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	public final static String TAG = "CollectionActivity";
	/**
	 * Loader id passed to initLoader in onCreate; the callbacks receive it back but do not check
	 * it.
	 */
	public static final int LOADER_ID_COLLECTION=6;
	/**
	 * The single placeholder is bound to "99" in onCreateLoader, so rows whose collection_cat
	 * equals 99 never reach the adapter.
	 */
	private static final String SELECTION = "((collection_cat !=?))";
	/**
	 * Columns are read back by name with getColumnIndex in setViewHolder and in the row click
	 * handler, so renaming one here means renaming it there too.
	 */
	private static final String[] COLLECTION_PROJECTIONS = {
		"_id",
		"collection_id",
		"collection_cat",
		"collection_title",
		"collection_cover",
		"collection_area",
		"collection_upinfo",
		"collection_refurl",
		"collection_isfinish",
		"collection_score"

	};

	private LinearLayout mCollectionNonelay;

	private TextView mTextViewTitle;
	private TextView mTextViewNum;

	private ViewPropertyAnimator mAnimatorScale;
	private ViewPropertyAnimator mAnimatorTranslation;

	private MyListView mCollecionListView;
	private List<CollectionItem> mList;

	private MyCollectionListAdapter mCollectionListAdapter;

	private ProgressBar mProgressBar;

	/**
	 * Message code used both to post and to cancel the delayed progress display; only its identity
	 * matters, not its value.
	 */
	private final int WHAT_HIDEPROGRESS = 0x000000C8;

	private ImageView mClearImage;
	private TextView mClearText;
	private LinearLayout mBtnClear;

	private EmptyView mEmptyView;

	/**
	 * Despite its name, the only handled message makes the progress bar VISIBLE;
	 * setProgressBarShowOrHide posts it with a delay and removes it to cancel.
	 */
	Handler hideProgressHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case WHAT_HIDEPROGRESS:
					if(null!=mProgressBar){
						mProgressBar.setVisibility(View.VISIBLE);
					}

					break;

				default:
					break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because every findViewById there looks up views
		// inside it.
		setContentView(R.layout.history);
		initView();
		ResolutionConvertUtils.compatViews(findViewById(R.id.root_history));
		// Loading starts after the adapter exists, because onLoadFinished calls swapCursor on it
		// right away.
		getSupportLoaderManager().initLoader(LOADER_ID_COLLECTION, null, this);
		Statistics.onEvent("favorites");
	}

	private void initView() {
		mBtnClear = (LinearLayout) findViewById(R.id.btn_clear_layout);
		mTextViewTitle = (TextView) findViewById(R.id.title_left_tv);
		String title =getString(R.string.main_collect);
		mTextViewTitle.setText(title);
		mTextViewNum = (TextView) findViewById(R.id.title_line_episodenum_tv);

        mCollecionListView = (MyListView) findViewById(R.id.recyclerView);
        // Configures the custom list with 5 and two widths scaled from 1920 and 100 by
        // ResolutionConvertUtils, so the spacing follows the screen resolution.
        mCollecionListView.setSpacePageNum(5, ResolutionConvertUtils.getCompatWidth(1920), ResolutionConvertUtils.getCompatWidth(100));
        mCollectionListAdapter = new MyCollectionListAdapter(mCollecionListView ,CollectionActivity.this);
		mCollecionListView.setAdapter(mCollectionListAdapter);

		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar_loading);
		mCollectionNonelay = (LinearLayout) findViewById(R.id.history_none_layout);

		mEmptyView = (EmptyView) findViewById(R.id.empty);
		mClearImage = (ImageView) findViewById(R.id.btn_clear_image);
		mClearText = (TextView) findViewById(R.id.btn_clear_text);

		String collectText = getString(R.string.collect_btn_item_text);
		mEmptyView.setText(collectText);

		initData();
	}



	private void initData() {
		// Schedules the progress bar for one second from now; if the first load finishes sooner,
		// onLoadFinished cancels it and the bar never appears.
		setProgressBarShowOrHide(true);

		mBtnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAlertDialog("您确定要清空我的收藏吗？");
			}
		});

		// On focus the clear button grows to 1.10 over 200 ms and switches to its focus icon and
		// color; losing focus reverses both.
		mBtnClear.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					AnimationUtils.scaleAnimation(v, 1.10f, 200);
					mClearImage.setBackgroundResource(R.drawable.btn_delete_focus);
					mClearText.setTextColor(getResources().getColor(R.color.btn_clear_focus_color));
				}else{
					AnimationUtils.scaleAnimation(v, 1.0f, 200);
					mClearImage.setBackgroundResource(R.drawable.btn_delete_normal);
					mClearText.setTextColor(getResources().getColor(R.color.comm_color));
				}
			}
		});
	}

	/**
	 * 显示删除提示对话框
	 * @param content
	 */
	private void showAlertDialog(String content){
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(content);
		// Not cancelable, so the user has to press one of the two buttons to close the dialog.
		builder.setCancelable(false);
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							android.content.DialogInterface dialog, int which) {
						setProgressBarShowOrHide(true);
						// Deletes every collection record through CollectionDataManager.
						CollectionDataManager.getInstance().delAllRecord();
						// The CursorLoader watches this URI, so this notification makes it reload,
						// and onLoadFinished then shows the empty layout.
						getContentResolver().notifyChange(DataProvider.URI_COLLECTION,null);
						// Called right after the show request, it removes the still-pending
						// delayed message, so the spinner does not appear for this delete.
						setProgressBarShowOrHide(false);
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							android.content.DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}
	
	/**
	 * 保存一条示例收藏数据
	 */
	private void saveSampleCollection(){
		CollectionItem item = new CollectionItem();
		item.setVideoId("123");
		item.setTitle("超体");
		item.setCover("ddd");
		item.setArea("中国大陆");
		item.setUpinfo("eeee");
		item.setRefurl("sdadad");
		item.setIsFinish("false");
		item.setScore("9.9");
		item.setCat(1);
		CollectionDataManager.getInstance().saveCollectRecord(item);
		if (null != mList) {
			mCollectionListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 得到收藏数量
	 *
	 * @param data
	 * @return
	 */
	private int getCounts(Cursor data) {
		// Null and empty cursors both give 0; a cursor with 3 rows gives 3, which onLoadFinished
		// formats through collect_series.
		return (data == null || data.getCount() == 0) ? 0 : data.getCount();
	}

	/**
	 * 设置进度条显示，隐藏
	 *
	 * @param isShow
	 */
	private void setProgressBarShowOrHide(boolean isShow) {
		if (isShow) {
			// Removing first keeps a single pending message, so repeated show calls restart the
			// one-second delay instead of stacking.
			hideProgressHandler.removeMessages(WHAT_HIDEPROGRESS);// 延迟一秒显示进度条
			hideProgressHandler.sendEmptyMessageDelayed(WHAT_HIDEPROGRESS, 1000);
		} else {
			// Cancels a show that has not fired yet as well as hiding a bar that is already
			// visible.
			hideProgressHandler.removeMessages(WHAT_HIDEPROGRESS);
			if(mProgressBar != null){
				mProgressBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 设置显示收藏数
	 *
	 */
	private void setTextViewNum(String num) {
		if (mTextViewNum != null) {
			String series = getString(R.string.collect_series, num);
			mTextViewNum.setText(series);
		}
	}

	/**
	 * 判断设置显示无收藏布局还是收藏列表
	 *
	 * @param data
	 */
	private void setCustomRecycleViewShowOrHidden(Cursor data) {
		// Null and zero rows are handled alike; the clear button goes INVISIBLE rather than GONE,
		// so it keeps its space in the layout.
		if (data == null || data != null && data.getCount() == 0) {
			mCollectionNonelay.setVisibility(View.VISIBLE);
			mCollecionListView.setVisibility(View.GONE);
			mBtnClear.setVisibility(View.INVISIBLE);
		} else {
			mCollectionNonelay.setVisibility(View.GONE);
			mCollecionListView.setVisibility(View.VISIBLE);
			mBtnClear.setVisibility(View.VISIBLE);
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
	}



	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Newest entries come first through "_id desc"; the selection argument "99" fills the
		// placeholder in SELECTION.
		return new CursorLoader(this, DataProvider.URI_COLLECTION,
				COLLECTION_PROJECTIONS, SELECTION, new String[] {
						99+""
				}, "_id desc");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Swap first so the adapter's count matches the cursor before the visibility and count
		// views are updated.
		mCollectionListAdapter.swapCursor(data);
		//判断是否显示无收藏或者显示已收藏列表
		setCustomRecycleViewShowOrHidden(data);
		//显示收藏数量
		setTextViewNum(String.valueOf(getCounts(data)));
		//进度圈隐藏
		setProgressBarShowOrHide(false);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Passing null closes the old cursor and makes getCount return 0, so the list shows no
		// rows.
		mCollectionListAdapter.swapCursor(null);
	}

	/**
	 * Adapter backed directly by a Cursor instead of a list: every row is read from the cursor at
	 * bind time and at click time.
	 */
	private class MyCollectionListAdapter extends MyListView.MyListViewAdapter {

		private Context mContext;
		private Cursor mCursor;
		/**
		 * Set once per adapter; it lets getItemView give focus to row 0 only the first time that
		 * row is bound.
		 */
		private boolean isFirstLoad = true;
		public MyCollectionListAdapter(MyListView myListView,Context mContext) {
			myListView. super(mContext, myListView);
			this.mContext = mContext;
			isFirstLoad = true;
		}

		/**
		 * The adapter owns its cursor and closes the previous one before replacing it; re-setting
		 * the adapter on the list view then rebuilds it for the new data.
		 */
		public void swapCursor(Cursor cursor) {
			if (mCursor != null)
				mCursor.close();
			mCursor = cursor;
			mCollecionListView.setAdapter(mCollectionListAdapter);
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			// The row count follows the cursor; with no cursor the list is empty.
			return mCursor != null ? mCursor.getCount() : 0;
		}

		public class ViewHolder {
			public MarqueeTextView mTxtTitle;
			public TextView mTxtScore;
			public ImageView mImgPoster;
			public RelativeLayout mLayPoster;
			public LinearLayout mLayTxt;
			public TextView mTxtUpInfo;
			public String id;
		}

		/**
		 * The cursor must already sit on the wanted row (see getItemPosition); read errors are
		 * caught so a bad row does not break view creation.
		 */
		public void setViewHolder(ViewHolder holdler,Cursor cursor, int position) {
			if(cursor != null){
				CollectionItem cItem = new CollectionItem();
				try{
					cItem.setVideoId(cursor.getString(cursor.getColumnIndex("collection_id")));
					cItem.setCat(cursor.getInt(cursor.getColumnIndex("collection_cat")));
					cItem.setUpinfo(cursor.getString(cursor.getColumnIndex("collection_upinfo")));
					cItem.setIsFinish(cursor.getString(cursor.getColumnIndex("collection_isfinish")));
					cItem.setScore(cursor.getString(cursor.getColumnIndex("collection_score")));
					cItem.setTitle(cursor.getString(cursor.getColumnIndex("collection_title")));
					cItem.setCover(cursor.getString(cursor.getColumnIndex("collection_cover")));
					setData(holdler, cItem);

					//加载图片
					ImageDisplayUtil.display(cItem.getCover(), holdler.mImgPoster, R.drawable.defalut_vertical_logo);
				}catch (Exception e) {

				}
			}

		}
		/**
		 * All rows share one cursor, so its position has to be moved before each read; the
		 * returned cursor is the same object, now on that row.
		 */
		public Cursor getItemPosition(int position){
			if (mCursor != null) {
				mCursor.moveToPosition(position);
			}
			return mCursor;
		}

		@Override
		public View getItemView(final int position, View convertView, ViewGroup parent) {
			// Captured so the click listener can find its row when clicked later.
			final int tempPosition = position;
			ViewHolder holder;
			// Views are inflated and scaled once, then reused through the ViewHolder kept in the
			// tag.
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.videolist_item_layout, parent, false);
				holder.mImgPoster = (ImageView) convertView.findViewById(R.id.img_poster);
				holder.mLayPoster = (RelativeLayout) convertView.findViewById(R.id.lay_poster_img);
				holder.mTxtTitle = (MarqueeTextView) convertView.findViewById(R.id.text_poster_title);
				holder.mTxtScore = (TextView) convertView.findViewById(R.id.text_poster_score);
				holder.mTxtUpInfo = (TextView)convertView.findViewById(R.id.text_poster_updateinfo);
				holder.mLayTxt = (LinearLayout) convertView.findViewById(R.id.lay_text);
				convertView.setTag(holder);
				convertView.setFocusable(true);
				convertView.setClickable(true);
				ResolutionConvertUtils.compatViews(convertView);
				
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			try {
				convertView.setOnFocusChangeListener(new View.OnFocusChangeListener(){
					@Override
					public void onFocusChange(View view, boolean hasFocus) {
						ViewHolder holder = (ViewHolder) view.getTag();
						// The animators go into activity fields because animateSelected and
						// animateNormal read them from there; both use a 100 ms duration.
						mAnimatorScale = view.animate();
						mAnimatorTranslation = holder.mLayTxt.animate();
						mAnimatorScale.setDuration(100);
						mAnimatorTranslation.setDuration(100);
						// A focused row becomes the list's focusView, scales to 1.06 and starts
						// its title marquee; the list is redrawn after the change.
						if(hasFocus) {
							myListView.focusView = view;
							animateSelected();
							holder.mTxtTitle.setMarquee(true);
							myListView.invalidate();
						}else{
							holder.mTxtTitle.setMarquee(false);
							animateNormal();
						}						
						holder.mTxtTitle.setText(holder.mTxtTitle.getText().toString());
					}					
				});

				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// The cursor is moved again at click time because binding other rows
							// has moved it since this row was drawn.
							Cursor cursor = getItemPosition(tempPosition);
							CollectionItem item = new CollectionItem();
							// Rows with cat 99 and empty cursors are ignored; otherwise
							// DetailActivity gets id, cat as a string, and fp set to "sc".
							if(cursor != null && cursor.getCount() > 0
									&& 99 != cursor.getInt(cursor.getColumnIndex("collection_cat"))){
								item.setVideoId(cursor.getString(cursor.getColumnIndex("collection_id")));
								item.setCat(cursor.getInt(cursor.getColumnIndex("collection_cat")));
								//点击item进入详情页
								Intent intent = new Intent(mContext, DetailActivity.class);
								intent.putExtra("id", item.getVideoId());
								intent.putExtra("cat", item.getCat() + "");
								intent.putExtra("fp", "sc");
								mContext.startActivity(intent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				// Uses the resolution-specific selector when one is returned and falls back to
				// item_bg_selector when it is null.
				Drawable mStateListDrawable = ResolutionConvertUtils.getListItemBgSelector(mContext);
				if(mStateListDrawable != null){
					holder.mLayPoster.setBackgroundDrawable(mStateListDrawable);
				}else{
					holder.mLayPoster.setBackgroundResource(R.drawable.item_bg_selector);
				}
				
				// Data is bound last, after the listeners and background are set, on the cursor
				// moved to this position.
				Cursor cursor  = getItemPosition(position);
				setViewHolder(holder,cursor, position);
			} catch (Exception e) {

			}
			holder.mTxtScore.requestLayout();
			holder.mTxtTitle.requestLayout();
			// Gives focus to the first row once, so remote-control navigation starts at the top;
			// later rebinds of row 0 do not take focus back.
			if(position == 0 && isFirstLoad){
				convertView.requestFocus();
				isFirstLoad = false;
			}
			return convertView;
		}

		private boolean isEmpty(String value){
			return TextUtils.isEmpty(value);
		}



		private void setData(ViewHolder holder,CollectionItem cItem){
			// A missing video id is stored as an empty string.
			holder.id =  isEmpty(cItem.getVideoId()) ? "" : cItem.getVideoId();
			int cat = cItem.getCat();
			holder.mTxtScore.setVisibility(View.VISIBLE);
			holder.mTxtScore .setTextColor(getResources().getColor(R.color.gray));
			// Categories 1, 2, 3 and 4 set the score line to a type label; any other category
			// hides that line.
			if (cat == 1) {
				holder.mTxtScore.setText(mContext.getResources().getString(R.string.type_movie));
			} else if (cat == 2) {
				holder.mTxtScore.setText(mContext.getResources().getString(R.string.type_tv));
			}else if (cat == 4){
				holder.mTxtScore.setText(mContext.getResources().getString(R.string.type_kartoon));
			}else if (cat == 3){
				holder.mTxtScore.setText(mContext.getResources().getString(R.string.type_vatiety));
			}else{
				holder.mTxtScore.setVisibility(View.GONE);
			}
			
			String title = "";
			if(isEmpty(cItem.getTitle())){
				title = "";
			}else{
				title = cItem.getTitle();
			}
			holder.mTxtTitle.setText(title);
			// INVISIBLE keeps the title's space, so rows with cat 99 stay the same height as the
			// others.
			if(cat == 99){
				holder.mTxtTitle.setVisibility(View.INVISIBLE);
			}else{
				holder.mTxtTitle.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Scales the view to 1.06 with the animator stored by the focus listener, so it must run
		 * after that animator is assigned.
		 */
		private void animateSelected() {
			mAnimatorScale.scaleX(1.06f);
			mAnimatorScale.scaleY(1.06f);
			mAnimatorScale.start();
		}

		/**
		 * Returns the view to normal size with the same stored animator.
		 */
		private void animateNormal() {
			mAnimatorScale.scaleX(1f);
			mAnimatorScale.scaleY(1f);
			mAnimatorScale.start();
		}
	}
}
