/*
 * Backs a RecyclerView grid with rows from a Cursor. swapCursor installs the cursor, getItemCount
 * reports its row count, and onBindViewHolder moves the cursor to the bound row before handing it
 * to the subclass's setViewHolder. onCreateViewHolder inflates each item and wires focus changes
 * to scale the poster layout and shift the text layout. It also routes clicks to onItemClick with
 * the item's position in the parent RecyclerView. Only the first holder created requests focus,
 * tracked by firstItemViewIsCreated.
 */
package com.belvodex.tvbox.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.tools.ResolutionConvertUtils;
import com.belvodex.tvbox.widget.CustomRecyclerView;

public abstract class BaseCursorRecyclerViewAdapter extends
        RecyclerView.Adapter<BaseCursorRecyclerViewAdapter.ViewHoldler> {

    /**
     * One cursor and one row pointer serve every binding, so subclasses need to read a row's
     * values inside setViewHolder before another position is bound.
     */
    private Cursor mCursor;

    /**
     * These fields are shared by all items and are reassigned in the focus listener just before
     * animateSelected or animateNormal uses them.
     */
    private ViewPropertyAnimator mAnimatorScale;
    private ViewPropertyAnimator mAnimatorTranslation;

    /**
     * Starts false and is set true by the first onCreateViewHolder call, so only that item
     * requests focus; it is public, so callers can reset it to let a later item take focus.
     */
    public boolean firstItemViewIsCreated;

    /**
     * Holds the item's poster image, title, score and update-info texts, plus the two layouts
     * animated on focus; id is not filled here and is left to setViewHolder.
     */
    public class ViewHoldler extends CustomRecyclerView.ViewHolder {
        public ImageView mImgPoster; // 海报图片
        public TextView mTxtTitle;
        public TextView mTxtScore;
        public TextView mTxtUpInfo;
        public RelativeLayout mLayPoster;
        public LinearLayout mLayTxt; // 标题区域布局
        public String id; // 节目ID
        public ViewHoldler(View view) {
            super(view);
        }
    }
    /**
     * Closes the previous cursor before replacing it, so an old cursor can't be used after a swap;
     * passing null empties the list because getItemCount then returns 0.
     */
    public void swapCursor(Cursor cursor) {
        if (mCursor != null) {
            mCursor.close();
        }
        mCursor = cursor;
        this.notifyDataSetChanged();
    }

    /***
     * 创建ViewHolder对象
     */
    @Override
    public ViewHoldler onCreateViewHolder(ViewGroup parent, int viewType) {

        final Context mContext = parent.getContext();
        final View itemView = LayoutInflater.from(mContext).inflate(
                R.layout.history_gridview_item_view, parent, false);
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
        holdler.mLayTxt = (LinearLayout) itemView.findViewById(R.id.lay_text);
        // Focusable and clickable so that focus changes and clicks reach the listeners set below.
        itemView.setFocusable(true);
        itemView.setClickable(true);
        itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Fetches animators for this item's own views on every focus change, because the
                // fields are shared across items; both animations run for 100 ms.
                mAnimatorScale = holdler.mLayPoster.animate();
                mAnimatorTranslation = holdler.mLayTxt.animate();
                mAnimatorScale.setDuration(100);
                mAnimatorTranslation.setDuration(100);

                if (hasFocus) {
                    animateSelected();
                } else
                    animateNormal();
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The position is looked up at click time rather than captured at creation,
                // because recycled holders are rebound to other rows; -1 means the view has no
                // position, and the click is dropped.
                int position=((RecyclerView)parent).getChildPosition(v);
                if(position!=-1)
                	onItemClick(v, position);
            }
        });
        // Uses the selector drawable from ResolutionConvertUtils when it returns one, and
        // otherwise falls back to the bundled item background selector.
        Drawable mStateListDrawable = ResolutionConvertUtils.getListItemBgSelector(mContext);
        if(mStateListDrawable != null){
            holdler.mLayPoster.setBackgroundDrawable(mStateListDrawable);
        }else{
            holdler.mLayPoster.setBackgroundResource(R.drawable.item_bg_selector);
        }
        ResolutionConvertUtils.compatViews(itemView);
        // Only the first item ever created grabs focus, so the grid opens with an item selected.
        if(!firstItemViewIsCreated){
            itemView.requestFocus();
            firstItemViewIsCreated=true;
        }
        return holdler;
    }

    @Override
    public void onBindViewHolder(ViewHoldler holder, int position) {
        // getItemPosition moves the shared cursor to this row and returns it, so setViewHolder
        // receives a cursor already on position, or null when no cursor is set.
        Cursor cursor=getItemPosition(position);
        setViewHolder(holder, cursor,position);
    }
    /***
     * 设置ViewHolder
     * @param holdler
     * @param cursor
     * @param position
     */
    public abstract void setViewHolder(ViewHoldler holdler, Cursor cursor,int position);
    /***
     * item子view获取焦点处理
     */
    private void animateSelected() {

            // Enlarges the poster layout to 110% and moves the text layout down by
            // getCompatHeight(20), using the animators picked in the focus listener.
            mAnimatorScale.scaleX(1.1f);
            mAnimatorScale.scaleY(1.1f);
            mAnimatorScale.start();
            mAnimatorTranslation.translationY(ResolutionConvertUtils.getCompatHeight(20));
            mAnimatorTranslation.start();
    }

	/***
     * item子view失去焦点处理
     */
    private void animateNormal() {
            // Restores scale 1.0 and zero translation, undoing animateSelected.
            mAnimatorScale.scaleX(1.0f);
            mAnimatorScale.scaleY(1.0f);
            mAnimatorScale.start();
            mAnimatorTranslation.translationY(0);
            mAnimatorTranslation.start();
    }
    /**
     * Returns the same cursor object for every position, whether or not the move succeeds, so it
     * stays on that row only until the next call.
     */
    public Cursor getItemPosition(int position){
        if(mCursor!=null){
            mCursor.moveToPosition(position);
        }
        return mCursor;
    }

    public abstract void onFirstItemViewFocused();

    public abstract void onItemClick(View itemView, int position);
    
    @Override
    public int getItemCount() {
    	// Zero until a non-null cursor is swapped in.
    	return mCursor!=null?mCursor.getCount():0;
    }
}
