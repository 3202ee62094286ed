/*
 * Drives the history and favourites screens end to end in Robolectric. Rows are written straight
 * through HistoryDataManager and CollectionDataManager. Each test then waits for the RecyclerView
 * to show them and checks the titles, the line under each title, the count in the title bar,
 * focus, clearing and the DetailActivity intent that a click starts. The two screens share their
 * layout ids, which lets the focus and clear tests loop over both activity classes with the same
 * helpers. Records written before a screen opens are picked up by its first load; records written
 * while it is open reach it only through the provider notification in watch.
 */
package com.belvodex.tvbox.module.history;

import static com.belvodex.tvbox.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvodex.stub.StubServer;
import com.belvodex.tvbox.R;
import com.belvodex.tvbox.model.CollectionItem;
import com.belvodex.tvbox.model.HistoryItem;
import com.belvodex.tvbox.module.collection.CollectionDataManager;
import com.belvodex.tvbox.module.collection.ui.CollectionActivity;
import com.belvodex.tvbox.module.detail.DetailActivity;
import com.belvodex.tvbox.module.history.ui.HistoryActivity;
import com.belvodex.tvbox.provider.DataProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class HistoryCollectionTest {

	/**
	 * A stub server is started before every test, so whatever the screens or data managers fetch
	 * over the network is answered locally.
	 */
	@Before
	public void setUp() throws Exception {
		StubServer.start();
	}

	@Test
	public void watchedTitleShowsAtItsPositionAndOpensDetail() throws Exception {
		// Waiting for the empty view first makes sure the initial load has finished, so the row
		// checked below can only have arrived through the change notification.
		Activity activity = Robolectric.setupActivity(HistoryActivity.class);
		waitFor(() -> activity.findViewById(R.id.history_none_layout).isShown());
		// The player stores the position as it goes; the screen follows the provider's notifications.
		watch(activity, "v1", 1, "山海行动", null, 60_000);
		ViewGroup list = waitForRows(activity, 1);
		assertEquals("山海行动", text(list.getChildAt(0), R.id.text_poster_title));
		// Same video id again, now with 3,723,000 ms: the row is replaced rather than added, and
		// 3,723,000 ms is 1 h 2 min 3 s, shown as 1:02:03.
		watch(activity, "v1", 1, "山海行动", null, 3_723_000);
		waitFor(() -> list.getChildCount() == 1 && "观看至1:02:03".equals(text(list.getChildAt(0), R.id.text_poster_score)));
		// The title-bar count must still read 共1部 after the update, confirming the replaced row
		// was not counted twice.
		assertEquals("共1部", text(activity.getWindow().getDecorView(), R.id.title_line_episodenum_tv));
		assertFalse(activity.findViewById(R.id.history_none_layout).isShown());
		list.getChildAt(0).performClick();
		// The detail intent carries the category as a string, "1" here, and the marker "ls" for a
		// start from this screen.
		assertDetail(activity, "v1", "1", "ls");
	}

	@Test
	public void favouriteShowsWithoutCat99RowsAndOpensDetail() throws Exception {
		favourite("s1", 2, "长河");
		// A cat-99 favourite is stored but never listed, so only one row appears and the count
		// reads 共1部.
		favourite("x1", 99, "隐藏");
		Activity activity = Robolectric.setupActivity(CollectionActivity.class);
		ViewGroup list = waitForRows(activity, 1);
		assertEquals("长河", text(list.getChildAt(0), R.id.text_poster_title));
		// For favourites the score slot holds the category name instead of a play position; cat 2
		// gives 电视剧.
		assertEquals("电视剧", text(list.getChildAt(0), R.id.text_poster_score));
		assertEquals("我的收藏", text(activity.getWindow().getDecorView(), R.id.title_left_tv));
		assertEquals("共1部", text(activity.getWindow().getDecorView(), R.id.title_line_episodenum_tv));
		list.getChildAt(0).performClick();
		// Opened from favourites, the marker is "sc" rather than the history screen's "ls".
		assertDetail(activity, "s1", "2", "sc");
	}

	@Test
	public void eachScreenOpensWithTheFocusOnTheNewestRow() throws Exception {
		// a TV: no touch mode
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		// v2 and s2 are stored after v1 and s1, so they are the newest rows and the ones expected
		// to hold the focus at position 0 on each screen.
		watch(null, "v1", 1, "山海行动", null, 1000);
		watch(null, "v2", 1, "雨季来信", null, 1000);
		favourite("s1", 2, "长河");
		favourite("s2", 2, "长安月");
		for (Class<? extends Activity> screen : new Class[] { HistoryActivity.class, CollectionActivity.class }) {
			Activity activity = Robolectric.setupActivity(screen);
			ViewGroup list = waitForRows(activity, 2);
			assertTrue(list.getChildAt(0).isFocused());
		}
	}

	@Test
	public void clearAsksThenEmptiesEachScreen() throws Exception {
		watch(null, "v1", 1, "山海行动", null, 1000);
		favourite("s1", 2, "长河");
		for (Class<? extends Activity> screen : new Class[] { HistoryActivity.class, CollectionActivity.class }) {
			Activity activity = Robolectric.setupActivity(screen);
			waitForRows(activity, 1);
			// The first clear is declined with button2, which must close the dialog and leave the
			// rows alone; the second is confirmed with button1.
			activity.findViewById(R.id.btn_clear_layout).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			dialog.findViewById(R.id.button2).performClick();
			assertFalse(dialog.isShowing());
			activity.findViewById(R.id.btn_clear_layout).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
			// After confirming, the empty view, an empty list and a count of 共0部 must all show
			// before the loop moves to the next screen.
			waitFor(() -> activity.findViewById(R.id.history_none_layout).isShown());
			assertEquals(0, ((ViewGroup) activity.findViewById(R.id.recyclerView)).getChildCount());
			assertEquals("共0部", text(activity.getWindow().getDecorView(), R.id.title_line_episodenum_tv));
		}
		// The data managers are checked too, so clearing is shown to delete the stored records and
		// not only the rows on screen.
		assertNull(HistoryDataManager.getInstance().queryHistoryRecordById("v1"));
		assertNull(CollectionDataManager.getInstance().queryCollectRecordById("s1"));
	}

	@Test
	public void historyLineFollowsCategory() throws Exception {
		watch(null, "m1", 1, "电影", null, 1_500_000);
		watch(null, "t1", 2, "剧集", "12", 0);
		watch(null, "z1", 3, "综艺", "2015-03-16期", 0);
		watch(null, "s1", 99, "短片", null, 0);
		Activity activity = Robolectric.setupActivity(HistoryActivity.class);
		// Rows come newest first, so child 0 is s1 (cat 99) and child 3 is m1, the first one
		// watched.
		ViewGroup list = waitForRows(activity, 4);
		// A cat-99 row shows no line under its title, and clicking it starts no activity.
		assertEquals("", text(list.getChildAt(0), R.id.text_poster_score));
		// Category 3 shows the upinfo text as is, category 2 turns upinfo 12 into an episode
		// number, and category 1 formats playtimes: 1,500,000 ms is 25 minutes, so 0:25:00.
		assertEquals("观看至2015-03-16期", text(list.getChildAt(1), R.id.text_poster_score));
		assertEquals("观看至第12集", text(list.getChildAt(2), R.id.text_poster_score));
		assertEquals("观看至0:25:00", text(list.getChildAt(3), R.id.text_poster_score));
		list.getChildAt(0).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** Stores a history row as PlayerActivity does (replace, then notify when a screen listens). */
	private static void watch(Activity screen, String id, int cat, String title, String upinfo, long ms) {
		HistoryItem item = new HistoryItem();
		item.setVideoId(id);
		item.setCat(cat);
		item.setTitle(title);
		item.setUpinfo(upinfo);
		item.setPlaytimes(String.valueOf(ms));
		// updateHistoryRecord replaces any row with the same video id, as the repeated watch of v1
		// shows. The notification is sent only when a screen is given, because the other tests
		// write before any screen exists and rely on its first load.
		HistoryDataManager.getInstance().updateHistoryRecord(item);
		if (screen != null) {
			screen.getContentResolver().notifyChange(DataProvider.URI_HISTORY, null);
		}
	}

	/**
	 * Favourites are saved without a notification, so they must be written before the collection
	 * screen is opened.
	 */
	private static void favourite(String id, int cat, String title) {
		CollectionItem item = new CollectionItem();
		item.setVideoId(id);
		item.setCat(cat);
		item.setTitle(title);
		CollectionDataManager.getInstance().saveCollectRecord(item);
	}

	private static void assertDetail(Activity activity, String id, String cat, String fp) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(id, intent.getStringExtra("id"));
		assertEquals(cat, intent.getStringExtra("cat"));
		assertEquals(fp, intent.getStringExtra("fp"));
	}

	/**
	 * Waits for the list to be shown with exactly rows children; a count that overshoots keeps
	 * waiting rather than passing.
	 */
	private static ViewGroup waitForRows(Activity activity, int rows) throws Exception {
		ViewGroup list = activity.findViewById(R.id.recyclerView);
		waitFor(() -> list.isShown() && list.getChildCount() == rows);
		return list;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

}
