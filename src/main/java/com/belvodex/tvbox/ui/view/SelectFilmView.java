/*
 * Builds a four-row film filter menu and loads film lists for the chosen filters. initMenuView
 * inflates the rows and attaches one click listener and one key listener to each item. A click
 * runs setMenuItemState, which moves that row's selection and rewrites mSort, mCat, mArea, mYear
 * and the caption mFilterConditions. After that, getNewData requests the first page. getMoreData
 * continues from mCount. The arrays are filled only in initMenuView, so it must run before any
 * click, key or setDefaultFocus call.
 */
package com.belvodex.tvbox.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.api.ApiClient;
import com.belvodex.tvbox.task.TaskRunner;

public class SelectFilmView extends SelectViewBase {

	private SelectFilmKeyListener mKeyListener;

	private SelectFilmMenuItemOnClikListener mClikListener;

	/**
	 * The sort row: three items, with item 0 selected at start.
	 */
	private TextView mTextsGroup1[];

	/**
	 * The category row: 19 items, filled by id from text_group2_01 to text_group2_19.
	 */
	private TextView mTextsGroup2[];

	/**
	 * The area row: 12 items.
	 */
	private TextView mTextsGroup3[];

	/**
	 * The year row: eight items.
	 */
	private TextView mTextsGroup4[];

	/**
	 * The selected item of each row. Its tag goes into the query and, for rows 2 to 4, its text
	 * goes into the caption.
	 */
	private TextView mSelectedItem1;

	private TextView mSelectedItem2;

	private TextView mSelectedItem3;

	private TextView mSelectedItem4;

	public SelectFilmView(Context context, int defStyle) {
		super(context, defStyle);
	}

	public SelectFilmView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SelectFilmView(Context context, AttributeSet attrs, int defStyle,
			int layoutResId) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initMenuView() {
		mClikListener = new SelectFilmMenuItemOnClikListener(this);
		mKeyListener = new SelectFilmKeyListener(this);
		// The layout is added to mMenuContainer, while the lookups below search mMainView. This
		// works only while the container is inside mMainView.
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.select_view_film_menu, null);
		mMenuContainer.addView(v);

		// The array lengths must match the ids in the layout. Each element is cast to TextView,
		// and each one later gets listeners, so every id must resolve to a TextView.
		mTextsGroup1 = new TextView[3];
		mTextsGroup1[0] = (TextView) mMainView.findViewById(R.id.text_group1_01);
		mTextsGroup1[1] = (TextView) mMainView.findViewById(R.id.text_group1_02);
		mTextsGroup1[2] = (TextView) mMainView.findViewById(R.id.text_group1_03);

		mTextsGroup2 = new TextView[19];
		mTextsGroup2[0] = (TextView) mMainView.findViewById(R.id.text_group2_01);
		mTextsGroup2[1] = (TextView) mMainView.findViewById(R.id.text_group2_02);
		mTextsGroup2[2] = (TextView) mMainView.findViewById(R.id.text_group2_03);
		mTextsGroup2[3] = (TextView) mMainView.findViewById(R.id.text_group2_04);
		mTextsGroup2[4] = (TextView) mMainView.findViewById(R.id.text_group2_05);
		mTextsGroup2[5] = (TextView) mMainView.findViewById(R.id.text_group2_06);
		mTextsGroup2[6] = (TextView) mMainView.findViewById(R.id.text_group2_07);
		mTextsGroup2[7] = (TextView) mMainView.findViewById(R.id.text_group2_08);
		mTextsGroup2[8] = (TextView) mMainView.findViewById(R.id.text_group2_09);
		mTextsGroup2[9] = (TextView) mMainView.findViewById(R.id.text_group2_10);
		mTextsGroup2[10] = (TextView) mMainView.findViewById(R.id.text_group2_11);
		mTextsGroup2[11] = (TextView) mMainView.findViewById(R.id.text_group2_12);
		mTextsGroup2[12] = (TextView) mMainView.findViewById(R.id.text_group2_13);
		mTextsGroup2[13] = (TextView) mMainView.findViewById(R.id.text_group2_14);
		mTextsGroup2[14] = (TextView) mMainView.findViewById(R.id.text_group2_15);
		mTextsGroup2[15] = (TextView) mMainView.findViewById(R.id.text_group2_16);
		mTextsGroup2[16] = (TextView) mMainView.findViewById(R.id.text_group2_17);
		mTextsGroup2[17] = (TextView) mMainView.findViewById(R.id.text_group2_18);
		mTextsGroup2[18] = (TextView) mMainView.findViewById(R.id.text_group2_19);

		mTextsGroup3 = new TextView[12];
		mTextsGroup3[0] = (TextView) mMainView.findViewById(R.id.text_group3_01);
		mTextsGroup3[1] = (TextView) mMainView.findViewById(R.id.text_group3_02);
		mTextsGroup3[2] = (TextView) mMainView.findViewById(R.id.text_group3_03);
		mTextsGroup3[3] = (TextView) mMainView.findViewById(R.id.text_group3_04);
		mTextsGroup3[4] = (TextView) mMainView.findViewById(R.id.text_group3_05);
		mTextsGroup3[5] = (TextView) mMainView.findViewById(R.id.text_group3_06);
		mTextsGroup3[6] = (TextView) mMainView.findViewById(R.id.text_group3_07);
		mTextsGroup3[7] = (TextView) mMainView.findViewById(R.id.text_group3_08);
		mTextsGroup3[8] = (TextView) mMainView.findViewById(R.id.text_group3_09);
		mTextsGroup3[9] = (TextView) mMainView.findViewById(R.id.text_group3_10);
		mTextsGroup3[10] = (TextView) mMainView.findViewById(R.id.text_group3_11);
		mTextsGroup3[11] = (TextView) mMainView.findViewById(R.id.text_group3_12);

		mTextsGroup4 = new TextView[8];
		mTextsGroup4[0] = (TextView) mMainView.findViewById(R.id.text_group4_01);
		mTextsGroup4[1] = (TextView) mMainView.findViewById(R.id.text_group4_02);
		mTextsGroup4[2] = (TextView) mMainView.findViewById(R.id.text_group4_03);
		mTextsGroup4[3] = (TextView) mMainView.findViewById(R.id.text_group4_04);
		mTextsGroup4[4] = (TextView) mMainView.findViewById(R.id.text_group4_05);
		mTextsGroup4[5] = (TextView) mMainView.findViewById(R.id.text_group4_06);
		mTextsGroup4[6] = (TextView) mMainView.findViewById(R.id.text_group4_07);
		mTextsGroup4[7] = (TextView) mMainView.findViewById(R.id.text_group4_08);

		for (int i = 0; i < mTextsGroup1.length; i++) {
			mTextsGroup1[i].setOnClickListener(mClikListener);
		}

		for (int i = 0; i < mTextsGroup2.length; i++) {
			mTextsGroup2[i].setOnClickListener(mClikListener);
		}

		for (int i = 0; i < mTextsGroup3.length; i++) {
			mTextsGroup3[i].setOnClickListener(mClikListener);
		}

		for (int i = 0; i < mTextsGroup4.length; i++) {
			mTextsGroup4[i].setOnClickListener(mClikListener);
		}

		for (int i = 0; i < mTextsGroup1.length; i++) {
			mTextsGroup1[i].setOnKeyListener(mKeyListener);
		}

		for (int i = 0; i < mTextsGroup2.length; i++) {
			mTextsGroup2[i].setOnKeyListener(mKeyListener);
		}

		for (int i = 0; i < mTextsGroup3.length; i++) {
			mTextsGroup3[i].setOnKeyListener(mKeyListener);
		}

		for (int i = 0; i < mTextsGroup4.length; i++) {
			mTextsGroup4[i].setOnKeyListener(mKeyListener);
		}

		// Only the selected state is set here. mSort, mCat, mArea and mYear keep their earlier
		// values until the first setMenuItemState call.
		mSelectedItem1 = mTextsGroup1[0];
		mSelectedItem2 = mTextsGroup2[0];
		mSelectedItem3 = mTextsGroup3[0];
		mSelectedItem4 = mTextsGroup4[0];

		mSelectedItem1.setSelected(true);
		mSelectedItem2.setSelected(true);
		mSelectedItem3.setSelected(true);
		mSelectedItem4.setSelected(true);
	}

	@Override
	protected void getNewData() {
		// A new filter always fetches from offset 0 with end 24 into listener, so the first page
		// replaces rather than appends.
		mBgn = 0;
		final String bgn = String.valueOf(mBgn);
		final String end = String.valueOf(24);
		TaskRunner.execute(ApiClient.getInstance().getFilmList(mChannelId, mSort,
				mCat, mArea, mYear, bgn, end, "sx"), listener);
	}

	@Override
	public void getMoreData() {
		// Continues from the current count. For example, mCount 24 sends bgn "24" and end "48".
		// The result goes to listener_more.
		mBgn = mCount;
		int endIndex = mCount + 24;
		final String bgn = String.valueOf(mBgn);
		final String end = String.valueOf(endIndex);
		TaskRunner.execute(ApiClient.getInstance().getFilmList(mChannelId, mSort,
				mCat, mArea, mYear, bgn, end, "sx"), listener_more);
	}

	@Override
	public void setDefaultFocus() {
		// Initial focus goes to the first category item, not the sort row as in the cartoon view.
		mTextsGroup2[0].requestFocus();
	}

	/**
	 * Finds the clicked item's row by id across all four arrays. A match in a later row overwrites
	 * an earlier one. Only that row's selection moves. If no row matches, index stays -1 and every
	 * selection is left alone, but the query fields and caption are rebuilt anyway.
	 */
	final void setMenuItemState(View v) {
		TextView selectedItem = (TextView) v;
		int index = -1;
		for (int j = 0; j < mTextsGroup1.length; j++) {
			if (selectedItem.getId() == mTextsGroup1[j].getId()) {

				index = 1;
			}
		}
		for (int j = 0; j < mTextsGroup2.length; j++) {
			if (selectedItem.getId() == mTextsGroup2[j].getId()) {

				index = 2;
			}
		}
		for (int j = 0; j < mTextsGroup3.length; j++) {
			if (selectedItem.getId() == mTextsGroup3[j].getId()) {

				index = 3;
			}
		}
		for (int j = 0; j < mTextsGroup4.length; j++) {
			if (selectedItem.getId() == mTextsGroup4[j].getId()) {

				index = 4;
			}
		}

		switch (index) {
		case 1:
			mSelectedItem1.setSelected(false);
			mSelectedItem1 = selectedItem;
			mSelectedItem1.setSelected(true);
			break;
		case 2:
			mSelectedItem2.setSelected(false);
			mSelectedItem2 = selectedItem;
			mSelectedItem2.setSelected(true);
			break;
		case 3:
			mSelectedItem3.setSelected(false);
			mSelectedItem3 = selectedItem;
			mSelectedItem3.setSelected(true);
			break;
		case 4:
			mSelectedItem4.setSelected(false);
			mSelectedItem4 = selectedItem;
			mSelectedItem4.setSelected(true);
			break;
		default:
			break;
		}

		// Each tag passes through String.valueOf, so a missing tag becomes the text "null" in the
		// query.
		mSort = String.valueOf(mSelectedItem1.getTag());
		mCat = String.valueOf(mSelectedItem2.getTag());
		mArea = String.valueOf(mSelectedItem3.getTag());
		mYear = String.valueOf(mSelectedItem4.getTag());

		// The caption lists category, area and year. The sort row is left out.
		String str1 = mSelectedItem2.getText().toString() + "  +  ";
		String str2 = mSelectedItem3.getText().toString() + "  +  ";
		String str3 = mSelectedItem4.getText().toString();
		mFilterConditions = str1 + str2 + str3;

		// Removes "全部" entries and their separators. Worked cases: "A  +  全部  +  C" gives "A  +
		// C". "A  +  B  +  全部" gives "A  +  B  +  ", which is trimmed to "A  +  B". When all three
		// parts are "全部", the result is "".
		if (mFilterConditions.contains("全部" + "  +  ")||mFilterConditions.contains("全部")) {
			mFilterConditions = mFilterConditions.replace("全部" + "  +  ", "");
			mFilterConditions = mFilterConditions.replace("全部", "");
			if (mFilterConditions.lastIndexOf("  +  ") == (mFilterConditions
					.length() - "  +  ".length())
					&& mFilterConditions.length() - "  +  ".length() >= 1) {
				mFilterConditions = mFilterConditions.substring(0,
						mFilterConditions.length() - "  +  ".length());
			}
		}

	}

}
