/*
 * Binds ZhuanTiItemBean items to cards and doubles as the grid's selection listener, registering
 * itself in the constructor. Selection flows one way: any grid selection, from keys or from
 * playNext, sets activity.currentIndex and then calls showNextItem, so the activity's current item
 * follows the grid. playNext reads currentIndex and moves the grid, and does nothing on the last
 * item.
 */
package com.belvodex.tvbox.module.zhuanti;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.adapter.AbsListAdapter;
import com.belvodex.tvbox.module.zhuanti.model.ZhuanTiItemBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The topic's items as the grid's cards (cover and title). It listens to the grid's selection: the
 * selected item becomes the screen's current one, whose info and preview the screen then shows.
 */
public class TopicItemAdapter extends AbsListAdapter<ZhuanTiItemBean> implements MyCustomGridAdapterView.OnItemSelectedListener {
    private final Context context;
    private final ZhuanTiMainActivity activity;
    private final MyCustomGridView grid;

    /** rows: the grid's rows; the screen's grid is one row. */
    public TopicItemAdapter(Context context, ZhuanTiMainActivity activity, int rows, MyCustomGridView grid,
            List<ZhuanTiItemBean> items) {
        this.context = context;
        this.activity = activity;
        this.grid = grid;
        addDataList(items);
        grid.setOnItemSelectedListener(this);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // MyCustomGridView always passes null, so a card is inflated for each item there;
        // inflating against parent without attaching gives the card the layout params that the
        // grid passes to addViewInLayout.
        View card = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.zt_item_layout, parent, false);
        ZhuanTiItemBean item = getObjectItem(position);
        ((TextView) card.findViewById(R.id.zt_item_title)).setText(item.title);
        // The cover loads asynchronously, so it may appear after the card is already shown.
        ImageLoader.getInstance().displayImage(item.cover, (ImageView) card.findViewById(R.id.zt_item_cover));
        return card;
    }

    /** Moves on to the item after the current one, if there is one. */
    public void playNext() {
        // Example: with 6 items and currentIndex 4 the selection moves to 5; at currentIndex 5, 6
        // is not below 6, so nothing happens.
        if (activity.currentIndex + 1 < getCount()) {
            grid.setSelection(activity.currentIndex + 1);
        }
    }

    @Override
    public void onItemSelected(MyCustomGridAdapterView<?> parent, View view, int position, long id) {
        // Set before showNextItem, so the activity reads the new position.
        activity.currentIndex = position;
        activity.showNextItem();
    }

    @Override
    public void onNothingSelected(MyCustomGridAdapterView<?> parent) {
    }
}
