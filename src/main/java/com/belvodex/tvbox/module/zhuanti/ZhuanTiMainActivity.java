/*
 * Runs a topic screen for a TV box. It fetches one topic's item list, binds it to a grid, shows
 * details of the selected item along the bottom and plays that item's preview clip in a small
 * surface. Loading starts in onCreate and runs again on each Wi-Fi or mobile reconnect. The topic
 * response triggers a preview-source request for currentIndex, whose URL result feeds playPreview;
 * a failed source request instead schedules the adapter's playNext four seconds later through
 * messageHandler. The field currentIndex selects the entry used by the bottom panel, the preview
 * request, the play-info builder and the detail launch, and the preview player exists only while
 * the surface does.
 */
package com.belvodex.tvbox.module.zhuanti;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evlarix.fqplayer.GMediaPlayer;
import com.evlarix.fqplayer.HttpServer;
import com.belvodex.tvbox.R;
import com.belvodex.tvbox.api.ApiClient;
import com.belvodex.tvbox.module.collection.CollectionDataManager;
import com.belvodex.tvbox.command.CommandRequest;
import com.belvodex.tvbox.command.HttpTagDispatch;
import com.belvodex.tvbox.http.HttpEngine;
import com.belvodex.tvbox.model.CollectionItem;
import com.belvodex.tvbox.model.DetailVideoSource;
import com.belvodex.tvbox.model.PlayInfo;
import com.belvodex.tvbox.model.Quality;
import com.belvodex.tvbox.model.SettingInfo;
import com.belvodex.tvbox.model.VideoDeailSiteItem;
import com.belvodex.tvbox.module.zhuanti.model.PlaySiteData;
import com.belvodex.tvbox.module.zhuanti.model.PlaySiteDataData;
import com.belvodex.tvbox.module.zhuanti.model.TopicData;
import com.belvodex.tvbox.module.zhuanti.model.ZhuanTiBean;
import com.belvodex.tvbox.module.zhuanti.model.ZhuanTiItemBean;
import com.belvodex.tvbox.TvApplication;
import com.belvodex.tvbox.receiver.NetStatusReceiver;
import com.belvodex.tvbox.system.observable.SettingManager;
import com.belvodex.tvbox.task.HttpDataDownloadPool;
import com.belvodex.tvbox.task.TaskRunner;
import com.belvodex.tvbox.ui.BaseActivity;
import com.belvodex.tvbox.module.detail.DetailActivity;
import com.belvodex.tvbox.module.player.PlayerActivity;
import com.belvodex.tvbox.utils.ChannelUtils;
import com.belvodex.tvbox.utils.DialogUtils;
import com.belvodex.tvbox.utils.LogUtils;
import com.belvodex.tvbox.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own surface callback, click listener and key listener, and receives network results
 * through onHttpRecvOK, onHttpRecvError and onHttpRecvCancelled, since each request helper passes
 * this activity along with the task.
 */
public class ZhuanTiMainActivity extends BaseActivity implements SurfaceHolder.Callback, OnClickListener,OnKeyListener {

    /**
     * Reused across PLAY_SITES responses: fillPlayInfo creates it once, overwrites its fields for
     * the current item, and it is then handed to PlayerActivity.
     */
    private PlayInfo playInfo;

    /**
     * Handle of the pending play-site request; each new request cancels the previous one first.
     */
    private CommandRequest siteTask;
    /**
     * Handle of the pending preview-source request, cancelled by every requestDetailSource call so
     * a quick change of item does not leave older requests running.
     */
    private CommandRequest detailTask;

    MyCustomGridView contentGrid;

    private SettingInfo settingInfo;

    /**
     * Topic payload from the topic response; null until that arrives, so most binding methods
     * check it, or its list, before use.
     */
    private ZhuanTiBean topicData;
    TextView titleView;

    TextView positionView;
    TextView totalNumView;

    private Button collectButton;

    ImageView scoreIcon;
    TextView scoreView;

    View updateInfoLayout;
    TextView upInfoView;
    TextView directorView;
    TextView actorView;
    TextView areaTypeYearView;
    TextView descView;

    private SurfaceView previewSurface;
    private SurfaceHolder surfaceHolder;
    GMediaPlayer player;

    /**
     * 入口来源
     */
    private String fromPage = "";
    /**
     * 分组ID
     */
    private String topicId = "";

    /**
     * Sent as the fp value with every play, site and preview request and stored in PlayInfo and
     * the detail intent.
     */
    private String fpCode = "zt";

    LinearLayout contentLayout;
    /**
     * Page number sent with the topic request; nothing in this class changes it, so each reload
     * asks for page 0 with 30 items.
     */
    private int pageIndex = 0;
    boolean loading = false;

    /**
     * Zero-based position of the selected item; the position label shows it plus one, so index 0
     * reads "1".
     */
    int currentIndex;
    ProgressBar previewProgressBar;
    ProgressBar loadingProgressBar;
    TextView itemTitleView;
    /**
     * Kept so a new network dialog can dismiss the one already showing.
     */
    Dialog netWorkDialog = null;

    private String networkErrorMessage;
    String retryButtonText;
    private String noNetworkMessage;
    String networkSettingText;

    /**
     * Created in onCreate and unregistered in onDestroy.
     */
    private NetStatusReceiver netStatusReceiver = null;

    /**
     * Listens for the platform connectivity-change broadcast; the listener set in onCreate decides
     * what to do on each event.
     */
    private void registerNetReceiver(NetStatusReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(receiver, intentFilter);
    }

    /**
     * The null check covers onDestroy running before onCreate created the receiver.
     */
    private void unregisterNetReceiver() {
        if (netStatusReceiver != null) {
            unregisterReceiver(netStatusReceiver);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zt_main_layout);

        settingInfo = SettingManager.getInstance().getSettingInfo();

        // Strings are loaded before any request so error dialogs have their text, and the intent
        // extras must be read before loadTopicContent because it sends topicId and fromPage.
        loadStrings();
        // 获取值
        readIntentExtras();
        // 初始化控件
        initViews();
        // 加载内容
        loadTopicContent();
        // After the first load, every Wi-Fi or mobile connection event fetches the topic again; a
        // disconnect does nothing.
        netStatusReceiver = new NetStatusReceiver();
        registerNetReceiver(netStatusReceiver);
        netStatusReceiver.setConnectionListener(new NetStatusReceiver.NetConnectionListener() {

            @Override
            public void connectionWifi() {
                loadTopicContent();
            }

            @Override
            public void connection4G() {
                loadTopicContent();
            }

            @Override
            public void disconnection() {
            }
        });
    }

    private void readIntentExtras() {
        // Either extra is null when absent, and the value goes straight into the topic request.
        topicId = getIntent().getStringExtra("id");
        fromPage = getIntent().getStringExtra("fp");
    }

    private void loadStrings() {
        networkErrorMessage = getString(R.string.dialog_network_error_content_text);
        retryButtonText = getString(R.string.dialog_network_error_retry_btn_text);
        noNetworkMessage = getString(R.string.dialog_not_network_content_text);
        networkSettingText = getString(R.string.dialog_not_network_setting_btn_text);
    }

    @Override
    protected void onRestart() {
        // Returning from another screen re-requests the preview for the current item, because
        // opening PlayerActivity or DetailActivity released the player.
        requestDetailSource(currentIndex);

        super.onRestart();
    }

    @Override
    protected void onStop() {
        // Only pauses here; the player itself is released when the surface is destroyed or the
        // activity ends.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Teardown releases the network receiver, the collection manager, the player and the
        // HttpServer singleton.
        super.onDestroy();
        unregisterNetReceiver();
        CollectionDataManager.getInstance().release();
        releasePlayer();
        HttpServer.getInstance().colse();
    }

    private void initPlayer() {
        // Cancelling the pending next-video message first keeps a preview started now from being
        // replaced four seconds later. Without a surface nothing else happens; otherwise the old
        // player is discarded and a new one is built with listeners that take this activity, and
        // playerStarted is reset for the new instance.
        cancelDelayedPlay();
        if (surfaceHolder != null) {
            releasePlayer();
            player = new GMediaPlayer(this);
            playerStarted = false;
            player.setDisplay(surfaceHolder);
            player.setOnPreparedListener(new PlayerPreparedListener(this));
            player.setOnErrorListener(new PlayerErrorListener(this));
            player.setOnCompletionListener(new PlayerCompletionListener(this));
            player.setOnSeekCompleteListener(new PlayerSeekListener(this));
            player.setOnInfoListener(new PlayerInfoListener(this));
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    final void delayPlayPreview() {
        cancelDelayedPlay();
        // Cancelling first keeps at most one such message queued; 4 * 1000 ms means
        // adapter.playNext runs four seconds after the last call.
        messageHandler.sendEmptyMessageDelayed(MSG_DELAYED_PLAY_NEXT_VIDEO, 4 * 1000);
    }

    private void cancelDelayedPlay() {
        messageHandler.removeMessages(MSG_DELAYED_PLAY_NEXT_VIDEO);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The holder is saved so every later initPlayer call can bind its new player to it.
        surfaceHolder = holder;
        previewProgressBar.setVisibility(View.VISIBLE);
        initPlayer();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // A player cannot outlive its surface; clearing surfaceHolder makes initPlayer do nothing
        // until surfaceCreated runs again.
        if (player != null) {
            player.release();
            player = null;
        }
        surfaceHolder = null;
    }

    /**
     * 初始化界面控件
     */
    public void initViews() {
        loadingProgressBar= (ProgressBar) findViewById(R.id.zhuanti_progress_bar_loading);
        contentLayout = (LinearLayout) findViewById(R.id.zhuanti_main_ll);

        titleView = (TextView) findViewById(R.id.zhuanti_title);

        positionView = (TextView) findViewById(R.id.bofangweizhi);
        totalNumView = (TextView) findViewById(R.id.zongshu);

        collectButton = (Button) findViewById(R.id.collect_btn);
        collectButton.setOnClickListener(this);
        collectButton.setOnKeyListener(this);

        contentGrid = (MyCustomGridView) findViewById(R.id.contentlist);
        // Negative spacing of one d20 dimension makes neighbouring grid items overlap by that
        // amount.
        int margin = getResources().getDimensionPixelSize(R.dimen.d20);
        contentGrid.setItemSpacing(-margin);

        previewSurface = (SurfaceView) findViewById(R.id.zhuanti_xiaopingplay);
        // Registering this activity as callback is what leads to the player being created once the
        // surface exists.
        previewSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        previewSurface.getHolder().addCallback(this);
        previewProgressBar = (ProgressBar) findViewById(R.id.zhuanti_play_progress_bar);

        itemTitleView = (TextView) findViewById(R.id.title);
        scoreIcon = (ImageView) findViewById(R.id.score_iv);
        scoreView = (TextView) findViewById(R.id.score);
        updateInfoLayout = findViewById(R.id.gengxininfolay);
        upInfoView = (TextView) findViewById(R.id.upinfo);
        directorView = (TextView) findViewById(R.id.director);
        actorView = (TextView) findViewById(R.id.actor);
        areaTypeYearView = (TextView) findViewById(R.id.areatypeyear);
        descView = (TextView) findViewById(R.id.desc);

        findViewById(R.id.go_detail_btn).setOnClickListener(this);
        findViewById(R.id.go_detail_btn).setOnKeyListener(this);
    }

    /**
     * 当获取到专题数据之后，进行数据绑定 1、收藏按钮 2、标题 3、播放位置 4、总数 5、视频列表
     */
    public void showTopicContent() {
        // The collect label depends on topicData, so this must run after the topic response has
        // set it.
        refreshCollectButton();

        contentLayout.setVisibility(View.VISIBLE);
        titleView.setText(topicData.zhuantiname);
        positionView.setText((currentIndex + 1) + "");
        if (topicData.list != null) {
            // The total shown is replaced by the list size when a list exists, e.g. 12 entries
            // shows "/12" whatever totalNum the server sent.
            topicData.totalNum = topicData.list.size();
        }
        totalNumView.setText("/" + topicData.totalNum);

        // A fresh adapter is built for each topic response, and it is the one messageHandler later
        // calls playNext on.
        adapter = new TopicItemAdapter(this, this, 1, contentGrid, topicData.list);
        contentGrid.setAdapter(adapter);
        contentGrid.requestFocus();
    }

    /**
     * Moves the screen to the item at currentIndex: refreshes the position and bottom panel,
     * requests that item's preview source and releases the old player so its clip stops while the
     * new URL is fetched.
     */
    public void showNextItem() {
        positionView.setText((currentIndex + 1) + "");
        previewProgressBar.setVisibility(View.VISIBLE);
        setBottomData();
        requestDetailSource(currentIndex);

        releasePlayer();
    }

    /**
     * A fresh player is built for every URL; any exception from the player is logged and the
     * preview simply does not play.
     */
    public void playPreview(String url) {
        try {
            LogUtils.debug("yugaopianUrl = " + url);
            initPlayer();
            player.setDataSource(url);
            player.prepareAsync();
            player.start();
        } catch (Exception e) {
            LogUtils.error("ZhuanTiMainActivity", e.getMessage(), e);
        }

    }

    /**
     * 设置底部信息
     */
    public void setBottomData() {
        LogUtils.debug("setBottomData()=======");
        if (topicData != null && topicData.list != null) {
            // currentIndex must lie within the list here, since get is called without a bounds
            // check.
            ZhuanTiItemBean itemBean = topicData.list.get(currentIndex);
            if (itemBean != null) {
                itemTitleView.setText(itemBean.title);
                setScore(itemBean);
                setUpInfo(itemBean);
                setDirectorAndActor(itemBean);
                setAreaTypeYear(itemBean);
                // The description is formatted into the zt_desc string resource with the item's
                // word field.
                descView.setText(getString(R.string.zt_desc, itemBean.word));
            }
        }
    }

    /**
     * 设置评分
     */
    private void setScore(ZhuanTiItemBean data) {
        if (data != null) {
            // A score of "0" means no rating, so icon and number are both hidden.
            if ("0".equals(data.score)) {
                scoreIcon.setVisibility(View.GONE);
                scoreView.setVisibility(View.GONE);
            } else {
                scoreIcon.setVisibility(View.VISIBLE);
                scoreView.setVisibility(View.VISIBLE);

                // For score "8.5" the text is "8.5分": the first character "8" is drawn 1.5 times
                // larger and characters 0 to 3, "8.5", turn red-orange, leaving "分" plain.
                String score = data.score + "分";
                SpannableStringBuilder style = new SpannableStringBuilder(score);// 用于改变View中某个文字的属性
                style.setSpan(new RelativeSizeSpan(1.5f), 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE); // 设置字体大小
                // 0.5表示默认字体大小的一半,2表示默认字体的两倍
                style.setSpan(new ForegroundColorSpan(Color.rgb(233, 69, 41)), 0, data.score.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                scoreView.setText(style);

                // The icon is chosen by ChannelUtils from the score string.
                scoreIcon.setImageResource(ChannelUtils.getScoreIcon(data.score));
            }
        }
    }

    /**
     * 设置更新集数
     */
    private void setUpInfo(ZhuanTiItemBean data) {
        if (data != null) {
            String upinfo = data.upinfo;
            // Hides updateInfoLayout and returns when there is no update info.
            if (TextUtils.isEmpty(upinfo) || "0".equals(upinfo)) {
                updateInfoLayout.setVisibility(View.GONE);
                return;
            }
            // For cat 3 with upinfo "224期" the text is "更新至224期"; end = 3 + 4 = 7, minus one for
            // the trailing "期" gives 6, so only "224" turns yellow, start 3 skipping the
            // three-character prefix.
            if (3 == data.cat) {// 综艺-更新至第224期
                String upInfo = "更新至" + upinfo;
                SpannableString ss = new SpannableString(upInfo);// 用于改变View中某个文字的属性
                int end = 3 + upinfo.length();
                if (upinfo.contains("期")) {
                    end = end - 1;
                }
                ss.setSpan(new ForegroundColorSpan(0xFFFFFF00), 3, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                upInfoView.setText(ss);
                updateInfoLayout.setVisibility(View.VISIBLE);
            } else if (2 == data.cat || 4 == data.cat) {// 电视剧/动漫-更新至8集/共12集 或 全12集
                // finish 1 marks a complete run, e.g. serieCount 12 shows "全12集" with no
                // highlight.
                if (1 == (data.finish)) {
                    upInfoView.setText("全" + data.serieCount + "集");
                } else {
                    // For upinfo "8" and serieCount 12 the text is "更新至8集/共12集" and the span from
                    // 3 to 4 colours only "8".
                    String newInfo = "更新至" + upinfo + "集/共" + data.serieCount + "集";
                    int end = 3 + upinfo.length();
                    try {
                        int upNum = Integer.parseInt(upinfo);
                        int totalNum = data.serieCount;
                        // When the update number exceeds the count, e.g. 15 against 12 or a count
                        // of 0, the total is dropped and the text becomes "更新至15集".
                        if (upNum > totalNum) {
                            newInfo = "更新至" + upinfo + "集";
                            SpannableString ss = new SpannableString(newInfo);// 用于改变View中某个文字的属性
                            ss.setSpan(new ForegroundColorSpan(0xFFFFFF00), 3, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            upInfoView.setText(ss);
                        } else {
                            SpannableString ss = new SpannableString(newInfo);
                            ss.setSpan(new ForegroundColorSpan(0xFFFFFF00), 3, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            upInfoView.setText(ss);
                        }
                    } catch (Exception e) {
                        // A non-numeric upinfo throws in parseInt; the trace is printed,
                        // upInfoView keeps its previous text and the layout is still made visible
                        // below.
                        e.printStackTrace();
                    }
                }
                updateInfoLayout.setVisibility(View.VISIBLE);
            } else {
                // Any other category, such as films, hides the update line.
                updateInfoLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 填充导演，主演
     */
    private void setDirectorAndActor(ZhuanTiItemBean data) {
        if (data != null) {
            // 导演
            String directorStr = "";
            String actorStr = "";
            // Names are joined by prefixing each with "/" and dropping the first character, so
            // ["A","B"] gives "/A/B" then "A/B"; the size check keeps substring(1) off an empty
            // builder.
            if (data.director != null && data.director.size() > 0) {
                StringBuilder builder = new StringBuilder();
                for (String element : data.director) {
                    builder.append("/" + element);
                }
                directorStr = builder.toString().substring(1);
            }
            if (data.actor != null && data.actor.size() > 0) {
                StringBuilder builder = new StringBuilder();
                for (String element : data.actor) {
                    builder.append("/" + element);
                }
                actorStr = builder.toString().substring(1);
            }
            // Films, series and animation show director and actor; variety uses the director list
            // under the host label and hides actors; any other category leaves both views with
            // their earlier text.
            if (2 == data.cat || 4 == data.cat || 1 == data.cat) {// 电视剧/动漫/电影
                directorView.setText(getString(R.string.item_search_result_director, directorStr));
                actorView.setText(getString(R.string.item_search_result_actor, actorStr));
                actorView.setVisibility(View.VISIBLE);
            } else if (3 == data.cat) {// 综艺
                directorView.setText(getString(R.string.item_search_result_zcr, directorStr));
                actorView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 填充地区，类型，年份
     */
    private void setAreaTypeYear(ZhuanTiItemBean data) {
        if (data != null) {
            StringBuffer sb = new StringBuffer();
            // Areas are joined with "、"; the last one gets nothing after it.
            if (data.area != null && data.area.size() > 0) {
                StringBuffer sbArea = new StringBuffer();
                for (int i = 0; i < data.area.size(); i++) {
                    sbArea.append(data.area.get(i));
                    if (i == data.area.size() - 1) {
                        sbArea.append("");
                    } else {
                        sbArea.append("、");
                    }
                }
                sb.append(sbArea.toString());
            }
            if (data.catName != null && data.catName.size() > 0) {
                StringBuffer sbCatName = new StringBuffer();
                for (int i = 0; i < data.catName.size(); i++) {
                    sbCatName.append(data.catName.get(i));
                    if (i == data.catName.size() - 1) {
                        sbCatName.append("");
                    } else {
                        sbCatName.append("、");
                    }
                }
                // The separator is written before category names and year even when no area came
                // first, so areas [A, B], catName [X] and year Y give "A、B / X / Y", while no
                // areas gives " / X / Y".
                sb.append(" / ");
                sb.append(sbCatName.toString());
            }
            // An empty year or "0000" is left out.
            if (!TextUtils.isEmpty(data.year) && !"0000".equals(data.year)) {
                sb.append(" / ");
                sb.append(data.year);
            }
            areaTypeYearView.setText(getString(R.string.item_search_result_type, sb.toString()));
        }
    }

    final void loadTopicContent() {
        // Asks for page pageIndex with 30 items of topicId for entry source fromPage; success and
        // failure both come back through this activity's HTTP callbacks.
        TaskRunner.execute(ApiClient.getInstance().getTopicContent(topicId, "" + pageIndex, 30, fromPage), this);
    }

    private void requestPlaySource(String site, String xstm) {
        if (siteTask != null) {
            siteTask.cancel(true);
        }
        // Video level 0 from the settings sends an empty quality argument; any other level, e.g.
        // 2, is sent as "2".
        int level = 0;
        if (settingInfo != null) {
            level = settingInfo.getVideoLevel();
        }

        if (level == 0) {
            siteTask = ApiClient.getInstance().requestPlaySites(site, xstm, "", fpCode);
        } else {
            siteTask = ApiClient.getInstance().requestPlaySites(site, xstm, String.valueOf(level), fpCode);
        }
        TaskRunner.execute(siteTask, this);
    }

    @Override
    public void onHttpRecvOK(HttpTagDispatch.HttpTag tag, Object result) {
        // The spinner is hidden before the isFinishing check, so it disappears on every response.
        if (loadingProgressBar!=null){
            loadingProgressBar.setVisibility(View.GONE);
        }
        if (isFinishing()) {
            return;
        }
        // The preview request is sent first so it runs while the grid and bottom panel bind; a
        // null payload leaves the screen unchanged.
        if (tag.equals(HttpTagDispatch.HttpTag.ZHUANTICONTENT)) {
            topicData = ((TopicData) result).getData();
            if (topicData != null) {
                requestDetailSource(currentIndex);
                showTopicContent();
                setBottomData();
            }
        } else if (tag.equals(HttpTagDispatch.HttpTag.PLAY_SOURCE)) {
            // PLAY_SOURCE results are taken as the preview URL string.
            playPreview((String) result);
        } else if (tag.equals(HttpTagDispatch.HttpTag.PLAY_SITES)) {
            // The play info is built for the current item; PlayerActivity starts only when it
            // received a non-empty id, and the preview player is released so it stops behind the
            // new screen.
            PlaySiteData sitesData = (PlaySiteData) result;
            if (sitesData != null) {
                fillPlayInfo(sitesData.getData());
                if (playInfo != null && !TextUtils.isEmpty(playInfo.getId())) {
                    Intent intent = new Intent(this, PlayerActivity.class);
                    intent.putExtra("playInfo", playInfo);
                    startActivity(intent);
                    if (player != null){
                        player.release();
                        player = null;
                    }
                }
            }
        }
    }

    @Override
    public void onHttpRecvError(HttpTagDispatch.HttpTag tag, HttpEngine.HttpCode errorCode, String result) {
        if (loadingProgressBar!=null){
            loadingProgressBar.setVisibility(View.GONE);
        }
        // Errors are dropped when finishing or when isActive() reports false.
        if (isFinishing() || !isActive()) {
            return;
        }
        if (tag.equals(HttpTagDispatch.HttpTag.ZHUANTICONTENT)) {
            // The dialog wording follows connectivity: retry text when a network is available,
            // settings text when not; either button reloads the topic through the listener set in
            // showNetworkDialog.
            resetLoading();
            if (NetworkUtils.isNetworkAvailable(this)) {
                showNetworkDialog(retryButtonText, networkErrorMessage);
            } else {
                showNetworkDialog(networkSettingText, noNetworkMessage);
            }
        } else if (tag.equals(HttpTagDispatch.HttpTag.PLAY_SOURCE)) {
            // A failed preview source moves on: four seconds later the adapter's playNext runs.
            delayPlayPreview();
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpTagDispatch.HttpTag tag) {
    }

    private void showNetworkDialog(String buttonText, String contentText) {
        // Any visible dialog is dismissed first so only one is on screen.
        if (netWorkDialog != null && netWorkDialog.isShowing()) {
            netWorkDialog.dismiss();
        }
        View dialogContent = LayoutInflater.from(this).inflate(R.layout.dialog_network_error_view, null);
        netWorkDialog = DialogUtils.createDialog(this, dialogContent);
        netWorkDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        Button dialogBtn = (Button) dialogContent.findViewById(R.id.dialog_network_error_btn);
        dialogBtn.setText(buttonText);

        TextView dialogText = (TextView) dialogContent.findViewById(R.id.dialog_network_error_content_text_view);
        dialogText.setText(contentText);

        dialogBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 重试
                if (netWorkDialog != null && netWorkDialog.isShowing()) {
                    netWorkDialog.dismiss();
                }
                loadTopicContent();
            }
        });

        // Returning false leaves every key to the dialog's default handling.
        netWorkDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        if (netWorkDialog != null && !netWorkDialog.isShowing()) {
            netWorkDialog.show();
        }
    }

    private void resetLoading() {
        // Called after a failed topic request to clear the loading flag.
        if (loading) {
            loading = false;
        }
    }

    /**
     * Title, finish flag, cover and upinfo come from the list entry at currentIndex, while id,
     * category and sites come from the response, so currentIndex must still point at the item the
     * request was made for.
     */
    private void fillPlayInfo(PlaySiteDataData data) {
        if (data != null) {

            if (playInfo == null) {
                playInfo = new PlayInfo();
            }

            playInfo.setFp(fpCode);
            playInfo.setTitle(topicData.list.get(currentIndex).title);
            playInfo.setFinish(String.valueOf(topicData.list.get(currentIndex).finish));
            playInfo.setCover(topicData.list.get(currentIndex).cover);
            playInfo.setId(data.getId());
            playInfo.setCate(String.valueOf(data.getCat()));
            String upinfo = topicData.list.get(currentIndex).upinfo;

            List<VideoDeailSiteItem> sources = data.getSites();

            ArrayList<DetailVideoSource> detailVideoSources = new ArrayList<DetailVideoSource>();

            if (sources != null) {
                // Each site yields one source per quality, named "site-quality" when the quality
                // has a name, or a single source with empty keys when it has no qualities.
                for (VideoDeailSiteItem item : sources) {
                    List<Quality> qualities = item.getQuality();
                    if (qualities != null && qualities.size() > 0) {// 多清晰度
                        for (Quality quality : qualities) {
                            DetailVideoSource source = new DetailVideoSource();
                            String name = item.getName();
                            if (!TextUtils.isEmpty(quality.getName())) {
                                name = name.concat("-").concat(quality.getName());
                            }
                            if (!TextUtils.isEmpty(quality.getKey())) {
                                source.setKey(quality.getKey());
                                source.setQkey(quality.getKey());
                            }
                            source.setQdefault(quality.getDEFAULT());
                            source.setName(name);
                            source.setXstm(item.getXstm());
                            source.setSite(item.getSite());
                            source.setXstmExt(item.getXstmExt());
                            source.setUpinfo(upinfo);

                            // A default quality ("1") goes to the front only when the list is
                            // empty or its first entry is not default, so the first default found
                            // wins: A (not default) then B (default) gives [A] then [B, A], and a
                            // later default C is appended.
                            if ("1".equals(quality.getDEFAULT())) {
                                if (detailVideoSources.size() == 0
                                        || (detailVideoSources.size() > 0 && !"1".equals(detailVideoSources.get(0)
                                        .getQdefault()))) {
                                    detailVideoSources.add(0, source);
                                } else {
                                    detailVideoSources.add(source);
                                }
                            } else {
                                detailVideoSources.add(source);
                            }
                        }
                    } else {
                        DetailVideoSource source = new DetailVideoSource();
                        source.setName(item.getName());
                        source.setXstm(item.getXstm());
                        source.setSite(item.getSite());
                        source.setXstmExt(item.getXstmExt());
                        source.setKey("");
                        source.setQkey("");
                        source.setUpinfo(upinfo);
                        detailVideoSources.add(source);
                    }
                }
            }
            // The first source supplies the starting quality key, xstm and extension.
            if (detailVideoSources != null && detailVideoSources.size() > 0) {
                playInfo.setQulity(detailVideoSources.get(0).getQkey());
                playInfo.setXstm(detailVideoSources.get(0).getXstm());
				playInfo.setXstmExt(detailVideoSources.get(0).getXstmExt());
            }

            // For series and animation upinfo is parsed as the episode total and playback starts
            // at episode 1 described as "第1集"; variety uses upinfo itself as the description.
            if (2 == data.getCat() || 4 == data.getCat()) {// 电视剧、动漫，设置集数信息
                playInfo.setTotalNum(Integer.parseInt(upinfo));
                playInfo.setCurrentNum(1);
                playInfo.setDesc("第" + playInfo.getCurrentNum() + "集");
            } else if (3 == data.getCat()) {// 综艺
                playInfo.setDesc(upinfo);
            }

            // Playback starts from the first source in the built list.
            playInfo.setSourcePostion(0);
            playInfo.setSourceList(detailVideoSources);
        }
    }

    private void requestDetailSource(int currentIndex) {
        if (detailTask != null) {
            detailTask.cancel(true);
        }

        // The parameter shadows the field; nothing is sent when the list is missing or the index
        // is out of range, e.g. index 5 with 5 items. The request uses the item's preview xstm and
        // runs on HttpDataDownloadPool rather than TaskRunner.
        if (topicData != null && topicData.list != null && topicData.list.size() > currentIndex) {
            if (topicData.list.get(currentIndex) != null) {
                String xstm = topicData.list.get(currentIndex).ygXstm;
                String extend = topicData.list.get(currentIndex).xstmExt;
                detailTask = ApiClient.getInstance().requestPlaySource(xstm, "", extend, fpCode);
                HttpDataDownloadPool.getInstance().execute(detailTask, this);
            }
        }
    }

    // ======================handler
    private static final int MSG_DELAYED_PLAY_NEXT_VIDEO = 2;
    TopicItemAdapter adapter;
    boolean playerStarted;

    /**
     * Bound to the thread that constructs the activity, so handleMessage runs there; the one
     * message delegates to adapter.playNext and is skipped when no topic has been bound yet.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_DELAYED_PLAY_NEXT_VIDEO: {
                    if (adapter != null) {
                        adapter.playNext();
                    }
                }
                break;

            }
        }
    };

    public boolean isCollected() {
        // The manager is initialised with the application context before every check; with no
        // topic loaded nothing counts as collected.
        CollectionDataManager.getInstance().init(TvApplication.getInstance().getApplicationContext());
        if (topicData != null) {
            return CollectionDataManager.getInstance().contains(topicData.zhuanTiId);
        } else {
            return false;
        }
    }

    public void refreshCollectButton() {
        // The label names the action the next click on the button performs.
        if (isCollected())
            collectButton.setText("取消收藏");
        else
            collectButton.setText("收藏");
    }

    // 收藏功能
    public void addCollection() {
        CollectionDataManager.getInstance().add(buildCollectionItem());
        refreshCollectButton();
    }

    /**
     * 构建收藏数据
     */
    public CollectionItem buildCollectionItem() {
        // Category 99 marks the entry as a topic; only cover, title and topic id carry data, the
        // rest are empty.
        CollectionItem collectionItem = new CollectionItem();
        collectionItem.setArea("");
        collectionItem.setCat(99);
        collectionItem.setCover(topicData.coverImg);
        collectionItem.setIsFinish("");
        collectionItem.setRefurl("");
        collectionItem.setScore("");
        collectionItem.setTitle(topicData.zhuantiname);
        collectionItem.setUpinfo("");
        collectionItem.setVideoId(topicData.zhuanTiId);
        return collectionItem;
    }

    private void removeCollection() {
        // Removal passes a freshly built item made from the same topic fields.
        CollectionDataManager.getInstance().remove(buildCollectionItem());
        refreshCollectButton();
    }

    private void openDetail() {
        // The item is read from the adapter at currentIndex, so a topic must already be bound; its
        // category is sent as a string.
        ZhuanTiItemBean itemBean = (ZhuanTiItemBean) adapter.getItem(currentIndex);
        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra("cat", itemBean.cat + "");
        intent.putExtra("id", itemBean.id);
        intent.putExtra("fp", fpCode);
        startActivity(intent);
        if (player != null){
            player.release();
            player = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collect_btn:
                if (isCollected()) {
                    removeCollection();
                } else {
                    addCollection();
                }
                break;
            case R.id.go_detail_btn:
                // The detail screen opens only when NetworkUtils.checkNetwork returns true.
                if (NetworkUtils.checkNetwork(this, null)) {
                    openDetail();
                }
                break;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (v.getId()) {
            case R.id.collect_btn:
                // Only the key-down of D-pad down on the collect button, or D-pad up on the detail
                // button, is consumed to move focus to the grid.
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                    contentGrid.requestFocus();
                    return true;
                }
                break;
            case R.id.go_detail_btn:
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                    contentGrid.requestFocus();
                    return true;
                }
                break;
        }
        // Returning false lets every other key reach normal focus handling.
        return false;
    }
}
