/*
 * Runs the full-screen live TV player: it plays one current channel, switches channels from the
 * side list, the up/down keys or typed digits, and keeps the category list and the channel list in
 * step. Picking a channel goes through playChannel, then requestChannelSources, which fetches the
 * source list through ApiClient only when the channel has none. onHttpRecvOK then calls
 * startPlayback, which hands the current source URL to VideoPannel. Player and request errors post
 * delayed retry messages to the LiveHandler; each startPlayback resets the playback statistics
 * fields. Those statistics are reported when the channel changes or the activity exits, and the
 * started flag limits toasts to times when the activity is visible.
 */
package com.belvodex.tvbox.module.live;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.api.ApiClient;
import com.belvodex.tvbox.command.CommandRequest;
import com.belvodex.tvbox.command.HttpCallback;
import com.belvodex.tvbox.command.HttpTagDispatch.HttpTag;
import com.belvodex.tvbox.http.HttpEngine.HttpCode;
import com.belvodex.tvbox.module.live.model.Channel;
import com.belvodex.tvbox.module.live.model.ChannelData;
import com.belvodex.tvbox.provider.DataProvider;
import com.belvodex.tvbox.system.Application;
import com.belvodex.tvbox.task.TaskRunner;
import com.belvodex.tvbox.ui.BaseActivity;
import com.belvodex.tvbox.utils.LogUtils;
import com.belvodex.tvbox.utils.NetworkUtils;
import com.belvodex.tvbox.utils.PlayStatReporter;
import com.belvodex.tvbox.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cherry.persistence.Criteria;
import org.cherry.persistence.criterion.Restrictions;

/**
 * Acts as the player's error and info listener, the loader for the category cursor, the category
 * list's selection listener and the LiveHost for the embedded ChannelListFragment.
 */
public class LiveActivity extends BaseActivity implements MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemSelectedListener,
        HttpCallback, ChannelListener, LiveHost {
    /**
     * Column order matters: COL_CATEGORY_ID (2) reads "categoryid" from this projection.
     */
    private static final String[] CATEGORY_PROJECTION = new String[]{BaseColumns._ID, "name", "categoryid"};
    /**
     * Set by the first finish() call so that the second call really exits.
     */
    boolean backPressed;
    private ChannelPannel channelPannel;
    private ListView categoryList;
    private VideoPannel videoPannel;
    private Channel currentChannel;
    private Application app;
    private ChannelInfoLayout channelInfoLayout;
    AutoHideLinearLayout channelIdPannel;
    TextView switchChannelIdText;
    private AutoHideLinearLayout volumePannel;
    private ImageView streamIcon;
    private SeekBar volumeSeekBar;
    private AudioManager audioManager;
    private int maxVolume;
    private CommandRequest liveSourceRequest;
    /**
     * Digits typed on the remote so far; at most four characters are kept.
     */
    String channelIdInput = "";
    /**
     * Milliseconds from startPlayback to the first buffering end; 0 means no frame has been seen
     * yet, which suppresses the play report.
     */
    private long firstFrameDelay = 0;
    /**
     * Time of the last startPlayback, the base for firstFrameDelay.
     */
    private long loadStartTime = 0;
    private long playDuration = 0;
    /**
     * Time of the first buffering end; playDuration is measured from here.
     */
    private long bufferStartTime = 0;
    private long bufferCount = 0;
    /**
     * Limits the error report for the fixed URL checked in onError to once per startPlayback.
     */
    private boolean fallbackReported = false;
    private ChannelManager channelManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a network the activity closes at once and no views or loaders are set up.
        boolean networkState = NetworkUtils.isNetworkAvailable(getApplicationContext());
        if (!networkState) {
            // Calls super.finish() directly, so the press-twice-to-exit logic in the overridden
            // finish() is skipped.
            super.finish();
            ToastUtils.showToast(R.string.net_error);
        } else {
            setContentView(R.layout.live);
            initViews();
            app = (Application) getApplication();
            channelManager = ChannelManager.getInstance();
            // Paired with removeListener in onDestroy; each channel data change reloads the
            // channels through loadChannels.
            channelManager.addListener(this);
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            // The seek bar runs from 0 to the music stream maximum, so its progress equals the
            // stream volume.
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            volumeSeekBar.setMax(maxVolume);
            volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            // Loader 0 of the activity loads the category rows; the fragment has its own
            // LoaderManager, so its loader 0 does not clash with this one.
            getSupportLoaderManager().initLoader(0, null, this);
            // Message 4 is removed again in onDestroy, so it cannot fire after the activity is
            // gone.
            handler.sendEmptyMessageDelayed(4, 60000);
        }
    }

    @Override
    public void onChannelDataChanged(ChannelManager manager) {
        loadChannels();
    }

    private void initViews() {
        videoPannel = (VideoPannel) findViewById(R.id.video_pannel);
        // The video surface must not take focus, so the remote's keys reach the lists and the key
        // handlers.
        videoPannel.setFocusable(false);
        videoPannel.setOnErrorListener(this);
        videoPannel.setOnInfoListener(this);
        channelIdPannel = (AutoHideLinearLayout) findViewById(R.id.channel_id_pannel);
        switchChannelIdText = (TextView) findViewById(R.id.switch_channel_id_tv);
        channelInfoLayout = (ChannelInfoLayout) findViewById(R.id.epg_pannel);
        channelPannel = (ChannelPannel) findViewById(R.id.channel_layout);
        volumePannel = (AutoHideLinearLayout) findViewById(R.id.volume_pannel);
        // The volume panel hides 2000 ms after the last change.
        volumePannel.setHideDelay(2000);
        volumeSeekBar = (SeekBar) findViewById(R.id.volume_seekbar);
        streamIcon = (ImageView) findViewById(R.id.stream_icon);
        categoryList = (ListView) findViewById(R.id.listView_category);
        categoryList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        categoryList.setAdapter(new CategoryAdapter(this));
        // Moving through categories scrolls the channel list to that category's first row (see
        // onItemSelected).
        categoryList.setOnItemSelectedListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Left and right change the volume only while the channel panel is hidden; when it is
        // shown they pass through to list navigation.
        if (channelPannel.getVisibility() == View.GONE) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    adjustVolume(-1);
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    adjustVolume(1);
                    return true;
            }
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Hardware volume keys hide the custom volume panel and still reach super, so the
                // system handles the volume itself.
                volumePannel.hide();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void adjustVolume(int arg) {
        volumePannel.show();
        // Clamps to the range 0 to maxVolume, e.g. with maxVolume 15 and the current volume 15, +1
        // gives 16, which is clamped back to 15.
        int target = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + arg;
        if (target < 0) {
            target = 0;
        } else if (target > maxVolume) {
            target = maxVolume;
        }
        streamIcon.setImageResource(target == 0 ? R.drawable.volume_silence_icon : R.drawable.volume_icon);
        // Flags 0 sets the volume without showing the system volume UI, since the custom panel is
        // shown instead.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, target, 0);
        volumeSeekBar.setProgress(target);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // While the channel panel is open, every key goes to default handling, so digits and
        // up/down don't change the channel.
        if (channelPannel.getVisibility() == View.VISIBLE) {
            return super.onKeyUp(keyCode, event);
        }
        int digit = -1;
        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
                digit = 0;
                break;
            case KeyEvent.KEYCODE_1:
                digit = 1;
                break;
            case KeyEvent.KEYCODE_2:
                digit = 2;
                break;
            case KeyEvent.KEYCODE_3:
                digit = 3;
                break;
            case KeyEvent.KEYCODE_4:
                digit = 4;
                break;
            case KeyEvent.KEYCODE_5:
                digit = 5;
                break;
            case KeyEvent.KEYCODE_6:
                digit = 6;
                break;
            case KeyEvent.KEYCODE_7:
                digit = 7;
                break;
            case KeyEvent.KEYCODE_8:
                digit = 8;
                break;
            case KeyEvent.KEYCODE_9:
                digit = 9;
                break;
            // Down plays the channel before the current one and up plays the one after it; both
            // use composite keys that playChannelByKey splits.
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (currentChannel != null) {
                    playChannelByKey(currentChannel.getPreId());
                }
                return true;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                showChannelList();
                return true;
            case KeyEvent.KEYCODE_CHANNEL_UP:
            case KeyEvent.KEYCODE_DPAD_UP:
                if (currentChannel != null) {
                    playChannelByKey(currentChannel.getNextId());
                }
                return true;
            case KeyEvent.KEYCODE_MENU:
                showChannelListDialog();
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
        // Each digit restarts the 2200 ms timer for message 3, so the typed number is handled only
        // after a pause in typing.
        if (digit != -1) {
            handler.removeMessages(3);
            channelIdPannel.show();
            // Typed channel numbers are at most four digits; a fifth starts a new number
            if (TextUtils.isEmpty(channelIdInput)) {
                channelIdInput = String.valueOf(digit);
            } else {
                // For example "1234" followed by 5 becomes "5", not "12345".
                if (channelIdInput.length() >= 4) {
                    channelIdInput = "";
                }
                channelIdInput = channelIdInput.concat(String.valueOf(digit));
            }
            switchChannelIdText.setText(channelIdInput);
            handler.sendEmptyMessageDelayed(3, 2200);
        }
        return true;
    }

    /**
     * Only acts when the panel is hidden and a channel is playing; it scrolls the fragment to the
     * current channel's row and gives that row focus before the panel is shown.
     */
    final void showChannelList() {
        if (channelPannel.getVisibility() != View.VISIBLE && currentChannel != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.channel_list_fragment);
            if (fragment != null && fragment instanceof ChannelListFragment) {
                ChannelListFragment channelFragment = (ChannelListFragment) fragment;
                channelFragment.scrollToChannel(ChannelManager.makeKey(currentChannel.getCategoryId(), currentChannel.getId()));
                channelFragment.focusChannelList();
            }
            channelPannel.show();
        }
    }

    @Override
    public void finish() {
        // Message 1 is rescheduled 1500 ms after every back press.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 1500);
        // The first call only warns; the next one really finishes
        if (backPressed) {
            // A play report is sent only if a first frame arrived; times are sent in whole
            // seconds, e.g. firstFrameDelay 2500 gives "2".
            if (firstFrameDelay > 0) {
                playDuration = System.currentTimeMillis() - bufferStartTime;
                reportPlayEvent(PlayStatReporter.EVENT_PLAY, String.valueOf(firstFrameDelay / 1000),
                        String.valueOf(playDuration / 1000), String.valueOf(bufferCount));
            }
            super.finish();
            // Reset after finishing, so a later finish() call warns again first.
            backPressed = false;
        } else {
            ToastUtils.showToast("再按一次返回将退出直播");
            backPressed = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (channelManager != null) channelManager.removeListener(this);
        // Removes the pending retry messages so they don't fire on a destroyed activity.
        handler.removeMessages(2);
        handler.removeMessages(4);
    }

    private void loadChannels() {
        ChannelLoadTask task = new ChannelLoadTask(this);
        task.execute();
    }

    /**
     * A null categoryId matches the channel id in any category; only the first matching row is
     * parsed, and null is returned if none match.
     */
    private Channel findChannel(String categoryId, String channelId) {
        Criteria criteria = app.getSession().createCriteria(ChannelData.class);
        if (categoryId != null) {
            criteria.add(Restrictions.eq("categoryId", categoryId));
        }
        criteria.add(Restrictions.eq("channelId", channelId));
        List<ChannelData> list = criteria.list();
        if (list != null && list.size() > 0) {
            return parseChannel(this, list.get(0).getData());
        }
        return null;
    }

    /**
     * Tries the channel id saved by saveLastPlayed, then falls back to the first stored
     * ChannelData row; it returns null only when nothing is stored.
     */
    final Channel loadLastChannel() {
        Channel channel = null;
        String lastPlayId = PreferenceHelper.getPreferences(app).getString("last_play_channel_id", "");
        if (!TextUtils.isEmpty(lastPlayId)) {
            channel = findChannel(null, lastPlayId);
        }
        if (channel == null) {
            Criteria criteria = app.getSession().createCriteria(ChannelData.class);
            criteria.setMaxResults(1);
            List<ChannelData> list = criteria.list();
            if (list != null && list.size() > 0) {
                channel = parseChannel(this, list.get(0).getData());
            }
        }
        return channel;
    }

    /**
     * The key must split into exactly two parts, category id then channel id; anything else, or a
     * channel that isn't found, is ignored.
     */
    private void playChannelByKey(String key) {
        String[] keys = ChannelManager.splitKey(key);
        if (keys.length == 2) {
            Channel channel = findChannel(keys[0], keys[1]);
            if (channel != null) {
                playChannel(channel);
            }
        }
    }

    /**
     * Only the channel now playing reacts; after it restarts on the chosen index, its loop state
     * is reset.
     */
    @Override
    public void onSourceIndexChanged(Channel channel, int idx) {
        if (channel.equals(currentChannel)) {
            channel.setCurrentIndex(idx);
            startPlayback();
            channel.resetLoop();
        }
    }

    @Override
    public void onChannelSelected(Channel channel) {
        channelPannel.hide();
        // Picking the channel that is already playing only closes the panel and doesn't restart
        // it.
        if (!channel.equals(currentChannel)) {
            playChannel(channel);
        }
    }

    private void playChannel(Channel channel) {
        currentChannel = channel;
        channelInfoLayout.showChannelInfo(channel);
        videoPannel.setChannelName(channel.getName());
        videoPannel.setLoadingText("");
        // Releases the old stream and removes pending messages 3 and 2 before the new channel's
        // sources are requested.
        videoPannel.release();
        handler.removeMessages(3);
        handler.removeMessages(2);
        requestChannelSources();
    }

    final void requestChannelSources() {
        // Reports the statistics of the channel being left before any state is changed;
        // startPlayback resets them later.
        if (firstFrameDelay > 0) {
            playDuration = System.currentTimeMillis() - bufferStartTime;
            reportPlayEvent(PlayStatReporter.EVENT_PLAY, String.valueOf(firstFrameDelay / 1000),
                    String.valueOf(playDuration / 1000), String.valueOf(bufferCount));
        }
        // Drops a pending message 5 so that retries don't pile up behind this request.
        handler.removeMessages(5);
        // Sources are fetched only when the channel has none; any request still in flight is
        // cancelled first, so only the latest channel's reply arrives.
        if (currentChannel.getSources().size() == 0) {
            if (liveSourceRequest != null) {
                liveSourceRequest.cancel(true);
            }
            liveSourceRequest = ApiClient.getInstance().fetchSources(currentChannel.getXstm());
            TaskRunner.run(liveSourceRequest, this);
        }
    }

    /**
     * With a network, a channel with one source replays it with a warning; if hasNextSource is
     * true it plays again; if not, the loop is reset and message 2 is posted after 10000 ms.
     */
    final void switchSource() {
        if (currentChannel != null) {
            boolean networkState = NetworkUtils.isNetworkAvailable(getApplicationContext());
            if (networkState) {
                if (currentChannel.getSourceSize() == 1) {
                    startPlayback();
                    ToastUtils.showLongToast("本台暂时无法播放 上下换台看更多精彩频道");
                } else if (currentChannel.hasNextSource()) {
                    startPlayback();
                } else {
                    if (isStarted()) {
                        ToastUtils.showLongToast("本台暂时无法播放 上下换台看更多精彩频道");
                    }
                    currentChannel.resetLoop();
                    handler.removeMessages(2);
                    handler.sendEmptyMessageDelayed(2, 10000);
                }
            } else {
                // Without a network it simply restarts playback.
                startPlayback();
            }
        }
    }

    private void startPlayback() {
        // Resets every statistics field, so each attempt is measured from its own start.
        firstFrameDelay = 0;
        loadStartTime = System.currentTimeMillis();
        playDuration = 0;
        bufferStartTime = 0;
        bufferCount = 0;
        fallbackReported = false;
        handler.removeMessages(2);
        if (currentChannel.getCurrentSource() != null) {
            // The label is 1-based: index 0 shows source 1.
            videoPannel.setLoadingText(Html.fromHtml(String.format(
                    "<font color='#99ffff'>播放源%d</font> 正在努力加载......",
                    currentChannel.getCurrentIndex() + 1)));
        }
        // Saved before the URL is set, so the chosen source index and channel survive a restart
        // even if loading fails.
        saveLastPlayed(this, currentChannel);
        videoPannel.setVideoPath(currentChannel.getUrl());
    }

    @Override
    public void onHttpRecvOK(HttpTag tag, Object retObj) {
        // Replies arriving after finish() has started, and replies with other tags, are ignored.
        if (!isFinishing() && tag == HttpTag.LIVE_XSTM) {
            if (retObj != null) {
                currentChannel.setSources((List) retObj);
                SharedPreferences prefs = PreferenceHelper.getPreferences(this);
                // Restores the source index last saved under this channel's id, or 0 if none was
                // saved.
                currentChannel.setCurrentIndex(prefs.getInt(currentChannel.getId(), 0));
            }
            // Runs even when retObj is null, in which case the channel keeps the sources it
            // already had.
            startPlayback();
        }
    }

    @Override
    public void onHttpRecvError(HttpTag tag, HttpCode httpCode, String errMsg) {
        if (!isFinishing() && tag == HttpTag.LIVE_XSTM) {
            LogUtils.warn("MainActivity", "xstm Request Error Retry ");
            reportPlayEvent(PlayStatReporter.EVENT_SOURCE_ERROR, "", "", "");
            // Asks the handler to retry via message 5 after 3000 ms; requestChannelSources removes
            // that message again.
            handler.sendEmptyMessageDelayed(5, 3000);
            boolean networkState = NetworkUtils.isNetworkAvailable(getApplicationContext());
            if (isStarted() && !networkState) {
                ToastUtils.showToast(R.string.net_error);
            }
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (isStarted()) {
            boolean networkState = NetworkUtils.isNetworkAvailable(getApplicationContext());
            if (!networkState) {
                ToastUtils.showToast(R.string.net_error);
            }
            // The first buffering end after startPlayback fixes firstFrameDelay and starts the
            // play timer, e.g. a load at 10000 ms ending at 12500 ms gives 2500. Every buffering
            // end, the first one included, counts in bufferCount.
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                if (firstFrameDelay == 0 && loadStartTime > 0) {
                    firstFrameDelay = System.currentTimeMillis() - loadStartTime;
                    bufferStartTime = System.currentTimeMillis();
                }
                bufferCount++;
            }
        }
        return true;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Errors while stopped are ignored; no report is sent and no retry is posted.
        if (isStarted()) {
            boolean networkState = NetworkUtils.isNetworkAvailable(getApplicationContext());
            if (!networkState) {
                ToastUtils.showToast(R.string.net_error);
            }
            // For this one fixed URL, at most one source-error report is sent per startPlayback;
            // other URLs report each error, as a timeout when extra is 408 and as a play error
            // otherwise.
            if ("http://127.0.0.1/belvodex.m3u8".equals(currentChannel.getUrl())) {
                if (!fallbackReported) {
                    reportPlayEvent(PlayStatReporter.EVENT_SOURCE_ERROR, "", "", "");
                    fallbackReported = true;
                }
            } else {
                reportPlayEvent(extra == 408 ? PlayStatReporter.EVENT_TIMEOUT : PlayStatReporter.EVENT_PLAY_ERROR, "", "", "");
            }
            handler.removeMessages(2);
            // Replaces any pending message 2, so several errors lead to a single message 2 after
            // 3000 ms.
            handler.sendEmptyMessageDelayed(2, 3000);
        }
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Loads every category row unfiltered, in the provider's default order.
        return new CursorLoader(this, DataProvider.CATEGORY_URI, CATEGORY_PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        CategoryAdapter categoryAdapter = (CategoryAdapter) categoryList.getAdapter();
        Cursor oldCursor = categoryAdapter.getCursor();
        categoryAdapter.swapCursor(data);
        // Focus goes to the category list only on the first load, not on later reloads.
        if (oldCursor == null) {
            categoryList.requestFocus();
        }
        if (data != null) {
            int count = data.getCount();
            // Rebuilds the category-id-to-row map from scratch, so selectCategory sees only the
            // rows now loaded.
            categoryPositions.clear();
            for (int i = 0; i < count; i++) {
                if (data.moveToPosition(i)) {
                    String categoryId = data.getString(COL_CATEGORY_ID);
                    categoryPositions.put(categoryId, Integer.valueOf(i));
                }
            }
        }
    }

    @Override
    public Channel getCurrentChannel() {
        return currentChannel;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        CategoryAdapter categoryAdapter = (CategoryAdapter) categoryList.getAdapter();
        categoryAdapter.swapCursor(null);
    }

    private void showChannelListDialog() {
        SourceSelectDialog dialog = new SourceSelectDialog(this, currentChannel);
        dialog.show();
    }

    /**
     * Decodes the stored JSON into a Channel and restores its saved source index, which defaults
     * to 0.
     */
    public static Channel parseChannel(Context context, String data) {
        Gson gson = new Gson();
        Channel channel = gson.fromJson(data, Channel.class);
        SharedPreferences prefs = PreferenceHelper.getPreferences(context);
        channel.setCurrentIndex(prefs.getInt(channel.getId(), 0));
        return channel;
    }

    /**
     * The channel id is used both as the key for its source index and as the value of
     * "last_play_channel_id"; commit() writes synchronously.
     */
    public static void saveLastPlayed(Context context, Channel channel) {
        SharedPreferences prefs = PreferenceHelper.getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        String channelId = channel.getId();
        editor.putInt(channelId, channel.getCurrentIndex());
        editor.putString("last_play_channel_id", channelId);
        editor.commit();
    }

    /**
     * The URL defaults to the channel's xstm and is replaced by the current source's URL and site
     * when they are non-empty; any exception is caught and printed, so reporting cannot break
     * playback.
     */
    private void reportPlayEvent(String event, String loadCost, String playCost, String bufferTimes) {
        try {
            if (currentChannel != null) {
                String url = currentChannel.getXstm();
                String site = "";
                if (currentChannel != null && currentChannel.getCurrentSource() != null) {
                    if (!TextUtils.isEmpty(currentChannel.getCurrentSource().getUrl())) {
                        url = currentChannel.getCurrentSource().getUrl();
                    }
                    if (!TextUtils.isEmpty(currentChannel.getCurrentSource().getSite())) {
                        site = currentChannel.getCurrentSource().getSite();
                    }
                }
                PlayStatReporter.report("1", currentChannel.getId(), "", event, loadCost,
                        site, "", url, playCost, "", bufferTimes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Index of "categoryid" in CATEGORY_PROJECTION.
     */
    private static final int COL_CATEGORY_ID = 2;
    /**
     * Filled in onLoadFinished; selectCategory uses it to map a category id to its row in the
     * category list.
     */
    private Map<String, Integer> categoryPositions = new HashMap<String, Integer>();
    Handler handler = new LiveHandler(this);

    /**
     * True between onStart and onStop; it limits toasts and player callbacks to times when the
     * activity is visible.
     */
    private boolean started;

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ((ListView) parent).setItemChecked(position, true);
        // The checked category scrolls the channel list to that category's first row;
        // scrollToCategory does nothing while the channel list has focus.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.channel_list_fragment);
        if (fragment != null && fragment instanceof ChannelListFragment) {
            ChannelListFragment channelFragment = (ChannelListFragment) fragment;
            Cursor cursor = (Cursor) parent.getItemAtPosition(position);
            if (cursor != null) {
                String categoryId = cursor.getString(COL_CATEGORY_ID);
                channelFragment.scrollToCategory(categoryId);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Called by the fragment when the focused channel list moves into another category. The
     * category list's own selection callback then leaves the channel list in place, because that
     * list has focus.
     */
    @Override
    public void selectCategory(String categoryId) {
        Integer position = categoryPositions.get(categoryId);
        if (position != null) {
            categoryList.setItemChecked(position.intValue(), true);
            categoryList.setSelection(position.intValue());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
    }

    public boolean isStarted() {
        return started;
    }

    public static class ChannelListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
            AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

        /**
         * Column indexes below follow this order; COL_CHANNEL_ID (5) reads live_channel.channelId,
         * used as the channel id.
         */
        private static final String[] CHANNEL_PROJECTION = new String[]{BaseColumns._ID, "name", "data",
                "categoryId", "favorite", "live_channel.channelId", "live_epg.title"};
        /**
         * These indexes follow the order of CHANNEL_PROJECTION.
         */
        public static int COL_NAME = 1;
        public static int COL_DATA = 2;
        public static int COL_CATEGORY_ID = 3;
        public static int COL_FAVORITE = 4;
        public static int COL_CHANNEL_ID = 5;
        public static int COL_EPG_TITLE = 6;
        /**
         * Both maps are rebuilt whole in buildPositionMaps and then swapped in by assignment, so
         * readers never see a half-filled map.
         */
        private volatile Map<String, Integer> channelPositions = new HashMap<String, Integer>();
        private volatile Map<String, Integer> categoryFirstPositions = new HashMap<String, Integer>();
        private ListView channelList;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Loader creation waits for onActivityCreated, after the list view exists.
            getLoaderManager().initLoader(0, null, this);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated with no parent; the ListView is the whole fragment view.
            channelList = (ListView) inflater.inflate(R.layout.live_channel_list, null);
            channelList.setOnItemClickListener(this);
            channelList.setOnItemSelectedListener(this);
            channelList.setAdapter(new ChannelAdapter(getActivity()));
            return channelList;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            FragmentActivity activity = getActivity();
            if (activity instanceof LiveHost) {
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                if (cursor != null) {
                    String data = cursor.getString(COL_DATA);
                    // The channel is parsed from the row's JSON "data" column and handed to the
                    // host, which decides whether to play it.
                    Channel channel = LiveActivity.parseChannel(getActivity(), data);
                    ((LiveHost) activity).onChannelSelected(channel);
                }
            }
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The selection arguments come from channelQueryArgs and carry the current channel
            // data version.
            return new ChannelCursorLoader(this, getActivity(), DataProvider.CHANNEL_URI,
                    CHANNEL_PROJECTION, null, channelQueryArgs(""), null, "");
        }

        /**
         * The keyword does not affect the result; all four arguments are the current
         * ChannelManager version as text, e.g. version 7 gives {"7","7","7","7"}.
         */
        private String[] channelQueryArgs(String keyword) {
            String version = String.valueOf(ChannelManager.getInstance().getVersion());
            return new String[]{version, version, version, version};
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            ChannelAdapter adapter = (ChannelAdapter) channelList.getAdapter();
            Cursor oldCursor = adapter.getCursor();
            // The maps are rebuilt before the cursor swap, so lookups made after the swap use the
            // new rows.
            buildPositionMaps(data);
            adapter.swapCursor(data);
            if (oldCursor == null) {
                // Only the first load jumps to the playing channel; reloads keep the user's scroll
                // position.
                scrollToCurrentChannel();
            }
        }

        // Maps each channel key to its row, and each category to its first row
        private void buildPositionMaps(Cursor cursor) {
            // Rows are expected to be grouped by category; e.g. categories A, A, B give A→0 and
            // B→2, and each channel key maps to its own row.
            if (cursor != null) {
                Map<String, Integer> newChannelPositions = new HashMap<String, Integer>();
                Map<String, Integer> newCategoryPositions = new HashMap<String, Integer>();
                int count = cursor.getCount();
                String lastCategoryId = "";
                for (int i = 0; i < count; i++) {
                    if (cursor.moveToPosition(i)) {
                        String channelId = cursor.getString(COL_CHANNEL_ID);
                        String categoryId = cursor.getString(COL_CATEGORY_ID);
                        newChannelPositions.put(ChannelManager.makeKey(categoryId, channelId), i);
                        if (i == 0 || !categoryId.equals(lastCategoryId)) {
                            newCategoryPositions.put(categoryId, i);
                        }
                        lastCategoryId = categoryId;
                    }
                }
                channelPositions = newChannelPositions;
                categoryFirstPositions = newCategoryPositions;
            }
        }

        /**
         * Selects the host's current channel row, and gives the list focus only while the list is
         * visible.
         */
        public void scrollToCurrentChannel() {
            FragmentActivity activity = getActivity();
            if (activity instanceof LiveHost) {
                Channel channel = ((LiveHost) activity).getCurrentChannel();
                if (channel != null) {
                    String channelId = channel.getId();
                    Integer position = channelPositions.get(ChannelManager.makeKey(channel.getCategoryId(), channelId));
                    if (position != null) {
                        channelList.setSelection(position.intValue());
                        if (channelList.getVisibility() == View.VISIBLE) {
                            focusChannelList();
                        }
                    }
                }
            }
        }

        /**
         * Ignored while the channel list has focus, so scrolling through categories never moves
         * the list under the user.
         */
        public void scrollToCategory(String categoryId) {
            if (channelList != null && !channelList.isFocused()) {
                Integer position = categoryFirstPositions.get(categoryId);
                if (position != null) {
                    channelList.setSelection(position.intValue());
                }
            }
        }

        /**
         * Takes the composite key from ChannelManager.makeKey, not a bare channel id.
         */
        public void scrollToChannel(String channelId) {
            if (channelList != null) {
                Integer position = channelPositions.get(channelId);
                if (position != null) {
                    channelList.setSelection(position.intValue());
                }
            }
        }

        public void focusChannelList() {
            if (channelList != null) {
                channelList.requestFocus();
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            ChannelAdapter channelAdapter = (ChannelAdapter) channelList.getAdapter();
            channelAdapter.swapCursor(null);
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Only selections made while the list has focus are passed on, so moving the list from
            // code doesn't feed back into the category list.
            if (parent.isFocused()) {
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                ((LiveHost) getActivity()).selectCategory(cursor.getString(COL_CATEGORY_ID));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
