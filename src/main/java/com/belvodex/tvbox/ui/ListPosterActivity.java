/*
 * Shows a category list beside a poster grid of videos for the selected tag, fetching both over
 * HTTP and reacting to remote-control keys. onCreate reads the intent extras, wires the views,
 * then requests categories. The category response fills the list and starts loading the first
 * tag's videos. Video responses either replace the grid when the tag has no cached page yet, or
 * append to the cached list in loadedItems. A delayed Handler message keeps the progress bar
 * hidden for quick responses, and only failed category requests open the error dialog.
 */
package com.belvodex.tvbox.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.api.ApiClient;
import com.belvodex.tvbox.command.HttpTagDispatch;
import com.belvodex.tvbox.command.HttpTagDispatch.HttpTag;
import com.belvodex.tvbox.http.HttpEngine.HttpCode;
import com.belvodex.tvbox.model.Category;
import com.belvodex.tvbox.model.CategoryItem;
import com.belvodex.tvbox.model.Video;
import com.belvodex.tvbox.model.VideoLongItem;
import com.belvodex.tvbox.task.TaskRunner;
import com.belvodex.tvbox.ui.adapter.CategoryListAdapter;
import com.belvodex.tvbox.ui.adapter.PosterGridAdapter;
import com.belvodex.tvbox.ui.view.SmoothScrollGridView;
import com.belvodex.tvbox.ui.view.SmoothScrollListView;
import com.belvodex.tvbox.utils.ChannelUtils;
import com.belvodex.tvbox.utils.DialogUtils;
import com.belvodex.tvbox.utils.LogUtils;
import com.belvodex.tvbox.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListPosterActivity extends BaseActivity implements View.OnKeyListener {
    private ImageView arrowUpImage;
    private ImageView arrowDownImage;
    private RelativeLayout titleContainer;
    private TextView countText;
    TextView pageText;
    SmoothScrollListView listView;
    SmoothScrollGridView gridView;
    ProgressBar loadingBar;
    private TextView titleText;
    private ImageView moveImage;
    /**
     * Looked up by index in onKey, where slots 7 and 8 are compared against the view that received
     * the key.
     */
    private View[] tabViews = new View[16];
    View overlayView;

    int currentCategoryIndex = -1;
    private CategoryListAdapter categoryAdapter;
    Dialog networkErrorDialog;
    PosterGridAdapter posterAdapter;
    List<CategoryItem> categoryItems = new ArrayList();
    private String fromPage = "sy";
    String recommendTagId = "tj";
    int channelType = 1;
    /**
     * Per-tag cache of fetched items keyed by tagId; whether the current tag has an entry decides
     * if a VIDEO_MORE response appends or replaces.
     */
    Map<String, List<VideoLongItem>> loadedItems = new HashMap();
    Map<String, Integer> tagTotalCounts = new HashMap();
    /**
     * Used for the page text until a first-page response overwrites it with the server's count.
     */
    int totalCount = 45;
    boolean loadingMore = false;
    String channelId;
    private int currentOffset = 0;
    private String currentTagId;
    private String title;
    int gridItemHeight = 190;
    int gridItemWidth = 268;
    int lastFocusedPosition = -1;
    /**
     * Message code that the handler receives when a delayed show of the loading bar becomes due.
     */
    private final int loadingMessageWhat = 200;
    Handler loadingHandler = new LoadingHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before initViews because the title and channelType are used there, and
        // views exist before loadCategories because responses update them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listposter);
        readIntentExtras(getIntent());
        initViews();
        loadCategories();
    }

    private void initViews() {
        titleContainer = (RelativeLayout) findViewById(R.id.content_title);
        titleText = (TextView) findViewById(R.id.text_title);
        countText = (TextView) findViewById(R.id.text_count);
        pageText = (TextView) findViewById(R.id.text_page);
        gridView = (SmoothScrollGridView) findViewById(R.id.gridview);
        listView = (SmoothScrollListView) findViewById(R.id.scrollview);
        listView.setGridView(gridView);
        loadingBar = (ProgressBar) findViewById(R.id.progress_bar_loading);
        arrowUpImage = (ImageView) findViewById(R.id.img_up);
        arrowDownImage = (ImageView) findViewById(R.id.img_down);
        titleText.setText(title);
        listView.setImgArrowTop(arrowUpImage);
        listView.setImgArrowBottom(arrowDownImage);
        listView.setItemClickListener(new ListItemClickListener(this));
        listView.setOnItemSelectedListener(new ListItemSelectedListener(this));
        posterAdapter = new PosterGridAdapter(this, channelType);
        moveImage = (ImageView) findViewById(R.id.img_move);
        gridView.setOnFocusChangeListener(new GridFocusChangeListener(this));
        gridView.setOnItemSelectedListener(new GridItemSelectedListener(this));
        gridView.setOnKeyListener(new GridKeyListener(this));
        gridView.setOnItemClickListener(new GridItemClickListener(this));
    }

    /**
     * Page total is totalCount / 10 + 1 with integer division, so 45 gives "1/5" and 40 also gives
     * "1/5"; the current page is always shown as 1.
     */
    private void updateCountAndPage(int count) {
        countText.setText(count + "\u4e2a\u4f5c\u54c1");
        String pageString = ("1/" + (totalCount / 10 + 1)) + "\u9875";
        SpannableString pageSpannable = new SpannableString(pageString);
        // Both spans cover from the slash to the end, e.g. "/5" plus the suffix. 33 is
        // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, and a 1.0f size span leaves the size unchanged.
        pageSpannable.setSpan(new RelativeSizeSpan(1.0f), pageString.lastIndexOf("/"), pageString.length(), 33);
        pageSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.detail_desc_gray_color)), pageString.lastIndexOf("/"), pageString.length(), 33);
        pageText.setText(pageSpannable);
    }

    private void readIntentExtras(Intent intent) {
        // A null intent keeps the field defaults. Otherwise fromPage and title are overwritten
        // even when an extra is absent, since getStringExtra then returns null.
        if (intent != null) {
            channelId = intent.getStringExtra("channelId");
            channelType = ChannelUtils.getChannelType(channelId);
            fromPage = intent.getStringExtra("fp");
            title = intent.getStringExtra("title");
        }
    }

    final void moveHighlightTo(int fromX, int toX, int fromY, int toY) {
        // Clearing first stops a running move, so a new one starts cleanly from fromX/fromY.
        moveImage.clearAnimation();
        TranslateAnimation translateAnimation = new TranslateAnimation((float) fromX, (float) toX, (float) fromY, (float) toY);

        translateAnimation.setDuration(120);
        // fillAfter keeps the image at the end position after the 120 ms move, and bringToFront
        // draws it above the grid items.
        translateAnimation.setFillAfter(true);
        moveImage.startAnimation(translateAnimation);
        moveImage.bringToFront();
    }

    private void showLoading(boolean show) {
        if (show) {
            // Showing is deferred by posting loadingMessageWhat after 1000 ms. Removing first leaves at
            // most one pending message.
            loadingHandler.removeMessages(loadingMessageWhat);
            loadingHandler.sendEmptyMessageDelayed(loadingMessageWhat, 1000);
            return;
        }
        // Hiding also cancels a pending delayed show, so a response under one second never makes
        // the bar appear.
        loadingHandler.removeMessages(loadingMessageWhat);
        if (loadingBar != null) {
            // 8 is View.GONE.
            loadingBar.setVisibility(8);
        }
    }

    final void loadCategories() {
        showLoading(true);
        TaskRunner.execute(ApiClient.getInstance().categoryRequest(channelId, fromPage), this);
    }

    private void loadTagVideos(String tagId) {
        listView.setLoading(true);
        gridView.scrollTo(0, 0);
        // Placeholder items shown until the real list arrives
        List<VideoLongItem> viewModeItems = new ArrayList();
        for (int i = 0; i < 10; i++) {
            viewModeItems.add(new VideoLongItem());
        }
        // A fresh adapter marked not loaded shows the ten placeholder items while the request
        // runs.
        posterAdapter = new PosterGridAdapter(this, channelType);
        gridView.setAdapter(posterAdapter);
        posterAdapter.setLoaded(false);
        posterAdapter.setItems(viewModeItems);
        posterAdapter.notifyDataSetChanged();
        showLoading(true);
        currentTagId = tagId;
        currentOffset = 0;
        // Dropping the cache makes the coming response take the first-page branch in onHttpRecvOK
        // rather than being appended.
        loadedItems.remove(tagId);
        String offset = String.valueOf(currentOffset);
        String count = String.valueOf(20);
        // The first page always asks for 20 items from offset 0.
        TaskRunner.execute(ApiClient.getInstance().videoMoreRequest(tagId, offset, count, fromPage), this);
        LogUtils.debug("ListPosterActivity", "request cnt = " + count);
    }

    final void loadMoreVideos(String tagId) {
        currentTagId = tagId;
        // The offset is the number of items already in the adapter, e.g. 20 after one full page,
        // so the next request continues from there.
        currentOffset = posterAdapter.getCount();
        String offset = String.valueOf(currentOffset);
        String count = String.valueOf(20);
        TaskRunner.execute(ApiClient.getInstance().videoMoreRequest(tagId, offset, count, fromPage), this);
    }

    private void showNetworkErrorDialog(String buttonText, String messageText) {
        // A visible dialog is dismissed before the field is replaced, so at most one error dialog
        // is shown at a time.
        if (networkErrorDialog != null && networkErrorDialog.isShowing()) {
            networkErrorDialog.dismiss();
        }
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_network_error_view, null);
        networkErrorDialog = DialogUtils.createDialog(this, view);
        Button button = (Button) view.findViewById(R.id.dialog_network_error_btn);
        button.setText(buttonText);
        ((TextView) view.findViewById(R.id.dialog_network_error_content_text_view)).setText(messageText);
        // Button and key handling are delegated to listener classes that receive this activity.
        button.setOnClickListener(new RetryClickListener(this));
        networkErrorDialog.setOnKeyListener(new DialogKeyListener(this));
        networkErrorDialog.show();
    }

    // Swallows D-pad down/up/right presses while the grid is still scrolling
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The key is consumed only when it is an ACTION_DOWN of one of those three keys and the
        // grid reports scrolling unfinished; every other event goes to super.
        return (event.getAction() != KeyEvent.ACTION_DOWN || (event.getKeyCode() != KeyEvent.KEYCODE_DPAD_DOWN && event.getKeyCode() != KeyEvent.KEYCODE_DPAD_UP && event.getKeyCode() != KeyEvent.KEYCODE_DPAD_RIGHT) || gridView.isScrollingFinished()) ? super.dispatchKeyEvent(event) : true;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Down on tab 7 scrolls the list by 700, up on tab 8 by -700. Returning false lets normal
        // key handling continue.
        if (v == tabViews[7] && keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
            listView.smoothScrollTo(700);
        } else if (v == tabViews[8] && keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
            listView.smoothScrollTo(-700);
        }
        return false;
    }

    @Override
    public void onHttpRecvOK(HttpTagDispatch.HttpTag tag, Object parsedData) {
        // Responses that arrive after finish() are ignored.
        if (!isFinishing()) {
            if (tag.equals(HttpTag.BELVODEX_TV_CATEGORY)) {
                if (parsedData != null) {
                    Category category = (Category) parsedData;
                    if (category != null) {
                        categoryItems = category.getData();
                        // Videos for the first category's tag are requested before the list
                        // adapter is attached.
                        loadTagVideos(((CategoryItem) categoryItems.get(0)).getTagId());
                        categoryAdapter = new CategoryListAdapter(this, categoryItems);
                        listView.setType(channelType);
                        listView.setAdapter(categoryAdapter, 0);
                    }
                }
            } else if (tag.equals(HttpTag.VIDEO_MORE)) {
                // Each VIDEO_MORE response clears loadingMore and shows the title area, since 0 is
                // View.VISIBLE.
                loadingMore = false;
                titleContainer.setVisibility(0);
                Video video = (Video) parsedData;
                if (video != null) {
                    List<HashMap<String, Object>> dataList = video.getData();
                    if (dataList != null && dataList.size() > 0) {
                        HashMap<String, Object> hashMap = dataList.get(0);
                        if (hashMap != null && hashMap.size() > 0) {
                            boolean showList;
                            // Only the string "0" in isMini counts. Any other value skips the list
                            // update, but the loading bar is still hidden below.
                            if ("0".equals(hashMap.get("isMini"))) {
                                showList = true;
                            } else {
                                showList = false;
                            }
                            if (showList) {
                                List<VideoLongItem> existingItems = (List) loadedItems.get(currentTagId);
                                List<VideoLongItem> newItems = (List) hashMap.get("list");
                                // A non-null entry means the first page for this tag was already
                                // stored, so this response is a later page from loadMoreVideos.
                                if (existingItems != null) {
                                    // Next page of a tag that is already loaded
                                    existingItems.addAll(newItems);
                                    loadedItems.put(currentTagId, existingItems);
                                    posterAdapter.addItems(newItems);
                                    posterAdapter.notifyDataSetChanged();
                                } else if (currentTagId.equals(hashMap.get("tagId"))) {
                                    // The server count becomes the new total, is remembered per
                                    // tag, and drives the count and page text.
                                    totalCount = ((Integer) hashMap.get("count")).intValue();
                                    LogUtils.debug("ListPosterActivity", "mTotalCount = " + totalCount);
                                    tagTotalCounts.put(currentTagId, totalCount);
                                    updateCountAndPage(totalCount);
                                    List<VideoLongItem> list = (List) hashMap.get("list");
                                    loadedItems.put(currentTagId, list);
                                    gridView.setAdapter(posterAdapter);
                                    posterAdapter.setLoaded(true);
                                    posterAdapter.setItems(list);
                                    posterAdapter.notifyDataSetChanged();
                                    listView.setCurrGridViewPosition(0);
                                    // The list's loading flag is cleared one second later rather
                                    // than right away.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            listView.setLoading(false);
                                        }
                                    }, 1000);
                                }
                            }
                        }
                    }
                }
                // Runs for every VIDEO_MORE response, including ones that changed nothing above.
                showLoading(false);
            }
        }
    }

    @Override
    public void onHttpRecvError(HttpTagDispatch.HttpTag tag, HttpCode direction, String message) {
        if (!isFinishing()) {
            // Any failed request resets the loading state. Only a category failure goes further,
            // because without categories the screen has nothing to show.
            loadingMore = false;
            showLoading(false);
            boolean isOnline = NetworkUtils.isNetworkAvailable(this);
            if (!tag.equals(HttpTag.BELVODEX_TV_CATEGORY)) {
                return;
            }
            // The dialog appears only while the inherited active flag is set. The online check
            // picks retry texts when connected and network-setting texts when offline.
            boolean isActiveActivity = active;
            if (isActiveActivity) {
                if (isOnline) {
                    showNetworkErrorDialog(getString(R.string.dialog_network_error_retry_btn_text), getString(R.string.dialog_network_error_content_text));
                } else {
                    showNetworkErrorDialog(getString(R.string.dialog_not_network_setting_btn_text), getString(R.string.dialog_not_network_content_text));
                }
            }
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpTagDispatch.HttpTag mCancelled) {
        // A cancelled request resets the same loading state as an error, without a dialog.
        loadingMore = false;
        showLoading(false);
    }
}
