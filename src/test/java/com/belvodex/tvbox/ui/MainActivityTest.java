/*
 * Robolectric tests that open the main screen against a stub server and drive it as a TV remote
 * would. They check that focus moves between the poster wall and the button grid, that Enter on a
 * grid item starts one settings screen, and which screens the posters open. They also check that
 * posters from an earlier launch stay when the index request fails, and that a lost network brings
 * up a dialog leading to Wi-Fi settings. Most tests wait through open until the home page has
 * content.
 */
package com.belvodex.tvbox.ui;

import static com.belvodex.tvbox.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvodex.stub.StubServer;
import com.belvodex.tvbox.R;
import com.belvodex.tvbox.model.CommendItem;
import com.belvodex.tvbox.module.detail.DetailActivity;
import com.belvodex.tvbox.module.poll.PollPlayActivity;
import com.belvodex.tvbox.module.zhuanti.ZhuanTiMainActivity;
import com.belvodex.tvbox.ui.view.HomePageContainer;
import com.belvodex.tvbox.ui.view.HomePageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * A 1280x720 dp landscape screen, the TV layout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class MainActivityTest {

	private static HomePageView page(MainActivity activity) {
		return ((HomePageContainer) activity.findViewById(R.id.home_page_container)).getHomePage();
	}

	/**
	 * setup takes the activity through create, start and resume; posters arrive from background
	 * requests, so it blocks in waitFor until the page is not empty.
	 */
	private static MainActivity open() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> !page(activity).isEmpty());
		return activity;
	}

	/** A key as the TV's window takes it: a direction key that no view took moves the focus. */
	private static void press(MainActivity activity, int code, int direction) {
		// A focus search runs only when no view consumed the down event and a direction is given,
		// so passing 0 sends a bare key; the up event is sent in both cases.
		if (!activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code)) && direction != 0) {
			View next = activity.getWindow().getCurrentFocus().focusSearch(direction);
			if (next != null)
				next.requestFocus(direction);
		}
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	@Test
	public void downFromTheWallReachesTheGridAfterUpLeftIt() throws Exception {
		// a TV: no touch mode
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		StubServer.start();
		MainActivity activity = open();
		// With touch mode off, the player poster holds the focus once the page has loaded.
		assertTrue(activity.findViewById(R.id.home_poster_player).isFocused());
		View grid = activity.findViewById(R.id.main_grid_button);
		// Two rounds: the second shows that down still enters the grid after an up has taken focus
		// out of it.
		for (int i = 0; i < 2; i++) {
			activity.findViewById(R.id.home_poster_search).requestFocus();
			press(activity, KeyEvent.KEYCODE_DPAD_DOWN, View.FOCUS_DOWN);
			assertTrue(grid.hasFocus());
			press(activity, KeyEvent.KEYCODE_DPAD_UP, View.FOCUS_UP);
			assertFalse(grid.hasFocus());
		}
	}

	@Test
	public void oneEnterOnSettingsOpensOneSettingsScreen() throws Exception {
		StubServer.start();
		MainActivity activity = open();
		GridView grid = (GridView) activity.findViewById(R.id.main_grid_button);
		grid.requestFocus();
		// Index 4 is the item the assertion below expects to open settings; idling lets the
		// selection's posted work finish before Enter.
		grid.setSelection(4);
		shadowOf(Looper.getMainLooper()).idle();
		press(activity, KeyEvent.KEYCODE_ENTER, 0);
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// A second null proves the single Enter started one activity, not two.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void showsTheCatalogsPostersWhichOpenTheirScreens() throws Exception {
		StubServer.start();
		MainActivity activity = open();
		// Child 3 of a poster slot holds its caption; slot 14 has no item in its tag for this stub
		// data.
		RelativeLayout[] posters = page(activity).getPosterItemViews();
		assertEquals("山海行动  8.2分", ((TextView) posters[0].getChildAt(3)).getText().toString());
		assertEquals("周末动作片精选", ((TextView) posters[12].getChildAt(3)).getText().toString());
		assertNull(posters[14].getTag());

		posters[5].performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2001", detail.getStringExtra("id"));
		assertEquals("2", detail.getStringExtra("cat"));
		assertEquals("sy", detail.getStringExtra("fp"));

		// Slot 13 holds a topic, which opens the topic screen with its own id rather than the
		// detail screen.
		posters[13].performClick();
		Intent topic = shadowOf(activity).getNextStartedActivity();
		assertEquals(ZhuanTiMainActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals("2", topic.getStringExtra("id"));

		activity.findViewById(R.id.home_poster_player).performClick();
		assertEquals(PollPlayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void showsTheCachedPostersWhenTheRequestFails() throws Exception {
		StubServer server = StubServer.start();
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> !page(first.get()).isEmpty());
		// The first launch loads the index while the server still answers it, then is fully
		// destroyed, so the second launch shares no activity state with it.
		first.pause().stop().destroy();

		// From here the index path answers 500, which HttpUtils reports as a failure.
		server.override("api.videoportal.example", "/tvbox/index", request -> StubServer.Response.status(500));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Checked right after setup, before any wait, because the cached item is already bound.
		assertEquals("山海行动", ((CommendItem) page(activity).getPosterItemViews()[0].getTag()).getTitle());
		// the failure was handled: the page stays and asks again 3 s later
		waitFor(() -> server.log().stream().filter(r -> r.contains("/tvbox/index")).count() == 2);
		// The failure opened no dialog, and slot 13 still holds its cached topic.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("全家欢乐时光", ((CommendItem) page(activity).getPosterItemViews()[13].getTag()).getTitle());
	}

	@Test
	public void losingTheNetworkShowsTheDialogWhoseButtonOpensTheSettings() throws Exception {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		StubServer.start();
		MainActivity activity = open();
		// A null active network is how the shadow models no connection; the broadcast tells the
		// activity, and idling runs its work.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("没有连接到网络，请检查网络设置",
				((TextView) dialog.findViewById(R.id.dialog_network_error_content_text_view)).getText().toString());
		assertEquals("设置网络", ((TextView) dialog.findViewById(R.id.dialog_network_error_btn)).getText().toString());

		// the remote's Enter presses the focused button
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// The down and up together make the click; with touch mode off the dialog's button holds
		// the focus.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}
}
