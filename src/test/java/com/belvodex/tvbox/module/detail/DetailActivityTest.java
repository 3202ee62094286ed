/*
 * Opens DetailActivity for stub titles of the film, series and variety categories, then checks
 * what the page shows and what it hands on. That covers the PlayInfo sent to PlayerActivity,
 * favourites and history kept by their data managers, and the detail pages opened from the related
 * row. open waits until either the content view or the empty view is visible, so every test goes
 * on only after the detail request has been answered. Each test starts the stub server itself, and
 * some override one path so it fails or answers differently.
 */
package com.belvodex.tvbox.module.detail;

import static com.belvodex.tvbox.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belvodex.stub.StubServer;
import com.belvodex.tvbox.R;
import com.belvodex.tvbox.model.CollectionItem;
import com.belvodex.tvbox.model.HistoryItem;
import com.belvodex.tvbox.model.PlayInfo;
import com.belvodex.tvbox.model.VarietyListItem;
import com.belvodex.tvbox.module.collection.CollectionDataManager;
import com.belvodex.tvbox.module.history.HistoryDataManager;
import com.belvodex.tvbox.module.player.PlayerActivity;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;
import org.seldefen.lib.HttpUtils;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class DetailActivityTest {

	private static DetailActivity open(String id, String cat) throws Exception {
		// a TV: no touch mode, so rows take focus
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		// fp lb is passed so the test can check that the played PlayInfo carries it back.
		Intent intent = new Intent().putExtra("id", id).putExtra("cat", cat).putExtra("fp", "lb");
		DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		// Either view ends the wait, so a failed request still returns and failure tests can check
		// the empty view.
		waitFor(() -> activity.findViewById(R.id.data_layout).getVisibility() == View.VISIBLE
				|| activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		return activity;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The PlayInfo handed to the player with request 100. */
	private static PlayInfo played(Activity activity) {
		// Takes the oldest unread intent started for a result; each call uses up one.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PlayerActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(100, started.requestCode);
		return (PlayInfo) started.intent.getSerializableExtra("playInfo");
	}

	@Test
	public void showsTheCatalogTitle() throws Exception {
		StubServer.start();
		DetailActivity activity = open("2001", "2");
		// Expected texts come from the stub answer for title 2001 as the page formats them.
		assertEquals("长安月", text(activity, R.id.title_textview));
		assertEquals("8.5分", text(activity, R.id.score_textview));
		assertEquals("更新至4集", text(activity, R.id.update_textview));
		assertEquals("共6集", text(activity, R.id.total_textview));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.total_textview).getVisibility());
		assertEquals("林一舟 / 苏婉", text(activity, R.id.actor_textview));
		assertEquals("导演：刘成", text(activity, R.id.director_textview));
		assertEquals("中国 / 古装 / 2014 / 95分钟", text(activity, R.id.area_type_year_textview));
		assertEquals("简介：盛世长安，一位女官的成长故事。", text(activity, R.id.desc_textview));

		// the related row: the channel's other titles; a card opens its detail page
		ViewGroup related = activity.findViewById(R.id.right_layout);
		assertEquals(2, related.getChildCount());
		assertEquals("锦衣少年", ((TextView) related.getChildAt(0).findViewById(R.id.text_poster_title)).getText().toString());
		// A click starts another detail page with the card's id and fp xg, unlike the lb this page
		// was opened with.
		related.getChildAt(0).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2003", next.getStringExtra("id"));
		assertEquals("xg", next.getStringExtra("fp"));
	}

	@Test
	public void playHandsTheFilmToThePlayer() throws Exception {
		StubServer.start();
		DetailActivity activity = open("1001", "1");
		assertEquals("播放", text(activity, R.id.play_textview));
		activity.findViewById(R.id.play_layout).performClick();
		PlayInfo info = played(activity);
		assertEquals("1001", info.getId());
		assertEquals("1", info.getCate());
		assertEquals("山海行动", info.getTitle());
		assertEquals("lb", info.getFp());
		// youku (超清, 高清) and sohu (高清): the source flagged default, youku 高清, is chosen
		assertEquals(3, info.getSourceList().size());
		// Position 1 is the second of the three sources, the one flagged as default, and its qkey
		// is high.
		assertEquals(1, info.getSourcePostion());
		assertEquals("high", info.getSourceList().get(1).getQkey());
		// The play address is the one belonging to the chosen source.
		assertEquals("http://vod.videoportal.example/youku/1001", info.getXstm());
	}

	@Test
	public void collectAddsThenRemovesTheFavourite() throws Exception {
		StubServer.start();
		DetailActivity activity = open("3001", "3");
		View collect = activity.findViewById(R.id.collect_layout);
		// The favourite is stored before performClick returns, since it is queried at once with no
		// wait.
		collect.performClick();
		CollectionItem item = CollectionDataManager.getInstance().queryCollectRecordById("3001");
		assertNotNull(item);
		assertEquals("欢乐周末", item.getTitle());
		assertEquals("已收藏", text(activity, R.id.collect_textview));
		// a variety favourite keeps the newest issue's day (2014-10-18) in seconds
		long day = new SimpleDateFormat("yyyy-MM-dd").parse("2014-10-18").getTime() / 1000;
		assertEquals(String.valueOf(day), item.getUpinfo());

		// A second click on the same control removes the favourite and puts the label back.
		collect.performClick();
		assertNull(CollectionDataManager.getInstance().queryCollectRecordById("3001"));
		assertEquals("收藏", text(activity, R.id.collect_textview));
	}

	@Test
	public void seriesDialogPlaysTheChosenEpisode() throws Exception {
		StubServer.start();
		DetailActivity activity = open("2001", "2");
		activity.findViewById(R.id.episode_layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("长安月选集", ((TextView) dialog.findViewById(R.id.title_textview)).getText().toString());
		ViewGroup ranges = dialog.findViewById(R.id.left_layout);
		// The range tab covers episodes 4 down to 1, matching the update count of 4.
		assertEquals("4—1", ((TextView) ranges.getChildAt(0).findViewById(R.id.range_title_textview)).getText().toString());
		// unfinished: newest first, 4 3 2 1
		AdapterView<?> grid = dialog.findViewById(R.id.gridview);
		assertEquals(4, grid.getCount());
		// In newest-first order 4, 3, 2, 1, position 2 is episode 2.
		grid.performItemClick(null, 2, 2);
		PlayInfo info = played(activity);
		assertEquals(2, info.getCurrentNum());
		assertEquals("第2集", info.getDesc());
	}

	@Test
	public void varietyDialogPlaysTheChosenIssueOfTheChosenSite() throws Exception {
		StubServer.start();
		DetailActivity activity = open("3001", "3");
		// 选集 opens once the default site's issues have come
		waitFor(() -> activity.findViewById(R.id.episode_layout).performClick() && ShadowDialog.getLatestDialog() != null);
		// Runs the work still posted, so the dialog's lists are filled before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup sites = dialog.findViewById(R.id.left_layout);
		assertEquals("腾讯", ((TextView) sites.getChildAt(1).findViewById(R.id.range_title_textview)).getText().toString());
		AdapterView<?> issues = dialog.findViewById(R.id.listview);
		// The default site's list holds three issues.
		assertEquals(3, issues.getCount());

		// focusing 腾讯 for 500 ms loads its issues (it has issue 2 and 3)
		sites.getChildAt(1).requestFocus();
		// Each waitFor step advances looper time by 100 ms, so five steps pass the 500 ms focus
		// delay.
		waitFor(() -> issues.getCount() == 2);
		assertEquals("tencent", ((VarietyListItem) issues.getItemAtPosition(0)).getSite());
		// The list is newest first (3, 2), so position 1 is issue 2, as the refUrl below shows.
		issues.performItemClick(null, 1, 1);
		PlayInfo info = played(activity);
		assertEquals("3", info.getCate());
		// refUrl is the title id and the issue number joined by an underscore.
		assertEquals("3001_2", info.getRefUrl());
		assertEquals("2014-10-11", info.getDesc());
		assertEquals("http://vod.videoportal.example/tencent/3001/2", info.getXstm());
		// The chosen source is the focused site's, not the default one.
		assertEquals("tencent", info.getSourceList().get(info.getSourcePostion()).getSite());
	}

	@Test
	public void varietyIssuesReplyWithoutAListOpensNoDialog() throws Exception {
		StubServer server = StubServer.start();
		JsonObject noList = new JsonObject();
		noList.addProperty("site", "youku");
		server.override("api.videobox.example", "/tvbox/getZYEpisode", request -> StubServer.answer(noList));
		DetailActivity activity = open("3001", "3");
		// the reply has been read and its callback posted once no request is running
		ThreadPoolExecutor requests = ReflectionHelpers.getStaticField(HttpUtils.class, "EXECUTOR");
		waitFor(() -> server.log().toString().contains("/tvbox/getZYEpisode") && requests.getActiveCount() == 0);
		// Runs the queued callback so the page has handled the reply before the click.
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.episode_layout).performClick();
		// No dialog opens because the reply has no issue list.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void historyGivesTheResumeLabelAndEpisode() throws Exception {
		StubServer.start();
		// A history record at episode 3 is stored before the page opens, so the page reads it
		// during setup.
		HistoryItem history = new HistoryItem();
		history.setVideoId("2002");
		history.setCat(2);
		history.setUpinfo("3");
		HistoryDataManager.getInstance().updateHistoryRecord(history);
		DetailActivity activity = open("2002", "2");
		assertEquals("继续播放", text(activity, R.id.play_textview));
		assertEquals("第3集", text(activity, R.id.play_desc_textview));
		activity.findViewById(R.id.play_layout).performClick();
		assertEquals(3, played(activity).getCurrentNum());
	}

	@Test
	public void vipTitleWithoutCloudSourceOnlyCollects() throws Exception {
		StubServer.start();
		DetailActivity activity = open("1004", "1");
		// For this title the play control becomes a collect control and the separate collect
		// control is hidden.
		assertEquals("收藏", text(activity, R.id.play_textview));
		assertEquals(View.GONE, activity.findViewById(R.id.collect_layout).getVisibility());
		activity.findViewById(R.id.play_layout).performClick();
		// No player is started; the click stores a favourite instead.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNotNull(CollectionDataManager.getInstance().queryCollectRecordById("1004"));
		assertEquals("已收藏", text(activity, R.id.play_textview));
	}

	@Test
	public void failedRequestShowsTheEmptyViewAndCenterRetries() throws Exception {
		StubServer server = StubServer.start();
		server.override("api.videobox.example", "/tvbox/videoDetail", request -> StubServer.Response.status(500));
		DetailActivity activity = open("1001", "1");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
		// The centre key on the empty view retries; two logged detail requests mean exactly one
		// retry was sent.
		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		waitFor(() -> server.log().stream().filter(r -> r.contains("/tvbox/videoDetail")).count() == 2);
	}
}
