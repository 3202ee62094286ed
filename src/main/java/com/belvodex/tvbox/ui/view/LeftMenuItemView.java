/*
 * Focusable, clickable menu entry that inflates left_menu_list_item and forwards text, padding,
 * icon and background settings to the TextView with id text. Its own selected state, set through
 * setSelected, drives the selector background set in the constructor.
 */
package com.belvodex.tvbox.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvodex.tvbox.R;

/**
 * 左侧Menu列表控件
 * 
 */
public class LeftMenuItemView extends LinearLayout {
	private Context context;
	private RelativeLayout mRelRoot;// 根Layout
	private TextView text;// item标题
	private LayoutInflater mInflater;

	public LeftMenuItemView(Context context) {
		super(context);
		this.context = context;
		mInflater = LayoutInflater.from(context);
		// Inflating with a null root drops the layout's own root parameters, so explicit
		// MATCH_PARENT parameters are supplied when adding it.
		mRelRoot = (RelativeLayout) mInflater.inflate(
				R.layout.left_menu_list_item, null);
		this.addView(mRelRoot, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		text = (TextView) mRelRoot.findViewById(R.id.text);
		this.setFocusable(true);
		this.setClickable(true);
		setBackgroundResource(R.drawable.left_menu_item_selector);
	}

	/**
	 * 设置标题
	 */
	public void setText(String string) {
		text.setText(string);
	}

	/**
	 * 设置左边缩进
	 */
	public void setTextPadding(int pad) {
		text.setPadding(pad, 0, 0, 0);
	}

	/**
	 * 设置左边图片
	 */
	public void setDrawableLeft(Drawable icon) {
		text.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
	}

	/**
	 * 设置背景
	 * 
	 * @param resId
	 */
	public void setBackgroud(int resId) {
		// The resource goes on the title TextView, not on this view, whose background stays the
		// selector.
		text.setBackgroundResource(resId);
	}

	/**
	 * 设置选中状态
	 */
	public void setSelected(boolean preSelected, boolean disabled, int type) {
		// Every branch sets white text. The disabled branch leaves text size and any running
		// animation untouched. The other branches set text_size_26dp and clear animations on the
		// title. Only preSelected together with type 1 marks the item selected.
		if (disabled) {
			text.setTextColor(this.context.getResources().getColor(
					R.color.white));
			this.setSelected(false);
		} else if (preSelected && type == 1) {
			text.setTextColor(this.context.getResources()
					.getColor(R.color.white));
			// getDimension already returns pixels, so the unit is PX to avoid scaling a second
			// time.
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.context.getResources()
			.getDimension(com.belvodex.tvbox.R.dimen.text_size_26dp));
			this.setSelected(true);
			text.clearAnimation();
		} else {
			text.setTextColor(this.context.getResources().getColor(
					R.color.white));
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.context.getResources()
					.getDimension(com.belvodex.tvbox.R.dimen.text_size_26dp));
			this.setSelected(false);
			text.clearAnimation();
		}

	}

	public void setSelectedTrue() {
		this.setSelected(true);
	}
}
