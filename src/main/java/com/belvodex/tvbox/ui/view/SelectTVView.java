/*
 * Builds a three-group filter menu for a TV-series channel and loads video pages filtered by the
 * chosen items. initMenuView inflates the menu, gathers each group's items into an array, attaches
 * the shared listeners and marks the first item of each group selected. A click goes through
 * setMenuItemState, which moves that group's selection and turns the selected items' tags into
 * mCat, mArea and mYear; getNewData then requests the first 24 results. getMoreData requests the
 * next range starting at mCount. initMenuView must run before the other methods, since they all
 * read the arrays or selections it fills.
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

public class SelectTVView extends SelectViewBase {


	/*  按条件筛选过滤，选项item功能及显示
	 *   第一步：将电视剧类型选项用TextView 写到 select_view_tv_menu.xml
	 *   第二步: 将选择item加到对应数组中
	 */

	private MenuItemOnClikListener mClikListener;

	private KeyListener mKeyListener;

	private TextView mSelectedItem1;
	private TextView mSelectedItem2;
	private TextView mSelectedItem3;
	private TextView[] mTextsGroup1;
	private TextView[] mTextsGroup2;
	private TextView[] mTextsGroup3;

	public SelectTVView(Context context, int position) {
		super(context, position);
	}

	public SelectTVView(Context context, AttributeSet attrs, int position) {
		super(context, position);
	}

	public SelectTVView(Context context, AttributeSet attrs, int position,
						int defStyle) {
		super(context, attrs, position);
	}

	@Override
	protected void initMenuView()
	{
		mClikListener = new MenuItemOnClikListener(this);
		mKeyListener = new KeyListener(this);

		// The menu is added to mMenuContainer, but the items below are looked up through
		// mMainView, so the lookups depend on the menu being reachable from mMainView.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.select_view_tv_menu, null);

		mMenuContainer.addView(view);

		// Array sizes must match the item counts in the layout: 20, 10 and 11. An id that is not
		// found leaves a null entry, and the listener loops below would then throw a
		// NullPointerException.
		mTextsGroup1 = new TextView[20];
		mTextsGroup1[0] = (TextView) mMainView.findViewById(R.id.text_group1_01);
		mTextsGroup1[1] = (TextView) mMainView.findViewById(R.id.text_group1_02);
		mTextsGroup1[2] = (TextView) mMainView.findViewById(R.id.text_group1_03);
		mTextsGroup1[3] = (TextView) mMainView.findViewById(R.id.text_group1_04);
		mTextsGroup1[4] = (TextView) mMainView.findViewById(R.id.text_group1_05);

		mTextsGroup1[5] = (TextView) mMainView.findViewById(R.id.text_group1_06);
		mTextsGroup1[6] = (TextView) mMainView.findViewById(R.id.text_group1_07);
		mTextsGroup1[7] = (TextView) mMainView.findViewById(R.id.text_group1_08);
		mTextsGroup1[8] = (TextView) mMainView.findViewById(R.id.text_group1_09);
		mTextsGroup1[9] = (TextView) mMainView.findViewById(R.id.text_group1_10);

		mTextsGroup1[10] = (TextView) mMainView.findViewById(R.id.text_group1_11);
		mTextsGroup1[11] = (TextView) mMainView.findViewById(R.id.text_group1_12);
		mTextsGroup1[12] = (TextView) mMainView.findViewById(R.id.text_group1_13);
		mTextsGroup1[13] = (TextView) mMainView.findViewById(R.id.text_group1_14);
		mTextsGroup1[14] = (TextView) mMainView.findViewById(R.id.text_group1_15);

		mTextsGroup1[15] = (TextView) mMainView.findViewById(R.id.text_group1_16);
		mTextsGroup1[16] = (TextView) mMainView.findViewById(R.id.text_group1_17);
		mTextsGroup1[17] = (TextView) mMainView.findViewById(R.id.text_group1_18);
		mTextsGroup1[18] = (TextView) mMainView.findViewById(R.id.text_group1_19);
		mTextsGroup1[19] = (TextView) mMainView.findViewById(R.id.text_group1_20);

		mTextsGroup2 = new TextView[10];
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

		mTextsGroup3 = new TextView[11];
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

		for(int i=0;i<mTextsGroup1.length;i++)
		{
			mTextsGroup1[i].setOnClickListener(mClikListener);
		}

		for(int i=0;i<mTextsGroup2.length;i++)
		{
			mTextsGroup2[i].setOnClickListener(mClikListener);
		}

		for(int i=0;i<mTextsGroup3.length;i++)
		{
			mTextsGroup3[i].setOnClickListener(mClikListener);
		}

		for(int i=0;i<mTextsGroup1.length;i++)
		{
			mTextsGroup1[i].setOnKeyListener(mKeyListener);
		}

		for(int i=0;i<mTextsGroup2.length;i++)
		{
			mTextsGroup2[i].setOnKeyListener(mKeyListener);
		}

		for(int i=0;i<mTextsGroup3.length;i++)
		{
			mTextsGroup3[i].setOnKeyListener(mKeyListener);
		}
		// Index 0 of each group starts selected, so every array must be non-empty; after this,
		// selection changes only through setMenuItemState.
		mSelectedItem1 = mTextsGroup1[0];
		mSelectedItem2 = mTextsGroup2[0];
		mSelectedItem3 = mTextsGroup3[0];
		mSelectedItem1.setSelected(true);
		mSelectedItem2.setSelected(true);
		mSelectedItem3.setSelected(true);
	}

	@Override
	public void getMoreData() {
		// Continues from the count already loaded. With mCount at 24, the request covers positions
		// 24 to 48, and the reply goes to listener_more rather than listener.
		mBgn = mCount;
		int end = mCount + 24;
		String bgn = String.valueOf(mBgn);
		String ed = String.valueOf(end);
		TaskRunner.execute(
				ApiClient.getInstance().getVideoList(mChannelId,mCat,mArea,mYear,bgn,ed,"sx")
				, listener_more);
	}

	@Override
	protected void getNewData()
	{
		// Restarts at position 0 with a range of 24, and the reply goes to listener rather than
		// listener_more.
		mBgn = 0;
		String bgn = String.valueOf(mBgn);
		String ed = String.valueOf(24);
		TaskRunner.execute(
				ApiClient.getInstance().getVideoList(mChannelId,mCat,mArea,mYear,bgn,ed,"sx")
				, listener);
	}

	@Override
	public void setDefaultFocus() {
		mTextsGroup1[0].requestFocus();
	}

	/**
	 * Finds the clicked item's group by comparing view ids against each array. An id found in no
	 * group leaves current_group at -1, so no selection moves, but the filters and label are still
	 * rebuilt from the current selections.
	 */
	final void setMenuItemState(View v)
	{
		TextView item = (TextView) v;
		int current_group = -1;
		for(int i=0;i<mTextsGroup1.length;i++)
		{
			if(item.getId() == mTextsGroup1[i].getId())
			{
				current_group = 1;
			}
		}
		for(int i=0;i<mTextsGroup2.length;i++)
		{
			if(item.getId() == mTextsGroup2[i].getId())
			{
				current_group = 2;
			}
		}
		for(int i=0;i<mTextsGroup3.length;i++)
		{
			if(item.getId() == mTextsGroup3[i].getId())
			{
				current_group = 3;
			}
		}

		// The group's previous item is deselected before the new one is selected, so each group
		// keeps exactly one selected item.
		switch(current_group)
		{
			case 1:
				mSelectedItem1.setSelected(false);
				mSelectedItem1 = item;
				mSelectedItem1.setSelected(true);
				break;
			case 2:
				mSelectedItem2.setSelected(false);
				mSelectedItem2 = item;
				mSelectedItem2.setSelected(true);
				break;
			case 3:
				mSelectedItem3.setSelected(false);
				mSelectedItem3 = item;
				mSelectedItem3.setSelected(true);
				break;
			default:
				break;
		}

		// Tags are read through String.valueOf, so an item without a tag yields the string "null"
		// as its filter value.
		mCat = String.valueOf(mSelectedItem1.getTag());
		mArea = String.valueOf(mSelectedItem2.getTag());
		mYear = String.valueOf(mSelectedItem3.getTag());

		// Joins the three item texts with the separator, so texts A, B and C give "A  +  B  +  C".
		String selection1 = mSelectedItem1.getText().toString() + "  +  ";
		String selection2 = mSelectedItem2.getText().toString() + "  +  ";
		String selection3 = mSelectedItem3.getText().toString();
		mFilterConditions = selection1 + selection2 + selection3;

		// Removes every occurrence of the escaped label text, first together with its trailing
		// separator and then on its own. It then strips a separator left at the end. For example,
		// label L in groups 1 and 3 with B in group 2 goes from "L  +  B  +  L" to "B  +  L", then
		// "B  +  ", then "B". L in all three groups leaves an empty string.
		String pre = "\u5168\u90e8" + "  +  ";
		if(mFilterConditions.contains(pre)||mFilterConditions.contains("\u5168\u90e8"))
		{
			mFilterConditions = mFilterConditions.replace(pre, "");
			mFilterConditions = mFilterConditions.replace("\u5168\u90e8", "");
			if(mFilterConditions.lastIndexOf("  +  ")+"  +  ".length()==mFilterConditions.length())
			{
				// Trims only when at least one character would remain, so a summary that is just
				// the separator is left as it is.
				if((mFilterConditions.length()-"  +  ".length())>=1)
				mFilterConditions = mFilterConditions.substring(0, mFilterConditions.length()-"  +  ".length());
			}

		}

	}

}
