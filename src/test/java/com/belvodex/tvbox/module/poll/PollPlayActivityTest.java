/*
 * Runs PollPlayActivity, the looping-channel player, against the stub server. The channel list is
 * fetched and stored, and the programme airing now is played from its offset. Keys switch channels
 * or open the channel panel and menu, and a channel whose every quality fails ends with a toast.
 * The activity is built by open(), which also gives it surfaces, and openAndPlay() waits for its
 * private player to report playing; text() and press() work on that one activity. FILMS mirrors
 * the stub's schedule for channel 1, and showsAiring recomputes from it which film should be on at
 * a given moment.
 */
package com.belvodex.tvbox.module.poll;

import static com.belvodex.tvbox.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvodex.stub.AppStart;
import com.belvodex.stub.StubServer;
import com.belvodex.tvbox.R;
import com.belvodex.tvbox.TvApplication;
import com.belvodex.tvbox.module.detail.DetailActivity;
import com.belvodex.tvbox.module.poll.model.LBChannelData;
import com.belvodex.tvbox.module.poll.model.LBSite;
import com.belvodex.tvbox.widget.AutoHideLinearLayout;
import com.evlarix.fqplayer.GMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class PollPlayActivityTest {
	private static final String HOST = "api.pollhost.example";
	/** Channel 1's films, 95 minutes each, back to back from the top of the hour 3 hours before the stub's answer. */
	private static final String[] FILMS = { "山海行动", "快递奇遇记", "雨季来信", "旧城笑谈" };
	/**
	 * Detail ids of FILMS in the same order, used to map the film on screen to the id
	 * DetailActivity must receive.
	 */
	private static final String[] FILM_IDS = { "1001", "1002", "1003", "1005" };
	private StubServer server;
	private PollPlayActivity activity;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		// a new process's first use (the manager outlives the test's application here)
		PollDataManager.getInstance().initData();
		// The stub's programmes last 95 minutes; a device decodes that length.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(95 * 60 * 1000, 200));
	}

	@Test
	public void storesChannelsAndPlaysTheProgrammeAiringNowAtItsOffset() throws Exception {
		// Taken before opening, since the stub answers at some time between before and now.
		long before = System.currentTimeMillis();
		openAndPlay();
		// Three LBChannelData rows must be stored in the database session.
		List<?> rows = TvApplication.getInstance().getSession().createCriteria(LBChannelData.class).list();
		assertEquals(3, rows.size());
		assertEquals("001", text(R.id.channel_id_tv));
		assertEquals("电影轮播", text(R.id.current_channel_name_tv));
		// The stub answered at the hour of before or, across the top of an hour, of now.
		long now = System.currentTimeMillis();
		long position = player().getCurrentPosition();
		assertTrue(showsAiring(before, now, position) || showsAiring(now, now, position));
	}

	/**
	 * Whether the screen shows the film airing at now in the schedule the stub answered at time
	 * answered (ms), and the player joined it at the server time's offset into it.
	 */
	private boolean showsAiring(long answered, long now, long position) {
		// Hours are taken on epoch milliseconds. For example, an answer at 10:20 gives a schedule
		// start of 7:00, the hour's start minus three hours. A now of 10:20 makes into 12,000,000
		// ms, and 12,000,000 / 5,700,000 = 2, so FILMS[2] is on and FILMS[3] is next. The player
		// should then be within 5 s of 600,000 ms into that film.
		long into = now - (answered - answered % 3_600_000 - 3 * 3_600_000);
		int film = (int) (into / 5_700_000 % 4);
		return FILMS[film].equals(text(R.id.buffer_textView)) && FILMS[film].equals(text(R.id.current_epg_name_tv))
				&& FILMS[(film + 1) % 4].equals(text(R.id.next_epg_name_tv)) && Math.abs(position - into % 5_700_000) < 5000;
	}

	@Test
	public void upDownAndTypedNumberSwitchChannel() throws Exception {
		openAndPlay();
		// Up from 001 lands on 剧场轮播, the same name that typing 002 shows below; two downs from
		// there reach 综艺轮播.
		press(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals("剧场轮播", text(R.id.channel_name_tv));
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("综艺轮播", text(R.id.channel_name_tv));
		// Typed digits build a three-digit number shown in the switch field; the switch itself
		// happens only after a pause.
		press(KeyEvent.KEYCODE_0);
		press(KeyEvent.KEYCODE_0);
		press(KeyEvent.KEYCODE_2);
		assertEquals("002", text(R.id.switch_channel_id_tv));
		// 2,200 ms of idle lets the delayed switch to the typed channel run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2200));
		assertEquals("剧场轮播", text(R.id.channel_name_tv));
	}

	@Test
	public void enterListsChannelsWithCurrentProgrammesAndReselectKeepsPlaying() throws Exception {
		openAndPlay();
		press(KeyEvent.KEYCODE_ENTER);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.channel_pannel).getVisibility());
		ListView list = activity.findViewById(R.id.channel_lv);
		// This waits until the first row's current programme, as built by the adapter, matches the
		// one on screen.
		waitFor(() -> text(R.id.current_epg_name_tv).equals(rowText(list, 0, R.id.current_epg_name)));
		assertEquals("001", rowText(list, 0, R.id.channel_list_id));
		assertEquals("电影轮播", rowText(list, 0, R.id.channel_list_title));
		assertEquals("剧场轮播", rowText(list, 1, R.id.channel_list_title));
		AutoHideLinearLayout epg = activity.findViewById(R.id.epg_pannel);
		// The EPG panel is hidden first, so the assertion below shows that reselecting the playing
		// channel does not bring it back.
		epg.hide();
		list.performItemClick(null, 0, 0);
		assertEquals(View.GONE, activity.findViewById(R.id.channel_pannel).getVisibility());
		assertEquals(View.GONE, epg.getVisibility());
	}

	@Test
	public void menuListsSourcesAndRatios() throws Exception {
		openAndPlay();
		press(KeyEvent.KEYCODE_MENU);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ListView sources = dialog.findViewById(R.id.video_source_list_view);
		// Three sources, with the first and last named here, four ratio choices and the default
		// ratio label.
		assertEquals(3, sources.getAdapter().getCount());
		assertEquals("搜狐-高清", ((LBSite) sources.getAdapter().getItem(0)).getName());
		assertEquals("爱奇艺-超清", ((LBSite) sources.getAdapter().getItem(2)).getName());
		assertEquals(4, ((ListView) dialog.findViewById(R.id.play_proportion_list_view)).getAdapter().getCount());
		assertEquals("原始比例", ((TextView) dialog.findViewById(R.id.menu_play_proportion_textview)).getText().toString());
	}

	@Test
	public void menuDetailOpensDetailActivity() throws Exception {
		openAndPlay();
		press(KeyEvent.KEYCODE_MENU);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("查看影片详情", ((TextView) dialog.findViewById(R.id.video_detail_textview)).getText().toString());
		dialog.findViewById(R.id.video_detail_layout).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
		// The film now on screen is mapped through FILMS to its id, so the check holds whatever
		// hour the stub answered at.
		assertEquals(FILM_IDS[List.of(FILMS).indexOf(text(R.id.current_epg_name_tv))], next.getStringExtra("id"));
		assertEquals("1", next.getStringExtra("cat"));
		assertEquals("poll", next.getStringExtra("fp"));
	}

	@Test
	public void backTwiceExits() throws Exception {
		open();
		// A single back must not leave; the second does.
		press(KeyEvent.KEYCODE_BACK);
		assertFalse(activity.isFinishing());
		press(KeyEvent.KEYCODE_BACK);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void failingSourceSwitchesToNextUntilNoneIsLeft() throws Exception {
		// Every lbPlay request fails with 500, so each quality is tried in turn until none is left
		// and the toast appears.
		server.override(HOST, "/tvbox/lbPlay", request -> StubServer.Response.status(500));
		open();
		waitFor(() -> ShadowToast.getLatestToast() != null && "当前频道无法播放,请切换其他频道"
				.equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString()));
		List<String> qualities = new ArrayList<>();
		for (String line : server.log()) {
			if (line.contains("/tvbox/lbPlay?")) {
				// The regex keeps only the quality parameter of each logged request, and the order
				// must be high, normal, super.
				qualities.add(line.replaceAll(".*quality=(\\w+).*", "$1"));
			}
		}
		assertEquals(List.of("high", "normal", "super"), qualities);
	}

	/** Opens the screen and gives it its surface, as the window does on a device. */
	private void open() {
		activity = Robolectric.buildActivity(PollPlayActivity.class).setup().get();
		AppStart.surfaces(activity);
	}

	private void openAndPlay() throws Exception {
		open();
		// player() is null until the activity creates its player, so both checks are needed.
		waitFor(() -> player() != null && player().isPlaying());
	}

	private GMediaPlayer player() {
		// Read by reflection from the private field mGMediaPlayer.
		return ReflectionHelpers.getField(activity, "mGMediaPlayer");
	}

	private void press(int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		// idle() runs only what is due now; delayed work such as the typed-number switch stays
		// queued until a test idles for longer.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String rowText(ListView list, int position, int id) {
		// Each row is built fresh with a null convertView, so the check sees the adapter's data
		// whether or not that row is on screen.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Runs the main looper while the app's threads and the stub server answer. */
}
