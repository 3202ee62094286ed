/*
 * Shows the watch history as a grid of poster cards. A CursorLoader queries
 * DataProvider.URI_HISTORY, with the highest _id first. Each finished load swaps the cursor into
 * the inner adapter, toggles the empty layout, updates the count text and hides the progress bar.
 * The clear button asks for confirmation, deletes every record through HistoryDataManager, then
 * notifies the history URI so the list can reload. Selecting a card opens the detail screen for
 * that video. Focus moves scale the focused card through animators shared by all rows.
 */
package com.belvodex.tvbox.module.history.ui;

import android.content.Context;
import android.content.DialogInterface;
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
import com.belvodex.tvbox.model.HistoryItem;
import com.belvodex.tvbox.module.detail.DetailActivity;
import com.belvodex.tvbox.module.history.HistoryDataManager;
import com.belvodex.tvbox.module.videolist.ui.view.MarqueeTextView;
import com.belvodex.tvbox.module.videolist.ui.view.MyListView;
import com.belvodex.tvbox.provider.DataProvider;
import com.belvodex.tvbox.tools.AnimationUtils;
import com.belvodex.tvbox.tools.ImageDisplayUtil;
import com.belvodex.tvbox.tools.ResolutionConvertUtils;
import com.belvodex.tvbox.tools.TimesUtil;
import com.belvodex.tvbox.widget.EmptyView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class HistoryActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>{
	private static final String TAG = HistoryActivity.class.getSimpleName();
    /**
     * Identifies this loader within the activity's LoaderManager when it is passed to initLoader.
     */
    public static final int LOADER_ID_HISTORY = 7;
	/**
	 * The adapter reads columns by name, so every column it reads must be listed here.
	 */
	private static final String[] HISTORY_PROJECTIONS = { "_id","history_id","history_xstm_ext","history_cat",
		"history_title","history_cover","history_area","history_duration",
		"history_upinfo","history_refurl","history_isfinish","history_playtimes",
		"history_score","history_source","history_position","history_site",};
    
	private MyListView mHistoryListView;
    private ProgressBar mProgressBar;
    /**
     * When this message is delivered, the progress bar becomes visible rather than hidden.
     */
    private final int WHAT_HIDEPROGRESS = 200;
    private TextView episodenum_tv;
    private MyHistoryListAdapter mHistoryListAdapter;
    private LinearLayout history_none_layout;
    private LinearLayout mClearBtn;
    private ImageView mClearImage;
    private TextView mClearText;
    
    private EmptyView mEmptyView;
	/**
	 * Both animators are shared by every row and are reassigned to whichever row last changed
	 * focus. animateSelected and animateNormal act on that last assignment.
	 */
	private ViewPropertyAnimator mAnimatorScale;
	private ViewPropertyAnimator mAnimatorTranslation;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);
		initView();
		ResolutionConvertUtils.compatViews(findViewById(R.id.root_history));
		// Must run after initView, because onLoadFinished uses the adapter created there.
		getSupportLoaderManager().initLoader(
    			LOADER_ID_HISTORY,
                null,
                this);
		
		Statistics.onEvent("history");
	}
	
	/**
	 * Concatenates the asset's lines without separators, so "a\nb" becomes "ab". If opening or
	 * reading fails, it returns whatever was read so far, which is "" when the open itself fails.
	 */
	public String getFromAssets(String fileName){
        String Result="";
        try {
               InputStreamReader inputReader = new InputStreamReader( getResources().getAssets().open(fileName) );
               BufferedReader bufReader = new BufferedReader(inputReader);
               String line="";
				while((line = bufReader.readLine()) != null)
                   Result += line;
        }catch (Exception e) {
         e.printStackTrace();
        }
     return Result;
	}
    
    private void initView() {
    	mHistoryListView = (MyListView) findViewById(R.id.recyclerView);
		mHistoryListView.setSpacePageNum(5, ResolutionConvertUtils.getCompatWidth(1920), ResolutionConvertUtils.getCompatWidth(100));
		mHistoryListAdapter = new MyHistoryListAdapter(mHistoryListView, this);
		mHistoryListView.setAdapter(mHistoryListAdapter);
		mClearBtn = (LinearLayout) findViewById(R.id.btn_clear_layout);   
		episodenum_tv = (TextView)findViewById(R.id.title_line_episodenum_tv);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar_loading);
		mClearImage = (ImageView) findViewById(R.id.btn_clear_image);
		mClearText = (TextView) findViewById(R.id.btn_clear_text);
		
		history_none_layout = (LinearLayout) findViewById(R.id.history_none_layout);
		mEmptyView = (EmptyView) findViewById(R.id.empty);
		String emptyString = getString(R.string.play_history_none_text);
		mEmptyView.setText(emptyString);
		
		mClearBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showAlertDialog("您确定要清空观看历史吗？");				
			}
		});
		// Scales the clear button to 1.1x over 200 ms on focus and back to 1.0x on blur, swapping
		// its icon and text colour.
		mClearBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					AnimationUtils.scaleAnimation(v, 1.1f, 200);
					mClearImage.setBackgroundResource(R.drawable.btn_delete_focus);
					mClearText.setTextColor(HistoryActivity.this.getResources().getColor(R.color.btn_clear_focus_color));
				} else {
					AnimationUtils.scaleAnimation(v, 1.0f, 200);
					mClearImage.setBackgroundResource(R.drawable.btn_delete_normal);
					mClearText.setTextColor(HistoryActivity.this.getResources().getColor(R.color.comm_color));
				}
			}
		});
	}

	/**
	 * The dialog is not cancelable, so it closes only through one of its two buttons. On confirm,
	 * the delete runs synchronously inside the click callback. The progress message posted with a
	 * 2 s delay is therefore removed before it can be delivered, and the bar stays hidden here.
	 * The notifyChange on URI_HISTORY is what lets the loader produce a fresh, empty cursor.
	 */
	private void showAlertDialog(String content){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(content);
		builder.setCancelable(false);
       	builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setProgressBarShowOrHide(true);
				HistoryDataManager.getInstance().delAllRecord();
				getContentResolver().notifyChange(DataProvider.URI_HISTORY, null);
				setProgressBarShowOrHide(false);
			}});
       	builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}});
       	builder.show();
	}



	/**
	 * A null cursor counts as empty. The clear button is made INVISIBLE rather than GONE, so it
	 * keeps its space in the layout.
	 */
	private void setCustomRecycleViewShowOrHidden(Cursor data) {
		if(data == null || (data != null && data.getCount() == 0)) {
    		history_none_layout.setVisibility(View.VISIBLE);
    		mHistoryListView.setVisibility(View.GONE);
    		mClearBtn.setVisibility(View.INVISIBLE);
		} else {
    		history_none_layout.setVisibility(View.GONE);
    		mHistoryListView.setVisibility(View.VISIBLE);
    		mClearBtn.setVisibility(View.VISIBLE);
		}
	}
	
	
   // Shows the progress bar only if loading is still going on after the delay
   Handler hideProgressHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_HIDEPROGRESS:
				if(mProgressBar != null) {
					mProgressBar.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		};
	};
	   
	
	/**
	 * Showing only schedules the bar 2000 ms later, and any pending request is removed first, so
	 * repeated calls restart the delay. Hiding cancels the pending request and hides the bar. For
	 * example, show at 0 ms and hide at 1500 ms means the bar never appears.
	 */
	private void setProgressBarShowOrHide(boolean isShow) {
		if(isShow) {
			hideProgressHandler.removeMessages(WHAT_HIDEPROGRESS);
			hideProgressHandler.sendEmptyMessageDelayed(WHAT_HIDEPROGRESS, 2000);
		} else {
			hideProgressHandler.removeMessages(WHAT_HIDEPROGRESS);
			if(mProgressBar != null) {
				mProgressBar.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
    
	/**
	 * Returns 0 for a null or empty cursor, otherwise the row count.
	 */
	private int getCounts(Cursor data) {
		int counts = 0;
		if(data != null && data.getCount() != 0) {
			counts = data.getCount();
		}
		
		return counts;
	}
    
    /**
     * The count goes into the collect_series format string. Nothing happens if the view was not
     * found.
     */
    private void setTextViewNum(String num){
		if(episodenum_tv!=null){
			String series = getString(R.string.collect_series, num);
			episodenum_tv.setText(series);
			
		}
	}
    
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The query uses no selection, so every history row is loaded, with the largest _id first.
        return new CursorLoader(this, DataProvider.URI_HISTORY, HISTORY_PROJECTIONS,
                null, null,
                "_id desc");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Order matters here. The adapter gets the new cursor before the empty-state views and the
        // count are updated from the same cursor.
        mHistoryListAdapter.swapCursor(data);
        setCustomRecycleViewShowOrHidden(data);
        setTextViewNum(String.valueOf(getCounts(data)));
        setProgressBarShowOrHide(false);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mHistoryListAdapter.swapCursor(null);
    }

    
	/**
	 * A cursor-backed adapter that reaches rows by moving its single shared cursor, not through
	 * getItem.
	 */
	private class MyHistoryListAdapter extends MyListView.MyListViewAdapter{
		private Context mContext;
		private Cursor mCursor;
		/**
		 * Lets the first row request focus once per adapter lifetime. It is not reset by
		 * swapCursor, so a reload after clearing does not re-focus.
		 */
		private boolean isFirstLoad = true;
        
		public MyHistoryListAdapter(MyListView myListView, Context context) {
			myListView.super(context, myListView);
			mContext = context;
			isFirstLoad = true;
		}
		
		/**
		 * Closes the previous cursor before keeping the new one, so no caller should keep using
		 * the old cursor. It re-sets the adapter on the list before notifying.
		 */
		public void swapCursor(Cursor cursor){
			if(mCursor != null){
				mCursor.close();
			}
			mCursor = cursor;
			mHistoryListView.setAdapter(mHistoryListAdapter);
        	notifyDataSetChanged();
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			// Always null; rows are read through getItemPosition instead.
			return null;
		}
		
		@Override
		public int getCount() {
			return mCursor != null ? mCursor.getCount() : 0;
		}
		
		/**
		 * Copies the listed columns into a fresh HistoryItem, then fills the text and the poster.
		 * Any exception while reading leaves the row as far as it got, with no message.
		 */
		public void setViewHolder(ViewHolder holdler, Cursor cursor, int position) {
			if(cursor != null){
				HistoryItem hItem = new HistoryItem();
				try{
					hItem.setVideoId(cursor.getString(cursor.getColumnIndex("history_id")));
					hItem.setCat(cursor.getInt(cursor.getColumnIndex("history_cat")));
					hItem.setUpinfo(cursor.getString(cursor.getColumnIndex("history_upinfo")));
					hItem.setIsFinish(cursor.getString(cursor.getColumnIndex("history_isfinish")));
					hItem.setScore(cursor.getString(cursor.getColumnIndex("history_score")));
					hItem.setTitle(cursor.getString(cursor.getColumnIndex("history_title")));
					hItem.setCover(cursor.getString(cursor.getColumnIndex("history_cover")));
					hItem.setDuration(cursor.getString(cursor.getColumnIndex("history_duration")));
					hItem.setPlaytimes(cursor.getString(cursor.getColumnIndex("history_playtimes")));
					
					setDesc(holdler, hItem);
					ImageDisplayUtil.display(hItem.getCover(), holdler.mImgPoster, R.drawable.defalut_vertical_logo);
				}catch(Exception  e){
					
				}
			}
		}
		
		/**
		 * Returns the same shared cursor after moving it. The result is valid only until the next
		 * call moves it again, and the success of moveToPosition is not checked.
		 */
		public Cursor getItemPosition(int position) {
			if(mCursor!= null)
			mCursor.moveToPosition(position);
			return mCursor;
		}
		
		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			// A final copy of the position, so the click listener can find its row when the click
			// happens.
			final int tempPosition = position;
			ViewHolder holder = null;
			// New rows are inflated, their views cached in a ViewHolder stored as the tag, and
			// resolution scaling applied once. Recycled rows reuse the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.videolist_item_layout, parent, false);
				holder.mImgPoster = (ImageView) convertView.findViewById(R.id.img_poster);
				holder.mLayPoster = (RelativeLayout) convertView.findViewById(R.id.lay_poster_img);
				holder.mTxtTitle = (MarqueeTextView) convertView.findViewById(R.id.text_poster_title);
				holder.mTxtScore = (TextView) convertView.findViewById(R.id.text_poster_score);
				holder.mTxtUpInfo = (TextView) convertView.findViewById(R.id.text_poster_updateinfo);
				holder.mLayTxt = (LinearLayout) convertView.findViewById(R.id.lay_text);
				convertView.setTag(holder);
				convertView.setFocusable(true);
				convertView.setClickable(true);
				ResolutionConvertUtils.compatViews(convertView);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				// Re-set on every bind. On focus it points the shared animators at this row,
				// records the row as the list's focusView and starts the marquee. On blur it stops
				// the marquee and scales the row back down.
				convertView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						ViewHolder holder = (ViewHolder) v.getTag();
						mAnimatorScale = v.animate();
						mAnimatorTranslation = holder.mLayTxt.animate();
						mAnimatorScale.setDuration(100);
						mAnimatorTranslation.setDuration(100);
						if (hasFocus) {
							myListView.focusView = v;
							animateSelected();
							holder.mTxtTitle.setMarquee(true);
							myListView.invalidate();
						} else {
							holder.mTxtTitle.setMarquee(false);
							animateNormal();
						}
						holder.mTxtTitle.setText(holder.mTxtTitle.getText().toString());
					}
				});
				
				// Reads the id and cat at click time. Rows whose cat is 99 do nothing. Others open
				// DetailActivity with the id, the cat as a string and fp set to "ls".
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try{
							Cursor cursor= getItemPosition(tempPosition);
							HistoryItem item = new HistoryItem();
							if(cursor!=null && cursor.getCount()>0){
								item.setVideoId(cursor.getString(cursor.getColumnIndex("history_id")));
								item.setCat(cursor.getInt(cursor.getColumnIndex("history_cat")));
								if(99 != item.getCat()){
									Intent intent = new Intent(mContext,DetailActivity.class);
									intent.putExtra("id",item.getVideoId());
									intent.putExtra("cat", item.getCat()+"");
									intent.putExtra("fp", "ls");
									mContext.startActivity(intent);
								}
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});
				
				// Uses the computed selector when one is returned, otherwise falls back to the
				// item_bg_selector resource.
				Drawable mStateListDrawable = ResolutionConvertUtils.getListItemBgSelector(mContext);
				if(mStateListDrawable != null) {
					holder.mLayPoster.setBackgroundDrawable(mStateListDrawable);
				} else {
					holder.mLayPoster.setBackgroundResource(R.drawable.item_bg_selector);
				}
				Cursor cursor = getItemPosition(position);
			    setViewHolder(holder, cursor, position);
			}catch (Exception e) {
				
			}

			holder.mTxtScore.requestLayout();
			holder.mTxtTitle.requestLayout();
	        // Only position 0 on the adapter's first bind takes focus, and the flag then blocks it
	        // for later binds.
	        if(position == 0 && isFirstLoad) {
				convertView.requestFocus();
				isFirstLoad = false;
			}
	        return convertView;
		}

		private boolean isEmpty(String value) {
			return TextUtils.isEmpty(value);
		}

		/**
		 * A missing title shows as "". The second line depends on cat. For 1 or -1 it shows
		 * playtimes, parsed as milliseconds and formatted, and stays blank if parsing fails. For 2
		 * or 4 it shows the episode, so upinfo "12" gives "观看至第12集". For 3 it shows upinfo as is.
		 * For any other cat it stays blank.
		 */
		private void setDesc(ViewHolder holder, HistoryItem hItem) {
			String title = "";
			if (isEmpty(hItem.getTitle())) {
			} else {
				title = hItem.getTitle();
			}

			holder.mTxtTitle.setText(title);
			holder.mTxtScore.setVisibility(View.VISIBLE);
			holder.mTxtScore.setText("");		
			holder.mTxtScore.setTextColor(getResources().getColor(R.color.gray));
			if (hItem.getCat() == 1 || hItem.getCat() == -1) {
				try {
					holder.mTxtScore.setText("观看至" + TimesUtil.formatMilliSecond2Hmmss(Long.parseLong(hItem.getPlaytimes())));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (hItem.getCat() == 2 || hItem.getCat() == 4) {
				String desc = "观看至第" + hItem.getUpinfo() + "集";
				holder.mTxtScore.setText(desc);
			} else if(hItem.getCat() == 3){
				String desc = "观看至" + hItem.getUpinfo();
				holder.mTxtScore.setText(desc);
			}
		}
		
		/**
		 * Caches the views of one inflated row; it is kept as that row's tag.
		 */
		public class ViewHolder {
			public ImageView mImgPoster;
			public MarqueeTextView mTxtTitle;
			public TextView mTxtScore;
			public TextView mTxtUpInfo;
			public RelativeLayout mLayPoster;
			public LinearLayout mLayTxt;
			public String id;
		}

		/**
		 * Scales to 1.06x with the 100 ms duration set in the focus listener, on whichever row
		 * last changed focus.
		 */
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
		
	}
}
