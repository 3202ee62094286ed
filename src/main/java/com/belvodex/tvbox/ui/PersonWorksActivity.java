/*
 * Shows a paged grid of the works of the person named in the "kw" extra. Each load asks for
 * pageSize items, starting at an offset equal to the adapter's current item count, and appends the
 * results to the adapter. Selecting the last loaded item requests the next batch, and the loading
 * flag stops requests from overlapping. After any response, an empty adapter switches the screen
 * to the no-result view, and errors raise a retry dialog while the screen is active.
 */
package com.belvodex.tvbox.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.api.ApiClient;
import com.belvodex.tvbox.command.HttpTagDispatch;
import com.belvodex.tvbox.command.HttpTagDispatch.HttpTag;
import com.belvodex.tvbox.http.HttpEngine.HttpCode;
import com.belvodex.tvbox.model.PersonVideoData;
import com.belvodex.tvbox.model.PersonVideoDataData;
import com.belvodex.tvbox.model.PersonVideoItem;
import com.belvodex.tvbox.task.TaskRunner;
import com.belvodex.tvbox.ui.adapter.PersonWorksAdapter;
import com.belvodex.tvbox.ui.view.SmoothScrollGridView;
import com.belvodex.tvbox.utils.DialogUtils;
import com.belvodex.tvbox.utils.NetworkUtils;

import java.util.ArrayList;

public class PersonWorksActivity extends BaseActivity implements
		View.OnKeyListener {
	/**
	 * Passed as the "fp" extra when opening details.
	 */
	private final String fpCode ="pw";
	SmoothScrollGridView gridView;
	PersonWorksAdapter worksAdapter;
	int page = 1;
	/**
	 * Number of items requested per load.
	 */
	private int pageSize = 40;
	int total = 0, loadedCount=0;
	TextView pageText;
	/**
	 * Set from the moment a request is sent until a result, error or cancellation arrives; while
	 * set, load-more is blocked.
	 */
	boolean loading=false;
	private LinearLayout noneLayout;
	private TextView noneText;
	/**
	 * Item currently shown at 0.7f; it is restored to 1f before another item takes its place.
	 */
	View highlightedView;
	private String keyword=null;
	ProgressBar loadingBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_works_view);
		keyword =getIntent().getStringExtra("kw");
		initViews();
		initAdapter();
		loadWorks();
	}
	private TextView titleText, countText;
	private LinearLayout titleLayout;

	private void initViews() {

		titleText = (TextView) findViewById(R.id.text_title);
		titleText.setText(keyword+"的作品");
		titleLayout = (LinearLayout) findViewById(R.id.content_title);
		countText = (TextView) findViewById(R.id.text_count);
		pageText = (TextView) findViewById(R.id.text_page);
		gridView = (SmoothScrollGridView) findViewById(R.id.gridview);
		loadingBar = (ProgressBar) findViewById(R.id.progress_bar_loading);

		noneLayout = (LinearLayout) findViewById(R.id.person_works_none_layout);
		noneText = (TextView) findViewById(R.id.person_works_none_textview);
		
		
		noneText.setText(getString(R.string.search_person_works_no_result,
				keyword));
	}

	private void initAdapter() {
		worksAdapter = new PersonWorksAdapter(
				this, gridView, page);
		gridView.setAdapter(worksAdapter);
		gridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// highlightedView holds the currently highlighted item. It is reset to 1f when the grid
				// loses focus, so no item keeps the 0.7f state.
				if (!hasFocus && highlightedView != null) {
					GridViewAdaptee.animate(highlightedView, 1f, false);
					highlightedView = null;
				}
			}
		});
		gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (view != null) {
					if (highlightedView != null) {
						GridViewAdaptee.animate(highlightedView, 1f, false);
						highlightedView = null;
					}
					highlightedView = view;
					// Selecting an item restores the previous one and sets the new one to 0.7f.
					GridViewAdaptee.animate(highlightedView, 0.7f, false);

					// 是否加载更多
					if (total > loadedCount && !loading
							&& parent.getAdapter().getCount() > 0
							&& position >= parent.getAdapter().getCount() - 1
							&& NetworkUtils.isConnected(PersonWorksActivity.this)) {
						// 加载更多
						page++;
						// The offset comes from the adapter count, not from page. Example: with 40
						// items loaded and total 95, selecting position 39 while connected and
						// idle requests items from offset 40.
						loadWorks();
					}
					
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		gridView.setOnKeyListener(this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Items without a tag are ignored.
				PersonVideoItem item = (PersonVideoItem) view.getTag();
				if(item!=null){
					Intent intent = new Intent(PersonWorksActivity.this, DetailActivity.class);
					intent.putExtra("id", item.getId());
					intent.putExtra("cat", item.getCat());
					intent.putExtra("fp", fpCode);
					intent.putExtra("isPerson", true);
					PersonWorksActivity.this.startActivity(intent);
				}
				
			}
		});
	}

	final int getItemSpacing() {
		return getResources()
				.getDimensionPixelSize(R.dimen.d20);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int key = event.getKeyCode();
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (key == KeyEvent.KEYCODE_DPAD_DOWN
					|| key == KeyEvent.KEYCODE_DPAD_UP) {
				// Up and down presses are consumed while the grid is still scrolling, so repeated
				// presses do not pile up scroll requests.
				return !gridView.isScrollingFinished() ? true
						: super.dispatchKeyEvent(event);
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	Dialog errorDialog;
	private void showNetworkErrorDialog(String btnText, String msg) {
		if (errorDialog != null && errorDialog.isShowing()) {
			errorDialog.dismiss();
		}
		final View inflate = LayoutInflater.from(this).inflate(
				R.layout.dialog_network_error_view, null);
		errorDialog = DialogUtils.createDialog(this, inflate);

		Button retryBtn = (Button) inflate
				.findViewById(R.id.dialog_network_error_btn);
		retryBtn.setText(btnText);
		TextView textView = (TextView) inflate
				.findViewById(R.id.dialog_network_error_content_text_view);
		textView.setText(msg);
		retryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetworkUtils.isConnected(PersonWorksActivity.this)) {
					Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
					startActivity(intent);
				} else if (active) {
					loadWorks();
				}
			}
		});
		errorDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_DOWN:
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_DPAD_LEFT:
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					return true;
				default:
					return false;
				}
			}
		});
		errorDialog.show();
	}
	
	
	void loadWorks() {
		// The current item count serves as the request offset; the progress bar is scheduled only
		// for the first load, when the count is 0.
		int pageNo = worksAdapter.getCount();
		
		
		if(pageNo==0) setLoading(true);
		String offset=String.valueOf(pageNo), limit=String.valueOf(pageSize), order = "";
		loading=true;
		TaskRunner.execute(ApiClient.getInstance().getPersonWorksRequest(keyword, offset, limit, order), this);
	}
	
	private void setLoading(boolean isLoading) {
		// The bar appears 1000 ms after scheduling, and only if no response cancels it first.
		if(isLoading){	//当显示时，延时显示加载进度条
			loadingHandler.removeMessages(loadingMsgWhat);
			loadingHandler.sendEmptyMessageDelayed(loadingMsgWhat, 1000);
		}else{ 			//隐藏时，则直接取消显示
			loadingHandler.removeMessages(loadingMsgWhat);
			if(loadingBar!=null) loadingBar.setVisibility(View.GONE);
		}
	}

	private final int loadingMsgWhat=200;
	Handler loadingHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				if(msg.what == loadingMsgWhat && loadingBar!=null)
					loadingBar.setVisibility(View.VISIBLE);
			};
		};

	@Override
	public void onHttpRecvOK(HttpTagDispatch.HttpTag tag, Object objResult) {
		// Results that arrive after finish() are ignored.
		if (this.isFinishing())
			return;

		// Only this tag updates the data, but the empty-view check below runs for every tag.
		if (tag.equals(HttpTagDispatch.HttpTag.FIND_VIDOE_PERSON)) {
			loading=false;

			@SuppressWarnings("unchecked")
			com.belvodex.tvbox.model.PersonVideoData pvd = (PersonVideoData) objResult;
			if (pvd != null) {
				com.belvodex.tvbox.model.PersonVideoDataData pvdd = pvd.getData();
				if(pvdd!=null){
					// The total is refreshed from every response and is also shown in the count
					// text.
					total = pvdd.getTotal();
					
					ArrayList<PersonVideoItem> pvis = (ArrayList<PersonVideoItem>) pvdd.getList();
					// Empty or missing lists leave the grid and title unchanged.
					if(pvis!=null && pvis.size()>0){
						
						worksAdapter.addData(pvis);
						worksAdapter.notifyDataSetChanged();
						
						titleLayout.setVisibility(View.VISIBLE);
						countText.setText(total+"个资源");
					}
				}
				
				
			}
			setLoading(false);
		}
		
		// 如果数据为空，则显示无结果
		updateEmptyView();
	}
	
	private void updateEmptyView() {
		// An empty adapter hides the grid and shows the no-result layout.
		if(worksAdapter!=null && worksAdapter.getCount()==0){
			gridView.setVisibility(View.GONE);
			noneLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onHttpRecvError(HttpTagDispatch.HttpTag tag, HttpCode errcode, String msg) {
		if (!this.isFinishing()) {
			loading=false;
			setLoading(false);
			boolean have = NetworkUtils.isConnected(this);
			// The dialog wording depends on whether a connection exists, and it appears only for
			// this tag while the screen is active.
			if (tag.equals(HttpTag.FIND_VIDOE_PERSON) && this.active) {
				if (have) {
					showNetworkErrorDialog(getString(R.string.dialog_network_error_retry_btn_text), getString(R.string.dialog_network_error_content_text));
				} else {
					showNetworkErrorDialog(getString(R.string.dialog_not_network_setting_btn_text), getString(R.string.dialog_not_network_content_text));
				}
			}
			
			// 如果数据为空，则显示无结果
			updateEmptyView();
		}
	}

	@Override
	public void onHttpRecvCancelled(HttpTagDispatch.HttpTag tag) {
		// A cancelled request clears the flag and the bar so that later loads can run.
		loading=false;
		setLoading(false);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returns false, so the grid handles every key itself.
		return false;
	}

}
