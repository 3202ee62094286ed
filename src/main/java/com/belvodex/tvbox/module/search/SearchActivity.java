/*
 * Runs the search screen. Text from SearchKeyBoardView is queued through a Handler and sent to the
 * search service, and the video and person results are handed to SearchResultView; when the text
 * is empty, the hot-word list fetched from the server comes back. Four views share the area:
 * loading, hot words, the hot-word empty message and results, and the show and hide helpers switch
 * between them. The flags isTextEmpty, isHotWordMode and mHotWord carry state between the keyboard
 * listener and the network callbacks. mSearchWord lets each search reply be matched to the latest
 * query, so older replies are dropped.
 */
package com.belvodex.tvbox.module.search;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.base.BaseActivity;
import com.belvodex.tvbox.base.HttpParser;
import com.belvodex.tvbox.base.Statistics;
import com.belvodex.tvbox.model.FindVideo;
import com.belvodex.tvbox.model.FindVideoItem;
import com.belvodex.tvbox.model.FindVideoPersonData;
import com.belvodex.tvbox.model.HotWord;
import com.belvodex.tvbox.model.HotWordItem;
import com.belvodex.tvbox.model.PersonItem;
import com.belvodex.tvbox.module.search.adapter.HotWordsAdapter;
import com.belvodex.tvbox.module.search.view.SearchKeyBoardView;
import com.belvodex.tvbox.module.search.view.SearchResultView;
import com.belvodex.tvbox.tools.ResolutionConvertUtils;

import java.util.List;

import org.seldefen.lib.HttpUtils;
import org.seldefen.lib.http.ResponseInfo;
import org.seldefen.lib.http.callback.RequestCallBack;
import org.seldefen.lib.http.client.HttpRequest;
import org.seldefen.lib.http.exception.HttpException;

public class SearchActivity extends BaseActivity {
    private static final String TAG = "SRCH_"
            + SearchActivity.class.getSimpleName();
    private ListView mHotWordListView;
    private View mLoadingLayer;
    private View mHotWordLayer;
    private View mHotWordEmptyView;
    private SearchKeyBoardView mKeyBoardView;
    private SearchResultView mSearchResultView;
    /**
     * Video and person lists from the last reply that had a data block; a reply without one leaves
     * both as they were.
     */
    private List<FindVideoItem> mVideoDataSet;
    private List<PersonItem> mActorDataSet;
    /**
     * Starts true so the first hot-word reply may show its layer. The callbacks check this flag,
     * so a late hot-word reply does not cover search results and a late search reply does not
     * cover the hot words.
     */
    private boolean isTextEmpty = true;
    /**
     * True while the search text is the hot word the user tapped; it is passed to SearchResultView
     * with each result set.
     */
    private boolean isHotWordMode = false;
    private String mHotWord = null;
    /**
     * The word of the newest search request; a success reply for any other word is ignored.
     */
    private String mSearchWord = null;

    private HotWordsAdapter mHotWordsAdapter;
    private static final int SEARCH_MSG = 0;
    /**
     * A Handler built with no Looper uses the looper of the thread that creates it, here the one
     * constructing the activity, so queued searches run on that thread.
     */
    private final Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SEARCH_MSG:
                    // msg.obj holds the keyboard text posted by editChange.
                    requestSearchData(msg.obj.toString());
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Statistics.onEvent("search");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        initView();
        ResolutionConvertUtils.compatViews(findViewById(R.id.search_root_layout));
        // The text starts empty, so hot words are fetched right away.
        requestHotWord();
    }

    @Override
    public void onBackPressed() {
        // When results are showing, Back clears the keyboard text instead of leaving the screen;
        // otherwise it falls through to the default handling.
        if (isSearchMode()) {
            mKeyBoardView.setText("");
        } else {
            super.onBackPressed();
        }
    }

    private void initView() {
        mHotWordLayer = findViewById(R.id.hot_word_layer);
        mLoadingLayer = findViewById(R.id.loading_layer);
        mHotWordListView = ((ListView) findViewById(R.id.search_hotword_list));
        mHotWordsAdapter = new HotWordsAdapter(this);
        mHotWordListView.setAdapter(mHotWordsAdapter);
        mHotWordEmptyView = findViewById(R.id.search_hotword_empty);
        mKeyBoardView = (SearchKeyBoardView) findViewById(R.id.search_keyboard);
        mSearchResultView = (SearchResultView) findViewById(R.id.search_result_layer);
        setAllListener();
    }

    private void setAllListener() {
        mHotWordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    HotWordItem hwItem = (HotWordItem) parent
                            .getItemAtPosition(position);
                    if (hwItem != null) {
                        // The mode and the word are set before setText. If the keyboard then
                        // reports this same text through editChange, the case-insensitive
                        // comparison there keeps hot-word mode on.
                        isHotWordMode = true;
                        mHotWord = hwItem.getKeyword();

                        mKeyBoardView.setText(hwItem.getKeyword());

                    }
                } catch (Exception e) {
                }

            }
        });
        mKeyBoardView
                .setOnEditChangeListener(new SearchKeyBoardView.OnEditChangeListener() {

                    @Override
                    public void editChange(String text) {
                        Message message = new Message();
                        if (!TextUtils.isEmpty(text)) {
                            isTextEmpty = false;
                            // Any text other than the chosen hot word, ignoring case, ends
                            // hot-word mode. For example, typing an extra letter after picking a
                            // hot word clears mHotWord.
                            if (!text.equalsIgnoreCase(mHotWord)){
                                mHotWord = null;
                                isHotWordMode = false;
                            }
                            if (null != mHandler) {
                                // Removing pending SEARCH_MSG messages before posting keeps at
                                // most one search queued. With a zero delay, this only merges
                                // changes that arrive before the looper reaches the message.
                                mHandler.removeMessages(SEARCH_MSG);
                                message.what = SEARCH_MSG;
                                message.obj = text;
                                mHandler.sendMessageDelayed(message, 0L);
                            }

                        } else {
                            // Clearing the text cancels any queued search and fetches hot words
                            // again rather than keeping the old results.
                            isTextEmpty = true;
                            if (null != mHandler) {
                                mHandler.removeMessages(SEARCH_MSG);
                            }
                            requestHotWord();
                        }
                    }
                });

    }

    /**
     * The spinner is always hidden, but the layers switch only when the text is non-empty and the
     * results are not already visible.
     */
    private void showSearchResultLayer() {
        if (mLoadingLayer.isShown()) {
            mLoadingLayer.setVisibility(View.GONE);
        }
        if (isTextEmpty) {
            return;
        }

        if (mSearchResultView.getVisibility() != View.VISIBLE) {
            hideHotWordEmptyLayer();
            mHotWordLayer.setVisibility(View.GONE);
            mSearchResultView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches only when the hot-word layer is hidden; if it is already visible, the result view
     * and the empty message keep their state.
     */
    private void showHotWordLayer() {
        if (mLoadingLayer.isShown()) {
            mLoadingLayer.setVisibility(View.GONE);
        }
        if (mHotWordLayer.getVisibility() != View.VISIBLE) {
            hideHotWordEmptyLayer();
            mSearchResultView.setVisibility(View.GONE);
            mHotWordLayer.setVisibility(View.VISIBLE);
        }
    }

    private void showLoadingLayer() {
        if (mLoadingLayer.getVisibility() != View.VISIBLE) {
            mLoadingLayer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike showHotWordLayer, this always hides the results and shows the empty message on top of
     * the hot-word layer.
     */
    private void showHotWordEmptyLayer() {
        if (mLoadingLayer.isShown()) {
            mLoadingLayer.setVisibility(View.GONE);
        }

        if (mHotWordLayer.getVisibility() != View.VISIBLE) {
            mHotWordLayer.setVisibility(View.VISIBLE);
        }
        mSearchResultView.setVisibility(View.GONE);
        if (mHotWordEmptyView != null) {
            mHotWordEmptyView.setVisibility(View.VISIBLE);
        }
    }

    private void hideHotWordEmptyLayer() {
        if (mHotWordEmptyView != null) {
            if (mHotWordEmptyView.isShown()) {
                mHotWordEmptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Search mode means the result layer is visible, not merely that the text is non-empty.
     */
    private boolean isSearchMode() {
        return mSearchResultView.getVisibility() == View.VISIBLE;
    }

    private void requestSearchData(String word) {
        if (!TextUtils.isEmpty(word)) {
            showLoadingLayer();
            // Recorded before sending, so onSuccess compares each reply with the newest request.
            // For example, after typing "a" and then "ab", a reply for "a" that arrives late is
            // dropped.
            mSearchWord = word;
            String id = "0";
            String cat = "";
            // The keyword is URL-encoded; id is fixed to "0" and cat is left empty.
            String url = "http://api.videobox.example/tvbox/searchVideoByPy?kw=" + Uri.encode(word)
                    + "&bng=0&cnt=1000&id=" + id + "&cat=" + cat;
            new HttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // a reply for text typed before the latest search is dropped
                    if (!word.equals(mSearchWord)) {
                        return;
                    }
                    // A null reply, an empty body and an unparsable body all go to onFailure, but
                    // only after the reply has passed the word check above.
                    if (responseInfo == null) {
                        onFailure(null, null);
                        return;
                    }
                    String result = responseInfo.result;

                    if (TextUtils.isEmpty(result)) {
                        onFailure(null, null);
                        return;
                    }

                    FindVideo myFindVideo = HttpParser.parser(result, FindVideo.class);
                    if (myFindVideo == null) {
                        onFailure(null, null);
                        return;
                    }
                    FindVideoPersonData findVideoPersonData = myFindVideo.getData();
                    if (findVideoPersonData != null) {
                        mVideoDataSet = findVideoPersonData.getVideo();
                        mActorDataSet = findVideoPersonData.getEntry();
                    }
                    // The hot-word mode is set on the view before the results are handed over.
                    mSearchResultView.setHotWordMode(isHotWordMode);
                    mSearchResultView.setResults(mVideoDataSet, mActorDataSet);
                    showSearchResultLayer();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Clears the shown results and hides the spinner but switches no layers, so
                    // whichever layer was visible stays up.
                    mSearchResultView.setResults(null, null);
                    if (mLoadingLayer.isShown()) {
                        mLoadingLayer.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Called at start-up and whenever the text becomes empty; it shows the spinner until a reply
     * arrives.
     */
    private void requestHotWord() {
        showLoadingLayer();
        String id = "0";
        String cat = "";
        String url = "http://api.videobox.example/tvbox/hotword?id=" + id + "&cat=" + cat;
        new HttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo == null) {
                    onFailure(null, null);
                    return;
                }
                String result = responseInfo.result;
                if (TextUtils.isEmpty(result)) {
                    onFailure(null, null);
                    return;
                }

                HotWord myHotWord = HttpParser.parser(result, HotWord.class);
                if (myHotWord == null) {
                    onFailure(null, null);
                    return;
                }
                List<HotWordItem> data = myHotWord.getData();
                // A reply without a data list is treated as a failure.
                if (data == null) {
                    onFailure(null, null);
                    return;
                }

                // The adapter is refreshed even if the user has typed meanwhile, so the list is
                // ready when the text is cleared; the layer switches only while the text is empty.
                mHotWordsAdapter.setDataList(data);
                if (isTextEmpty) {
                    showHotWordLayer();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The empty message appears only if the text is still empty, so a failed hot-word
                // fetch never hides search results.
                if (isTextEmpty) {
                    showHotWordEmptyLayer();
                }
            }
        });
    }
}
