/*
 * Lists the works of one person. The keyword arrives as the "kw" intent extra and is sent once to
 * the search service, and the parsed PersonVideoItem list is shown as posters in a MyListView. The
 * network callback stores that list in videoListInfo, and the inner adapter reads this field
 * directly for every count, item and row. Replacing the field and then notifying the adapter is
 * therefore how new data reaches the screen. Row focus drives a scale-and-slide animation through
 * two animator fields shared by all rows, and a click opens DetailActivity for the chosen work.
 */
package com.belvodex.tvbox.module.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.base.BaseActivity;
import com.belvodex.tvbox.base.HttpParser;
import com.belvodex.tvbox.model.PersonVideoData;
import com.belvodex.tvbox.model.PersonVideoDataData;
import com.belvodex.tvbox.model.PersonVideoItem;
import com.belvodex.tvbox.module.detail.DetailActivity;
import com.belvodex.tvbox.module.videolist.ui.view.MarqueeTextView;
import com.belvodex.tvbox.module.videolist.ui.view.MyListView;
import com.belvodex.tvbox.tools.ResolutionConvertUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

import org.seldefen.lib.HttpUtils;
import org.seldefen.lib.http.ResponseInfo;
import org.seldefen.lib.http.callback.RequestCallBack;
import org.seldefen.lib.http.client.HttpRequest;
import org.seldefen.lib.http.exception.HttpException;

public class ActorWorksActivity extends BaseActivity {
    private static final String TAG = "SRCH_"
            + ActorWorksActivity.class.getSimpleName();
    private MyVideoListAdapter mListAdapter = null;
    private MyListView mListView;
    /**
     * Set only by a successful reply that has a data block; until then it is null, which the
     * adapter reports as zero rows.
     */
    private List<PersonVideoItem> videoListInfo = null;
    private String mKeyWord;
    private ProgressBar mLoadingView;//加载等待提示

    // 动画
    private ViewPropertyAnimator mAnimatorScale;
    private ViewPropertyAnimator mAnimatorTranslation;

    /**
     * Filled by the static initializer below when the class loads; a row whose category id is
     * missing from it gets a generic label instead.
     */
    private static HashMap<String, String> mCategoryMap; //用于转码cate-电影（1）、剧集（2）、综艺（3）、动漫（4）

    static {
        if (mCategoryMap == null) {
            mCategoryMap = new HashMap<String, String>();
        }
        mCategoryMap.clear();
        mCategoryMap.put("1", "电影");
        mCategoryMap.put("2", "剧集");
        mCategoryMap.put("3", "综艺");
        mCategoryMap.put("4", "动漫");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a keyword there is nothing to query, so the activity finishes before any layout
        // is set; in that case initView never runs and every view field stays null.
        mKeyWord = getIntent().getStringExtra("kw");
        if (TextUtils.isEmpty(mKeyWord)) {
            finish();
        } else {
            setContentView(R.layout.search_video_list_layout);
            ResolutionConvertUtils.compatViews(findViewById(R.id.search_video_list_root));
            initView();
            requestSearchData(mKeyWord);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        mListView = (MyListView) findViewById(R.id.search_video_list_view);
        mLoadingView = (ProgressBar) findViewById(R.id.progress_bar_loading);

        TextView tvActor = (TextView) findViewById(R.id.title_left_tv);
        tvActor.setText(mKeyWord);
        // INVISIBLE hides the episode-count text of the title bar but keeps its layout space,
        // unlike GONE.
        findViewById(R.id.title_line_episodenum_tv).setVisibility(View.INVISIBLE);


    }

    private void requestSearchData(String word) {
        if (!TextUtils.isEmpty(word)) {
            showLoadingLayer();
            String id = "0";
            String cat = "";
            // The keyword is URL-encoded so spaces and non-ASCII characters survive in the query
            // string; id is fixed to "0" and cat is left empty.
            String url = "http://api.videobox.example/tvbox/searchVideoByKw?kw=" + Uri.encode(word)
                    + "&bgn=0&cnt=1000&id=" + id + "&cat=" + cat;
            new HttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // A null reply, an empty body and a body that does not parse all end in the
                    // same empty-state path, by calling onFailure with null arguments.
                    if (null == responseInfo) {
                        onFailure(null, null);
                        return;
                    }
                    String result = responseInfo.result;
                    if (TextUtils.isEmpty(result)) {
                        onFailure(null, null);
                        return;
                    }

                    PersonVideoData myFindVideo = HttpParser.parser(result, PersonVideoData.class);
                    if (myFindVideo == null) {
                        onFailure(null, null);
                        return;
                    }
                    PersonVideoDataData videoPersonData = myFindVideo.getData();
                    // If the reply parses but has no data block, videoListInfo is left as it was
                    // and the list is not refreshed; on the first request that means the list
                    // shows no rows.
                    if (null != videoPersonData) {
                        videoListInfo = videoPersonData.getList();

                        updataListView();
                    }
                    // Runs whether or not a data block was present: it hides the spinner and makes
                    // the list visible and focusable.
                    showSearchResultLayer();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Only the spinner is hidden and the empty view shown; the list view keeps
                    // whatever visibility it had.
                    showEmptyLayer();
                }
            });
        }
    }

    protected void showSearchResultLayer() {
        if (mLoadingView.isShown()) {
            mLoadingView.setVisibility(View.GONE);
        }

        if (mListView.getVisibility() != View.VISIBLE) {
            mListView.setVisibility(View.VISIBLE);
        }

        // Makes the list focusable each time results are shown, so D-pad focus can move into it.
        mListView.setFocusable(true);
    }

    private void showLoadingLayer() {
        if (mLoadingView.getVisibility() != View.VISIBLE) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    private void showEmptyLayer() {
        if (mLoadingView.isShown()) {
            mLoadingView.setVisibility(View.GONE);
        }

        // The empty view is looked up on every call rather than kept in a field.
        findViewById(R.id.search_video_list_empty).setVisibility(View.VISIBLE);
    }

    /**
     * 刷新 电影/电视剧/综艺 listview控件
     */
    private void updataListView() {
        // The first non-null list sets up the list's page spacing and attaches a new adapter.
        // Later calls only notify, because the adapter reads videoListInfo itself and holds no
        // copy.
        if (videoListInfo != null) {
            if (mListAdapter == null) {
                // Both spacing values go through getCompatWidth, so they scale with the screen
                // like the rest of the layout.
                mListView.setSpacePageNum(5, ResolutionConvertUtils.getCompatWidth(1920), ResolutionConvertUtils.getCompatWidth(100));
                mListAdapter = new MyVideoListAdapter(mListView, this);
                mListView.setAdapter(mListAdapter);
            } else {
                mListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 内部类ViewHolder,便于holder操作item子项
     */
    public class ViewHolder {
        /**
         * Filled once when a row is inflated and kept as the row's tag, so recycled rows and the
         * focus listener can reach the children without calling findViewById again.
         */
        LinearLayout mLayTxt;
        RelativeLayout mLayPoster;
        ImageView mImgPoster;
        MarqueeTextView mTxtTitle;
        TextView mTxtScore;
        TextView mTxtUpInfo;
    }

    /**
     * ListView适配器
     */
    public class MyVideoListAdapter extends MyListView.MyListViewAdapter {
        private Context mContext;
        /**
         * True until position 0 is first bound. That row then takes focus once, so the list opens
         * with the first poster selected; later rebinds of position 0 leave focus alone.
         */
        private boolean isFirstLoad = true;

        public MyVideoListAdapter(final MyListView myListView, Context context) {
            // MyListViewAdapter is an inner class of MyListView, so its constructor needs an
            // enclosing instance; the qualified myListView.super(...) supplies the list this
            // adapter belongs to.
            myListView.super(context, myListView);
            this.mContext = context;
            isFirstLoad = true;
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Only freshly inflated rows get their children looked up, their focus and click flags
            // set, and compatViews applied. Recycled rows reuse the holder from their tag, so
            // compatViews runs once per row view.
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.videolist_item_layout, parent, false);

                holder.mImgPoster = (ImageView) convertView.findViewById(R.id.img_poster);
                holder.mLayPoster = (RelativeLayout) convertView.findViewById(R.id.lay_poster_img);
                holder.mTxtTitle = (MarqueeTextView) convertView.findViewById(R.id.text_poster_title);
                holder.mTxtScore = (TextView) convertView.findViewById(R.id.text_poster_score);
                holder.mTxtUpInfo = (TextView) convertView.findViewById(R.id.text_poster_updateinfo);
                holder.mLayTxt = (LinearLayout) convertView.findViewById(R.id.lay_text);
                convertView.setTag(holder);
                convertView.setFocusable(true);
                convertView.setClickable(true);
                ResolutionConvertUtils.compatViews(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                // Both listeners are set again on every bind and replace the earlier ones, so a
                // recycled row always acts on the data of its current position.
                convertView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        // The holder is read from the tag of the view whose focus changed, so the
                        // listener works on that row's own children.
                        ViewHolder holder = (ViewHolder) v.getTag();

                        // The animators go into the adapter-wide fields because animateSelected
                        // and animateNormal take no parameters. Each focus change overwrites the
                        // fields with the animators of the row involved, and both are given a 100
                        // ms duration.
                        mAnimatorScale = v.animate();
                        mAnimatorTranslation = holder.mLayTxt.animate();

                        mAnimatorScale.setDuration(100);
                        mAnimatorTranslation.setDuration(100);

                        if (hasFocus) {
                            // The focused row is recorded on the list before the list is asked to
                            // redraw.
                            myListView.focusView = v;
                            animateSelected();
                            holder.mTxtTitle.setMarquee(true);
                            myListView.invalidate();
                        } else {
                            holder.mTxtTitle.setMarquee(false);
                            animateNormal();
                        }
                        holder.mTxtTitle.setText(holder.mTxtTitle.getText().toString());
                    }
                });

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(mContext, DetailActivity.class);
                        // The view's id is used as the index into the list: MyListView gives each
                        // item view its position as id.
                        intent.putExtra("cat", videoListInfo.get(v.getId()).getCat());
                        intent.putExtra("id", videoListInfo.get(v.getId()).getId());
                        intent.putExtra("fp", "zp");//标记为从人物作品列表进入

                        mContext.startActivity(intent);
                    }
                });
                // 背景选择器
                Drawable mStateListDrawable = ResolutionConvertUtils.getListItemBgSelector(mContext);
                // Prefers the selector built by ResolutionConvertUtils and falls back to the
                // packaged item_bg_selector when that returns null.
                if (mStateListDrawable != null) {
                    holder.mLayPoster.setBackgroundDrawable(mStateListDrawable);
                } else {
                    holder.mLayPoster.setBackgroundResource(R.drawable.item_bg_selector);
                }
                // The options are rebuilt on every bind. The same default drawable is shown while
                // a cover loads and when it fails, and downloaded covers are cached on disk.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(mContext.getResources().getDrawable(R.drawable.defalut_vertical_logo))
                        .showImageOnFail(mContext.getResources().getDrawable(R.drawable.defalut_vertical_logo))
                        .cacheOnDisk(true)
                        .build();
                ImageLoader.getInstance().displayImage(videoListInfo.get(position).getCover(), holder.mImgPoster,
                        options);
                holder.mTxtTitle.setText(videoListInfo.get(position).getTitle());
                String catId = videoListInfo.get(position).getCat();
                // For example, cat "3" maps to 综艺. An unknown id such as "9", or a null cat
                // (HashMap accepts null keys and finds no entry), leaves cat null and falls back
                // to "影视".
                String cat = mCategoryMap.get(catId);
                if (cat == null) {
                    cat = "影视";
                }
                holder.mTxtScore.setText(cat);

                holder.mTxtScore.requestLayout();
                holder.mTxtTitle.requestLayout();

            } catch (Exception ex) {
            }

            // Any exception thrown while binding, such as an index past the end of videoListInfo,
            // is swallowed above. The row is then returned with whatever it showed before, and
            // this first-load focus step still runs.
            if (position == 0 && isFirstLoad) {
                convertView.requestFocus();
                isFirstLoad = false;
            }

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // Ids are simply positions; they stay unique only within the current list.
            return position;
        }

        @Override
        public Object getItem(int position) {

            // Null-safe, so the list can ask for items before any reply arrives.
            return videoListInfo == null ? null : videoListInfo.get(position);
        }

        @Override
        public int getCount() {
            // Zero rows until a reply with a data block has set videoListInfo.
            return videoListInfo == null ? 0 : videoListInfo.size();
        }

        private void animateSelected() {
            // Grows the focused row to 106% and slides its text block down by the screen-scaled
            // equivalent of 20 height units. animateNormal returns scale to 1.0 and translation to
            // 0, and both animations run for the 100 ms set in the listener.
            mAnimatorScale.scaleX(1.06F);
            mAnimatorScale.scaleY(1.06F);

            mAnimatorScale.start();
            mAnimatorTranslation.translationY(ResolutionConvertUtils
                    .getCompatHeight(20));
            mAnimatorTranslation.start();
        }

        private void animateNormal() {
            mAnimatorScale.scaleX(1.0F);
            mAnimatorScale.scaleY(1.0F);
            mAnimatorScale.start();
            mAnimatorTranslation.translationY(0);
            mAnimatorTranslation.start();
        }

    } // end ListViewAdapter
}
