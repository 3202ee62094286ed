/*
 * Shows the detail screen for one video on a D-pad driven TV layout and starts playback from it.
 * onCreate reads id, cat and fp from the intent. initView restores the collection and history
 * state through the two data managers. getDetailData then fetches the detail JSON; on success
 * fillData builds a flat list of playback sources, fills the text fields and the row of related
 * videos, and for cat "3" requests a per-site issue list. The play, episode and collect buttons,
 * both episode dialogs and the player's returned result all read and write shared fields such as
 * selectSite, sourcePosition, playNum and playVarietyEpisodeUid, which createPlayInfo packs into a
 * PlayInfo for PlayerActivity under request code 100.
 */
package com.belvodex.tvbox.module.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.base.BaseActivity;
import com.belvodex.tvbox.base.HttpParser;
import com.belvodex.tvbox.base.Statistics;
import com.belvodex.tvbox.model.CollectionItem;
import com.belvodex.tvbox.model.DetailVideoSource;
import com.belvodex.tvbox.model.HistoryItem;
import com.belvodex.tvbox.model.PlayInfo;
import com.belvodex.tvbox.model.Quality;
import com.belvodex.tvbox.model.Variety;
import com.belvodex.tvbox.model.VarietyList;
import com.belvodex.tvbox.model.VarietyListItem;
import com.belvodex.tvbox.model.VideoDeailSiteItem;
import com.belvodex.tvbox.model.VideoDetail;
import com.belvodex.tvbox.model.VideoDetailData;
import com.belvodex.tvbox.model.VideoDetailExtData;
import com.belvodex.tvbox.module.collection.CollectionDataManager;
import com.belvodex.tvbox.module.history.HistoryDataManager;
import com.belvodex.tvbox.module.player.PlayerActivity;
import com.belvodex.tvbox.provider.DataProvider;
import com.belvodex.tvbox.tools.AnimationUtils;
import com.belvodex.tvbox.tools.ImageDisplayUtil;
import com.belvodex.tvbox.tools.MobileUtil;
import com.belvodex.tvbox.tools.ResolutionConvertUtils;
import com.belvodex.tvbox.tools.SToast;
import com.belvodex.tvbox.tools.TimesUtil;
import com.belvodex.tvbox.widget.EmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.seldefen.lib.HttpUtils;
import org.seldefen.lib.http.ResponseInfo;
import org.seldefen.lib.http.callback.RequestCallBack;
import org.seldefen.lib.http.client.HttpRequest;
import org.seldefen.lib.http.exception.HttpException;
import org.seldefen.lib.share.SharedPref;

/**
 * Acts as the click and key listener for the three action buttons and the two tabs, and as the
 * callback target for both episode selection dialogs.
 */
public class DetailActivity extends BaseActivity implements OnClickListener, OnKeyListener, EpisodeNumClickListener {

	private static final String TAG = "DetailActivity";
	
	/**
	 * 0 while the detail side is active and 1 while the related row is active; the focus and key
	 * handlers compare against it so the scroll view moves only when the side actually changes.
	 */
	private int selected_index= 0;
	
	private RelativeLayout dataLayout;
	private LinearLayout playLayout;
	private LinearLayout episodeLayout;
	private LinearLayout collectLayout;
	private TextView playTextview;
	private TextView playDescTextview;
	private TextView episodeTextview;
	private TextView collectTextview;
	
	private Drawable playDrawable;
	private Drawable episodeDrawable;
	private Drawable collectedDrawable;
	private Drawable uncollectDrawable;
	
	private ProgressBar progressBar;
	private EmptyView mEmptyView;
	private TextView titleTextview;
	private TextView totalTextview;
	private TextView updateTextview;
	private RotationImageView imageview;
	private TextView scoreTextview;
	private TextView actorPreTextview;
	private TextView actorTextview;
	private TextView areaTypeYearTextview;
	private TextView descTextview;
	private TextView directorTextview;
	
	private RelativeLayout rightLayout;
	
	private DetailSelectEpisodeDialog mEpisodeSelectDialog = null;
	private DetailSelectVarietyEpisodeDialog mVarietyEpisodeSelectDialog = null;
	
	private Button tab_detail;
	private Button tab_relate;
	private TextView tab_detail_line_textview;
	private TextView tab_relate_line_textview;
	
	/**
	 * id and cat come from the intent and go into every request; historySite holds the site of the
	 * last watched record and is filled only for cat "3" in initView and again after playback
	 * returns.
	 */
	private String id = "", cat = "", fp = "", historySite = "";
	/**
	 * Quality setting read in onCreate; it is sent with the detail request, and only when it is 0
	 * does initView restore the source position saved in history.
	 */
	private int level = 0;
	/**
	 * Uid of the issue to resume or last chosen; null until history, the player result or a dialog
	 * click sets it, and openPlayerAcitivity matches it against the loaded issue list.
	 */
	private String playVarietyEpisodeUid = null;
	/**
	 * Site key of the source in use; set from the first built source, from history, or from the
	 * site passed by the variety dialog.
	 */
	private String selectSite = "";
	private ArrayList<VideoDetailExtData> dataList = new ArrayList<VideoDetailExtData>();
	private VideoDetail mVideoDetail = null;
	private VideoDetailData mVideoDetailData = null;
	private CollectionDataManager mCollectionDataManager = null;
	private CollectionItem collectItem = null;
	private HistoryDataManager mHistoryDataManager = null;
	/**
	 * Episode to start; 0 means none was chosen, so openPlayerAcitivity keeps the start episode it
	 * derived from finish and upinfoNum instead of overriding it.
	 */
	private int playNum;
	/**
	 * Parsed from the detail upinfo only when it is all digits, otherwise it keeps its previous
	 * value (0 at first), which then appears in the "更新至…集" text.
	 */
	private int upinfoNum;
	/**
	 * Copied from the first or chosen source and passed through unchanged into PlayInfo; cat "3"
	 * replaces them with the chosen issue's values.
	 */
	private String xstm = "", xstmExt = "";
	
	/**
	 * Index into detailVideoSourceList of the source to play; every rebuild clamps it back to 0
	 * when it falls outside the list.
	 */
	private int sourcePosition = 0;
	/**
	 * One entry per site and quality pair, or one entry for a site with no qualities; rebuilt in
	 * place by both handle methods, and this same list object is handed to PlayInfo.
	 */
	private ArrayList<DetailVideoSource> detailVideoSourceList = new ArrayList<DetailVideoSource>();
	/**
	 * Issue list for selectSite returned by the episode request; it stays null until that request
	 * succeeds, and the variety dialog does nothing while it is null.
	 */
	private VarietyList defaultSiteVarietyList;
	private List<VarietyListItem> varietyListItems = new ArrayList<VarietyListItem>();
	private VarietyListItem selectVarietyItem = null;
	private List<VideoDeailSiteItem> siteList = new ArrayList<VideoDeailSiteItem>();
	/**
	 * Set to true whenever a "yunpan" source is built or kept, and only ever assigned true here,
	 * so once set it stays true for this activity; onClick and fillData use it to let a vip video
	 * play.
	 */
	private boolean hasYunpan;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to 0 when the setting was never stored.
		level = SharedPref.getInt("setting_key_quality", 0);
		mCollectionDataManager = CollectionDataManager.getInstance();
		mHistoryDataManager = HistoryDataManager.getInstance();
		id = getIntent().getStringExtra("id");
		cat =  getIntent().getStringExtra("cat");
		fp = getIntent().getStringExtra("fp");
		// fp picks at most one entry-point event; any other value, including null, logs none of
		// the three but is still reported under "detailfp".
		if("sy".equals(fp)){
			Statistics.onEvent("detailfromhome");
		}else if("zt".equals(fp)){
			Statistics.onEvent("detailfromtopic");
		}else if("ph".equals(fp)){
			Statistics.onEvent("detailfromrank");
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("fp", fp);
		Statistics.onEvent("detailfp",map);
		// If either key is missing, a fixed id with cat "2" is used so the request never goes out
		// with an empty id or cat.
		if(TextUtils.isEmpty(id) || TextUtils.isEmpty(cat)){
			id = "PbZsbX7kRz0tMX";
			cat = "2";
		}
		// compatViews needs the inflated tree, so it runs after setContentView; initView must bind
		// every view before getDetailData, because the response callback fills those fields.
		setContentView(R.layout.detail);
		ResolutionConvertUtils.compatViews(findViewById(R.id.lay_detail_root));
		initView();
		getDetailData();
	}
	
	private SmoothHorizontalScrollView horizontalScrollView;

	private void initView(){
		
		horizontalScrollView = (SmoothHorizontalScrollView)findViewById(R.id.scroll);
		
		dataLayout  = (RelativeLayout)findViewById(R.id.data_layout);
		progressBar = (ProgressBar)findViewById(R.id.progress_bar_loading);
		mEmptyView = (EmptyView)findViewById(R.id.empty);
		mEmptyView.setText(getString(R.string.data_empty));
		
		tab_detail = (Button)findViewById(R.id.tab_detail);
        tab_relate = (Button)findViewById(R.id.tab_relate);
		tab_detail_line_textview = (TextView)findViewById(R.id.tab_detail_line_textview);
		tab_relate_line_textview = (TextView)findViewById(R.id.tab_relate_line_textview);
		tab_detail.setOnKeyListener(this);
		tab_relate.setOnKeyListener(this);
		// Focus on the detail tab highlights it and, only when arriving from the related side,
		// calls smoothScrollTo with the negated current offset before resetting selected_index to
		// 0.
		tab_detail.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					tab_detail_line_textview.setVisibility(View.VISIBLE);
					tab_relate_line_textview.setVisibility(View.INVISIBLE);
					tab_detail.setTextColor(getResources().getColor(R.color.color_orange));
					tab_relate.setTextColor(getResources().getColor(R.color.color_gray));
					if(selected_index == 1){
						horizontalScrollView.smoothScrollTo(-horizontalScrollView.getScrollX());	
					}
					selected_index = 0;
				}
			}
		});
		
		// Mirror of the detail tab: highlights the related tab and scrolls to the compat width of
		// 1700 only when arriving from the detail side.
		tab_relate.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					tab_relate_line_textview.setVisibility(View.VISIBLE);
					tab_detail_line_textview.setVisibility(View.INVISIBLE);
					tab_relate.setTextColor(getResources().getColor(R.color.color_orange));
					tab_detail.setTextColor(getResources().getColor(R.color.color_gray));
					if(selected_index == 0){
						horizontalScrollView.smoothScrollTo(ResolutionConvertUtils.getCompatWidth(1700));
					}
					selected_index = 1;	
				}
			}
		});
		
		imageview = (RotationImageView)findViewById(R.id.imageview);
		// The poster tilt angle comes from a dimension resource rather than a constant, so it can
		// differ per screen configuration.
		float rotate_y = getResources().getDimension(R.dimen.rotationY);
		imageview.setRotationY(rotate_y);
		titleTextview = (TextView)findViewById(R.id.title_textview);
		updateTextview = (TextView)findViewById(R.id.update_textview);
		totalTextview = (TextView)findViewById(R.id.total_textview);
		actorPreTextview = (TextView)findViewById(R.id.actor_pre_textview);
		actorTextview = (TextView)findViewById(R.id.actor_textview);
		directorTextview = (TextView)findViewById(R.id.director_textview);
		scoreTextview = (TextView)findViewById(R.id.score_textview);
		areaTypeYearTextview = (TextView)findViewById(R.id.area_type_year_textview);
		descTextview = (TextView)findViewById(R.id.desc_textview);
		
		playLayout = (LinearLayout)findViewById(R.id.play_layout);
		episodeLayout = (LinearLayout)findViewById(R.id.episode_layout);
		collectLayout = (LinearLayout)findViewById(R.id.collect_layout);
		
		ResolutionConvertUtils.changeDetailPlayButtonBgSelector(DetailActivity.this, playLayout);
		ResolutionConvertUtils.changeDetailPlayButtonBgSelector(DetailActivity.this, episodeLayout);
		ResolutionConvertUtils.changeDetailPlayButtonBgSelector(DetailActivity.this, collectLayout);
		
		playLayout.setOnClickListener(this);
		episodeLayout.setOnClickListener(this);
		collectLayout.setOnClickListener(this);
		
		playLayout.setOnKeyListener(this);
		episodeLayout.setOnKeyListener(this);
		collectLayout.setOnKeyListener(this);
		
		playTextview = (TextView)findViewById(R.id.play_textview);
		playDescTextview = (TextView)findViewById(R.id.play_desc_textview);
		episodeTextview = (TextView)findViewById(R.id.episode_textview);
		collectTextview = (TextView)findViewById(R.id.collect_textview);
		
		playDrawable = ResolutionConvertUtils.getComputedDrawable(DetailActivity.this, R.drawable.detail_play_icon);
		episodeDrawable = ResolutionConvertUtils.getComputedDrawable(DetailActivity.this, R.drawable.detail_episode_icon);
		uncollectDrawable = ResolutionConvertUtils.getComputedDrawable(DetailActivity.this, R.drawable.detail_uncollect_icon);
		collectedDrawable = ResolutionConvertUtils.getComputedDrawable(DetailActivity.this, R.drawable.detail_collected_icon);
		
		// setCompoundDrawables draws with the drawable's own bounds, so each icon needs bounds set
		// to its minimum size first or it would draw with zero size.
		playDrawable.setBounds(0, 0, playDrawable.getMinimumWidth(),
				playDrawable.getMinimumHeight());
		
		episodeDrawable.setBounds(0, 0, episodeDrawable.getMinimumWidth(),
				episodeDrawable.getMinimumHeight());
		
		uncollectDrawable.setBounds(0, 0, uncollectDrawable.getMinimumWidth(),
				uncollectDrawable.getMinimumHeight());
		
		collectedDrawable.setBounds(0, 0, collectedDrawable.getMinimumWidth(),
				collectedDrawable.getMinimumHeight());
		
		playTextview.setCompoundDrawables(null, playDrawable, null, null);
		episodeTextview.setCompoundDrawables(null, episodeDrawable, null, null);
		
		// Any exception from the collection lookup is swallowed, which leaves the collect label
		// exactly as the layout defined it.
		try {
			collectItem = mCollectionDataManager.queryCollectRecordById(id);
			if(collectItem != null){
				collectTextview.setCompoundDrawables(null, collectedDrawable, null, null);
				collectTextview.setText("已收藏");
			} else {
				collectTextview.setCompoundDrawables(null, uncollectDrawable, null, null);
				collectTextview.setText("收藏");
			}
		} catch (Exception e) {
		}
		
		// Restores resume state from history; any exception, such as a NumberFormatException from
		// a non-numeric playtimes, is swallowed and skips the remaining steps. For example cat "2"
		// with upinfo "12" shows "第12集" and sets playNum to 12.
		try {
			HistoryItem historyItem = mHistoryDataManager.queryHistoryRecordById(id);
			if(historyItem!=null){
				playTextview.setText("继续播放");
				playDescTextview.setVisibility(View.VISIBLE);
				if("2".equals(cat) || "4".equals(cat)){
					playDescTextview.setText("第"+historyItem.getUpinfo()+"集");
				}else if("1".equals(cat)){
					// For cat "1" the saved playtimes value is parsed as milliseconds and shown as
					// a time instead of an episode number.
					playDescTextview.setText(TimesUtil.formatMilliSecond2Hmmss(Long.parseLong(historyItem.getPlaytimes())));
				}else{
					// Upinfo may already carry the "期" suffix, so it is appended only when
					// missing: "5" and "5期" both show "第5期".
					if(historyItem.getUpinfo().endsWith("期"))
						playDescTextview.setText("第"+historyItem.getUpinfo());
					else
						playDescTextview.setText("第"+historyItem.getUpinfo()+"期");
				}
				playTextview.setCompoundDrawables(null, null, null, null);
			
				if(!TextUtils.isEmpty(historyItem.getUpinfo())){
					// Only digit-only upinfo becomes playNum, and never for cat "3", which resumes
					// by the uid kept in refurl instead.
					if(!"3".equals(cat) && TextUtils.isDigitsOnly(historyItem.getUpinfo())){
						playNum =  Integer.valueOf(historyItem.getUpinfo());
					}
					if("3".equals(cat)){
						playVarietyEpisodeUid = historyItem.getRefurl();
					}
					// The restored position can still be replaced when the response arrives,
					// because handleVideoSites moves sourcePosition to the first source flagged as
					// default.
					if(level == 0){
						sourcePosition = historyItem.getSourcePosition() ;
					}
				}
				if("3".equals(cat)){
					historySite = historyItem.getSite() ;
				}
			} else {
				playTextview.setText("播放");
				playDescTextview.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			
		}
		
		// Cat "1" gets no episode button, so focus moves straight from play to collect.
		if("1".equals(cat)){
			episodeLayout.setVisibility(View.GONE);
		}
		tab_detail_line_textview.setVisibility(View.INVISIBLE);
		tab_relate_line_textview.setVisibility(View.INVISIBLE);
		rightLayout = (RelativeLayout)findViewById(R.id.right_layout);	
	}
	
	/**
	 * Shows the spinner and sends the detail GET. onSuccess routes each missing piece (null
	 * response, empty body, parse result null, data null) into onFailure, so there is a single
	 * failure path. The isFinishing checks keep callbacks from touching views once the activity is
	 * finishing. onKeyDown calls this method again to retry.
	 */
	private void getDetailData(){
		loading();
		HttpUtils httpUtils = new HttpUtils();
        String VideoDetailUrl ="http://api.videobox.example/tvbox/videoDetail" +
        		"?id="+id+"&cat="+cat+"&level="+level+"&cpu="+MobileUtil.getModelAndCPU()+"&fp="+fp;
		
        httpUtils.send(HttpRequest.HttpMethod.GET, VideoDetailUrl,
		    new RequestCallBack<String>() {

		        @Override
		        public void onSuccess(ResponseInfo<String> responseInfo) {
		        	if(!isFinishing()){
		        		if(responseInfo == null){
			    			onFailure(null, null);
			    		} else {
			    			String result = responseInfo.result;
			        		if(TextUtils.isEmpty(result)){
				    			onFailure(null, null);
				    		} else{
				    			mVideoDetail = HttpParser.parser(result, VideoDetail.class);
					    		if(mVideoDetail == null){
					    			onFailure(null, null);
					    		} else {
					    			mVideoDetailData = mVideoDetail.getData();
					    			if(mVideoDetailData == null){
					    				onFailure(null, null);
					    			} else {
					    				// fillData runs before loadSuc so the layout is already
					    				// filled when it becomes visible and playLayout takes
					    				// focus.
					    				fillData();
					    				loadSuc();
					    			}
					    		}
				    		}
			    		}
		        	}
		        }

		        @Override
		        public void onFailure(HttpException error, String msg) {
				    if(!isFinishing()){
				    	loadFail();
				    }
		        }
		});
	}
	
	/**
	 * Hides both the data area and the empty view, so a retry starts from the spinner alone.
	 */
	private void loading(){
		progressBar.setVisibility(View.VISIBLE);
		dataLayout.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.GONE);		
	}
	
	private void loadSuc(){
		progressBar.setVisibility(View.GONE);
		dataLayout.setVisibility(View.VISIBLE);		
		playLayout.requestFocus();
	}
	
	/**
	 * Showing the empty view is also what turns on the center-key retry in onKeyDown.
	 */
	private void loadFail(){
		progressBar.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.VISIBLE);		
	}
	
	/**
	 * Builds the sources first, because the decision just below depends on both hasYunpan and the
	 * size of detailVideoSourceList.
	 */
	private void fillData(){
		handleVideoSites();
		// A vip video without a "yunpan" source, or one with no sources, hides the episode and
		// collect buttons and turns the play button into a collect toggle; its new click listener
		// replaces this activity, so the play_layout case in onClick no longer runs.
		if((!hasYunpan && "true".equals(mVideoDetailData.getVip())) || (detailVideoSourceList!=null && detailVideoSourceList.size()==0)){
			episodeLayout.setVisibility(View.GONE);
			collectLayout.setVisibility(View.GONE);
			if(collectItem != null){
				playTextview.setCompoundDrawables(null, collectedDrawable, null, null);
				playTextview.setText("已收藏");
			} else {
				playTextview.setCompoundDrawables(null, uncollectDrawable, null, null);
				playTextview.setText("收藏");
			}
			playDescTextview.setVisibility(View.GONE);
			playLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					handleCollectRecord(playTextview);
				}
			});
		}
		titleTextview.setText(mVideoDetailData.getTitle());
		if("1".equals(cat)){
			totalTextview.setVisibility(View.GONE);
			updateTextview.setVisibility(View.GONE);
		}
		// For example upinfo "24" with a serie count of 40 shows "更新至24集" and "共40集"; a non-digit
		// upinfo leaves upinfoNum unchanged and only cat "3" displays the raw text.
		if(!TextUtils.isEmpty(mVideoDetailData.getUpinfo())){
			if(TextUtils.isDigitsOnly(mVideoDetailData.getUpinfo())){
				upinfoNum = Integer.parseInt(mVideoDetailData.getUpinfo());
			}
			String updaste =  "更新至"+upinfoNum+"集";
			String total = "共"+mVideoDetailData.getSerieCount()+"集";
			// Cat "3" shows the raw upinfo with "期" appended when missing, and hides the total
			// view.
			if("3".equals(cat)){
							
				String varietyUpdateStr = mVideoDetailData.getUpinfo(); 
				if(varietyUpdateStr!=null && !varietyUpdateStr.endsWith("期")){
					varietyUpdateStr = varietyUpdateStr + "期";
				}
				updaste =  "更新至"+varietyUpdateStr;
				totalTextview.setVisibility(View.GONE);
				updateTextview.setText(updaste);
			}else if("2".equals(cat) || "4".equals(cat)){
				// A finished entry ("1") shows "全N集" from the serie count in white and hides the
				// total; an unfinished one shows both texts.
				if("1".equals(mVideoDetailData.getFinish())){
					updateTextview.setText("全"+mVideoDetailData.getSerieCount()+"集");
					updateTextview.setTextColor(getResources().getColor(R.color.white));
					totalTextview.setVisibility(View.GONE);
				}else{
					updateTextview.setText(updaste);
					totalTextview.setText(total);
					totalTextview.setVisibility(View.VISIBLE);
				}
			} 
			// Upinfo "0" hides both counters, whatever the branches above set.
			if("0".equals(mVideoDetailData.getUpinfo())){
				totalTextview.setVisibility(View.GONE);
				updateTextview.setVisibility(View.GONE);
			}
		}
		
		ImageDisplayUtil.display(mVideoDetailData.getCover(), imageview, R.drawable.defalut_vertical_logo);	
		scoreTextview.setText(mVideoDetailData.getScore()+"分");
		// The text is set first, then the view is hidden when the score is empty or "0".
		if(TextUtils.isEmpty(mVideoDetailData.getScore()) ||"0".equals(mVideoDetailData.getScore())){
			scoreTextview.setVisibility(View.GONE);
		}
		
		// Joins at most the first five names with " / " and no separator after the last; seven
		// actors show only the first five.
		if(mVideoDetailData.getActor()!=null && mVideoDetailData.getActor().length>0){
			StringBuffer actorSb = new StringBuffer();
			int actorCount = 5;
			if(mVideoDetailData.getActor().length>5){
				actorCount = 5;
			} else {
				actorCount = mVideoDetailData.getActor().length;
			}
			for(int i=0; i<actorCount;i++){
				actorSb.append(mVideoDetailData.getActor()[i]);
				if(i==actorCount-1)
					actorSb.append("");
				else
					actorSb.append(" / ");
			}
			actorTextview.setText(actorSb.toString());
		}
		
		// Directors use the same five-name cap; for cat "3" they appear in the actor row under the
		// "主持人：" label, otherwise with a "导演：" prefix in the director row.
		if(mVideoDetailData.getDirector()!=null && mVideoDetailData.getDirector().length>0){
			StringBuffer directorSb = new StringBuffer();
			directorSb.append("3".equals(cat) ? "" : "导演：");
			int actorCount = 5;
			if(mVideoDetailData.getDirector().length>5){
				actorCount = 5;
			} else {
				actorCount = mVideoDetailData.getDirector().length;
			}
			for(int i=0; i<actorCount;i++){
				directorSb.append(mVideoDetailData.getDirector()[i]);
				if(i==actorCount-1)
					directorSb.append("");
				else
					directorSb.append(" / ");
			}
			if("3".equals(cat)){
				actorPreTextview.setText("主持人：");
				actorTextview.setText(directorSb.toString());
			}else
				directorTextview.setText(directorSb.toString());
		}
		
		// Areas are joined with "、", then type, year and duration are appended with " / "; areas
		// ["A","B"], type ["X"] and year "Y" give "A、B / X / Y".
		StringBuffer areaTypeDateTimeSb = new StringBuffer();
		if(mVideoDetailData.getArea()!=null && mVideoDetailData.getArea().length>0){
			StringBuffer areaSb = new StringBuffer();
			for(int i=0; i<mVideoDetailData.getArea().length;i++){
				areaSb.append(mVideoDetailData.getArea()[i]);
				if(i==mVideoDetailData.getArea().length-1)
					areaSb.append("");
				else
					areaSb.append("、");
			}
			areaTypeDateTimeSb.append(areaSb.toString());	
		}
		
		if(mVideoDetailData.getMoviecat()!=null && mVideoDetailData.getMoviecat().length>0){
			StringBuffer catSb = new StringBuffer();
			for(int i=0; i<mVideoDetailData.getMoviecat().length;i++){
				catSb.append(mVideoDetailData.getMoviecat()[i]);
				if(i==mVideoDetailData.getMoviecat().length-1)
					catSb.append("");
				else
					catSb.append("、");
			}
			// For cat "3" the types go into the director row with a "类型：" prefix and stay out of
			// the joined line.
			if("3".equals(cat)){
				directorTextview.setText("类型："+catSb.toString());
			}else{
				areaTypeDateTimeSb.append(" / ");
				areaTypeDateTimeSb.append(catSb.toString());
			}
		}
		
		// The year is skipped when empty, null or "0000"; the duration is skipped when empty, null
		// or "0" and otherwise formatted through TimesUtil.getTimebySecond.
		if(!"".equals(mVideoDetailData.getYear()) && mVideoDetailData.getYear()!=null && !"0000".equals(mVideoDetailData.getYear())){
			areaTypeDateTimeSb.append(" / ");
			areaTypeDateTimeSb.append(mVideoDetailData.getYear());
		}
		
		if(!"".equals(mVideoDetailData.getDuration()) && mVideoDetailData.getDuration()!=null && !"0".equals(mVideoDetailData.getDuration())){
			areaTypeDateTimeSb.append(" / ");
			areaTypeDateTimeSb.append(TimesUtil.getTimebySecond(mVideoDetailData.getDuration()));
		}
		
		areaTypeYearTextview.setText(areaTypeDateTimeSb.toString());
		if(TextUtils.isEmpty(mVideoDetailData.getWord())){
			descTextview.setVisibility(View.GONE);
		} else {
			descTextview.setVisibility(View.VISIBLE);
			descTextview.setText("简介："+mVideoDetailData.getWord());
		}
		
		// Clearing first keeps a retried load from duplicating the related items before
		// addRelateViews reads the list.
		if(dataList!=null && dataList.size()>0){
			dataList.clear();
		}
		dataList.addAll(mVideoDetailData.getExtData());
		addRelateViews();
		
		// Cat "3" prefers the history site if the response still lists it; otherwise the play
		// button goes back to a plain "播放" and the first site is used. The early return skips that
		// fallback request.
		if("3".equals(cat)){
			if(siteList != null&& !siteList.isEmpty()){
				if(!TextUtils.isEmpty(historySite)){
					for (int i = 0; i < siteList.size(); i++) {
						VideoDeailSiteItem videoDeailSiteItem = siteList.get(i);
						if ((videoDeailSiteItem != null) && historySite.equals(videoDeailSiteItem.getSite())) {
							selectSite = historySite;
							asynRequestVarietyEpisodeListData();
							return;
						}
					}
					playTextview.setCompoundDrawables(null, playDrawable, null, null);
					playTextview.setText("播放");
					playDescTextview.setVisibility(View.GONE);
				}
				VideoDeailSiteItem firstSiteItem = siteList.get(0);
				if (firstSiteItem != null) {
					selectSite = firstSiteItem.getSite();
					asynRequestVarietyEpisodeListData();
				}
			}
		}
		
	}
	
	@SuppressLint("InflateParams")
	private void addRelateViews(){
		if(dataList == null || dataList.size() == 0){
			tab_relate.setVisibility(View.GONE);
			rightLayout.setVisibility(View.GONE);
			tab_detail.setFocusable(false);
		}else{
			rightLayout.setFocusable(false);
		}
		for (int i = 0; i < dataList.size(); i++) {
			final VideoDetailExtData item = dataList.get(i);
			View mItemView = LayoutInflater.from(this).inflate(R.layout.select_item_layout, null);
			ResolutionConvertUtils.compatViews(mItemView);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ResolutionConvertUtils.getCompatWidth(534),
			RelativeLayout.LayoutParams.FILL_PARENT);
			lp.setMargins(ResolutionConvertUtils.getCompatWidth(i*360), 0, 0, 0);
			mItemView.setLayoutParams(lp);
			ImageView mImageView = (ImageView) mItemView.findViewById(R.id.img_poster);
			RelativeLayout mLayPoster = (RelativeLayout) mItemView.findViewById(R.id.lay_poster_img);
			TextView mTxtTitle = (TextView) mItemView.findViewById(R.id.text_poster_title);
			TextView mTxtScore = (TextView) mItemView.findViewById(R.id.text_poster_score);
			TextView mTxtUpInfo = (TextView) mItemView.findViewById(R.id.text_poster_updateinfo);
			// 初始化Item图片选择器
			Drawable mStateListDrawable = ResolutionConvertUtils.getListItemBgSelector(this);
			// Falls back to the static selector resource when no computed selector is returned.
			if (mStateListDrawable != null) {
				mLayPoster.setBackgroundDrawable(mStateListDrawable);
			} else {
				mLayPoster.setBackgroundResource(R.drawable.item_bg_selector);
			}
			mItemView.setFocusable(true);
			mItemView.setClickable(true);
			mItemView.setTag(item);
			// Clicking a card opens another DetailActivity for that item, with "xg" as the entry
			// point.
			mItemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					VideoDetailExtData item = (VideoDetailExtData) v.getTag();
					if (item != null) {
						Intent intent = new Intent(DetailActivity.this, DetailActivity.class);
						intent.putExtra("id",item.getId());
						intent.putExtra("cat",item.getCat());
						intent.putExtra("fp","xg");
						startActivity(intent);
					}
				}
			});

			// 获得焦点的Item进行放大
			mItemView.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					// When focus enters the row from the detail side, the tab colours change and
					// selected_index becomes 1. bringToFront plus invalidating the parent let the
					// card, scaled to 1.1 over 200 ms, draw above the cards it overlaps.
					if (hasFocus) {
						if(selected_index == 0){
							tab_detail.setTextColor(getResources().getColor(R.color.color_gray));
					    	tab_relate_line_textview.setVisibility(View.INVISIBLE);
					    	tab_relate.setTextColor(getResources().getColor(R.color.white));
					    	selected_index=1;
						}
						view.bringToFront();
						AnimationUtils.scaleAnimation(view, 1.1f, 200);
						((ViewGroup)view.getParent()).invalidate();	
					} else {
						AnimationUtils.scaleAnimation(view, 1f, 200);
					}
				}
			});
			// Only the first card routes left to play_layout and scrolls the view back, so leaving
			// the row returns to the action buttons.
			if(i == 0){
				mItemView.setNextFocusLeftId(R.id.play_layout);
				mItemView.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode==KeyEvent.KEYCODE_DPAD_LEFT) {
							horizontalScrollView.smoothScrollTo(-horizontalScrollView.getScrollX());	
							tab_detail_line_textview.setVisibility(View.INVISIBLE);
							tab_detail.setTextColor(getResources().getColor(R.color.white));
							tab_relate.setTextColor(getResources().getColor(R.color.color_gray));
						}
						return false;
					}
				});
			}
			
			// Up from any card goes to the related tab.
			mItemView.setNextFocusUpId(R.id.tab_relate);
			ImageDisplayUtil.display(item.getCover(), mImageView, R.drawable.defalut_vertical_logo);
			mTxtTitle.setText(item.getTitle());
			// The score view carries the card's badge: a score for cat "1", the episode count for
			// "2" and "4", and the issue count for "3"; the update-info view is hidden below.
			if("1".equals(item.getCat())){
				mTxtScore.setText(item.getScore()+"分");
			} else if(("2".equals(item.getCat())) || "4".equals(item.getCat())){
				if("1".equals(item.getFinish())){
					mTxtScore.setText("全"+item.getUpinfo()+"集");
				}else{
					mTxtScore.setText("更新至"+item.getUpinfo()+"集");
				}
				mTxtScore.setTextColor(Color.WHITE);
			} else if ("3".equals(item.getCat())){
				mTxtScore.setText("更新至"+item.getUpinfo()+"期");
				mTxtScore.setTextColor(Color.WHITE);
			}
			mTxtUpInfo.setVisibility(View.GONE);
			rightLayout.addView(mItemView);
		}
	}

	/**
	 * Flattens sites and qualities into detailVideoSourceList: site A with qualities hd and sd
	 * plus site B with none give three entries, A/hd, A/sd and B. Each "yunpan" entry is renamed
	 * "其他" and carries qid and ypUrl.
	 */
	private void handleVideoSites(){
		if(detailVideoSourceList!=null && detailVideoSourceList.size()>0){
			detailVideoSourceList.clear();
		}
        siteList =  mVideoDetailData.getSites();
        if(siteList != null  && siteList.size()>0){
		    for(int i=0;i<siteList.size();i++){
		    	VideoDeailSiteItem videoDeailSiteItem = siteList.get(i);
		    	List<Quality> qualityList = videoDeailSiteItem.getQuality();
		    	if(qualityList!=null&&qualityList.size()>0){
		    		for(int j=0;j<qualityList.size();j++){
		    			Quality quality = qualityList.get(j);
		    			DetailVideoSource detailVideoSource = new DetailVideoSource();
				    	detailVideoSource.setName(videoDeailSiteItem.getName());
				    	detailVideoSource.setSite(videoDeailSiteItem.getSite());
				    	if("yunpan".equals(detailVideoSource.getSite())){
				    		hasYunpan = true;
				    		detailVideoSource.setName("其他");
				    		detailVideoSource.setQid(videoDeailSiteItem.getQid());
				    		detailVideoSource.setYpUrl(videoDeailSiteItem.getYpUrl());
				    	}
				    	detailVideoSource.setUpinfo(videoDeailSiteItem.getUpinfo());
				    	detailVideoSource.setDefaultPlaylink(videoDeailSiteItem.getDefaultPlaylink());
				    	detailVideoSource.setXstm(videoDeailSiteItem.getXstm());
				    	detailVideoSource.setXstmExt(videoDeailSiteItem.getXstmExt());
				    	detailVideoSource.setQname(quality.getName());
				    	detailVideoSource.setQkey(quality.getKey());
				    	detailVideoSource.setQdefault(quality.getDEFAULT());
				    	detailVideoSource.setLost(videoDeailSiteItem.getLost());
				    	detailVideoSource.setQuality(videoDeailSiteItem.getQuality());
				    	detailVideoSourceList.add(detailVideoSource);
		    		}
		    	}else{
		    		DetailVideoSource detailVideoSource = new DetailVideoSource();
			    	detailVideoSource.setName(videoDeailSiteItem.getName());
			    	detailVideoSource.setSite(videoDeailSiteItem.getSite());
			    	if("yunpan".equals(detailVideoSource.getSite())){
			    		detailVideoSource.setName("其他");
			    		detailVideoSource.setQid(videoDeailSiteItem.getQid());
			    		detailVideoSource.setYpUrl(videoDeailSiteItem.getYpUrl());
			    	}
			    	detailVideoSource.setUpinfo(videoDeailSiteItem.getUpinfo());
			    	detailVideoSource.setDefaultPlaylink(videoDeailSiteItem.getDefaultPlaylink());
			    	detailVideoSource.setXstm(videoDeailSiteItem.getXstm());
			    	detailVideoSource.setXstmExt(videoDeailSiteItem.getXstmExt());
			    	detailVideoSource.setLost(videoDeailSiteItem.getLost());
			    	detailVideoSource.setQuality(videoDeailSiteItem.getQuality());
			    	detailVideoSourceList.add(detailVideoSource);
		    	}
		    }
        }
        // For a vip video that has a "yunpan" entry, the list is cut down to that single entry and
        // hasYunpan is set.
        if("true".equals(mVideoDetailData.getVip())){
			for(int i = 0; i< detailVideoSourceList.size(); i++){
				DetailVideoSource detailVideoSource = detailVideoSourceList.get(i);
				if("yunpan".equals(detailVideoSource.getSite())){
		    		hasYunpan = true;
		    		detailVideoSource.setName("其他");
		    		detailVideoSourceList.clear();
		    		detailVideoSourceList.add(detailVideoSource);
		    		break;
		    	}
			}
        }
		
        // Picks the first entry's site and xstm values, then the first entry whose quality default
        // is 1; if none is flagged, sourcePosition keeps its previous value, and the clamp then
        // resets, say, 5 to 0 for a three-entry list.
        if(detailVideoSourceList!=null && detailVideoSourceList.size()>0){
        	selectSite = detailVideoSourceList.get(0).getSite();
        	xstm = detailVideoSourceList.get(0).getXstm();
        	xstmExt = detailVideoSourceList.get(0).getXstmExt();
	        if(!"yunpan".equals(selectSite)){
				for(int i = 0; i< detailVideoSourceList.size(); i++){
					int deafault = detailVideoSourceList.get(i).getQdefault();
					if(deafault == 1){
						sourcePosition = i;
						break;
					}
				}
	        } else {
	        	sourcePosition = 0;
	        }
	        if(sourcePosition>detailVideoSourceList.size()-1 || sourcePosition<0){
	        	sourcePosition = 0;
	        }
        }
	}
	
	/**
	 * Same flattening as handleVideoSites, but built from a single issue's sites and using the
	 * issue's own xstm in place of each site's; a null issue returns at once and leaves the list
	 * unchanged.
	 */
	private void handleVarietyEpisodeSites(VarietyListItem varietyListItem){
		if(varietyListItem == null)
			return;
		if(detailVideoSourceList!=null && detailVideoSourceList.size()>0){
			detailVideoSourceList.clear();
		}
		List<VideoDeailSiteItem> varietySites = varietyListItem.getSites();
		if(varietySites != null  && varietySites.size()>0){
		    for(int i=0; i<varietySites.size(); i++){
		    	VideoDeailSiteItem videoDeailSiteItem = varietySites.get(i);
		    	List<Quality> qualityList = videoDeailSiteItem.getQuality();
		    	if(qualityList!=null&&qualityList.size()>0){
		    		for(int j=0; j<qualityList.size(); j++){
		    			Quality quality = qualityList.get(j);
		    			DetailVideoSource detailVideoSource = new DetailVideoSource();
				    	detailVideoSource.setName(videoDeailSiteItem.getName());
				    	detailVideoSource.setSite(videoDeailSiteItem.getSite());
				    	if("yunpan".equals(detailVideoSource.getSite())){
				    		hasYunpan = true;
				    		detailVideoSource.setName("其他");
				    		detailVideoSource.setQid(videoDeailSiteItem.getQid());
				    		detailVideoSource.setYpUrl(videoDeailSiteItem.getYpUrl());
				    	}
				    	detailVideoSource.setUpinfo(videoDeailSiteItem.getUpinfo());
				    	detailVideoSource.setDefaultPlaylink(videoDeailSiteItem.getDefaultPlaylink());
				    	detailVideoSource.setXstm(varietyListItem.getXstm());
				    	detailVideoSource.setXstmExt(videoDeailSiteItem.getXstmExt());
				    	detailVideoSource.setQname(quality.getName());
				    	detailVideoSource.setQkey(quality.getKey());
				    	detailVideoSource.setQdefault(quality.getDEFAULT());
				    	detailVideoSource.setLost(videoDeailSiteItem.getLost());
				    	detailVideoSource.setQuality(videoDeailSiteItem.getQuality());
				    	detailVideoSourceList.add(detailVideoSource);
		    		}
		    	}else{
		    		DetailVideoSource detailVideoSource = new DetailVideoSource();
			    	detailVideoSource.setName(videoDeailSiteItem.getName());
			    	detailVideoSource.setSite(videoDeailSiteItem.getSite());
			    	if("yunpan".equals(detailVideoSource.getSite())){
			    		hasYunpan = true;
			    		detailVideoSource.setName("其他");
			    		detailVideoSource.setQid(videoDeailSiteItem.getQid());
			    		detailVideoSource.setYpUrl(videoDeailSiteItem.getYpUrl());
			    	}
			    	detailVideoSource.setUpinfo(videoDeailSiteItem.getUpinfo());
			    	detailVideoSource.setDefaultPlaylink(videoDeailSiteItem.getDefaultPlaylink());
			    	detailVideoSource.setXstm(varietyListItem.getXstm());
			    	detailVideoSource.setXstmExt(videoDeailSiteItem.getXstmExt());
			    	detailVideoSource.setLost(videoDeailSiteItem.getLost());
			    	detailVideoSource.setQuality(videoDeailSiteItem.getQuality());
			    	detailVideoSourceList.add(detailVideoSource);
		    	}		    	
		    }
		}
		if("true".equals(mVideoDetailData.getVip())){
			for(int i = 0; i< detailVideoSourceList.size(); i++){
				DetailVideoSource detailVideoSource = detailVideoSourceList.get(i);
				if("yunpan".equals(detailVideoSource.getSite())){
		    		hasYunpan = true;
		    		detailVideoSource.setName("其他");
		    		detailVideoSourceList.clear();
		    		detailVideoSourceList.add(detailVideoSource);
		    		break;
		    	}
			}
        }
		if(detailVideoSourceList!=null && detailVideoSourceList.size()>0){
			selectSite = detailVideoSourceList.get(0).getSite();
			xstm = detailVideoSourceList.get(0).getXstm();
			xstmExt = detailVideoSourceList.get(0).getXstmExt();
		    if(!"yunpan".equals(selectSite)){
			    for(int i = 0; i < detailVideoSourceList.size(); i++){
					int deafault = detailVideoSourceList.get(i).getQdefault();
					if(deafault == 1){
						sourcePosition = i;
						break;
					}
				}
		    } else {
		    	sourcePosition = 0;
		    }
		    if(sourcePosition>detailVideoSourceList.size()-1 || sourcePosition<0){
	        	sourcePosition = 0;
	        }
		}
	}

	/**
	 * Requests the whole issue list for selectSite (bng=0, cnt=10000) and stamps the list's site
	 * onto each item. On any failure defaultSiteVarietyList ends up null or unchanged and nothing
	 * is shown, so the variety dialog stays closed and play uses whatever varietyListItems already
	 * held.
	 */
	private void asynRequestVarietyEpisodeListData(){
		HttpUtils httpUtils = new HttpUtils();
        String VideoDetailUrl ="http://api.videobox.example/tvbox/getZYEpisode" +
        		"?id="+id+"&cat="+cat+"&site="+selectSite+"&bng=0&cnt=10000";
		
        httpUtils.send(HttpRequest.HttpMethod.GET, VideoDetailUrl,
		    new RequestCallBack<String>() {

		        @Override
		        public void onSuccess(ResponseInfo<String> responseInfo) {
		        	if(!isFinishing()){
		        		if(responseInfo == null){
			    			onFailure(null, null);
			    		} else {
			    			String result = responseInfo.result;
			        		if(TextUtils.isEmpty(result)){
				    			onFailure(null, null);
				    		} else{
				    			Variety mVariety = HttpParser.parser(result, Variety.class);
					    		if(mVariety == null){
					    			onFailure(null, null);
					    		} else {
					    			defaultSiteVarietyList = mVariety.getData();
					    			if(defaultSiteVarietyList != null && defaultSiteVarietyList.getList() != null){
					    				for(int i=0; i<defaultSiteVarietyList.getList().size(); i++){
					    					defaultSiteVarietyList.getList().get(i).setSite(defaultSiteVarietyList.getSite());
					    				}
					    				varietyListItems = defaultSiteVarietyList.getList();
					    			}else{
					    				defaultSiteVarietyList = null;
					    				onFailure(null, null);
					    			}
					    		}
				    		}
			    		}
		        	}
		        }

		        @Override
		        public void onFailure(HttpException error, String msg) {
				    if(!isFinishing()){
				    }
		        }
		});
	}
	
	/**
	 * Play needs at least one source and refuses a vip video without a "yunpan" source; both
	 * refusals show a toast and leave the screen as it is.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_layout:
			if(detailVideoSourceList==null || detailVideoSourceList.isEmpty()){
				SToast.toastShort("暂无播放源");
				break;
			}
			if("true".equals(mVideoDetailData.getVip()) && !hasYunpan){
				SToast.toastShort("该视频为收费视频，暂不支持播放");
				break;
			}
			openPlayerAcitivity();
			break;
		// Cat "2" and "4" open the numbered episode dialog and cat "3" the issue dialog; any other
		// cat ignores the click.
		case R.id.episode_layout:
			if("2".equals(cat)|| "4".equals(cat)){
				showSelectEpisodeDialog();
			}else if("3".equals(cat)){
				showSelectVarietyEpisoseDialog();
			}
			break;
		case R.id.collect_layout:
			handleCollectRecord(collectTextview);
			break;
		}
	}
	
	/**
	 * Re-queries the store on every press instead of using the collectItem field, so the toggle
	 * follows the stored state. Notifying URI_COLLECTION lets observers of that URI reload; a null
	 * text view does nothing.
	 */
	private void handleCollectRecord(TextView mCollectTextView){
		if(mCollectTextView!=null){
			CollectionItem collectItem = mCollectionDataManager.queryCollectRecordById(id); 
			if(collectItem!=null){
				mCollectionDataManager.delCollectRecord(collectItem);
				mCollectTextView.setCompoundDrawables(null, uncollectDrawable, null, null);
				mCollectTextView.setText("收藏");
				SToast.toastShort("已取消收藏");
			} else {
				mCollectionDataManager.saveCollectRecord(createCollectItem());
				mCollectTextView.setCompoundDrawables(null, collectedDrawable, null, null);
				mCollectTextView.setText("已收藏");
				SToast.toastShort("已加入收藏");
			}
			getContentResolver().notifyChange(DataProvider.URI_COLLECTION, null);
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		switch (v.getId()) {
			case R.id.tab_detail:
				 // DPAD_DOWN from a tab restores its plain styling. Returning false keeps
				 // default focus movement.
				 if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode==KeyEvent.KEYCODE_DPAD_DOWN) {
				tab_detail_line_textview.setVisibility(View.INVISIBLE);
				tab_detail.setTextColor(getResources().getColor(R.color.white));
				}
				break;
			case R.id.play_layout:
			case R.id.episode_layout:
			case R.id.collect_layout:
				// DPAD_RIGHT from any action button scrolls to the related row ahead of the
				// focus change.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode==KeyEvent.KEYCODE_DPAD_RIGHT) {
				horizontalScrollView.smoothScrollTo(ResolutionConvertUtils.getCompatWidth(1700));
				tab_detail.setTextColor(getResources().getColor(R.color.color_gray));
				tab_relate_line_textview.setVisibility(View.INVISIBLE);
				tab_relate.setTextColor(getResources().getColor(R.color.white));
				selected_index = 1;
				} 
				break;
			// Same DPAD_DOWN restyling as the detail tab; every branch falls through to return
			// false, so the system still moves focus.
			case R.id.tab_relate:
				 if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode==KeyEvent.KEYCODE_DPAD_DOWN) {
				tab_relate_line_textview.setVisibility(View.INVISIBLE);
				tab_relate.setTextColor(getResources().getColor(R.color.white));
				}
				break;
		}
		return false;
	}
		
	/**
	 * While the empty view is visible, the center key re-runs the detail request and is consumed;
	 * all other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(mEmptyView!=null && mEmptyView.isShown()){
			if(keyCode==KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN){//确定
				getDetailData();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Builds the stored collection record; cat is parsed as an int. For cat "1" the upinfo field
	 * stores the duration, and for cat "3" a trailing "期" is stripped and the rest is turned into
	 * seconds by TimesUtil.formatDate2LongSecond.
	 */
	private CollectionItem createCollectItem(){
		CollectionItem cItem = new CollectionItem();
		cItem.setVideoId(id);
		cItem.setCat(Integer.parseInt(cat));
		cItem.setTitle(mVideoDetailData.getTitle());
		cItem.setCover(mVideoDetailData.getCover());
		cItem.setIsFinish(mVideoDetailData.getFinish());
		cItem.setRefurl("");
		if("1".equals(cat)){
			cItem.setScore(mVideoDetailData.getScore());
			cItem.setUpinfo(mVideoDetailData.getDuration());
		} else if("3".equals(cat)){
			cItem.setScore(mVideoDetailData.getScore());
			String updateString = mVideoDetailData.getUpinfo();
			if(updateString.endsWith("期"))updateString = updateString.substring(0, updateString.length()-1);
			long updateSecond = TimesUtil.formatDate2LongSecond(updateString);
			cItem.setUpinfo(updateSecond+"");
		} else {
			cItem.setScore(mVideoDetailData.getScore());
			cItem.setUpinfo(mVideoDetailData.getUpinfo());
		}
		return cItem;
	}
	
	/**
	 * When issues are loaded, picks the one matching playVarietyEpisodeUid or else the first,
	 * gives it the selectSite entry as its only site, and rebuilds the sources from it before
	 * building PlayInfo.
	 */
	private void openPlayerAcitivity() {
		if(varietyListItems != null && varietyListItems.size()>0){
			selectVarietyItem = varietyListItems.get(0);
			if(!TextUtils.isEmpty(playVarietyEpisodeUid)){
				for(VarietyListItem item : varietyListItems){
					if(playVarietyEpisodeUid.equals(item.getUid())){
						selectVarietyItem = item;
						break;
					}
				}
			}
			// Recording the chosen uid means the next play or dialog opening starts from this
			// issue.
			playVarietyEpisodeUid = selectVarietyItem.getUid();
			if(siteList != null && !siteList.isEmpty()){
				for(int i = 0; i < siteList.size(); i++){
					VideoDeailSiteItem videoDeailSiteItem = siteList.get(i);
					// The site entry's xstm is overwritten with the issue's, so
					// handleVarietyEpisodeSites builds sources for this issue only.
					if(selectSite.equals(videoDeailSiteItem.getSite())){
						videoDeailSiteItem.setXstm(selectVarietyItem.getXstm());
						List<VideoDeailSiteItem> tempSites = new ArrayList<VideoDeailSiteItem>();
						tempSites.add(videoDeailSiteItem);
						selectVarietyItem.setSites(tempSites);
					}
				}
			}
			handleVarietyEpisodeSites(selectVarietyItem);
		}
		PlayInfo playInfo = createPlayInfo();
		// For cat "2" and "4" a finished show starts at episode 1 and an ongoing one at the latest
		// (upinfoNum); a nonzero playNum from history or the dialog overrides both, so 24 released
		// with history at 7 plays episode 7.
		if(playInfo!=null && ("2".equals(playInfo.getCate()) || "4".equals(playInfo.getCate()))){
			if("1".equals(playInfo.getFinish())){
				playInfo.setCurrentNum(1);
			}else{
				playInfo.setCurrentNum(upinfoNum);
			}
		}
		if(playNum!=0)
			playInfo.setCurrentNum(playNum);
		jumpToPlayActivity(playInfo);
	}
	
	/**
	 * The dialog is built once and reused; playNum is synced before every showing so its highlight
	 * follows the latest resume point.
	 */
	private void showSelectEpisodeDialog() {
		if(mEpisodeSelectDialog == null){
			mEpisodeSelectDialog = new DetailSelectEpisodeDialog(DetailActivity.this, playNum);
			mEpisodeSelectDialog.setData(mVideoDetailData);
			mEpisodeSelectDialog.setOnEpisodeNumClickListener(DetailActivity.this);
		}
		if(mEpisodeSelectDialog!=null && playNum != mEpisodeSelectDialog.getPlayNum()){
			mEpisodeSelectDialog.setPlayNum(playNum);
		}
		if (mEpisodeSelectDialog!=null && !mEpisodeSelectDialog.isShowing()) {
			mEpisodeSelectDialog.show();
		}
	}
	
	/**
	 * Opens only after the issue list has loaded; the site is updated every time, while refresh
	 * runs only when the resume uid differs from the dialog's.
	 */
	private void showSelectVarietyEpisoseDialog() {
		if(defaultSiteVarietyList != null){
			if(mVarietyEpisodeSelectDialog == null){
				mVarietyEpisodeSelectDialog = new DetailSelectVarietyEpisodeDialog(DetailActivity.this, playVarietyEpisodeUid);
				mVarietyEpisodeSelectDialog.setData(mVideoDetailData, defaultSiteVarietyList);
				mVarietyEpisodeSelectDialog.setOnEpisodeNumClickListener(DetailActivity.this);
			}
			
			mVarietyEpisodeSelectDialog.setSite(selectSite);
			if(playVarietyEpisodeUid != null && !playVarietyEpisodeUid.equals(mVarietyEpisodeSelectDialog.getPlayVarietyUid())){
				mVarietyEpisodeSelectDialog.setPlayVarietyUid(playVarietyEpisodeUid);
				mVarietyEpisodeSelectDialog.refresh();
			}
			if(mVarietyEpisodeSelectDialog!=null && !mVarietyEpisodeSelectDialog.isShowing()){
				mVarietyEpisodeSelectDialog.show();
			}
		}
	}
	
	/**
	 * Fills the shared fields, then per cat: "2" and "4" add the totals and current episode, and
	 * "3" replaces the xstm values with the chosen issue's. The source list and position are set
	 * only when the list is not empty.
	 */
	private PlayInfo createPlayInfo(){
		PlayInfo playInfo = new PlayInfo();
		playInfo.setCate(cat);
		playInfo.setTitle(mVideoDetailData.getTitle());
		playInfo.setXstm(xstm);
		playInfo.setXstmExt(xstmExt);
		playInfo.setId(id);
		playInfo.setCover(mVideoDetailData.getCover());
		playInfo.setDate(mVideoDetailData.getYear());
		playInfo.setFinish(mVideoDetailData.getFinish());
		if(!"1".equals(cat)){
			if("2".equals(cat) || "4".equals(cat)){
				playInfo.setTotalNum(upinfoNum);
				playInfo.setCurrentNum(playNum);
			} else if("3".equals(cat)){
				if(selectVarietyItem != null){
					playInfo.setXstm(selectVarietyItem.getXstm());
					playInfo.setXstmExt(selectVarietyItem.getXstmExt());
					playInfo.setDesc(selectVarietyItem.getName());
					playInfo.setRefUrl(selectVarietyItem.getUid());
				}else{
					playInfo.setDesc(mVideoDetailData.getUpinfo());
				}
			}
		}
		if(detailVideoSourceList!=null && detailVideoSourceList.size()>0){
			playInfo.setSourceList(detailVideoSourceList);
			playInfo.setSourcePostion(sourcePosition);
		}
		return playInfo;
	}

	/**
	 * Episode-based cats get a "第N集" description from the current number; request code 100 is the
	 * one onActivityResult matches.
	 */
	private void jumpToPlayActivity(PlayInfo playInfo){
		Intent intent = new Intent(DetailActivity.this, PlayerActivity.class);
		if("2".equals(cat)|| "4".equals(cat)){
			playInfo.setDesc("第"+playInfo.getCurrentNum()+"集");
		}
		intent.putExtra("playInfo", playInfo);
		if("sy".equals(fp)){
			Statistics.onEvent("playfromhome");
		}else if("zt".equals(fp)){
			Statistics.onEvent("playfromtopic");
		}else if("ph".equals(fp)){
			Statistics.onEvent("playfromrank");
		}
		playInfo.setFp(fp);
		startActivityForResult(intent, 100);
	}
	
	/**
	 * Moves selectSite and the xstm values to the given source; null is ignored.
	 */
	private void changeVideoSource(DetailVideoSource videoSource) {
		if (videoSource != null){
			selectSite = videoSource.getSite();
			xstm = videoSource.getXstm();
			xstmExt = videoSource.getXstmExt();
		} 
	}
	
	/**
	 * After a RESULT_OK return from the player, reloads history to refresh the resume label,
	 * playNum or issue uid, site and source position.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			if(mHistoryDataManager == null){
				mHistoryDataManager = HistoryDataManager.getInstance();
			}
			HistoryItem item = mHistoryDataManager.queryHistoryRecordById(id);
			if(item!=null){
				playTextview.setText("继续播放");
				playDescTextview.setVisibility(View.VISIBLE);
				playTextview.setCompoundDrawables(null, null, null, null);
				if(("2".contains(cat) || "4".contains(cat)) && (TextUtils.isDigitsOnly(item.getUpinfo()))){
					playNum = Integer.parseInt(item.getUpinfo());
					playDescTextview.setText("第"+playNum+"集");
				}else if("1".contains(cat)){
					playDescTextview.setText(TimesUtil.formatMilliSecond2Hmmss(Long.parseLong(item.getPlaytimes())));
				}else{
					if(item.getUpinfo().endsWith("期")){
						playDescTextview.setText("第"+item.getUpinfo());
					}else{
					playDescTextview.setText("第"+item.getUpinfo()+"期");
					}
					playVarietyEpisodeUid = item.getRefurl();
				}
				int oldSourcePosition = sourcePosition;
				String oldSite = selectSite;
				sourcePosition = item.getSourcePosition();
				selectSite = item.getSite();
				historySite = item.getSite();
				// The new source is applied only if the index fits the list and the site or
				// position changed; going from site A at 0 to site B at 2 in a three-entry list
				// takes entry 2's values.
				if(detailVideoSourceList != null && sourcePosition < detailVideoSourceList.size() && (!TextUtils.equals(oldSite, selectSite) || oldSourcePosition != sourcePosition)){
					changeVideoSource(detailVideoSourceList.get(sourcePosition));
				}
				// Focus goes back to play so a single center press resumes.
				playLayout.requestFocus();
			}
		} 
	}

	/**
	 * The clicked number becomes playNum, so later presses of play resume from it as well.
	 */
	@Override
	public void onEpisodeClick(final int num) {
		playNum = num;
		PlayInfo playInfo = createPlayInfo();
		jumpToPlayActivity(playInfo);
	}

	/**
	 * Follows the same site attachment as openPlayerAcitivity, but uses the issue and site chosen
	 * in the dialog, then plays at once.
	 */
	@Override
	public void onVarietyEpisodeClick(String site, VarietyListItem varietyListItem) {
		selectVarietyItem = varietyListItem;
		playVarietyEpisodeUid = selectVarietyItem.getUid();
		selectSite = site;
		if(siteList != null && !siteList.isEmpty()){
			for(int i = 0; i < siteList.size(); i++){
				VideoDeailSiteItem videoDeailSiteItem = siteList.get(i);
				if(selectSite.equals(videoDeailSiteItem.getSite())){
					videoDeailSiteItem.setXstm(selectVarietyItem.getXstm());
					List<VideoDeailSiteItem> tempSites = new ArrayList<VideoDeailSiteItem>();
					tempSites.add(videoDeailSiteItem);
					selectVarietyItem.setSites(tempSites);
				}
			}
		}
		handleVarietyEpisodeSites(selectVarietyItem);
		PlayInfo playInfo = createPlayInfo();
		jumpToPlayActivity(playInfo);
	}
	
}
