/*
 * Hosts a single HomePageView, full width and content height, and registers itself as that page's
 * edge listener. When the item at position 0 reaches either edge, the page is scrolled sideways by
 * 82.3% of the screen width. The only constructor takes attributes, as XML inflation supplies
 * them.
 */
package com.belvodex.tvbox.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.belvodex.tvbox.utils.ScreenUtils;
import com.belvodex.tvbox.utils.LogUtils;

import java.util.ArrayList;

public class HomePageContainer extends FrameLayout implements AbsHomePageView.OnItemHorizontalMoveListener{

	private final String TAG= this.getClass().getName();

	private HomePageView mPage;//首页信息
	/**
	 * Index 0 holds the page created in initView; the edge handlers read it from here.
	 */
	private ArrayList<View> mViews=new ArrayList<>();

	public HomePageView getHomePage() {
		return mPage;
	}

	public HomePageContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setClipChildren(false);
             initView();
	}

	private void initView(){
		FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		mPage=new HomePageView(getContext());
		mPage.setLayoutParams(params);
		this.addView(mPage);

		mViews.add(mPage);
		mPage.setOnItemHorizontalMoveListener(this);
	}

	@Override
	public boolean moveLeft(int position, State state) {
		LogUtils.log(TAG, "向左滑动");
		// With a 1920 px screen the page moves by 1580 px (1920 × 0.823 = 1580.16, truncated),
		// taking 790 ms in smoothScrollTo.
		if (position==0){
			((AbsHomePageView) mViews.get(0)).smoothScrollTo((int)(ScreenUtils.getScreenWidth()*0.823));
		}
		// Returning false leaves the edge move unconsumed for the caller.
		return false;
	}

	@Override
	public boolean moveRight(int position, State state) {
		LogUtils.log(TAG, "向右滑动");
		if (position==0){
			((AbsHomePageView) mViews.get(0)).smoothScrollTo(-(int)(ScreenUtils.getScreenWidth()*0.823));
		}
		return false;
	}
}
