/*
 * A single tab for a horizontal tab strip. It inflates a layout with a title text and an underline
 * view, shows a CategoryItem's tag name and keeps that item for getInfo. Three style methods
 * switch it between three looks: focused (c_f96442 text, underline shown), selected (white text,
 * underline hidden) and unfocused (c_999999 text, underline hidden). The parent strip calls them
 * as focus moves.
 */
package com.belvodex.tvbox.module.videolist.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.model.CategoryItem;

public class VideoListTabItemView extends LinearLayout {


    Context mContext;
    TextView titleView;
    View lineView;

    CategoryItem info;

    public VideoListTabItemView(Context context) {
        super(context);
        init(context);
    }

    public VideoListTabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    private void init(Context context) {
        mContext = context;
        // The layout is attached to this view, so the findViewById calls below depend on this line
        // running first.
        inflate(mContext, R.layout.videolist_tab_item_view, this);
        titleView = (TextView) findViewById(R.id.video_list_tab_text);
        lineView = findViewById(R.id.video_list_tab_line);

    }

    /**
     * info must be non-null. Its tag name becomes the title, and the same object is handed back by
     * getInfo.
     */
    public void setData(CategoryItem info) {
        this.info = info;
        titleView.setText(info.getTagName());
    }

    public CategoryItem getInfo(){
        return info;
    }

    public void setViewSelect(){
        titleView.setTextColor(mContext.getResources().getColor(R.color.white));
        lineView.setVisibility(INVISIBLE);
    }

    public void setViewFocus(){
        titleView.setTextColor(mContext.getResources().getColor(R.color.c_f96442));
        lineView.setVisibility(VISIBLE);
    }

    public void setViewUnFocus() {
        titleView.setTextColor(mContext.getResources().getColor(R.color.c_999999));
        lineView.setVisibility(INVISIBLE);
    }

}
