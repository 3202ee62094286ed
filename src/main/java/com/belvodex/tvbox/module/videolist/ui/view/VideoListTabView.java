/*
 * Builds a horizontal strip of VideoListTabItemView tabs from a Category and tracks the selected
 * tab as D-pad focus moves. setData creates one tab per item, chains their left/right focus ids
 * and installs a focus listener. That listener styles the tabs, records selectId and reports a
 * newly focused category to the RefreahUILister. Lost focus is restyled later through mHandler, so
 * the chosen tab stays marked when focus leaves the strip.
 */
package com.belvodex.tvbox.module.videolist.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.model.Category;
import com.belvodex.tvbox.model.CategoryItem;
import com.belvodex.tvbox.tools.ResolutionConvertUtils;

public class VideoListTabView extends LinearLayout {
    /**
     * Each tab id is BASE_ID plus the item index, so the third item gets id 1000002 and its index
     * is selectId - BASE_ID.
     */
    public static final int BASE_ID = 1000000;
    Context mContext;
    LinearLayout lin;
    Category tabInfo;

    /**
     * The starting values differ (-2 vs -1), so the first tab to gain focus always counts as a
     * change and triggers a refresh. downId stays -1 (View.NO_ID) until a caller sets it, leaving
     * down moves to the default focus search.
     */
    public int lastSelectId = -2;
    public int selectId = -1;
    public int downId = -1;

    public VideoListTabItemView selectView;
    public VideoListTabView(Context context) {
        super(context);
        init(context);
    }

    public VideoListTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        inflate(mContext, R.layout.videolist_tab_view, this);
        this.findViewById(R.id.horizontalScrollView1).setFocusable(false);
        lin = (LinearLayout) findViewById(R.id.videolist_tab_lin);
    }

    public void setData(Category tabInfo) {
        this.tabInfo = tabInfo;
        for (int i = 0; i < tabInfo.getData().size(); i++) {
            CategoryItem info = tabInfo.getData().get(i);
            VideoListTabItemView view = new VideoListTabItemView(mContext);
            view.setData(info);
            ResolutionConvertUtils.compatViews(view);
            view.setFocusable(true);
            view.setClickable(true);
            view.setFocusableInTouchMode(true);
            view.setId(BASE_ID + i);
            // The edge tabs point left or right focus at themselves, so D-pad presses at either
            // end stay in the strip. With three tabs, 1000000 goes left to itself and 1000002 goes
            // right to itself.
            if (i == 0) {
                view.setNextFocusLeftId(BASE_ID+i);
            } else {
                view.setNextFocusLeftId(BASE_ID+i-1);
            }
            if (i == tabInfo.getData().size() - 1) {
                view.setNextFocusRightId(BASE_ID+i);
            } else {
                view.setNextFocusRightId(BASE_ID+i + 1);
            }

            view.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        selectView  = (VideoListTabItemView)v;
                        selectView.setViewFocus();
                        selectView.setNextFocusDownId(downId);
                        selectId = v.getId();
                        if (lin != null) {
                            // Every other tab gets the unfocused style, so only the newly focused
                            // tab shows the focus color.
                            for (int j = 0; j < lin.getChildCount(); j++) {
                                VideoListTabItemView view = (VideoListTabItemView) lin.getChildAt(j);
                                if(selectId != view.getId()){
                                    view.setViewUnFocus();
                                }
                            }
                        }


                        // The refresh fires only when focus lands on a different tab than last
                        // time. Coming back to the same tab after leaving the strip does not
                        // reload its category.
                        if(lastSelectId != selectId){
                            refreshUI(selectView.getInfo());

                            if(selectId != -1){
                                lastSelectId = selectId;
                            }
                        }
                    } else {
                        // restyle the tab a moment later, once the new focus owner is known
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(0, v), 100);
                    }
                }
            });
            if(i==0){
                view.requestFocus();
            }
            lin.addView(view);
        }
    }
    public int getSelectId(){
        return selectId;
    }

    public int getSelectIdAndUnfocus(){
        if(selectView != null){
            selectView.setViewSelect();
        }
        return selectId;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private void refreshUI(CategoryItem info) {
        if (mRefreahUILister != null) {
            mRefreahUILister.onRefresh(info);
        }
    }


    /**
     * Runs the deferred restyle for a tab that lost focus. If the tab is still selectId, focus
     * left the strip and the tab keeps the selected style. Otherwise a neighbouring tab took focus
     * and this one gets the unfocused style.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            VideoListTabItemView v = (VideoListTabItemView)msg.obj;
            if(selectId == v.getId()){
                v.setViewSelect();
            }else{
                v.setViewUnFocus();
            }
            return false;
        }
    });

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The current tab is marked as selected before the down press is dispatched and moves
        // focus out of the strip.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            getSelectIdAndUnfocus();
        }
        return super.dispatchKeyEvent(event);
    }


    private RefreahUILister mRefreahUILister = null;

    public interface RefreahUILister {
        void onRefresh(CategoryItem info);
    }

    public void setOnRefreahUILister(RefreahUILister mRefreahUILister) {
        this.mRefreahUILister = mRefreahUILister;
    }

}
