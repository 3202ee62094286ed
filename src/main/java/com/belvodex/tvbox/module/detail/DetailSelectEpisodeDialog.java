/*
 * Shows a full-screen dialog for picking an episode, with a column of episode ranges on the left
 * and a grid of episode numbers on the right. setData reads the title, finished flag and episode
 * count, then setEpisodeRange builds the ranges through createEpisodeRange, inflates one view per
 * range and fills the grid, ascending for a finished series and descending otherwise. Focusing a
 * range scrolls the grid to it, selecting a grid cell activates its range, and clicking a cell
 * stores it as playNum and informs the listener. selectRangeIndex and lastSelectRangeView are
 * shared by the range listeners, the grid listeners and show().
 */
package com.belvodex.tvbox.module.detail;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.adapter.AbsListAdapter;
import com.belvodex.tvbox.model.VideoDetailData;
import com.belvodex.tvbox.tools.ResolutionConvertUtils;
import com.belvodex.tvbox.widget.CompatGridView;

import java.util.ArrayList;
import java.util.List;

public class DetailSelectEpisodeDialog extends Dialog {

	public Context mContext;

	private GridView gridview;

	private TextView titleTextview;
	private ScrollView scrollView;
	private LinearLayout leftLayout;
	private List<EpisodeRangeBean> episodeRangeList = new ArrayList<EpisodeRangeBean>();

	private VideoDetailData mVideoDetailData;
	private int playNum;
	private int upinfoNum;
	private boolean isFinsh;

	/**
	 * The layout must be set before initView, because initView looks its views up in it; the
	 * window is then stretched to match its parent in both directions.
	 */
	public DetailSelectEpisodeDialog(Context context, int playNum) {
		super(context, R.style.NobackDialog);
		setContentView(R.layout.detail_select_episode_dialog_layout);
		ResolutionConvertUtils.compatViews(findViewById(R.id.dialog_root));
		mContext = context;
		this.playNum = playNum;
		initView();
		getWindow().setLayout(-1, -1);
	}
	
	private void initView(){
		titleTextview = (TextView) findViewById(R.id.title_textview);
		scrollView = (ScrollView) findViewById(R.id.left_scroll_layout);
		leftLayout = (LinearLayout) findViewById(R.id.left_layout);
		gridview = (CompatGridView) findViewById(R.id.gridview);
	}

	/**
	 * Setting the same number does nothing; a new number redraws the grid so the playing marker
	 * moves to that cell.
	 */
	public void setPlayNum(int playNum) {
		if (playNum == this.playNum) {
			return;
		} else {
			this.playNum = playNum;
			refresh();
		}
	}

	public int getPlayNum() {
		return this.playNum;
	}

	/**
	 * Both the grid and its adapter are null-checked, so a call before setData has built the
	 * adapter has no effect.
	 */
	private void refresh() {
		if (gridview != null) {
			EpisodeAdapter adapter = (EpisodeAdapter) gridview.getAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * A null argument leaves the dialog unchanged; only a finish value of exactly "1" marks the
	 * series as finished.
	 */
	public void setData(VideoDetailData videoDetailData) {
		this.mVideoDetailData = videoDetailData;
		if (this.mVideoDetailData != null) {
			titleTextview.setText(this.mVideoDetailData.getTitle() + "选集");
			isFinsh = "1".equals(mVideoDetailData.getFinish());
			try{
				upinfoNum = Integer.parseInt(this.mVideoDetailData.getUpinfo());
			} catch (Exception e) {
				// keep the previous episode count when it cannot be parsed
			}
			setEpisodeRange();
		}
	}

	/**
	 * Stays -1 until setEpisodeRange runs; the grid selection listener divides by it, but that
	 * listener only exists after it has been set.
	 */
	private int episodeInterval = -1;

	@SuppressLint("InflateParams")
	public void setEpisodeRange() {
		if (upinfoNum > 100) {
			episodeInterval = 100;
		} else {
			episodeInterval = 30;
		}
		createEpisodeRange(episodeInterval);
		leftLayout.removeAllViews();
		selectRangeIndex = 0;
		lastSelectRangeView = null;

		for (int i = 0; i < episodeRangeList.size(); i++) {
			EpisodeRangeBean range = episodeRangeList.get(i);
			View rangeItemView = LayoutInflater.from(mContext).inflate(
					R.layout.episode_range_item_layout, null);
			ResolutionConvertUtils.compatViews(rangeItemView);
			TextView rangeName = (TextView) rangeItemView
					.findViewById(R.id.range_title_textview);
			// An unfinished series labels each range from high to low, e.g. "75—61", while a
			// finished one reads "61—75".
			String rangeTitle = range.getMaxEpisode() + "—" + range.getMinEpisode();
			if(isFinsh){
				rangeTitle = range.getMinEpisode() + "—" + range.getMaxEpisode();
			}
			rangeName.setText(rangeTitle);
			rangeItemView.setTag(range);
			// Gives each range view a distinct id so the grid can name it as its next-focus-left
			// target.
			rangeItemView.setId(2000000 + i);
			if (i == 0) {
				lastSelectRangeView = rangeItemView;
				gridview.setNextFocusLeftId(rangeItemView.getId());
			}
			rangeItemView
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {
								if (lastSelectRangeView != null) {
									lastSelectRangeView.setActivated(false);
								}
								EpisodeRangeBean reSelectRange = (EpisodeRangeBean) v
										.getTag();
								selectRangeIndex = reSelectRange.getRangeIndex();
								
								// Maps the range to the grid cell of its first listed episode. For
								// a finished series, range 31–60 gives 30, which is episode 31.
								// For an unfinished one with 75 episodes, it gives 75 − 60 = 15,
								// which is episode 60 in the descending list.
								int position = reSelectRange.getMinEpisode() - 1;
								if(!isFinsh){
									position = upinfoNum - reSelectRange.getMaxEpisode();
								}
								gridview.smoothScrollToPosition(position);
							} else {
								// When a range loses focus, it becomes the view that pressing left
								// from the grid returns to.
								gridview.setNextFocusLeftId(v.getId());
							}
						}
					});
			rangeItemView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					EpisodeRangeBean reRange = (EpisodeRangeBean) v.getTag();
					boolean isConsume = false;
					// Pressing down on the last range is consumed, so focus cannot move below the
					// list.
					if (reRange.getRangeIndex() == episodeRangeList.size() - 1) {
						if (event.getAction() == KeyEvent.ACTION_DOWN
								&& keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
							isConsume = true;
							return isConsume;
						}
					}
					// Moving right into the grid keeps this range highlighted and records it as
					// the active one; other key events clear its highlight.
					if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						v.setActivated(true);
						lastSelectRangeView = v;
					} else {
						v.setActivated(false);
					}
					return isConsume;
				}
			});
			leftLayout.addView(rangeItemView);
		}
		final List<Integer> episodeList = new ArrayList<Integer>();
		if(isFinsh){
			for (int i = 1; i <= upinfoNum; i++) {
				episodeList.add(i);
			}
		}else{
			for (int i = upinfoNum; i > 0; i--) {
				episodeList.add(i);
			}
		}
		final EpisodeAdapter episodeAdapter = new EpisodeAdapter();
		episodeAdapter.addDataList(episodeList);
		gridview.setAdapter(episodeAdapter);

		gridview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				int selectNum = episodeList.get(position);
				// For a finished series with interval 30, episode 45 gives (45 − 1) / 30 = 1,
				// which is the second range.
				int index = (selectNum - 1) / episodeInterval;
				if(!isFinsh){
					// ranges are listed in descending order for unfinished series
					int total = episodeRangeList.size();
					// Ranges run from newest to oldest here. With 75 episodes in three ranges,
					// episode 45 gives 45 / 30 = 1, plus 1 for the remainder, so index 3 − 2 = 1,
					// which is range 31–60.
					index = total - (selectNum / episodeInterval + ((selectNum % episodeInterval != 0)?1:0));
				}
				if (index != selectRangeIndex && lastSelectRangeView != null) {
					lastSelectRangeView.setActivated(false);
					int rangeItemHeight = lastSelectRangeView.getHeight();
					int rangeItemSize = leftLayout.getChildCount();
					if (index <= rangeItemSize - 1) {
						View rangeView = leftLayout.getChildAt(index);
						if (rangeView != null) {
							rangeView.setActivated(true);
							lastSelectRangeView = rangeView;
							gridview.setNextFocusLeftId(lastSelectRangeView
									.getId());
							// Moving down scrolls the range column by one item once the new item's
							// bottom would pass the visible height. Moving up scrolls back by one
							// item when the items from the new one downward overflow it.
							if (index > selectRangeIndex
									&& ((index + 1) * rangeItemHeight > scrollView
											.getHeight())) {
								scrollView.smoothScrollBy(0, rangeItemHeight);
							} else if (index < selectRangeIndex
									&& ((rangeItemSize - index)
											* rangeItemHeight > scrollView
												.getHeight())) {
								scrollView.smoothScrollBy(0, -rangeItemHeight);
							}
							selectRangeIndex = index;
						}
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked number is stored as playNum before the listener is told, so the grid
				// marker is already updated when the callback runs.
				Integer item = episodeAdapter.getObjectItem(position);
				setPlayNum(item);
				if (episodeNumClickListener != null) {
					episodeNumClickListener.onEpisodeClick(item);
				}
			}
		});
	}

	private void createEpisodeRange(int interval) {
		if (episodeRangeList != null && episodeRangeList.size() > 0) {
			episodeRangeList.clear();
		}
		// Adds one more range for a partial block. For example, 75 episodes with interval 30 gives
		// 2 full blocks plus a remainder of 15, so 3 ranges. A count of 0 yields no ranges.
		int mod = upinfoNum % interval;
		int eposideRangeNum = upinfoNum / interval;
		if (mod != 0) {
			eposideRangeNum++;
		}
		if(isFinsh){
			// A finished series lists the ranges as 1–30, 31–60 and 61–75, with the last maximum
			// capped at the episode count.
			for (int j = 0; j < eposideRangeNum; j++) {
				EpisodeRangeBean eposideRange = new EpisodeRangeBean();
				eposideRange.setRangeIndex(j);
				eposideRange.setMinEpisode(j * interval + 1);
				eposideRange
						.setMaxEpisode((upinfoNum < (j * interval + interval))?upinfoNum:(j * interval + interval));
				episodeRangeList.add(eposideRange);
			}
		}else{
			// An unfinished series counts j downward, so index 0 holds the newest range, 61–75,
			// followed by 31–60 and 1–30.
			for (int j = eposideRangeNum; j > 0; j--) {
				EpisodeRangeBean eposideRange = new EpisodeRangeBean();
				eposideRange.setRangeIndex(eposideRangeNum - j);
				eposideRange.setMinEpisode(j * interval - interval + 1);
				eposideRange
						.setMaxEpisode((upinfoNum < j * interval)?upinfoNum:(j * interval));
				episodeRangeList.add(eposideRange);
			}
		}
	}

	/**
	 * Holds one range's position in the left column and its inclusive first and last episode
	 * numbers.
	 */
	class EpisodeRangeBean {
		private int rangeIndex;
		private int minEpisode;
		private int maxEpisode;

		public int getMinEpisode() {
			return minEpisode;
		}

		public int getRangeIndex() {
			return rangeIndex;
		}

		public void setRangeIndex(int rangeIndex) {
			this.rangeIndex = rangeIndex;
		}

		public void setMinEpisode(int minEpisode) {
			this.minEpisode = minEpisode;
		}

		public int getMaxEpisode() {
			return maxEpisode;
		}

		public void setMaxEpisode(int maxEpisode) {
			this.maxEpisode = maxEpisode;
		}
	}

	class EpisodeAdapter extends AbsListAdapter<Integer> {

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.episode_gridview_item_layout, null);
				ResolutionConvertUtils.compatViews(convertView);
				holder.mTitle = (TextView) convertView
						.findViewById(R.id.textview);
				holder.mImage = (ImageView) convertView
						.findViewById(R.id.imageview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Integer item = mDataList.get(position);
			String title = String.valueOf(item);
			// Only the cell equal to playNum shows the image. Its label gains one trailing space
			// above 99 and three above 999.
			if (playNum == item) {
				if (item > 999) {
					title += "   ";
				} else if (item > 99) {
					title += " ";
				}
				holder.mImage.setVisibility(View.VISIBLE);
			} else {
				holder.mImage.setVisibility(View.GONE);
			}
			holder.mTitle.setText(title);
			return convertView;
		}
	}

	public static final class ViewHolder {
		TextView mTitle;
		ImageView mImage;
	}

	private EpisodeNumClickListener episodeNumClickListener;

	public void setOnEpisodeNumClickListener(
			EpisodeNumClickListener episodeNumClickListener) {
		this.episodeNumClickListener = episodeNumClickListener;
	}

	private int selectRangeIndex = 0;
	private View lastSelectRangeView = null;

	/**
	 * Restores the highlight on the remembered range view, which may have been cleared while the
	 * dialog was hidden, and moves focus to the grid.
	 */
	@Override
	public void show() {
		super.show();
		if (lastSelectRangeView != null) {
			lastSelectRangeView.setActivated(true);
		}
		if (gridview != null) {
			gridview.requestFocus();
		}
	}

}
