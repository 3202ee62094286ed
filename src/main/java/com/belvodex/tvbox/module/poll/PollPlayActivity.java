/*
 * Full-screen live channel player: a CursorLoader fills a looping channel list, and choosing a
 * channel by list click, up/down keys or digits typed on the remote runs switchChannel, which
 * looks up the schedule order covering the server time and plays it. Playback always goes
 * resetPlayer, then getCrackPlayData fetches play JSON over HTTP, then setDataSource hands it to
 * GMediaPlayer; if no player exists yet, the JSON waits in mPendingPlayJson until surfaceCreated
 * builds one. Player errors, resolve failures and a 30 s no-prepare watchdog all end in
 * playNextSource, which rotates through the current order's sites until the failure count reaches
 * the site count. Completion plays the order just after the current one ends, and a missing order
 * triggers a PollDataManager schedule sync whose callback retries the lookup. A MENU dialog
 * switches sources and aspect ratio.
 */
package com.belvodex.tvbox.module.poll;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evlarix.fqplayer.GMediaPlayer;
import com.evlarix.fqplayer.HttpServer;
import com.belvodex.tvbox.R;
import com.belvodex.tvbox.TvApplication;
import com.belvodex.tvbox.adapter.PlayMenuProportionListAdapter;
import com.belvodex.tvbox.adapter.VideoSourceAdapter;
import com.belvodex.tvbox.base.BaseActivity;
import com.belvodex.tvbox.base.ConnectManager;
import com.belvodex.tvbox.base.HttpParser;
import com.belvodex.tvbox.common.ApiConfig;
import com.belvodex.tvbox.common.SpConfig;
import com.belvodex.tvbox.model.Quality;
import com.belvodex.tvbox.module.detail.DetailActivity;
import com.belvodex.tvbox.module.poll.model.LBChannel;
import com.belvodex.tvbox.module.poll.model.LBChannelData;
import com.belvodex.tvbox.module.poll.model.LBChannelOrder;
import com.belvodex.tvbox.module.poll.model.LBEpgData;
import com.belvodex.tvbox.module.poll.model.LBOrderSiteList;
import com.belvodex.tvbox.module.poll.model.LBSite;
import com.belvodex.tvbox.provider.DataProvider;
import com.belvodex.tvbox.receiver.NetStatusReceiver;
import com.belvodex.tvbox.tools.DialogUtil;
import com.belvodex.tvbox.tools.ImageDisplayUtil;
import com.belvodex.tvbox.tools.ReportManager;
import com.belvodex.tvbox.tools.ResolutionConvertUtils;
import com.belvodex.tvbox.tools.SToast;
import com.belvodex.tvbox.tools.TimesUtil;
import com.belvodex.tvbox.tools.UMengManager;
import com.belvodex.tvbox.tools.VideoConfigUtil;
import com.belvodex.tvbox.widget.AutoHideLinearLayout;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.seldefen.lib.HttpUtils;
import org.seldefen.lib.http.ResponseInfo;
import org.seldefen.lib.http.callback.RequestCallBack;
import org.seldefen.lib.http.client.HttpRequest;
import org.seldefen.lib.http.exception.HttpException;
import org.cherry.persistence.Criteria;
import org.cherry.persistence.Session;
import org.cherry.persistence.criterion.Restrictions;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Implements the loader, list-click, surface and scroll callbacks itself; onCreate registers it as
 * PollDataManager's channel-prepared listener, and asyncQueryEpg passes it as the EPG-sync
 * callback each time a sync is requested.
 */
public class PollPlayActivity extends BaseActivity  implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, SurfaceHolder.Callback,  PollDataManager.OnChannelPreparedListener, PollDataManager.OnEpgSyncCompleteListener, AbsListView.OnScrollListener {
	
	
	protected static final String TAG = "PollPlayActivity";

	/**
	 * SharedPreferences keys, in the store returned by getSp, for the channel last switched to;
	 * updateLastChannel writes both, and findFisrtChannel and setChannelListViewSelection read the
	 * id.
	 */
	public static final String KEY_LAST_PLAY_CHANNEL_ID = "LAST_PLAY_CHANNEL_ID";
    public static final String KEY_LAST_PLAY_CHANNEL_TITLE = "LAST_PLAY_CHANNEL_TITLE";
    /**
     * Column indexes into CHANNEL_PROJECTIONS, so they must stay in step with its order; index 0
     * is _id and is never read by position here.
     */
    public static final int CHANNEL_INDEX_CHANNEL_ID = 1;
    public static final int CHANNEL_INDEX_TITLE = 2;
    public static final int CHANNEL_INDEX_DATA = 3;
    public static final int CHANNEL_CURRENT_EPG_TITLE = 4;
    public static String EXTRA_ID = "id";
    /**
     * Projection for the channel loader; the lb_epg.title column is what bindView shows as each
     * row's programme line, and onCreateLoader passes the server time as the only selection
     * argument, with a null selection left to the provider.
     */
    private static final String[] CHANNEL_PROJECTIONS = {
    	"_id",
    	"lb_channel.channelId",
    	"lb_channel.title",
    	"data",
        "lb_epg.title",
    };
	private static final int LOADER_ID_CHANNEL = 5;
	/**
	 * Every 30 s the handler makes the channel loader reload with a fresh server time, so the
	 * programme titles in the list move on as time passes.
	 */
	private static final int NOTIFY_CHANNEL_CHANGE_DELAY_MILLIS = 30 * 1000;

	private TvApplication mApplication;
	private TextView mCurrentChannelNameTextView;
    private TextView mCurrentEpgNameTextView;
    private TextView mNextEpgNameTextView;
    private TextView mCurrentEpgTimeTextView;
    private TextView mNextEpgTimeTextView;
    private TextView mBufferTextView;//缓冲显示
	private AudioManager mAudioManager;
	private int mMaxVolume;
	
	//control
	private ListView mChannelListView;
    private View mChannelArrowUp;
    private View mChannelArrowDown;
    private ChannelAdapter mChannelAdapter;
    private TextView mChannelTitleTextView;
    private TextView mChannelIdTextView;
    private TextView mSwitchChannelIdTextView;

    private AutoHideLinearLayout mChannelPanel;
    private AutoHideLinearLayout mEpgPannel;
    private AutoHideLinearLayout mVolumePannel;
    private AutoHideLinearLayout mChannelIdPannel;
	private SeekBar mVolumeSeekBar;
	private ImageView mVolumeStreamIcon;
	
	private PollDataManager mPollDataManager;
	private String mCurrentSwitchChannelId = "";
	private LBChannel mCurrentChannel;
	private LBChannelOrder mCurrentOrder;
    
    /**
     * Site count of the current order; switchChannel sets it to 0 and playEpg or getLBOrderSite
     * fill it in, and playNextSource only rotates sources while it is above 1.
     */
    int allSiteSize =0;
    /**
     * Failed play attempts for the current channel; cleared by switchChannel and by every
     * successful prepare, raised by playNextSource.
     */
    int getDataCurFailNum=0;//切换地址parse次数，超过站点总数不再切
    int countDownSecond = 30;
    int countDownTimeDelay = 1 * 1000;
    
    //mGMediaPlayer
	private GMediaPlayer mGMediaPlayer = null;
    private LinearLayout mVideoSurfaceLayout;
    private SurfaceView mVideoDisplay;
    private SurfaceHolder mSurfaceHolder;
    private LinearLayout mLoadingLayout;
    
	/**
	 * Formats schedule start and end times, which are stored in seconds and multiplied by 1000 in
	 * showEpgInfo, as hours:minutes in the default time zone.
	 */
	private SimpleDateFormat mDateFormat =new SimpleDateFormat("HH:mm");
	private Gson mGson= new Gson();
	/**
	 * Set in onStop and cleared in onRestart; playEpg refuses to start playback while it is true.
	 */
	private boolean activityIsStop=false;//记录Activity是否在后台

	/**
	 * Wires the views, volume bar, channel loader and network listeners, then starts the list
	 * refresh loop. Playback does not start here: it waits for onChannelPrepared, and the player
	 * itself waits for surfaceCreated.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.poll);
		ResolutionConvertUtils.compatViews(findViewById(R.id.poll_layout));
		mPollDataManager = PollDataManager.getInstance();
		mApplication = (TvApplication) getApplication();
		initViews();
        
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    	// The seek bar uses the music stream's own step count as its range, so updateVolume can
    	// set its progress straight to the stream volume.
    	mVolumeSeekBar.setMax(mMaxVolume);
    	mVolumeSeekBar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The loader result arrives in onLoadFinished, which also scrolls to the last played
        // channel the first time.
        getSupportLoaderManager().initLoader(LOADER_ID_CHANNEL, null, this);
        //注册网络状态监听
        netReceiver = new NetStatusReceiver();
        setRegisterReceiver(netReceiver);
		ConnectManager.getInstance().registerStatusListener(mINetStatusListener);
        mPollDataManager.addOnChannelPreparedListener(this);
        // Starts the refresh loop; each WHAT_NOTIY_CHANNEL_CHANGE message posts the next one until
        // the activity is finishing.
        mHandler.sendEmptyMessageDelayed(WHAT_NOTIY_CHANNEL_CHANGE, NOTIFY_CHANNEL_CHANGE_DELAY_MILLIS);
	}


	
	/**
	 * Handler message codes: a typed channel number is committed by WHAT_SWITCH_CHANNEL, the
	 * playback watchdog fires WHAT_CHECK_PLAY_DEAD, and WHAT_NOTIY_CHANNEL_CHANGE refreshes the
	 * channel list.
	 */
	protected static final int WHAT_SWITCH_CHANNEL = 5;
	protected static final int WHAT_CHECK_PLAY_DEAD = 6;
    protected static final int WHAT_NOTIY_CHANNEL_CHANGE = 7;
    /**
     * Created with the activity on the main thread, so every case here, including the database
     * lookup for a typed number, runs on the UI thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case WHAT_CHECK_PLAY_DEAD:
            	timerCount();
                break;
            // onKeyUp keeps at most four digits, so the text always parses. The text is cleared
            // after the lookup whether or not a channel matched, so the next digit starts a new
            // number while the panel keeps showing the result.
            case WHAT_SWITCH_CHANNEL:
                // Numbers are shown as three digits ("007"), ids are stored bare ("7").
                LBChannel channel = findChannelFormDatabase(String.valueOf(Integer.parseInt(mCurrentSwitchChannelId)));
                if (channel != null) {
                    playChannel(channel);
                    mChannelIdPannel.hide();
                } else {
                    mSwitchChannelIdTextView.setText("无此频道");
                }
                mCurrentSwitchChannelId = "";
                break;
            case WHAT_NOTIY_CHANNEL_CHANGE:
            	if(!isFinishing()){
            		// The loader's overridden onContentChanged swaps in the current server time
            		// before reloading, so this call both refreshes the rows and moves the time
            		// they are computed for.
            		Loader<Object> loader = getSupportLoaderManager().getLoader(LOADER_ID_CHANNEL);
            		if (loader != null) {
            			loader.onContentChanged();
            		}
            		mHandler.sendEmptyMessageDelayed(WHAT_NOTIY_CHANNEL_CHANGE, NOTIFY_CHANNEL_CHANGE_DELAY_MILLIS);
            	}
                break;
            default:
                break;
            }
        }
    };
	/**
	 * Created in onCreate and unregistered in onDestroy through cancelRegisterReceiver.
	 */
	private NetStatusReceiver netReceiver =null;
	/**
	 * Set when the network drops, so that only the first later connected state restarts playback.
	 */
	private boolean netOff=false;
    private void setRegisterReceiver(NetStatusReceiver receiver) {
    	IntentFilter filter = new IntentFilter();
    	filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    	registerReceiver(receiver, filter);
	}

	private void cancelRegisterReceiver(){
		if(netReceiver != null){
			this.unregisterReceiver(netReceiver);
		}
	}
	private ConnectManager.INetStatusListener mINetStatusListener= new ConnectManager.INetStatusListener() {
		@Override
		public void onNetStateChange(int state) {
				// -1 is the only state treated as offline; any other value counts as connected.
				if(state==-1){
				    setBufferView(false);
					SToast.toastShort("网络不可用，请检查网络");
					netOff=true;
				}else{
					if(netOff){
						// Playback is restarted only when a player exists and is not playing, by
						// looking up the order at the current server time, which goes through
						// playEpg and rebuilds the player.
						if (mGMediaPlayer!=null && !mGMediaPlayer.isPlaying()) {
							asyncQueryEpg(mPollDataManager.getServerTime(), false);
						}
						netOff=false;
					}
				}	
		}
	};
	
	//重置播放器
	private void resetPlayer() {
		// Rebuilds the player only when a surface exists; without one, surfaceCreated calls this
		// again later. The loading view is shown first, the old player is released, and the
		// buffering statistics are zeroed so reports cover only the new playback. An exception
		// while building leaves mGMediaPlayer possibly null, and setDataSource then parks the
		// JSON.
		if(mSurfaceHolder!=null){
			setBufferView(true);
			try {
				if(mGMediaPlayer!=null){
					mGMediaPlayer.release();
					mGMediaPlayer = null;
				}
				
				// Statistics read by reportPlayFailed and the buffering listener; they belong to
				// one playback and must be reset with every new player.
				oninfo_what=0;
				playDuration=0;
				playKaDunDuration=0;
				playKaDunStart=0;
				playKaDunCount=0;
				
				mGMediaPlayer = new GMediaPlayer(this);
				mGMediaPlayer.setDisplay(mSurfaceHolder);
				mGMediaPlayer.setOnPreparedListener(new GMediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(GMediaPlayer mp) {
						// A successful prepare clears the failure count and cancels the 30 s
						// watchdog that setDataSource posted.
						getDataCurFailNum = 0;
						if (mHandler != null) {
							mHandler.removeMessages(WHAT_CHECK_PLAY_DEAD);
						}
						mp.start();
						// needSeek is true when the order was chosen by the clock (channel switch,
						// network resume, restart or source change), so playback jumps to where
						// the live schedule now is; it is false for the next programme after
						// completion, which starts from the beginning. The seek offset from
						// TimesUtil is scaled by 1000 for seekTo.
						if (mCurrentOrder.isNeedSeek()) {
							int seekTime = TimesUtil.getLBSeekTime(mPollDataManager.getServerTime(), mGMediaPlayer.getDuration(),mCurrentOrder.getStartTime(), mCurrentOrder.getEndTime());
							if(seekTime > 0){
								try{
									mp.seekTo(seekTime * 1000);
								}catch (Exception e){
									e.printStackTrace();
								}
							}
						}
					}
					
				});
				
				mGMediaPlayer.setOnErrorListener(new GMediaPlayer.OnErrorListener() {

					@Override
					public boolean onError(GMediaPlayer mp, int what, int extra) {
						// After the activity starts finishing only the watchdog is cancelled;
						// otherwise the failure is reported as a play error and the next source is
						// tried.
						if(isFinishing()){
							if (mHandler != null) {
								mHandler.removeMessages(WHAT_CHECK_PLAY_DEAD);
							}
						}else{
							reportPlayFailed(ReportManager.ERROR_TYPE_PLAY);
							playNextSource();
						}
						return true;
					}
				});

				mGMediaPlayer.setOnCompletionListener(new GMediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(GMediaPlayer mp) {
						// End of a programme moves on to the next one in the schedule.
						playComplete();
					}

					
				});

				mGMediaPlayer.setOnInfoListener(new GMediaPlayer.OnInfoListener() {

					@Override
					public boolean onInfo(GMediaPlayer mp, int what, int extra) {
						// Remembered so onVideoSizeChanged does not hide the loading view while
						// buffering is still in progress.
						oninfo_what=what;
						// Each BUFFERING_START counts one stall and stamps its start time; the
						// matching BUFFERING_END or first rendered frame adds the elapsed time to
						// playKaDunDuration, e.g. a stall starting at 10,000 ms and ending at
						// 12,500 ms adds 2,500. The playKaDunStart > 0 check skips an end or
						// render event that had no start.
						if(what==GMediaPlayer.MEDIA_INFO_BUFFERING_START){//开始缓冲
							setBufferView(true);
							if(mCurrentOrder!=null){
								playKaDunCount=playKaDunCount+1;
								playKaDunStart = System.currentTimeMillis();
								UMengManager.getInstance().onEventBegin(PollPlayActivity.this, "lbPlayBuffer", mCurrentOrder.getXstm());
							}
						}else if (what == GMediaPlayer.MEDIA_INFO_BUFFERING_END  ||  what==GMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {//缓冲完成
							setBufferView(false);
							if(mCurrentOrder!=null && playKaDunStart>0){
								playKaDunDuration=playKaDunDuration+(System.currentTimeMillis()-playKaDunStart);
								playKaDunStart=0;
								UMengManager.getInstance().onEventEnd(PollPlayActivity.this, "lbPlayBuffer", mCurrentOrder.getXstm());
							}
						}
						return false;
					}
				});
				mGMediaPlayer.setOnSeekCompleteListener(new GMediaPlayer.OnSeekCompleteListener() {
					@Override
					public void onSeekComplete(GMediaPlayer mp) {
						
					}
				});
				mGMediaPlayer.setOnVideoSizeChangedListener(new GMediaPlayer.OnVideoSizeChangedListener() {
					@Override
					public void onVideoSizeChanged(GMediaPlayer mp, int width, int height) {
						// A real size means video is flowing: the loading view hides unless
						// buffering is still in progress, the play-time clock used by
						// reportPlayFailed starts, and the saved aspect mode is applied, which
						// mode 0 needs the video size for.
						if(width>0 && height>0){
							if(oninfo_what!=GMediaPlayer.MEDIA_INFO_BUFFERING_START){
							   setBufferView(false);
							}
							playDurationStart = System.currentTimeMillis();
							changePlayProportion(SpConfig.getPlayProportion());
						}
					}
				});
		} catch (Exception e) {
		}
	  }
	}

	
	//清晰度切换
	public void changeQualityVideo(int selectPostion) {
		// Points the current order at the site at selectPostion and fetches its play data again;
		// needSeek is forced on so the new source rejoins the live point. Both the menu's source
		// list and playNextSource switch sources through here.
		mCurrentOrder.setCurSitePostion(selectPostion);
		mCurrentOrder.setNeedSeek(true);
		resetPlayer();
		getCrackPlayData(true);
	}
	//展示加载布局
	private void setBufferView(boolean isVisable){
		if(isVisable){
			mLoadingLayout.setVisibility(View.VISIBLE);
		}else{
			mLoadingLayout.setVisibility(View.GONE);
		}
		
	}
	
	//播放下一个节目
	private void playComplete() {
		// Completion handling is delegated to playNextEpg, which needs mCurrentOrder to be set.
		playNextEpg();
	}


	/**
	 * Runs the preference and database lookups of findFisrtChannel off the main thread and
	 * switches on the UI thread. It calls switchChannel directly, skipping playChannel's equality
	 * check, so the channel plays even if it is already current.
	 */
	private void playFirstChannel() {
		new AsyncTask<Void, Void, LBChannel>() {

			@Override
			protected LBChannel doInBackground(Void... params) {
				return findFisrtChannel();
			}

			@Override
			protected void onPostExecute(LBChannel result) {
				if (result != null) {
					switchChannel(result);
				}
			}
		}.execute();
	}

	/**
	 * Caches the view references used throughout; it must run before the audio setup in onCreate,
	 * which uses mVolumeSeekBar.
	 */
	private void initViews() {
		mChannelPanel = (AutoHideLinearLayout) findViewById(R.id.channel_pannel);
	    mChannelArrowUp = findViewById(R.id.arrow_up_iv);
	    mChannelArrowDown = findViewById(R.id.arrow_down_iv);
	    mChannelListView = (ListView) findViewById(R.id.channel_lv);
	    mChannelListView.setOnScrollListener(this);

	    mEpgPannel = (AutoHideLinearLayout) findViewById(R.id.epg_pannel);
	    mCurrentEpgNameTextView = (TextView) findViewById(R.id.current_epg_name_tv);
	    mCurrentEpgTimeTextView = (TextView) findViewById(R.id.current_epg_time_tv);
	    mNextEpgNameTextView = (TextView) findViewById(R.id.next_epg_name_tv);
	    mNextEpgTimeTextView = (TextView) findViewById(R.id.next_epg_time_tv);
	    
	    mVolumePannel = (AutoHideLinearLayout) findViewById(R.id.volume_pannel);
	    // The volume panel gets its own 2000 hide time; the other panels keep
	    // AutoHideLinearLayout's setting.
	    mVolumePannel.setHideTime(2000);
	    mVolumeSeekBar = (SeekBar) findViewById(R.id.volume_seekbar);
	    mVolumeStreamIcon = (ImageView) findViewById(R.id.stream_icon);
	    mChannelTitleTextView = (TextView) findViewById(R.id.channel_name_tv);
	    mChannelIdTextView = (TextView) findViewById(R.id.channel_id_tv);
	    mChannelIdPannel = (AutoHideLinearLayout) findViewById(R.id.channel_id_pannel);
	    mSwitchChannelIdTextView = (TextView) findViewById(R.id.switch_channel_id_tv);
	    mCurrentChannelNameTextView = (TextView) findViewById(R.id.current_channel_name_tv);

	    mChannelListView.setOnItemClickListener(this);
	    mChannelAdapter = new ChannelAdapter(this);
	    // The adapter starts without a cursor; onLoadFinished supplies one.
	    mChannelListView.setAdapter(mChannelAdapter);
		  //播放器
        mVideoSurfaceLayout = (LinearLayout) findViewById(R.id.video_surface_layout);
        mVideoDisplay = (SurfaceView) findViewById(R.id.video_surface_display);
        mLoadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        mBufferTextView= (TextView) findViewById(R.id.buffer_textView);
        // Registering the callback here makes surfaceCreated the point where the first player is
        // built.
        mVideoDisplay.getHolder().addCallback(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The arrows show whether rows lie above or below. Because ChannelAdapter reports
		// Integer.MAX_VALUE rows for a non-empty list, the last position is not reached by normal
		// scrolling and the down arrow stays visible.
		mChannelArrowUp.setVisibility(firstVisibleItem == 0 ? View.INVISIBLE : View.VISIBLE);
	    mChannelArrowDown.setVisibility(view.getLastVisiblePosition() != view.getCount() - 1 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition goes through ChannelAdapter.getItem, which wraps the position and
		// returns the cursor moved to the real row; column 3 holds the channel JSON.
		Cursor cursor = (Cursor) parent.getItemAtPosition(position);
		if (cursor != null) {
            String data = cursor.getString(CHANNEL_INDEX_DATA);
			LBChannel channel = resolveChannel(data);
		  // playChannel does nothing more than close the panels when the clicked channel is the
		  // one already playing.
		  playChannel(channel);
		}
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The anonymous override refreshes the server-time argument on every content change, both
		// from the 30 s timer and from the loader's own content observer, so each reload queries
		// the present moment rather than the time the loader was created.
		return new CursorLoader(this, DataProvider.URI_LB_CHANNEL, CHANNEL_PROJECTIONS, null, new String[] { String.valueOf(mPollDataManager.getServerTime())}, null){
			@Override
			public void onContentChanged() {
				setSelectionArgs(new String[] { String.valueOf(mPollDataManager.getServerTime())});
				super.onContentChanged();
			}
		};
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Only the first load, when the adapter had no cursor yet, scrolls to the last played
        // channel; later reloads keep the user's scroll position. swapCursor leaves closing the
        // old cursor to the loader.
        Cursor cursor = mChannelAdapter.getCursor();
		mChannelAdapter.swapCursor(data);
		if (cursor == null) {
			setChannelListViewSelection();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mChannelAdapter.swapCursor(null);
	}

	/**
	 * While the channel list is visible every key goes to it through super. Otherwise up keys and
	 * channel-up step to the channel's next id, down keys and channel-down to its previous id,
	 * centre or enter opens the list on the last channel, and digits build a channel number.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (mChannelPanel.getVisibility() == View.VISIBLE) {
			 return super.onKeyUp(keyCode, event);
		} else {
			int tempId = -1;
	        switch (keyCode) {
	        case KeyEvent.KEYCODE_CHANNEL_UP:
	        case KeyEvent.KEYCODE_DPAD_UP:
	            if(mCurrentChannel!=null){
	            	switchChannelById(mCurrentChannel.getNextId());
	            }
	            // Up keys are consumed here even when no channel is current.
	            return true;
	        case KeyEvent.KEYCODE_CHANNEL_DOWN:
	        case KeyEvent.KEYCODE_DPAD_DOWN:
	            if(mCurrentChannel!=null){
	            	switchChannelById(mCurrentChannel.getPrevId());
	            }
	            // The down branch breaks instead of returning, so it continues to the tempId
	            // check, finds -1 and ends in super.onKeyUp.
	            break;
	        case KeyEvent.KEYCODE_DPAD_CENTER:
	        case KeyEvent.KEYCODE_ENTER:
	            setChannelListViewSelection();
                mChannelPanel.show();
	            break;
	        case KeyEvent.KEYCODE_0:
	            tempId = 0;
	            break;
	        case KeyEvent.KEYCODE_1:
	            tempId = 1;
	            break;
	        case KeyEvent.KEYCODE_2:
	            tempId = 2;
	            break;
	        case KeyEvent.KEYCODE_3:
	            tempId = 3;
	            break;
	        case KeyEvent.KEYCODE_4:
	            tempId = 4;
	            break;
	        case KeyEvent.KEYCODE_5:
	            tempId = 5;
	            break;
	        case KeyEvent.KEYCODE_6:
	            tempId = 6;
	            break;
	        case KeyEvent.KEYCODE_7:
	            tempId = 7;
	            break;
	        case KeyEvent.KEYCODE_8:
	            tempId = 8;
	            break;
	        case KeyEvent.KEYCODE_9:
	            tempId = 9;
	            break;
	        }
	        // Each digit cancels and restarts the 2.2 s commit timer, so the number is taken once
	        // typing pauses. Typing 0, 0, 7 shows "007" and plays channel 7.
	        if (tempId != -1) {
	            mHandler.removeMessages(WHAT_SWITCH_CHANNEL);
	            mChannelIdPannel.show();
	            if (TextUtils.isEmpty(mCurrentSwitchChannelId)) {
	                mCurrentSwitchChannelId = String.valueOf(tempId);
	            } else {
	                // A fifth digit starts over: with "1234" shown, pressing 5 leaves "5".
	                if (mCurrentSwitchChannelId.length() >= 4) {
	                    mCurrentSwitchChannelId = "";
	                }
	                mCurrentSwitchChannelId = mCurrentSwitchChannelId.concat(String
	                        .valueOf(tempId));
	            }
	            mSwitchChannelIdTextView.setText(mCurrentSwitchChannelId);
	            mHandler.sendEmptyMessageDelayed(WHAT_SWITCH_CHANNEL, 2200);
	            return true;
	        } else {
	            return super.onKeyUp(keyCode, event);
	        }
		}
	}

	/**
	 * Linear scan of the loaded cursor for the saved id; the index found is a real row number, so
	 * the looping list lands on its first lap.
	 */
	private void setChannelListViewSelection() {
		String lastId = getSp().getString(KEY_LAST_PLAY_CHANNEL_ID, "");
	    if (!TextUtils.isEmpty(lastId)) {
	    	Cursor cursor = mChannelAdapter.getCursor();
	    	if (cursor != null) {
	    		int count = cursor.getCount();
	    		for (int i = 0; i < count; i++) {
					if (cursor.moveToPosition(i)) {
						String channelId = cursor.getString(CHANNEL_INDEX_CHANNEL_ID);
						if (lastId.equals(channelId)) {
							mChannelListView.setSelection(i);
							break;
						}
					}
				}
			}
		}
		
	}

	/**
	 * Used by the up/down keys; an id with no stored channel row is ignored.
	 */
	private void switchChannelById(String id) {
	LBChannel channel =findChannelFormDatabase(id);
	    if (channel != null) {
	    	playChannel(channel);
	    }
	}
	
	
	/**
	 * Play the specified channel
	 * 
	 * @param channel
	 *            the channel to play
	 */
	public void playChannel(LBChannel channel) {
		// Hides the list and closes the menu dialog first; re-selecting the channel already
		// playing stops there, which depends on LBChannel.equals.
		mChannelPanel.hide();
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
		}
	    if (!channel.equals(mCurrentChannel)) {
	    	switchChannel(channel);
	    }
	   
	}
	
	/**
	 * Resets the failover counters for the new channel, updates the title, guide panel and saved
	 * last channel, then looks up the order at the current server time. showEpgInfo reads the
	 * database on the calling thread.
	 */
	private void switchChannel(LBChannel channel) {
		getDataCurFailNum=0;
		allSiteSize=0;
		mCurrentChannel = channel;
	    mCurrentChannelNameTextView.setText(mCurrentChannel.getTitle());
	    showEpgInfo();
	    updateLastChannel();
	    asyncQueryEpg(mPollDataManager.getServerTime(), false);
	}
	
	/**
	 * Looks up the order covering a moment 10 seconds after the current one ends, e.g. end 36000
	 * gives 36010, so the lookup falls inside the following programme rather than on the shared
	 * boundary; next=true starts it without seeking.
	 */
	private void playNextEpg() {
		asyncQueryEpg(mCurrentOrder.getEndTime() + 10, true);
	}
	
	/**
	 * Reads the order in the background through the application's persistence session.
	 * mCurrentChannel is read when the task runs and again in onPostExecute, so after a channel
	 * switch in between, playEpg's channel check drops the stale order. With no stored order,
	 * PollDataManager is asked to sync the channel's schedule, and onEpgSyncCompleteListener comes
	 * back here.
	 */
	private void asyncQueryEpg(final int playTime, final boolean next) {
		if (mCurrentChannel != null && !isFinishing()) {
			new AsyncTask<Void, Void, LBChannelOrder>() {

				@Override
				protected LBChannelOrder doInBackground(Void... params) {
					Session session = mApplication.getSession();
	    			return PollDataManager.findLBChannelOrderByTime(session, mCurrentChannel.getTagid(), playTime);
				}
				
				@Override
				protected void onPostExecute(LBChannelOrder result) {
					if (result == null) {
						mPollDataManager.syncEpg(mCurrentChannel.getTagid(), PollPlayActivity.this);
					} else {
						playEpg(result, next);
					}
				}
				
			}.execute();
		}
	}
	
	/**
	 * Drops orders whose channel is not the current one, and does nothing while stopped. Picks the
	 * site flagged DEFAULT == 1, the last one if several are; with none, the order's own position
	 * is kept. Then it records the site count for failover, rebuilds the player and fetches play
	 * data.
	 */
	private void playEpg(LBChannelOrder order, boolean next) {
		if (order.getChannelId().equals(mCurrentChannel.getTagid())) {
			// skip when the activity is stopped
			if (!activityIsStop) {
				List<LBSite> sites = order.getSites();
				if (sites != null && !sites.isEmpty()) {
					allSiteSize = sites.size();
					for(int i=0;i<sites.size();i++){
						LBSite lbSite = sites.get(i);
						if (lbSite.getDEFAULT() == 1) {
							lbSite.getDEFAULT();
							order.setCurSitePostion(i);
						}
					}
				}
				mCurrentOrder = order;
				// Completion-driven orders start at their beginning; every other entry seeks to
				// the live point in onPrepared.
				mCurrentOrder.setNeedSeek(next ? false : true);
				mBufferTextView.setText(mCurrentOrder.getTitle());
				resetPlayer();
				getCrackPlayData(false);
			}
		}
		
		
		
	}
	
	@Override
	public void onChannelPrepared(PollDataManager manager) {
		playFirstChannel();
	}

	@Override
	public void onEpgSyncCompleteListener(PollDataManager manager, String channelId) {
		// Only a sync for the current channel triggers playback. Syncs for channels the user has
		// left are ignored. The guide panel, shown with placeholders while none was stored, is
		// refilled.
		if (channelId.equals(mCurrentChannel.getTagid())) {
			showEpgInfo();
			asyncQueryEpg(mPollDataManager.getServerTime(), false);
		}
	}

	/**
	 * Fetches the order's site list by id, cat and index. A reply is used only when it has at
	 * least one site and its id equals the current order's id, so a reply for a programme that has
	 * since changed is dropped. The sites are expanded by reWriteSite and, while the menu dialog
	 * is open, pushed into its source list.
	 */
	private void getLBOrderSite(){
		final String url = "http://api.videoportal.example/tvbox/getSites" + "?id=" + mCurrentOrder.getId() + "&cat=" + mCurrentOrder.getCat()+ "&index=" + mCurrentOrder.getIndex()+"&fp=poll";
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (!isFinishing()) {
					String id = mCurrentOrder.getId();
					if (id != null) {
						// Null or empty replies are routed to onFailure, which does nothing.
						if (responseInfo == null) {
							this.onFailure(null, null);
						} else {
							String result = responseInfo.result;
							if (TextUtils.isEmpty(result)) {
								this.onFailure(null, null);
							} else {
								LBOrderSiteList orderSiteList = HttpParser.parser(result, LBOrderSiteList.class);
								// All these checks must pass before any site is applied; a reply
								// with sites for another id leaves the order unchanged.
								if (orderSiteList != null && orderSiteList.getData() != null && orderSiteList.getData().getSites() != null && orderSiteList.getData().getSites().size() > 0 && id.equals(orderSiteList.getData().getId())) {
									mCurrentOrder.setSites(orderSiteList.getData().getSites());
									reWriteSite(mCurrentOrder);
									if(mCurrentOrder!=null && mCurrentOrder.getSites()!=null && mCurrentOrder.getSites().size()>0){
										allSiteSize=mCurrentOrder.getSites().size();
									}
									if(dialog!=null && dialog.isShowing() && mVideoSourceAdapter!=null){
										mVideoSourceAdapter.addDataList(mCurrentOrder.getSites());
										mVideoSourceAdapter.notifyDataSetChanged();
										mVideoSourceListView.setSelection(mCurrentOrder.getCurSitePostion());
										LBSite videoSource=mCurrentOrder.getSites().get(mCurrentOrder.getCurSitePostion());
										if(videoSource!=null){
											mMenuVideoSourceTextview.setText(videoSource.getName());
											mMenuVideoSourceTextview.setCompoundDrawablesWithIntrinsicBounds(VideoConfigUtil.getImageIdByVideoSource(videoSource.getSite()), 0, 0, 0);//第一个参数是左边的图片
										}
									}
								}
							}
						}
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
	
	
	/**
	 * Builds the play-info request from the order's xstm, the current site's quality key and
	 * xstmExt. Success passes the JSON to setDataSource; failure reports a resolve error and tries
	 * the next source. mPendingPlayJson is cleared first so JSON from an earlier order cannot be
	 * replayed by surfaceCreated.
	 */
	private void getCrackPlayData(final boolean xstmFromSite) {
		mPendingPlayJson = null;
		String qkey="";
		if(mCurrentOrder!=null && mCurrentOrder.getSites()!=null && mCurrentOrder.getSites().size()>0){
			qkey =mCurrentOrder.getSites().get(mCurrentOrder.getCurSitePostion()).getKey();
		}
		String xstm=mCurrentOrder.getXstm();
		// An order with no sites, or a site with an empty key (as reWriteSite gives sites without
		// qualities), asks for "high".
		if(TextUtils.isEmpty(qkey)){
			qkey="high";
		}
		String xstmExt="";
		if(mCurrentOrder!=null){
			xstmExt =mCurrentOrder.getXstmExt();
		}
		String url=ApiConfig.getMovieCrackInfo(xstm, qkey, xstmExt, "poll");
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(!isFinishing()){
	    			if(responseInfo==null){
	    				this.onFailure(null, null);
	    			}else{
	    				String playJson = responseInfo.result;
	    				if(playJson==null){
	    					this.onFailure(null, null);
	    				}else{
	    					setDataSource(playJson);
	    				}
	    			}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if(!isFinishing()){
					reportPlayFailed(ReportManager.ERROR_TYPE_RESOLVE);
					playNextSource();
				}
			}
		});
	}

	

	/**
	 * commit writes synchronously on the main thread; the id saved here is what findFisrtChannel
	 * restores on the next launch and setChannelListViewSelection scrolls to.
	 */
	private void updateLastChannel() {
		SharedPreferences.Editor edit = getSp().edit();
		edit.putString(KEY_LAST_PLAY_CHANNEL_ID, mCurrentChannel.getTagid())
			.putString(KEY_LAST_PLAY_CHANNEL_TITLE, mCurrentChannel.getTitle())
			.commit();
	}
	
	/**
	 * Shows the guide panel for the current channel from up to two stored guide rows whose end
	 * time is at or after the server time: the first row returned fills the current programme, the
	 * second the next one. Rows that are missing leave the loading placeholders and empty times.
	 * The query runs on the calling thread.
	 */
	private void showEpgInfo() {
	    mEpgPannel.show();
	    // current playing epg
	    int playTime = mPollDataManager.getServerTime();
	    Session session = mApplication.getSession();
	    Criteria criteria = session.createCriteria(LBEpgData.class);
	    criteria.add(Restrictions.eq("channelId", mCurrentChannel.getTagid()));
	    criteria.add(Restrictions.ge("endTime", playTime));
	    criteria.setMaxResults(2);
	    List<LBEpgData> list = criteria.list();
	    String  currentEpgName="正在加载..";
	    String  currentTime="";
	    String  nextEpgName="正在加载..";
	    String  nextTime="";
	    // Each guide row stores its order as JSON, parsed again here for title and times.
	    for (int i = 0 ; i < list.size(); i ++) {
	        LBEpgData data = list.get(i);
	        LBChannelOrder order = mGson.fromJson(data.getData(),LBChannelOrder.class);
	        switch (i) {
            case 0:
            	currentEpgName = order.getTitle();
		        currentTime=String.format("%s - %s",  mDateFormat.format(new Date(order.getStartTime() * 1000L)),  mDateFormat.format(new Date(order.getEndTime() * 1000L)));
		        break;
            case 1:
			    nextEpgName = order.getTitle();
			    nextTime=String.format("%s - %s", mDateFormat.format(new Date(order.getStartTime() * 1000L)), mDateFormat.format(new Date(order.getEndTime() * 1000L)));
			    break;
            default:
                break;
            }
	    }
	    
	    mCurrentEpgNameTextView.setText(currentEpgName);
	    mCurrentEpgTimeTextView.setText(currentTime);
	    mNextEpgNameTextView.setText(nextEpgName);
	    mNextEpgTimeTextView.setText(nextTime);
	    
	    mChannelTitleTextView.setText(mCurrentChannel.getTitle());
	    // A non-numeric tag id shows as 000; a numeric one is zero-padded to three digits, e.g. 7
	    // shows as 007, the same form digits are typed in.
	    int id = 0;
	    try {
	        id = Integer.parseInt(mCurrentChannel.getTagid());
	    } catch (Exception e) {
	    	
	    }
	    mChannelIdTextView.setText(String.format("%03d", id));
	}
	
	/**
	 * Exact match on the stored channelId, so callers must pass the unpadded id ("7", not "007").
	 * uniqueResult expects at most one row per id. It is called both on the UI thread and from
	 * playFirstChannel's background task.
	 */
	private LBChannel findChannelFormDatabase(String id) {

		Session session = mApplication.getSession();
        Criteria criteria = session.createCriteria(LBChannelData.class);
        criteria.add(Restrictions.eq("channelId", id));
        LBChannelData result = (LBChannelData) criteria.uniqueResult();
        return result != null ? resolveChannel(result.getData()) : null;
	}

	/**
	 * Reads and writes of the last channel both go through this one store, so the two must change
	 * together.
	 */
	private SharedPreferences getSp() {
		return Cocos2dxHelper.getSharedPreferences(getApplicationContext());
	}

	/**
	 * Prefers the last played channel and falls back to the first row the query returns; with no
	 * channels stored it returns null and playFirstChannel does nothing.
	 */
	private LBChannel findFisrtChannel() {
		LBChannel channel = null;
		String id = getSp().getString(KEY_LAST_PLAY_CHANNEL_ID, "");
		if (!TextUtils.isEmpty(id)) {
			channel = findChannelFormDatabase(id);
		}
		if (channel == null) {
			// query the database
			Session session = mApplication.getSession();
			Criteria criteria = session.createCriteria(LBChannelData.class);
			criteria.setMaxResults(1);
			List<LBChannelData> list = criteria.list();
			if (list != null && list.size() > 0) {
				LBChannelData channelData = list.get(0);
				channel = resolveChannel(channelData.getData());
			}
		}

		return channel;
	}

	/**
	 * Channel rows keep their full channel as JSON in the data column; list clicks and database
	 * lookups both decode it here.
	 */
	private LBChannel resolveChannel(String data) {
		return mGson.fromJson(data, LBChannel.class);
	}
	
	/**
	 * Clamps the new volume to 0..mMaxVolume, e.g. at 15 of 15 another right press stays 15 and at
	 * 0 a left press stays 0; 0 switches the icon to the silence image.
	 */
	private void updateVolume(int offset) {
	    mVolumePannel.show();
	    int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + offset;
	    if (streamVolume < 0) {
	        streamVolume = 0;
	    } else if (streamVolume > mMaxVolume) {
	        streamVolume = mMaxVolume;
	    }
	    mVolumeStreamIcon.setImageResource(streamVolume == 0 ? R.drawable.volume_silence_icon : R.drawable.volume_icon);
	    // Flag 0 keeps the system volume UI hidden; the panel shown above takes its place.
	    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0);
	    mVolumeSeekBar.setProgress(streamVolume);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A player can only be built once a surface exists. Play JSON that arrived before the
		// surface is applied now to the freshly built player.
		mSurfaceHolder=holder;
		resetPlayer();
		if(mPendingPlayJson!=null){
			setDataSource(mPendingPlayJson);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
			// The player is released because its display is gone; resetPlayer builds nothing until
			// a new surface arrives.
			if (mGMediaPlayer != null) {
				mGMediaPlayer.release();
				mGMediaPlayer = null;
			}
			mSurfaceHolder = null;
	}
	
	
	/**
	 * Playback statistics for reportPlayFailed: last info code, play time, its start stamp, total
	 * stall time, stall start stamp and stall count, the times in milliseconds.
	 */
	private int oninfo_what=0;
	private long playDuration=0;
	private long playDurationStart=0;
	private long playKaDunDuration=0;
	private long playKaDunStart=0;
	private long playKaDunCount=0;
	/**
	 * The menu dialog from showMenuDialog; playChannel and onStop dismiss it, and getLBOrderSite
	 * updates it while it is showing.
	 */
	private Dialog dialog;
	/**
	 * Play JSON that arrived while no player existed; surfaceCreated consumes it, and
	 * getCrackPlayData and setDataSource clear it.
	 */
	private String mPendingPlayJson;
	//设置播放的资源
	private void setDataSource(String playJson) {
		// Arms a 30 s watchdog before preparing: unless onPrepared cancels it, timerCount reports
		// a dead play and switches source. The watchdog runs even when the JSON is only parked.
		try {
			if(isFinishing()){
				if (mHandler != null) {
					mHandler.removeMessages(WHAT_CHECK_PLAY_DEAD);
				}
			}else{
				if (mHandler != null) {
					mHandler.removeMessages(WHAT_CHECK_PLAY_DEAD);
					mHandler.sendEmptyMessageDelayed(WHAT_CHECK_PLAY_DEAD, 30000);
				}
				// No player yet, because the surface is missing or building it failed; the JSON is
				// kept for surfaceCreated.
				if(mGMediaPlayer==null){
					mPendingPlayJson = playJson;
					return;
				}
				mPendingPlayJson = null;
				mGMediaPlayer.setQHJson(playJson, true);
				mGMediaPlayer.prepareAsync();
			}
		} catch (Exception e) {
		}

	}
	
		//重组数据
		private void reWriteSite(LBChannelOrder channelOrder){
			// Flattens each site's quality list into one entry per quality, named site name, "-"
			// and quality name, with that quality's key; e.g. site "A" with qualities "HD" and
			// "SD" becomes "A-HD" and "A-SD". A site with no qualities stays one entry with an
			// empty key. Only name, xstm, site and key are copied into the new entries.
			List<LBSite> sites = channelOrder.getSites();
			List<LBSite> newSites = new ArrayList<LBSite>();
			if (sites != null) {
				for(LBSite site:sites){
					List<Quality> qualitys = site.getQuality();
					if (qualitys != null && qualitys.size()>0 ) {
						for (Quality quality :qualitys) {
							LBSite lbSite = new LBSite();
							String name=site.getName();
							if(!TextUtils.isEmpty(quality.getName())){
								name=name.concat("-").concat(quality.getName());
							}
							lbSite.setName(name);
							lbSite.setXstm(site.getXstm());
							lbSite.setSite(site.getSite());
							lbSite.setKey(quality.getKey());
							newSites.add(lbSite);
						}
					}else{
						LBSite lbSite = new LBSite();
						lbSite.setName(site.getName());
						lbSite.setXstm(site.getXstm());
						lbSite.setSite(site.getSite());
						lbSite.setKey("");
						newSites.add(lbSite);
					}
					
				}
			}
			channelOrder.setSites(newSites);
		}
		
		
		
		//故障统计上报
		private void reportPlayFailed(String errorType) {
			// Sends a failure report for the current order with its site, quality key, stream URL
			// and playback statistics. A cat of "-1" or empty is reported as "5" with an empty id.
			// Nothing is sent when the order has no xstm, and exceptions are printed rather than
			// rethrown, so a report never interrupts failover.
			if (mCurrentOrder != null) {
				try {
					String id = mCurrentOrder.getId();
					String cat = mCurrentOrder.getCat();
					if("-1".equals(cat) || TextUtils.isEmpty(cat)){
						cat ="5";
						id="";
					}
					String site = "";
					String quality = "";
					if (mCurrentOrder.getSites() != null && mCurrentOrder.getSites().size() > mCurrentOrder.getCurSitePostion()) {
						site = mCurrentOrder.getSites().get(mCurrentOrder.getCurSitePostion()).getSite();
						quality = mCurrentOrder.getSites().get(mCurrentOrder.getCurSitePostion()).getKey();
					}
					String url = mCurrentOrder.getXstm();
					if (!TextUtils.isEmpty(url)) {
						// When xstm contains exactly one "&url=", only the part after it is
						// reported, e.g. "a&url=b" gives "b"; with two or more the whole xstm is
						// sent.
						if (mCurrentOrder.getXstm().contains("&url=")) {
							String[] urlArray = mCurrentOrder.getXstm().split("&url=");
							if (urlArray != null && urlArray.length == 2) {
								url = urlArray[1];
							}
						}
						// Stall reports need a running play clock and at least one stall, and
						// computing playDuration also stops the clock. Other error types send
						// whatever playDuration holds, 0 after resetPlayer unless a stall report
						// ran.
						if (ReportManager.ERROR_TYPE_KADUN.equals(errorType)) {
									if(playDurationStart>0){
										playDuration=System.currentTimeMillis()-playDurationStart;
										playDurationStart=0;
										if (playKaDunCount>0) {
											ReportManager.newReport(mCurrentOrder.getTitle(), "0", id, cat,ReportManager.ERROR_TYPE_KADUN, "", site, quality, url,String.valueOf(playDuration / 1000), String.valueOf(playKaDunDuration / 1000), String.valueOf(playKaDunCount));
									    }
									}
						} else {
							ReportManager.newReport(mCurrentOrder.getTitle(),"0",id,cat,errorType,"", site, quality, url,String.valueOf(playDuration / 1000), String.valueOf(playKaDunDuration / 1000), String.valueOf(playKaDunCount));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	
	
	/**
	 * Counts one more failure and, while the order has more than one site and fewer failures than
	 * sites, moves to the next site, wrapping to 0 after the last. E.g. three sites starting at
	 * position 1: the first failure goes to 2, the second to 0, and the third shows the
	 * cannot-play toast. A single-site order shows the toast at once.
	 */
	private void playNextSource() {
		getDataCurFailNum = getDataCurFailNum + 1;
		int selectPosition = 0;
		if (allSiteSize > 1 && getDataCurFailNum < allSiteSize) {
			int curSitePos = mCurrentOrder.getCurSitePostion();
			if (curSitePos <  allSiteSize - 1) {
				selectPosition = curSitePos + 1;
			}
			changeQualityVideo(selectPosition);
		}else{
			SToast.toastShort("当前频道无法播放,请切换其他频道");
		}
	}
	
	
	/**
	 * Watchdog expiry: no prepare within 30 s of setDataSource counts as a dead play, unless the
	 * activity is finishing.
	 */
	private void timerCount() {
		if (isFinishing()) {
			if (mHandler != null) {
				mHandler.removeMessages(WHAT_CHECK_PLAY_DEAD);
			}
		} else {
			reportPlayFailed(ReportManager.ERROR_TYPE_DEAD);
			playNextSource();
		}
	}
			
			
		//生命周期
		@Override
		protected void onRestart() {
			// Clears the stop flag before the lookup, because playEpg skips playback while it is
			// set; playback resumes at the live point for the current server time.
			super.onRestart();
			activityIsStop=false;
			asyncQueryEpg(mPollDataManager.getServerTime(), false);
		}
		@Override
		protected void onStop() {
			super.onStop();
			// Setting the flag keeps any order lookup still running from starting playback in the
			// background.
			activityIsStop=true;
			if (dialog!= null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if(mGMediaPlayer!=null){
				mGMediaPlayer.release();
			}
		}
		@Override
		protected void onDestroy() {
			// Undoes onCreate's registrations. Only the watchdog message is removed here; the
			// refresh loop stops by itself through its isFinishing check.
			super.onDestroy();
			cancelRegisterReceiver();
			if (mHandler != null) {
				mHandler.removeMessages(WHAT_CHECK_PLAY_DEAD);
			}
			if(mGMediaPlayer!=null){
				mGMediaPlayer.release();
			}
			// HttpServer is a shared singleton, reset when the player screen goes away.
			HttpServer.getInstance().reset();
			mPollDataManager.removeOnChannelPreparedListener(this);
			ConnectManager.getInstance().unRegisterStatusListener(mINetStatusListener);
		}
	/**
	 * Time of the last BACK press that only showed the exit hint.
	 */
	private long firstTime=0;
	

	   @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
		    // Left and right change the volume only while the channel list is GONE. MENU opens the
		    // dialog only once an order exists, and is consumed either way.
		    if (mChannelPanel.getVisibility() == View.GONE) {
		        switch (keyCode) {
		        case KeyEvent.KEYCODE_DPAD_LEFT:
		            updateVolume(-1);
		            return true;
		        case KeyEvent.KEYCODE_DPAD_RIGHT:
		            updateVolume(1);
		            return true;
		        }
		    }
		    
		    if(keyCode==KeyEvent.KEYCODE_MENU){
		    	if(mCurrentOrder!=null){
		    		showMenuDialog();
		    	}
		    	return true;
		    }else if(keyCode==KeyEvent.KEYCODE_BACK){
		    	// A BACK more than 2000 ms after the last hint shows the hint again and never
		    	// reaches super; e.g. a press followed by another 1.5 s later exits, while one 2.5
		    	// s later only shows the hint again.
		    	if(System.currentTimeMillis()-firstTime > 2000){
		    		SToast.toastShort(R.string.poll_exit);
		    		firstTime=System.currentTimeMillis();
		    		return false;
		    	}
		    }
		    return super.onKeyDown(keyCode, event);
		}
		
		/**
		 * Kept as fields so getLBOrderSite can refresh the source list and label while the dialog
		 * is open.
		 */
		TextView mMenuVideoSourceTextview;
		private VideoSourceAdapter mVideoSourceAdapter;
		private ListView mVideoSourceListView;
		/**
		 * Builds the menu dialog with three rows: details, video source and aspect ratio. Focusing
		 * the source or ratio row shows its own list and hides the others, focusing details hides
		 * both lists, and the source list is offered only when the order has more than one site.
		 */
		private void showMenuDialog() {
			View dialogView = LayoutInflater.from(PollPlayActivity.this).inflate(R.layout.dialog_poll_menu_view, null);
			dialog = DialogUtil.openPollPlayMenuDialog(this,dialogView);
			final ImageView arrow_down_imageview=(ImageView) dialogView.findViewById(R.id.arrow_down_imageview);
			final ImageView arrow_up_imageview=(ImageView) dialogView.findViewById(R.id.arrow_up_imageview);
			mVideoSourceListView = (ListView) dialogView.findViewById(R.id.video_source_list_view);
			final ListView episode_num_list_view = (ListView) dialogView.findViewById(R.id.episode_num_list_view);
			final ListView play_proportion_list_view = (ListView) dialogView.findViewById(R.id.play_proportion_list_view);
			LinearLayout video_detail_layout = (LinearLayout) dialogView.findViewById(R.id.video_detail_layout);
			TextView video_detail_textview=(TextView) dialogView.findViewById(R.id.video_detail_textview);
			video_detail_layout.setFocusable(true);
			video_detail_layout.requestFocus();
			// The details label depends on the order's cat: "2" and "4" share one word, "3" has
			// another, and every other value keeps the default.
			String detail="影片";
			if ("2".equals(mCurrentOrder.getCat()) || "4".equals(mCurrentOrder.getCat())) {
				detail="剧集";
			} else if ("3".equals(mCurrentOrder.getCat())) {
				detail="综艺";
			}
			video_detail_textview.setText("查看"+detail+"详情");	
			LinearLayout video_source_layout=(LinearLayout) dialogView.findViewById(R.id.video_source_layout);
			mMenuVideoSourceTextview = (TextView) dialogView.findViewById(R.id.menu_video_source_textview);
			LinearLayout left_image_layout=(LinearLayout) dialogView.findViewById(R.id.left_image_layout);
			TextView title =(TextView) dialogView.findViewById(R.id.tv_title);
			ImageView menu_video_source_imageview=(ImageView) dialogView.findViewById(R.id.menu_video_source_imageview);
			ImageView posterImg = (ImageView) dialogView.findViewById(R.id.menu_poster_imageview);
			if(mCurrentOrder!=null){
				if(mCurrentOrder.getSites()!=null && mCurrentOrder.getSites().size()>0){
					// The label starts with site 0 and is replaced below by the current site when
					// the source list is built.
					LBSite videoSource=mCurrentOrder.getSites().get(0);
					if(videoSource!=null){
						mMenuVideoSourceTextview.setText(videoSource.getName());
						mMenuVideoSourceTextview.setCompoundDrawablesWithIntrinsicBounds(VideoConfigUtil.getImageIdByVideoSource(videoSource.getSite()), 0, 0, 0);//第一个参数是左边的图片
					}
				}
			}
			LinearLayout play_proportion_layout = (LinearLayout) dialogView.findViewById(R.id.play_proportion_layout);
			TextView menu_play_proportion_textview = (TextView) dialogView.findViewById(R.id.menu_play_proportion_textview);
			// The saved aspect mode is copied into the order so the label and the ratio list show
			// it.
			mCurrentOrder.setCurRadioLevel(SpConfig.getPlayProportion());
			menu_play_proportion_textview.setText(playVideoRadioValue());
			// Orders with isMini equal to 1 get no details row and no left image.
			if(mCurrentOrder.getIsMini() == 1){
				video_detail_layout.setVisibility(View.GONE);
				left_image_layout.setVisibility(View.INVISIBLE);
			}
			// Opens the detail screen for the current order with its id, cat and the same "poll"
			// fp value the site request sends.
			video_detail_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(dialog!=null){
						dialog.dismiss();
					}
						if(mCurrentOrder!=null){
							Intent intent = new Intent(PollPlayActivity.this,DetailActivity.class);
							intent.putExtra("id", mCurrentOrder.getId());
							intent.putExtra("cat", mCurrentOrder.getCat());
							intent.putExtra("fp", "poll");
							startActivity(intent);
						}
				}
			});
			//获取焦点
			video_detail_layout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						arrow_down_imageview.setVisibility(View.INVISIBLE);
						arrow_up_imageview.setVisibility(View.INVISIBLE);
						mVideoSourceListView.setVisibility(View.INVISIBLE);
						play_proportion_list_view.setVisibility(View.INVISIBLE);
					}
				}
			});
			// The arrows are set when the source list first shows, and then kept current by its
			// scroll listener below.
			video_source_layout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						if (!mVideoSourceListView.isShown()) {
							mVideoSourceListView.setVisibility(View.VISIBLE);
							episode_num_list_view.setVisibility(View.GONE);
							play_proportion_list_view.setVisibility(View.GONE);
							if(mVideoSourceListView.getLastVisiblePosition() == mVideoSourceListView.getCount() - 1){
								arrow_down_imageview.setVisibility(View.INVISIBLE);
							}else{
								arrow_down_imageview.setVisibility(View.VISIBLE);
							}
							
							if(mVideoSourceListView.getFirstVisiblePosition() == 0){
								arrow_up_imageview.setVisibility(View.INVISIBLE);
							}else{
								arrow_up_imageview.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			});
			mVideoSourceListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
					if (view.getVisibility() == View.VISIBLE) {
						if(mVideoSourceListView.getLastVisiblePosition() == mVideoSourceListView.getCount() - 1){
							arrow_down_imageview.setVisibility(View.INVISIBLE);
						}else{
							arrow_down_imageview.setVisibility(View.VISIBLE);
						}
						
						if(firstVisibleItem == 0){
							arrow_up_imageview.setVisibility(View.INVISIBLE);
						}else{
							arrow_up_imageview.setVisibility(View.VISIBLE);
						}
					}
				}
			});
			play_proportion_layout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						if (!play_proportion_list_view.isShown()) {
							mVideoSourceListView.setVisibility(View.GONE);
							episode_num_list_view.setVisibility(View.GONE);
							play_proportion_list_view.setVisibility(View.VISIBLE);
							arrow_down_imageview.setVisibility(View.INVISIBLE);
							arrow_up_imageview.setVisibility(View.INVISIBLE);
						}
					}
				}
			});
		//数据展示
			if(mCurrentOrder!=null){
				ImageDisplayUtil.display(mCurrentOrder.getCover(), posterImg, R.drawable.defalut_vertical_logo);
				title.setText(mCurrentOrder.getTitle());
				List<LBSite> videoSourceList=mCurrentOrder.getSites();
				// Only with two or more sites; otherwise the source row cannot take focus and its
				// indicator is hidden.
				if(videoSourceList!=null && videoSourceList.size()>1){
					mVideoSourceAdapter = new VideoSourceAdapter(this,mCurrentOrder.getCurSitePostion());
					mVideoSourceListView.setAdapter(mVideoSourceAdapter);
					mVideoSourceAdapter.addDataList(videoSourceList);
					mVideoSourceAdapter.notifyDataSetChanged();
					mVideoSourceListView.setSelection(mCurrentOrder.getCurSitePostion());
					LBSite videoSource=videoSourceList.get(mCurrentOrder.getCurSitePostion());
					if(videoSource!=null){
						mMenuVideoSourceTextview.setText(videoSource.getName());
						mMenuVideoSourceTextview.setCompoundDrawablesWithIntrinsicBounds(VideoConfigUtil.getImageIdByVideoSource(videoSource.getSite()), 0, 0, 0);//第一个参数是左边的图片
					}
					mVideoSourceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View view, int postion,long arg3) {
							if(dialog!=null){
								dialog.dismiss();
							}
							// Choosing the source already playing only closes the dialog.
							if (mCurrentOrder.getCurSitePostion() == postion) {
							} else {
								changeQualityVideo(postion);
							}
						}
					});
				}else{
					video_source_layout.setFocusable(false);
					menu_video_source_imageview.setVisibility(View.INVISIBLE);
				}
		   }
			
			
			// Four entries, 0 to 3, matching the modes in changePlayProportion and
			// playVideoRadioValue.
			List<Integer> proportionList=new ArrayList<Integer>();
			for (int i = 0; i < 4; i++) {
				proportionList.add(i);
			}
			PlayMenuProportionListAdapter playMenuProportionListAdapter = new PlayMenuProportionListAdapter(this,mCurrentOrder.getCurRadioLevel());
			play_proportion_list_view.setAdapter(playMenuProportionListAdapter);
			playMenuProportionListAdapter.addDataList(proportionList);
			playMenuProportionListAdapter.notifyDataSetChanged();
			play_proportion_list_view.setSelection(mCurrentOrder.getCurRadioLevel());
			play_proportion_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if(dialog!=null){
							dialog.dismiss();
						}
						// A new mode is applied at once and saved, so onVideoSizeChanged reapplies
						// it for later videos.
						if (mCurrentOrder.getCurRadioLevel() == position) {

						} else {
							changePlayProportion(position);
							SpConfig.setPlayProportion(position);
						}
				}
			});
			if(dialog!=null && !dialog.isShowing()){
				dialog.show();
			}
	}
	
		/**
		 * Label for the order's mode: 1 full screen, 2 "4:3", 3 "16:9", and any other value the
		 * original-ratio label.
		 */
		private String playVideoRadioValue(){
			String proportionValue=null;
			if(mCurrentOrder.getCurRadioLevel()==1){
				proportionValue="全屏";
			}else if(mCurrentOrder.getCurRadioLevel()==2){
				proportionValue="4:3";
			}else if(mCurrentOrder.getCurRadioLevel()==3){
				proportionValue="16:9";
			}else{
				proportionValue="原始比例";
			}
			return proportionValue;
		}
		
		
		/**
		 * 设置视频比例：0原始比例，1全屏，2,4:3,3 16:9
		 * @param proportionType
		 */
		public void changePlayProportion(int proportionType) {
			// Needs a player; without one nothing changes here, but the mode the menu saved is
			// applied at the next onVideoSizeChanged.
			if(mGMediaPlayer != null){
				if(mCurrentOrder!=null){
					mCurrentOrder.setCurRadioLevel(proportionType);
				}
				if(proportionType==0){//原始比例
					// Resets to full size before fitting to the video's own ratio.
					LinearLayout.LayoutParams sufaceviewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					mVideoDisplay.setLayoutParams(sufaceviewParams);
					// Mode 0 uses the decoded size as the ratio, e.g. 1280×720 is fitted like
					// 16:9; a 0×0 size compares equal in changeVideoRadio and fills the container.
					changeVideoRadio(mGMediaPlayer.getVideoWidth(), mGMediaPlayer.getVideoHeight());
				}else if(proportionType==1){//全屏
					// Full screen stretches the surface over the whole container whatever the
					// video's own ratio.
					LinearLayout.LayoutParams sufaceviewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					mVideoDisplay.setLayoutParams(sufaceviewParams);
				}else if(proportionType==2){//4:3
					changeVideoRadio(4, 3);
				}else if(proportionType==3){//16:9
					changeVideoRadio(16, 9);
				}
			}
		}

		private void changeVideoRadio(int widthRadio, int heightRadio) {
			// Uses the container's laid-out size; integer division rounds the shrunk side down,
			// e.g. 1366 wide at 16:9 gives 1366×9/16 = 768.
			int screenWidth = mVideoSurfaceLayout.getWidth();
			int screenHeight = mVideoSurfaceLayout.getHeight();
			LinearLayout.LayoutParams sufaceviewParams = (LinearLayout.LayoutParams) mVideoDisplay.getLayoutParams();
			// Fits the ratio inside the container by shrinking one side, the other taking the
			// container's full size. For a 1920×1080 container
			// at 4:3, 4×1080 = 4320 < 1920×3 = 5760, so the width becomes 1080×4/3 = 1440. At 16:9
			// both products are 17280, so the full size is used.
			if (widthRadio * screenHeight > screenWidth * heightRadio) {
				sufaceviewParams.height = screenWidth * heightRadio / widthRadio;
				sufaceviewParams.width = screenWidth;
			} else if (widthRadio * screenHeight < screenWidth * heightRadio) {
				sufaceviewParams.width = screenHeight * widthRadio / heightRadio;
				sufaceviewParams.height = screenHeight;
			} else {
				sufaceviewParams.height = screenHeight;
				sufaceviewParams.width = screenWidth;
			}
			mVideoDisplay.setLayoutParams(sufaceviewParams);
		}

		
	//频道列表adapter
	public static class ChannelAdapter extends ResourceCursorAdapter {
	    /**
	     * Starts without a cursor; FLAG_REGISTER_CONTENT_OBSERVER makes the adapter watch the
	     * cursor it is given. The list loops: getCount reports Integer.MAX_VALUE rows once any
	     * exist, and every position is reduced modulo the real count, so scrolling past the last
	     * channel continues at the first.
	     */
	    public ChannelAdapter(Context context) {
	        super(context, R.layout.poll_channel_list_item, null, FLAG_REGISTER_CONTENT_OBSERVER);
	    }

	    @Override
	    public View newView(Context context, Cursor cursor, ViewGroup parent) {
	        // Scales the row for the screen resolution once per created view and caches its text
	        // views in the tag for bindView.
	        View view = super.newView(context, cursor, parent);
	        ResolutionConvertUtils.compatViews(view);
	        ViewHolder viewHolder = new ViewHolder();
	        viewHolder.id = (TextView) view.findViewById(R.id.channel_list_id);
	        viewHolder.title = (TextView) view.findViewById(R.id.channel_list_title);
	        viewHolder.currentEpgName = (TextView) view.findViewById(R.id.current_epg_name);
	        view.setTag(viewHolder);
	        return view;
	    }

	    static class ViewHolder {

	        TextView id;
	        TextView title;
	        TextView currentEpgName;
	    }

	    @Override
	    public int getCount() {
	        // Any non-empty cursor reports Integer.MAX_VALUE rows; with 50 channels, position 125
	        // maps to row 125 % 50 = 25.
	        int count = super.getCount();
	        if (count > 0) {
	            count = Integer.MAX_VALUE;
	        }
	        return count;
	    }

	    private int convertPosition(int position) {
	        int count = super.getCount();
	        // An empty cursor maps to 0, though getCount then reports 0 so no position is asked
	        // for.
	        return count == 0 ? 0 : position % count;
	    }

	    @Override
	    public Object getItem(int position) {
	        return super.getItem(convertPosition(position));
	    }

	    @Override
	    public long getItemId(int position) {
	        return super.getItemId(convertPosition(position));
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        return super.getView(convertPosition(position), convertView, parent);
	    }

	    @Override
	    public View getDropDownView(int position, View convertView, ViewGroup parent) {
	        return super.getDropDownView(convertPosition(position), convertView, parent);
	    }

	    @Override
	    public void bindView(View view, Context context, Cursor cursor) {
	        ViewHolder holder = (ViewHolder) view.getTag();
	        // A non-numeric channel id shows as 000; numeric ones are padded to three digits, as
	        // in the header panel.
	        int id = 0;
	        try {
	            id = Integer.parseInt(cursor.getString(CHANNEL_INDEX_CHANNEL_ID));
	        } catch (Exception e) {
	        }
	        holder.id.setText(String.format("%03d", id));
	        holder.title.setText(cursor.getString(CHANNEL_INDEX_TITLE));
	        holder.currentEpgName.setText(cursor.getString(CHANNEL_CURRENT_EPG_TITLE));
	    }
	}


	
}
