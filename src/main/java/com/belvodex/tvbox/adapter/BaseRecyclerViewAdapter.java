/*
 * Backs a RecyclerView with a List. setData stores the list, getItemCount reports its size, and
 * onBindViewHolder passes the element at each position to the subclass's setViewHolder.
 * onCreateViewHolder inflates each item and gives it wrap-content layout params with a 5-pixel
 * left margin. It also sends clicks to onItemClick with the item's position in the parent and lets
 * only the first created item request focus.
 */
package com.belvodex.tvbox.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.tools.ResolutionConvertUtils;
import com.belvodex.tvbox.widget.CustomRecyclerView;

import java.util.List;

public abstract class BaseRecyclerViewAdapter<T> extends
        RecyclerView.Adapter<BaseRecyclerViewAdapter<T>.ViewHoldler> {
    /**
     * Public and replaced by reference in setData; a null list yields zero items.
     */
    public List<T> mData;

    public boolean firstItemViewIsCreated;

    public class ViewHoldler extends CustomRecyclerView.ViewHolder {
        public ImageView mImgPoster; // 海报图片
        public TextView mTxtTitle;
        public TextView mTxtScore;
        public TextView mTxtUpInfo;
        public RelativeLayout mLayPoster;

        public ViewHoldler(View view) {
            super(view);
        }
    }

    /**
     * Stores the list without notifying the RecyclerView, so callers need to call
     * notifyDataSetChanged or a similar method for the change to show.
     */
    public void setData(List<T> data) {
        this.mData = data;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public void onBindViewHolder(ViewHoldler holdler, int position) {
        // Guards against a bind arriving while no list is set; in that case the holder keeps
        // whatever it showed before.
        if (mData != null) {
            T data = mData.get(position);
            setViewHolder(holdler, data);
        }
    }

    /***
     * 设置ViewHolder
     *
     * @param holdler
     * @param data
     */
    public abstract void setViewHolder(ViewHoldler holdler, T data);

    /**
     * 创建ViewHolder对象
     */
    @Override
    public ViewHoldler onCreateViewHolder(ViewGroup parent,
                                          int viewType) {
        final Context mContext = parent.getContext();
        final View itemView = LayoutInflater.from(mContext).inflate(
                R.layout.select_item_layout, parent, false);
        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The position is read from the parent at click time, because recycled holders
                // move between rows; -1 means the view has no position and the click is ignored.
                int position = ((RecyclerView) parent)
                        .getChildPosition(v);
                if (position != -1)
                    onItemClick(v, position);

            }
        });
        ViewHoldler holdler = new ViewHoldler(itemView);
        holdler.mImgPoster = (ImageView) itemView
                .findViewById(R.id.img_poster);
        holdler.mLayPoster = (RelativeLayout) itemView
                .findViewById(R.id.lay_poster_img);
        holdler.mTxtTitle = (TextView) itemView
                .findViewById(R.id.text_poster_title);
        holdler.mTxtScore = (TextView) itemView
                .findViewById(R.id.text_poster_score);
        holdler.mTxtUpInfo = (TextView) itemView
                .findViewById(R.id.text_poster_updateinfo);
        holdler.itemView.setFocusable(true);
        // Replaces the inflated layout params with wrap-content ones and a 5 px left margin, then
        // passes the whole item view group to ResolutionConvertUtils.computeSizeViewGroup.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = 5;
        holdler.itemView.setLayoutParams(lp);
        ResolutionConvertUtils.computeSizeViewGroup((ViewGroup) itemView);
        // Only the first holder ever created requests focus, unless a caller resets the public
        // flag.
        if (!firstItemViewIsCreated) {
            itemView.requestFocus();
            firstItemViewIsCreated = true;
        }
        return holdler;
    }

    public abstract void onFirstItemViewFocused();

    public abstract void onItemClick(View itemView, int position);
}
