/*
 * Builds a three-row cartoon filter menu and loads cartoon lists for the chosen filters.
 * initMenuView inflates the rows and wires one click listener and one key listener to every item.
 * A click goes through setMenuItemState, which moves the row's selection and rewrites mSort, mCat,
 * mArea and the caption mFilterConditions. getNewData then asks ApiClient for the first page.
 * getMoreData asks for the next page, starting at mCount. initMenuView must run before any click,
 * key or focus call, because each of them reads the arrays it fills.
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

public class SelectCartoonView extends SelectViewBase {

	private SelectCartoonKeyListener mKeyListener;

	private SelectCartoonMenuItemOnClikListener mClikListener;

	/**
	 * The sort row: two items, the first of which starts selected.
	 */
	private TextView mTextsGroup1[];

	/**
	 * The category row: 29 items, filled by id from text_group2_01 to text_group2_29.
	 */
	private TextView mTextsGroup2[];

	/**
	 * The area row: four items.
	 */
	private TextView mTextsGroup3[];

	/**
	 * The one selected item per row. Its tag feeds the query and its text feeds the caption.
	 */
	private TextView mSelectedItem1;

	private TextView mSelectedItem2;

	private TextView mSelectedItem3;

	public SelectCartoonView(Context context, int defStyle) {
		super(context, defStyle);
	}

	public SelectCartoonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SelectCartoonView(Context context, AttributeSet attrs, int defStyle,
			int layoutResId) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initMenuView() {
		mClikListener = new SelectCartoonMenuItemOnClikListener(this);
		mKeyListener = new SelectCartoonKeyListener(this);
		// The menu is inflated into mMenuContainer, but the items are looked up through mMainView.
		// The lookups find them only while mMenuContainer sits inside mMainView's hierarchy.
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.select_view_cartoon_menu, null);
		mMenuContainer.addView(v);

		// Each item is cast to TextView, so every id listed here must name a TextView in the
		// inflated layout.
		mTextsGroup1 = new TextView[2];
		mTextsGroup1[0] = (TextView) mMainView.findViewById(R.id.text_group1_01);
		mTextsGroup1[1] = (TextView) mMainView.findViewById(R.id.text_group1_02);

		mTextsGroup2 = new TextView[29];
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
		mTextsGroup2[19] = (TextView) mMainView.findViewById(R.id.text_group2_20);
		mTextsGroup2[20] = (TextView) mMainView.findViewById(R.id.text_group2_21);
		mTextsGroup2[21] = (TextView) mMainView.findViewById(R.id.text_group2_22);
		mTextsGroup2[22] = (TextView) mMainView.findViewById(R.id.text_group2_23);
		mTextsGroup2[23] = (TextView) mMainView.findViewById(R.id.text_group2_24);
		mTextsGroup2[24] = (TextView) mMainView.findViewById(R.id.text_group2_25);
		mTextsGroup2[25] = (TextView) mMainView.findViewById(R.id.text_group2_26);
		mTextsGroup2[26] = (TextView) mMainView.findViewById(R.id.text_group2_27);
		mTextsGroup2[27] = (TextView) mMainView.findViewById(R.id.text_group2_28);
		mTextsGroup2[28] = (TextView) mMainView.findViewById(R.id.text_group2_29);

		mTextsGroup3 = new TextView[4];
		mTextsGroup3[0] = (TextView) mMainView.findViewById(R.id.text_group3_01);
		mTextsGroup3[1] = (TextView) mMainView.findViewById(R.id.text_group3_02);
		mTextsGroup3[2] = (TextView) mMainView.findViewById(R.id.text_group3_03);
		mTextsGroup3[3] = (TextView) mMainView.findViewById(R.id.text_group3_04);

		for (int i = 0; i < mTextsGroup1.length; i++) {
			mTextsGroup1[i].setOnClickListener(mClikListener);
		}

		for (int i = 0; i < mTextsGroup2.length; i++) {
			mTextsGroup2[i].setOnClickListener(mClikListener);
		}

		for (int i = 0; i < mTextsGroup3.length; i++) {
			mTextsGroup3[i].setOnClickListener(mClikListener);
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

		// This marks the first item of each row as selected but does not copy its tag into mSort,
		// mCat or mArea. Those fields change only in setMenuItemState.
		mSelectedItem1 = mTextsGroup1[0];
		mSelectedItem2 = mTextsGroup2[0];
		mSelectedItem3 = mTextsGroup3[0];

		mSelectedItem1.setSelected(true);
		mSelectedItem2.setSelected(true);
		mSelectedItem3.setSelected(true);

	}

	@Override
	public void getMoreData() {
		// Pages start where the loaded list ends. For example, with mCount at 48 the request sends
		// bgn "48" and end "72", and the result goes to listener_more rather than listener.
		mBgn = mCount;
		int endIndex = mCount + 24;
		final String bgn = String.valueOf(mBgn);
		final String end = String.valueOf(endIndex);
		TaskRunner.execute(ApiClient.getInstance().getCartoonList(mChannelId, mSort, mCat, mArea,
				bgn, end, "sx"), listener_more);
	}

	@Override
	protected void getNewData() {
		// A filter change always restarts from offset 0 with end 24, and the result goes to
		// listener.
		mBgn = 0;
		final String bgn = String.valueOf(mBgn);
		final String end = String.valueOf(24);
		TaskRunner.execute(ApiClient.getInstance().getCartoonList(mChannelId, mSort, mCat, mArea,
				bgn, end, "sx"), listener);
	}

	@Override
	public void setDefaultFocus() {
		mTextsGroup1[0].requestFocus();
	}

	/**
	 * Finds which row holds the clicked item by comparing ids in all three arrays. A later row's
	 * match overwrites an earlier one. The row's old item is then deselected and the clicked item
	 * becomes that row's selection. If no row matches, index stays -1 and no selection changes,
	 * but the fields below are still recomputed.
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
		default:
			break;
		}

		// The tag is turned into a string with String.valueOf, so an item without a tag gives the
		// string "null".
		mSort = String.valueOf(mSelectedItem1.getTag());
		mCat = String.valueOf(mSelectedItem2.getTag());
		mArea = String.valueOf(mSelectedItem3.getTag());

		// The caption joins only the category and area texts. The sort row changes the query but
		// never the caption.
		String str1 = mSelectedItem2.getText().toString() + "  +  ";
		String str2 = mSelectedItem3.getText().toString();
		mFilterConditions = str1 + str2;

		// Strips "全部" entries from the caption. Worked cases: "A  +  全部" becomes "A  +  ", and the
		// trailing separator is then cut to give "A". "全部  +  B" becomes "B". "全部  +  全部" ends as
		// "", and the length check leaves "" as it is.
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
