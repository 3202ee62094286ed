/*
 * Shows a video catalogue for one channel. It first fetches that channel's tag categories to fill
 * the tab view, then loads videos for the selected tag into a paged list 50 at a time. onCreate
 * reads the channel id, initView wires the listeners and hides everything behind a loading
 * spinner, and initData starts the tag request. A tab change reaches mHandler after a 500 ms
 * debounce; the handler resets the paging state and requests page 0. Each video response is merged
 * into videoListInfo and drawn by updataListView. mHandler, the next-page listener and the network
 * callbacks all share pageNum, isGetHttpNew, tagIdNewStr and videoListInfo.
 */
package com.belvodex.tvbox.module.videolist.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.belvodex.tvbox.base.Statistics;
import com.belvodex.tvbox.model.Category;
import com.belvodex.tvbox.model.CategoryItem;
import com.belvodex.tvbox.model.VideoLongInfo;
import com.belvodex.tvbox.model.VideoLongItem;
import com.belvodex.tvbox.module.detail.DetailActivity;
import com.belvodex.tvbox.module.search.SearchActivity;
import com.belvodex.tvbox.module.select.SelectActivity;
import com.belvodex.tvbox.module.videolist.ui.view.MarqueeTextView;
import com.belvodex.tvbox.module.videolist.ui.view.MyListView;
import com.belvodex.tvbox.module.videolist.ui.view.VideoListTabView;
import com.belvodex.tvbox.tools.ResolutionConvertUtils;
import com.belvodex.tvbox.widget.EmptyView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.seldefen.lib.HttpUtils;
import org.seldefen.lib.http.ResponseInfo;
import org.seldefen.lib.http.callback.RequestCallBack;
import org.seldefen.lib.http.client.HttpRequest;
import org.seldefen.lib.http.exception.HttpException;
import org.json.JSONObject;

public class VideoListActivity extends BaseActivity {

    private static final String TAG = VideoListActivity.class.getSimpleName();
    /**
     * Items per request. It also sets the server offset (page * 50) and the prefetch threshold in
     * the next-page listener.
     */
    private static final int PAGER_SIZE = 50;
    private HttpUtils mHttpUtils = null;
    /**
     * The `what` code of the debounced tab-change message that mHandler handles.
     */
    private static final int REFREAH_VIDEO_LIST = 1;
    private ViewPropertyAnimator mAnimatorScale;
    private VideoListTabView tabView;
    /**
     * Zero-based index of the last page requested. The next-page listener pre-increments it before
     * sending, and a failed request decrements it again.
     */
    private int pageNum = 0;
    private Category tabInfo;
    /**
     * Every page loaded so far for the current tag. Page 0 replaces it and later pages are
     * appended. The adapter reads it directly for count, items and click targets.
     */
    private VideoLongInfo videoListInfo = null;
    private MyListView myVideoListView;
    /**
     * True while a video request is in flight. The next-page listener sends nothing while it is
     * set, so requests for the same page cannot pile up.
     */
    private boolean isGetHttpNew = false;
    /**
     * Tag id of the latest tab selection. A response whose tagId differs from it is dropped, so a
     * slow reply for an earlier tab cannot overwrite the list.
     */
    private String tagIdNewStr = "";
    private MyVideoListAdapter myAdapter = null;
    private LinearLayout linSifter = null;
    private TextView textSifter = null;
    private ImageView imageSifter = null;
    private LinearLayout linSearch = null;
    private TextView textSearch = null;
    private ImageView imageSearch = null;
    private View line = null;
    private TextView textTotal;
    private EmptyView emptyView = null;
    private ProgressBar mProgressBar = null;
    private String channelId = "1";
    /**
     * Set when the tab changes while a list already exists. The next updataListView then calls
     * reset after notifying the adapter.
     */
    private boolean isNeedReset = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A missing or empty extra falls back to channel "1", the same as the field's default.
            channelId = getIntent().getStringExtra("channelId");
            if (TextUtils.isEmpty(channelId)) {
                channelId = "1";
            }
        } catch (Exception e) {

        }
        // initView must run first because the network callbacks started by initData touch the
        // views it looks up.
        initView();
        initData();
    }

    private void initView() {
        setContentView(R.layout.videolist_activity);
        emptyView = (EmptyView) findViewById(R.id.empty);
        emptyView.setText(getString(R.string.data_empty));
        tabView = (VideoListTabView) findViewById(R.id.videolist_tabview);
        textTotal = (TextView) findViewById(R.id.videolist_total_textview);
        myVideoListView = (MyListView) findViewById(R.id.videolist_tabview_mylistview);
        line = findViewById(R.id.line);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar_loading);
        linSifter = (LinearLayout) findViewById(R.id.videolist_lin_sifter);
        textSifter = (TextView) findViewById(R.id.videolist_text_sifter);
        imageSifter = (ImageView) findViewById(R.id.videolist_image_sifter);
        linSearch = (LinearLayout) findViewById(R.id.videolist_lin_search);
        textSearch = (TextView) findViewById(R.id.videolist_text_search);
        imageSearch = (ImageView) findViewById(R.id.videolist_image_search);
        ResolutionConvertUtils
                .compatViews(findViewById(R.id.root_activty));
        // Debounces tab changes. Each change cancels the pending message and posts a new one 500
        // ms later, so three changes within 500 ms send one request, for the third tag.
        tabView.setOnRefreahUILister(new VideoListTabView.RefreahUILister() {

            @Override
            public void onRefresh(CategoryItem info) {
                try {
                    mHandler.removeMessages(REFREAH_VIDEO_LIST);
                } catch (Exception e) {
                }
                mHandler.sendMessageDelayed(
                        mHandler.obtainMessage(REFREAH_VIDEO_LIST,
                                info.getTagId()), 500);
            }
        });
        // Swaps the button's highlight. On gaining focus it sets the up-target to whatever id
        // tabView.downId holds at that moment: the last focused list item, or -1 right after a tab
        // change.
        linSifter.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                if (arg1) {
                    linSifter.setBackgroundResource(R.drawable.videolist_select_bg);
                    textSifter.setTextColor(getResources().getColor(
                            R.color.color_orange));
                    imageSifter.setImageResource(R.drawable.videolist_sifter_focus);
                    arg0.setNextFocusUpId(tabView.downId);
                } else {
                    linSifter.setBackgroundColor(Color.TRANSPARENT);
                    textSifter.setTextColor(getResources().getColor(
                            R.color.c_999999));
                    imageSifter.setImageResource(R.drawable.videolist_sifter_nomal);
                }
            }
        });
        // Opens SelectActivity with the channel and the cat of the first loaded video. Before any
        // list has loaded, that lookup throws and the catch ends the click with nothing started.
        linSifter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try{
                Intent intent = new Intent(VideoListActivity.this,
                        SelectActivity.class);
                intent.putExtra("channel", channelId);
                intent.putExtra("cat", videoListInfo.getList().get(0).getCat());
                startActivity(intent);
                // The event name joins cat and channel, for example cat "2" and channel "1" give
                // "selects2_1".
                Statistics.onEvent("selects"
                        + videoListInfo.getList().get(0).getCat() + "_"
                        + channelId);
                }catch (Exception e){
                    
                }
            }
        });
        // Mirrors the filter button's focus styling, including the same up-target taken from
        // tabView.downId.
        linSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                if (arg1) {
                    linSearch.setBackgroundResource(R.drawable.videolist_select_bg);
                    textSearch.setTextColor(getResources().getColor(
                            R.color.color_orange));
                    imageSearch.setImageResource(R.drawable.videolist_search_focus);
                    arg0.setNextFocusUpId(tabView.downId);
                } else {
                    linSearch.setBackgroundColor(Color.TRANSPARENT);
                    textSearch.setTextColor(getResources().getColor(
                            R.color.c_999999));
                    imageSearch.setImageResource(R.drawable.videolist_search_nomal);
                }
            }
        });
        linSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try{
                Intent intent = new Intent(VideoListActivity.this,
                        SearchActivity.class);
                startActivity(intent);
                }catch (Exception e){
                    
                }
            }
        });
        // Until tag and video data arrive, the tabs, buttons and list stay hidden and only the
        // spinner shows.
        tabView.setFocusable(false);
        unShowTab();
        showLoding();
    }

    private void initData() {
        mHttpUtils = new HttpUtils();
        getTabInfo(channelId);
    }

    /**
     * INVISIBLE rather than GONE, so the hidden views keep their layout space and nothing shifts
     * when they appear.
     */
    private void unShowTab() {
        tabView.setVisibility(View.INVISIBLE);
        line.setVisibility(View.INVISIBLE);
        linSifter.setVisibility(View.INVISIBLE);
        linSearch.setVisibility(View.INVISIBLE);
        myVideoListView.setVisibility(View.INVISIBLE);
    }

    /**
     * Reveals only the header parts. The list itself becomes visible in unShowLoding, and the
     * check skips work once the header is already shown.
     */
    private void showTab() {
        if (tabView.getVisibility() != View.VISIBLE) {
            tabView.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            linSifter.setVisibility(View.VISIBLE);
            linSearch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posted through runOnUiThread, as are unShowLoding and showErr, so each can be called
     * directly from the network callbacks.
     */
    private void showLoding() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mProgressBar.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        });
    }

    private void unShowLoding() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                myVideoListView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Error state: the list is removed from layout and the empty view shown. The next showLoding
     * hides the empty view again.
     */
    private void showErr() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                myVideoListView.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 设置分类选择
     */
    private void updataTabView() {
        // A parsed response without data leaves the tab view untouched, so the screen stays on the
        // spinner.
        if (tabInfo != null) {
            if (tabInfo.getData() != null) {
                tabView.setData(tabInfo);
            }
        }
    }

    /**
     * 设置分类视频列表
     */
    private void updataListView() {
        if (videoListInfo != null) {
            if (videoListInfo.getList() != null) {
                // The header and list are revealed only on the first successful update while the
                // spinner is up. Later pages arrive with the spinner hidden and skip this.
                if (mProgressBar.getVisibility() == View.VISIBLE) {
                    showTab();
                    unShowLoding();
                }
                // Shows the total reported by the server, not the number of items loaded so far.
                textTotal.setText("共" + videoListInfo.getCount() + "项");

                // The adapter is created once. It holds no copy of the data, so later pages and
                // tags only need notifyDataSetChanged.
                if (myAdapter == null) {
                    myVideoListView.setSpacePageNum(5,
                            ResolutionConvertUtils.getCompatWidth(1920),
                            ResolutionConvertUtils.getCompatWidth(100));
                    myAdapter = new MyVideoListAdapter(myVideoListView,
                            VideoListActivity.this);
                    myVideoListView.setFristFocus(true);
                    myVideoListView.setAdapter(myAdapter);
                } else {
                    myAdapter.notifyDataSetChanged();
                    if (isNeedReset) {
                        isNeedReset = false;
                        // Clearing the flag first means the reset happens once per tab change, not
                        // on every appended page.
                        myVideoListView.reset();
                    }
                }
            } else {
                textTotal.setText("");
                showErr();
            }
        } else {
            textTotal.setText("");
            showErr();
        }
    }

    /**
     * Runs on the thread that created the activity. It starts a fresh load for the tag id carried
     * in msg.obj.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case REFREAH_VIDEO_LIST:
                if (myVideoListView != null) {
                    myVideoListView.setNextId(tabView.selectId, -1);
                    myVideoListView.reset();
                    // isNeedReset is set only if a list existed before. On the very first load the
                    // adapter is created instead of notified, so no reset is needed.
                    if (videoListInfo != null) {
                        isNeedReset = true;
                    }
                }
                showLoding();
                // Paging restarts at page 0. isGetHttpNew is cleared so an older request still in
                // flight cannot block the new tag; its response is later discarded by the tagId
                // check.
                pageNum = 0;
                tabView.downId = -1;
                tagIdNewStr = (String) msg.obj;
                isGetHttpNew = false;
                getVideoList(tagIdNewStr, pageNum, PAGER_SIZE);
                // The listener is replaced on every tab change, so it always pages the current
                // tagIdNewStr.
                myVideoListView.setOnNextPageListener(new MyListView.NextPageListener() {
                    
                    @Override
                    public void onNextPage(int showNum, int totalNum) {
                        // Load the next page once the shown items come within 45 of the loaded total
                        if (showNum + PAGER_SIZE - 5 >= totalNum) {
                            if (!isGetHttpNew) {
                                if (videoListInfo != null) {
                                    // Stops once everything is loaded. With a count of "120": at
                                    // pageNum 0, 120 >= 50 requests page 1 (bgn=50); at pageNum 1,
                                    // 120 >= 100 requests page 2 (bgn=100); at pageNum 2, 120 >=
                                    // 150 fails, so nothing more is sent.
                                    if (Integer.parseInt(videoListInfo.getCount()) >= (pageNum + 1)
                                            * PAGER_SIZE) {
                                        getVideoList(tagIdNewStr,
                                                ++pageNum,
                                                PAGER_SIZE);
                                    }
                                } else {
                                    // With no list yet there is no count to check, so the next
                                    // page is requested anyway.
                                    getVideoList(tagIdNewStr, ++pageNum,
                                            PAGER_SIZE);
                                }
                            }
                        }
                    }
                });
                break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    /**
     * 获得分类选择
     * 
     * @param channelid
     */
    private void getTabInfo(String channelid) {
        // An empty channel id sends no request, which leaves the spinner showing.
        if (!TextUtils.isEmpty(channelid)) {
            mHttpUtils
                    .send(HttpRequest.HttpMethod.GET,
                            "http://api.videoservice.example/tvbox/gettagbychannel?channelId="
                            + channelid, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // A null parse result switches to the error view. A non-null result is
                            // handed to the UI thread to fill the tabs.
                            tabInfo = HttpParser.parser(responseInfo.result,
                                    Category.class);
                            if (tabInfo != null) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        updataTabView();
                                    }
                                });
                            } else {
                                showErr();
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            showErr();
                        }
                    });
        }
    }

    /**
     * 获得视频长列表
     */
    private void getVideoList(String tagId, final int page, int pagerSize) {
        // An empty tag id sends nothing and leaves isGetHttpNew as it was.
        if (!TextUtils.isEmpty(tagId)) {
            // Set before sending so the next-page listener is blocked right away, not only once
            // the request is under way.
            isGetHttpNew = true;
            mHttpUtils.send(HttpRequest.HttpMethod.GET,
                    "http://api.videoservice.example/tvbox/getvideobytag?"
                    + "tagId=" + tagId + "&bgn=" + page * pagerSize + "&cnt="
                    + pagerSize, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    isGetHttpNew = false;
                    try {
                        // The first 32 characters of the response body are dropped before JSON
                        // parsing. A body shorter than that throws, and the catch below shows the
                        // error view for a first page.
                        String json = responseInfo.result.substring(32);
                        JSONObject ret = new JSONObject(json);
                        Gson gson = new Gson();
                        VideoLongInfo info = gson.fromJson(
                                ret.optString("data"), VideoLongInfo.class);
                        // A null tagId in the response throws here, and the catch below handles it
                        // like any other parse failure.
                        if (info != null
                                && info.getTagId().equals(tagIdNewStr)) {
                            // Page 0 replaces the previous tag's list. Later pages are appended to
                            // the current one, which the tagId check has shown belongs to this
                            // tag.
                            if (videoListInfo == null || page == 0) {
                                videoListInfo = info;
                            } else {
                                videoListInfo.addVideoLongInfo(info);
                            }
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    updataListView();
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Failures on later pages are ignored and the items already loaded stay on
                        // screen. Only a failed first page shows the error view.
                        if (page == 0) {
                            showErr();
                        }
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // For a later page this undoes the listener's ++pageNum, so the next prefetch
                    // trigger asks for the same page again.
                    pageNum--;
                    isGetHttpNew = false;
                    if (page == 0) {
                        showErr();
                    }
                }
            });
        }
    }

    /**
     * Caches one row's child views in the row's tag, so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        ImageView mImgPoster;
        RelativeLayout mLayPoster;
        MarqueeTextView mTxtTitle;
        TextView mTxtScore;
        LinearLayout mLayTxt;
    }

    /**
     * Serves rows straight from videoListInfo. Positions index its list, and getCount is 0 until a
     * list has loaded.
     */
    public class MyVideoListAdapter extends MyListView.MyListViewAdapter {

        public MyVideoListAdapter(MyListView listView, Context context) {
            // MyListViewAdapter is an inner class of MyListView, so its constructor needs the
            // enclosing instance via listView.super(...).
            listView.super(context, listView);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A new row is inflated, scaled and made focusable and clickable only once. A recycled
            // row gets its holder back from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(VideoListActivity.this)
                        .inflate(R.layout.videolist_item_layout, parent, false);
                viewHolder.mImgPoster = (ImageView) convertView
                        .findViewById(R.id.img_poster);
                viewHolder.mLayPoster = (RelativeLayout) convertView
                        .findViewById(R.id.lay_poster_img);
                viewHolder.mTxtTitle = (MarqueeTextView) convertView
                        .findViewById(R.id.text_poster_title);
                viewHolder.mTxtScore = (TextView) convertView
                        .findViewById(R.id.text_poster_score);
                viewHolder.mLayTxt = (LinearLayout) convertView
                        .findViewById(R.id.lay_text);
                convertView.setFocusable(true);
                convertView.setClickable(true);
                ResolutionConvertUtils.compatViews(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Listeners and content are rebound on every call, recycled rows included. Any
            // exception while binding leaves the row as it was and is swallowed.
            try {
                convertView
                        .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                           
                            @Override
                            public void onFocusChange(View arg0, boolean selected) {
                                ViewHolder viewHolder = (ViewHolder) arg0
                                        .getTag();
                                // A fresh animator is taken from the view whose focus changed and
                                // stored in the shared field. animateSelected and animateNormal
                                // then act on that view, with a 70 ms duration.
                                mAnimatorScale = arg0.animate();
                                mAnimatorScale.setDuration(70);
                                if (selected) {
                                    myListView.focusView = arg0;
                                    animateSelected();
                                    // Records the focused item's id. The filter and search buttons
                                    // use it as their up-target.
                                    tabView.downId = arg0.getId();
                                    viewHolder.mTxtTitle.setMarquee(true);
                                    myListView.invalidate();
                                    arg0.invalidate();
                                } else {
                                    viewHolder.mTxtTitle.setMarquee(false);
                                    animateNormal();
                                }
                                viewHolder.mTxtTitle.setText(viewHolder.mTxtTitle.getText().toString());
                            }
                        });
                convertView.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(VideoListActivity.this,
                                DetailActivity.class);
                        // The clicked view's id is used as the index into the list: MyListView
                        // gives each item view its position as id.
                        intent.putExtra("cat", videoListInfo.getList().get(arg0.getId()).getCat());
                        intent.putExtra("id", videoListInfo.getList().get(arg0.getId()).getId());
                        intent.putExtra("fp", "lb");
                        startActivity(intent);
                         
                    }
                });
                // Uses the background from ResolutionConvertUtils when it returns one, otherwise
                // the bundled selector resource.
                Drawable mStateListDrawable = ResolutionConvertUtils.getListItemBgSelector(VideoListActivity.this);
                if (mStateListDrawable != null) {
                    viewHolder.mLayPoster.setBackgroundDrawable(mStateListDrawable);
                } else {
                    viewHolder.mLayPoster.setBackgroundResource(R.drawable.item_bg_selector);
                }
                // A position beyond the loaded list throws here and leaves the row unbound.
                VideoLongItem info = videoListInfo.getList().get(position);
                // The same placeholder image covers both loading and failure, and covers are
                // cached on disk.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(
                                getResources().getDrawable(
                                        R.drawable.defalut_vertical_logo))
                        .showImageOnFail(
                                getResources().getDrawable(
                                        R.drawable.defalut_vertical_logo))
                        .cacheOnDisk(true).build();
                ImageLoader.getInstance().displayImage(
                        info.getCover(), viewHolder.mImgPoster, options);
                viewHolder.mTxtTitle.setText(info.getTitle());
                // Picks the badge. With no update info it shows the score, for example 8.5 gives
                // "8.5分". A finished series shows "全" + upinfo + "集", for example "全40集".
                // Otherwise it shows "更新至" plus the update info.
                if (TextUtils.isEmpty(info.getUpinfo())) {
                    viewHolder.mTxtScore.setTextColor(getResources().getColor(
                            R.color.btn_select_focus));
                    viewHolder.mTxtScore
                            .setText(new StringBuilder(String.valueOf(info.getScore()))
                                    .append("分").toString());
                } else if (info.getFinish().equals("1")) {
                    viewHolder.mTxtScore.setTextColor(getResources().getColor(
                            R.color.c_999999));
                    viewHolder.mTxtScore
                            .setText("全" + info.getUpinfo() + "集");
                } else {
                    viewHolder.mTxtScore.setTextColor(getResources().getColor(
                            R.color.white));
                    // For cat "3" an upinfo already ending in 期 is shown as is, for example "12期"
                    // gives "更新至12期". Any other cat or ending gets 集 appended.
                    if (info.getCat().equals("3")) {
                        if (info.getUpinfo().endsWith("期")) {
                            viewHolder.mTxtScore.setText("更新至"
                                    + info.getUpinfo());
                        } else {
                            viewHolder.mTxtScore.setText("更新至"
                                    + info.getUpinfo() + "集");
                        }
                    } else {
                        viewHolder.mTxtScore.setText("更新至" + info.getUpinfo()
                                + "集");
                    }
                }
                viewHolder.mTxtScore.requestLayout();
                viewHolder.mTxtTitle.requestLayout();
            } catch (Exception e) {
            }

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int postion) {
            // Returns null, not an exception, when nothing has loaded yet.
            return (videoListInfo == null || videoListInfo.getList() == null ? null
                    : videoListInfo.getList().get(postion));
        }

        @Override
        public int getCount() {
            return (videoListInfo == null || videoListInfo.getList() == null ? 0
                    : videoListInfo.getList().size());
        }

        /**
         * Scales the focused row to 106%. animateNormal scales it back to 100% when focus leaves.
         */
        private void animateSelected() {
            mAnimatorScale.scaleX(1.06f);
            mAnimatorScale.scaleY(1.06f);
            mAnimatorScale.start();
        }

        private void animateNormal() {
            mAnimatorScale.scaleX(1.0f);
            mAnimatorScale.scaleY(1.0f);
            mAnimatorScale.start();
        }
    }

}
