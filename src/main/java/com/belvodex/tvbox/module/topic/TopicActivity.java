/*
 * Shows one topic by reading the topic id from the launching intent and fetching the topic's title
 * and entries over HTTP. The entries are laid out as overlapping, focusable cards. The request
 * callback fills mData, then posts bindView to the UI thread, which builds one TopicItem per entry
 * and focuses the first card. Focusing a card brings it to the front and raises it, and clicking a
 * card opens the detail screen for that entry. A progress bar shows while loading, and an empty
 * view replaces it on failure or when no entries arrive.
 */
package com.belvodex.tvbox.module.topic;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.base.BaseActivity;
import com.belvodex.tvbox.base.HttpParser;
import com.belvodex.tvbox.base.Statistics;
import com.belvodex.tvbox.module.detail.DetailActivity;
import com.belvodex.tvbox.module.topic.model.TopicBean;
import com.belvodex.tvbox.module.topic.model.TopicData;
import com.belvodex.tvbox.module.topic.model.TopicItemBean;
import com.belvodex.tvbox.tools.ResolutionConvertUtils;
import com.belvodex.tvbox.widget.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.seldefen.lib.HttpUtils;
import org.seldefen.lib.http.ResponseInfo;
import org.seldefen.lib.http.callback.RequestCallBack;
import org.seldefen.lib.http.client.HttpRequest;
import org.seldefen.lib.http.exception.HttpException;

public class TopicActivity extends BaseActivity {

    private final static String TAG = TopicActivity.class.getSimpleName();

    private RelativeLayout mTopicContenter;

    private View mProgressBar = null;

    private TextView mTopicName;

    private EmptyView mEmptyView = null;

    /**
     * Entries from the last response. The list is cleared and refilled on success, and each card's
     * click listener reads it again at click time.
     */
    private List<TopicItemBean> mData;

    /**
     * Topic id from the intent extra "id". If the extra is absent this becomes null, and string
     * concatenation then appends the text "null" to the URL.
     */
    private String mId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_layout);
        mId = getIntent().getStringExtra("id");
        mData = new ArrayList<TopicItemBean>();
        initViews();
        // Views must be looked up before requestData, because requestData shows the progress bar
        // at once.
        requestData();
        ResolutionConvertUtils.compatViews(findViewById(R.id.topic_root_view));
        Statistics.onEvent("topic");//专题上报

    }

    private void initViews() {
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar_loading);
        mEmptyView = (EmptyView) findViewById(R.id.empty);
        mEmptyView.setText(getString(R.string.data_empty));

        mTopicName = (TextView) findViewById(R.id.topic_name);
        mTopicContenter = (RelativeLayout) findViewById(R.id.topic_contenter);
    }

    private void requestData() {
        showLoadingView();

        String url = "http://api.topic-host.example/tvbox/zt?id=" + mId;

        HttpUtils http = new HttpUtils();

        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Responses that arrive after the activity has started finishing are dropped, so
                // no views of a closing screen are touched.
                if (!isFinishing()) {
                    // A missing response or a missing body is handled like a network failure,
                    // which shows the empty view.
                    if (responseInfo == null) {
                        onFailure(null, null);
                        return;
                    }

                    String json = responseInfo.result;
                    if (json == null) {
                        onFailure(null, null);
                        return;
                    }

                    TopicBean bean = HttpParser
                            .parser(json, TopicData.class).getData();
                    if (bean != null) {
                        if(bean.title != null){
                            setTopicName(bean.title);
                        }
                        if(bean.list != null) {
                            // Clearing first stops entries from an earlier response from piling up
                            // in front of the new ones.
                            if (mData != null && mData.size() > 0) {
                                mData.clear();
                            }
                            mData.addAll(bean.list);
                            // Building cards touches views, so it is posted to the UI thread;
                            // setTopicName posts the title the same way.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    bindView();
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (!isFinishing()) {
                    showEmptyView();
                }
            }
        });
    }

    private void setTopicName(final String name) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTopicName.setText(name);
            }
        });
    }

    /**
     * Runs on the UI thread. If there are entries, it hides the loading indicator and adds one
     * card per entry to the container; if there are none, it shows the empty view.
     */
    private void bindView(){

        if (mData != null && mData.size() > 0) {
            goneLoadingView();
            for (int i = 0; i < mData.size(); i++) {
                // Copy of the loop index that the click listener captures to look up its entry.
                final int finalI = i;
                TopicItem item = new TopicItem(this);
                item.setImage(mData.get(finalI).img);
                item.setName(mData.get(finalI).name);
                item.setScore(mData.get(finalI).score);
                item.setWord(mData.get(finalI).intr);
                // Each card is 640 scaled units wide but placed 459 apart, so neighbouring cards
                // overlap by 181. For example, the third card (i = 2) starts at a left margin of
                // getCompatHeight(918). Horizontal sizes are also scaled with getCompatHeight.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ResolutionConvertUtils.getCompatHeight(640), RelativeLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(ResolutionConvertUtils.getCompatHeight(finalI * 459), ResolutionConvertUtils.getCompatHeight(140), 0, ResolutionConvertUtils.getCompatHeight(-400));
                item.setLayoutParams(params);
                item.setFocusable(true);
                item.setClickable(true);
                item.setOnFocusChangeListener(onFocusChangeListener);
                // The focus background drawable from ResolutionConvertUtils is used when
                // available; the bundled selector is used when that call returns null.
                Drawable mStateListDrawable = ResolutionConvertUtils.getListItemBgSelector(TopicActivity.this);
                if (mStateListDrawable != null) {
                    item.setBackgroundDrawable(mStateListDrawable);
                } else {
                    item.setBackgroundResource(R.drawable.item_bg_selector);
                }
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(TopicActivity.this,
                                DetailActivity.class);
                        // The detail screen receives the entry id, its category as a string, and
                        // the source tag "zt".
                        intent.putExtra("id", mData.get(finalI).id);
                        intent.putExtra("cat", String.valueOf(mData.get(finalI).cat));
                        intent.putExtra("fp", "zt");
                        startActivity(intent);

                    }
                });

                mTopicContenter.addView(item);
            }

            // Focus goes to the first card so remote navigation starts there, and the focus
            // listener then plays that card's raise animation.
            mTopicContenter.getChildAt(0).requestFocus();
        } else {
            showEmptyView();
        }
    }

    /**
     * One listener is shared by every card. The cast holds because bindView attaches this listener
     * only to TopicItem views. bringToFront lifts the focused card above its overlapping
     * neighbours before it animates up.
     */
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            TopicItem topicItem = (TopicItem) v;
            if (hasFocus) {
                v.bringToFront();
                topicItem.animationUp();
            } else {
                topicItem.animationDown();
            }
        }
    };

    /**
     * These three helpers keep the progress bar and the empty view mutually exclusive, giving a
     * loading, content or empty state.
     */
    private void showLoadingView() {
        mProgressBar.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }

    private void goneLoadingView() {
        mProgressBar.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        mProgressBar.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
    }
}
