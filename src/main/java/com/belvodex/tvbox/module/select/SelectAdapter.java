/*
 * Binds FilterVideoItem entries to poster cells inside a MyListView. Each cell shows a cover, a
 * title, and either a score (channel 64) or an episode or update line; it grows its poster and
 * shifts its text when focused, and opens DetailActivity when clicked. SelectActivity replaces the
 * data with setData after each filter load, appends pages with addData, and then calls
 * notifyDataSetChanged. The two animator fields are shared by all cells and are re-pointed at the
 * changed cell's views on each focus change.
 */
package com.belvodex.tvbox.module.select;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.model.FilterVideoItem;
import com.belvodex.tvbox.module.detail.DetailActivity;
import com.belvodex.tvbox.module.videolist.ui.view.MarqueeTextView;
import com.belvodex.tvbox.module.videolist.ui.view.MyListView;
import com.belvodex.tvbox.tools.ImageDisplayUtil;
import com.belvodex.tvbox.tools.ResolutionConvertUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectAdapter extends MyListView.MyListViewAdapter {

	public Context mContext;
	private String mChannelId;
	public List<FilterVideoItem> mData;
	public int mCurFocusPos = 0; // 当前焦点位置

	private ViewPropertyAnimator mAnimatorScale;
	private ViewPropertyAnimator mAnimatorTranslation;

	public boolean firstItemViewIsCreated;

	public SelectAdapter(MyListView videoListView, Context context, String channelId) {
		// MyListViewAdapter is an inner class of MyListView, so the list instance qualifies the
		// super constructor call.
		videoListView.super(context, videoListView);
		mContext = context;
		mData = new ArrayList<FilterVideoItem>();
		mChannelId = channelId;
	}

	/**
	 * Keeps the given list itself, so later addData calls append to the caller's list.
	 */
	public void setData(List<FilterVideoItem> data) {
		mData = data;
	}

	public void addData(List<FilterVideoItem> data) {
		mData.addAll(data);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return mData != null ? mData.get(position) : null;
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
	public View getItemView(final int i, View convertview, ViewGroup parent) {

		ViewHolder holder;
		// A new view is inflated only when there is nothing to recycle. Its child views are cached
		// in a ViewHolder stored as the tag.
		if (convertview == null) {
			holder = new ViewHolder();
			convertview = LayoutInflater.from(mContext).inflate(R.layout.select_item_layout, parent, false);
			holder.mImgPoster = (ImageView) convertview.findViewById(R.id.img_poster);
			holder.mLayPoster = (RelativeLayout) convertview.findViewById(R.id.lay_poster_img);
			holder.mTxtTitle = (MarqueeTextView) convertview.findViewById(R.id.text_poster_title);
			holder.mTxtScore = (TextView) convertview.findViewById(R.id.text_poster_score);
			holder.mTxtUpInfo = (TextView) convertview.findViewById(R.id.text_poster_updateinfo);
			holder.mLayTxt = (LinearLayout) convertview.findViewById(R.id.lay_text);
			convertview.setTag(holder);
			convertview.setFocusable(true);
			convertview.setClickable(true);
			ResolutionConvertUtils.compatViews(convertview);
		} else {
			holder = (ViewHolder) convertview.getTag();
		}
		final int pos = i;
		// Listeners are set on every bind, not only on inflate, so a recycled view tracks and
		// opens the item it currently shows.
		convertview.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Points the shared animators at this cell and runs 100 ms animations. Gaining
				// focus also starts the title marquee, hands the view to the list as focusView so
				// the list redraws around it, and stores the view's id.
				final ViewHolder holder = (ViewHolder) view.getTag();
				mAnimatorScale = holder.mLayPoster.animate();
				mAnimatorTranslation = holder.mLayTxt.animate();
				mAnimatorScale.setDuration(100);
				mAnimatorTranslation.setDuration(100);
				if (hasFocus) {
					animateSelected();
					holder.mTxtTitle.setMarquee(true);
					myListView.focusView = view;
					myListView.invalidate();
					mCurFocusPos = view.getId();
				} else {
					holder.mTxtTitle.setMarquee(false);
					animateNormal();
				}
				holder.mTxtTitle.setText(holder.mTxtTitle.getText().toString());
			}
		});
		convertview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DetailActivity.class);
				// DetailActivity receives the item's id and cat, plus an "fp" extra with the value
				// "sx".
				intent.putExtra("id", mData.get(pos).getId());
				intent.putExtra("cat", mData.get(pos).getCat());
				intent.putExtra("fp", "sx");
				mContext.startActivity(intent);
			}
		});

		Drawable mStateListDrawable = ResolutionConvertUtils.getListItemBgSelector(mContext);
		if (mStateListDrawable != null) {
			holder.mLayPoster.setBackgroundDrawable(mStateListDrawable);
		} else {
			holder.mLayPoster.setBackgroundResource(R.drawable.item_bg_selector);
		}

		// load image view

		ImageDisplayUtil.display(mData.get(i).getCover(), holder.mImgPoster, R.drawable.defalut_vertical_logo);

		holder.mTxtTitle.setText(mData.get(i).getTitle());
		holder.mTxtScore.setText(mData.get(i).getScore() + "分");

		// Channel 74 uses one unit word and every other channel uses another. A finish value of
		// "0" picks the "updated to" wording; any other value picks the "complete" wording.
		String unit;
		if (mChannelId.equals("74")) {
			unit = "期";
		} else {
			unit = "集";
		}
		if (mData.get(i).getFinish().equals("0")) {
			holder.mTxtUpInfo.setText("更新至" + mData.get(i).getUpinfo() + unit);
		} else {
			holder.mTxtUpInfo.setText("全" + mData.get(i).getUpinfo() + unit);
		}

		// Channel 64 shows the score and hides the update line; every other channel does the
		// reverse.
		if (mChannelId.equals("64")) {
			holder.mTxtUpInfo.setVisibility(View.GONE);
			holder.mTxtScore.setVisibility(View.VISIBLE);
		} else {
			holder.mTxtScore.setVisibility(View.GONE);
			holder.mTxtUpInfo.setVisibility(View.VISIBLE);
		}

		// Only the first view this adapter binds requests focus, so the grid opens with a focused
		// cell.
		if (!firstItemViewIsCreated) {
			convertview.requestFocus();
			firstItemViewIsCreated = true;
		}

		holder.mTxtScore.requestLayout();
		holder.mTxtTitle.requestLayout();
		holder.mTxtUpInfo.requestLayout();
		return convertview;
	}

	/*****
	 * 获取焦点设置 放大效果
	 ****/
	private void animateSelected() {
		mAnimatorScale.scaleX(1.1f);
		mAnimatorScale.scaleY(1.1f);
		mAnimatorScale.start();
		// The poster scales to 110% while the text block moves down by 20 design pixels, scaled
		// through getCompatHeight.
		mAnimatorTranslation.translationY(ResolutionConvertUtils.getCompatHeight(20));
		mAnimatorTranslation.start();
	}

	// 恢复至初始状态
	private void animateNormal() {
		mAnimatorScale.scaleX(1.0f);
		mAnimatorScale.scaleY(1.0f);
		mAnimatorScale.start();
		mAnimatorTranslation.translationY(0);
		mAnimatorTranslation.start();
	}

	public class ViewHolder {
		ImageView mImgPoster;
		RelativeLayout mLayPoster;
		MarqueeTextView mTxtTitle;
		TextView mTxtScore;
		TextView mTxtUpInfo;
		LinearLayout mLayTxt;
	}
}
