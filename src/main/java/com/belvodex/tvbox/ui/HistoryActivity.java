/*
 * Shows play history from HistoryDataManager in a grid and lets an entry open PlayerActivity.
 * onCreate opens the data manager, wires the views, the network monitor, the receiver and the
 * click and key listeners. It then calls reloadHistory, which reads the history 10 ms later on a
 * plain Handler and refreshes the adapter, the empty view and the loading indicator. onRestart
 * reopens the manager and reloads. Whether the grid or the empty layout shows, and whether the
 * right button is enabled, is decided from the adapter's data.
 */
package com.belvodex.tvbox.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.data.HistoryDataManager;
import com.belvodex.tvbox.model.PlayInfo;
import com.belvodex.tvbox.system.NetStatusReceiver;
import com.belvodex.tvbox.ui.adapter.HistoryAdapter;
import com.belvodex.tvbox.utils.DialogUtils;
import com.belvodex.tvbox.utils.NetMonitor;

import java.util.List;

public class HistoryActivity extends BaseActivity {

	Button rightButton;

	TextView timeText;

	private NetMonitor netMonitor;

	private NetStatusReceiver netStatusReceiver;

	private GridView gridView;

	private LinearLayout emptyLayout;

	private ImageView netIcon;

	private TextView episodeNumText;

	HistoryAdapter adapter = null;

	Dialog alertDialog;

	/**
	 * Created during field initialisation on the main thread, so posted reads run on the UI
	 * thread.
	 */
	private Handler handler = new Handler();

	// {{ progress loading
	ProgressBar progressBar;

	/**
	 * showLoading(true) queues it after 2000 ms, twice the collection screen's delay.
	 */
	private final int LOADING_MSG = 200;

	Handler loadingHandler = new HistoryLoadingHandler(this);

	// }}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);
		// Opened before reloadHistory, whose delayed read uses it.
		HistoryDataManager.getInstance().open(this);
		initViews();
		reloadHistory();
		setupKeyListener();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reopened on every restart before rereading, since the history may have changed while
		// another screen was in front.
		HistoryDataManager.getInstance().open(this);
		reloadHistory();
	}

	private void initViews() {
		gridView = (GridView) findViewById(R.id.history_girdview);
		adapter = new HistoryAdapter(this, gridView);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new HistoryItemClickListener(this));

		rightButton = (Button) findViewById(R.id.title_right_btn);

		timeText = (TextView) findViewById(R.id.title_time_tv);

		netIcon = (ImageView) findViewById(R.id.title_net_iv);

		episodeNumText = (TextView) findViewById(R.id.title_line_episodenum_tv);
		// The history screen hides the item count that the shared layout provides.
		episodeNumText.setVisibility(View.GONE);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar_loading);

		emptyLayout = (LinearLayout) findViewById(R.id.history_none_layout);

		netMonitor = new NetMonitor(this);
		netStatusReceiver = new NetStatusReceiver();
		registerNetReceiver(netStatusReceiver);

		netMonitor.setListener(new HistoryNetMonitorCallback(this));
		netMonitor.start();

		netStatusReceiver.setListener(new HistoryNetStatusCallback(this));

		rightButton.setOnClickListener(new HistoryRightButtonListener(this));

	}

	/**
	 * Dismisses any dialog still showing, so only one is visible, then builds a new one each call.
	 * The confirm, cancel and key listeners all receive this activity.
	 */
	private void showAlert(String text) {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}

		View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_alert_view, null);
		alertDialog = DialogUtils.createAlertDialog(this, contentView);
		Button confirmButton = (Button) contentView.findViewById(R.id.dialog_alert_confirm_btn);
		Button cancelButton = (Button) contentView.findViewById(R.id.dialog_alert_cancel_btn);
		TextView textView = (TextView) contentView.findViewById(R.id.dialog_alert_content_text_view);
		textView.setText(text);
		confirmButton.setOnClickListener(new AlertConfirmListener(this));
		cancelButton.setOnClickListener(new AlertCancelListener(this));
		alertDialog.setOnKeyListener(new AlertKeyListener(this));
		alertDialog.show();
	}

	/**
	 * Shows the loading indicator first; the posted read then hides it whether or not data came
	 * back.
	 */
	private void reloadHistory() {
		showLoading(true);
		// A null result leaves the adapter's current data in place. updateEmptyView then
		// decides from the adapter, not from this result.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				List historyItems = HistoryDataManager.getInstance().getHistory();
				if (historyItems != null) {
					adapter.setData(historyItems);
					adapter.notifyDataSetChanged();
				}
				updateEmptyView();
				showLoading(false);
			}
		}, 10);
	}

	/**
	 * Enables the right button only when the adapter holds entries; it stays non-focusable in both
	 * branches. Because it reads the adapter, it can be called after the adapter's data changes,
	 * without a reload.
	 */
	final void updateEmptyView() {
		if (adapter.getData() == null || (adapter.getData() != null && adapter.getData().size() == 0)) {
			emptyLayout.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			rightButton.setEnabled(false);
			rightButton.setFocusable(false);
		} else {
			emptyLayout.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			rightButton.setEnabled(true);
			rightButton.setFocusable(false);
		}
	}

	private void setupKeyListener() {
		// Starts selection at the first cell before attaching the key listener.
		gridView.setSelection(0);
		gridView.setOnKeyListener(new HistoryKeyListener(this));
	}

	private void registerNetReceiver(NetStatusReceiver receiver) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(receiver, filter);
	}

	/**
	 * Unlike the collection screen, the field is not nulled, so a second call would unregister the
	 * same receiver again.
	 */
	private void unregisterNetReceiver() {
		if (netStatusReceiver != null) {
			unregisterReceiver(netStatusReceiver);
		}
	}

	private void stopNetMonitor() {
		if (netMonitor != null) {
			netMonitor.stop();
		}
	}

	private void setNetIcon(int resId) {
		if (netIcon != null) {
			netIcon.setBackgroundResource(resId);
		}
	}

	/**
	 * Show: restarts the 2 s delayed message. Hide: cancels it and hides the bar.
	 */
	private void showLoading(boolean isVisible) {
		if (isVisible) {
			loadingHandler.removeMessages(LOADING_MSG);
			loadingHandler.sendEmptyMessageDelayed(LOADING_MSG, 2000);
		} else {
			loadingHandler.removeMessages(LOADING_MSG);
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopNetMonitor();
		unregisterNetReceiver();
	}

	/**
	 * PlayInfo goes into the "playInfo" extra, so it must be Serializable or Parcelable for
	 * putExtra to accept it.
	 */
	private void openPlayer(PlayInfo info) {
		Intent intent = new Intent(this, PlayerActivity.class);
		intent.putExtra("playInfo", info);
		startActivity(intent);
	}
}
