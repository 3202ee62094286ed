/*
 * Tests the channel video list opened with channelId "64". It covers the tag tabs, the first tag's
 * posters and total, the screens opened by the sifter and search buttons, and paging. The paging
 * tests override the tag endpoint with a tag of 120 titles served 50 at a time. They move focus
 * toward the end of the list to trigger further loads, then read the private isGetHttpNew flag to
 * know no load is pending before checking the request log.
 */
package com.belvodex.tvbox.module.videolist;

import static com.belvodex.tvbox.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvodex.stub.StubServer;
import com.belvodex.tvbox.R;
import com.belvodex.tvbox.module.detail.DetailActivity;
import com.belvodex.tvbox.module.search.SearchActivity;
import com.belvodex.tvbox.module.select.SelectActivity;
import com.belvodex.tvbox.module.videolist.ui.VideoListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class VideoListActivityTest {

	private static String title(ViewGroup list, int position) {
		// Reads the title of the poster at a child position. The child must already exist.
		return ((TextView) list.getChildAt(position).findViewById(R.id.text_poster_title)).getText().toString();
	}

	private VideoListActivity open() throws Exception {
		Intent intent = new Intent().putExtra("channelId", "64");
		VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
		ViewGroup list = activity.findViewById(R.id.videolist_tabview_mylistview);
		// Returns once at least one poster is present, that is, once the first page was handled.
		waitFor(() -> list.getChildCount() > 0);
		return activity;
	}

	@Test
	public void showsTheChannelsTagsPostersAndTotal() throws Exception {
		StubServer.start();
		VideoListActivity activity = open();
		ViewGroup tabs = activity.findViewById(R.id.videolist_tab_lin);
		// The stub has three tags. The first, "动作", is selected on open and shows two posters with
		// a total of two.
		assertEquals(3, tabs.getChildCount());
		assertEquals("动作", ((TextView) tabs.getChildAt(0).findViewById(R.id.video_list_tab_text)).getText().toString());
		assertEquals("爱情", ((TextView) tabs.getChildAt(2).findViewById(R.id.video_list_tab_text)).getText().toString());
		ViewGroup list = activity.findViewById(R.id.videolist_tabview_mylistview);
		assertEquals(2, list.getChildCount());
		assertEquals("山海行动", title(list, 0));
		assertEquals("极速追踪", title(list, 1));
		assertEquals("共2项", ((TextView) activity.findViewById(R.id.videolist_total_textview)).getText().toString());

		// a poster opens its detail page
		list.getChildAt(1).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1004", detail.getStringExtra("id"));
		assertEquals("1", detail.getStringExtra("cat"));
	}

	@Test
	public void sifterAndSearchOpenTheirScreens() throws Exception {
		StubServer.start();
		VideoListActivity activity = open();
		// The sifter opens the select screen with the channel and its cat as the "channel" and
		// "cat" extras.
		activity.findViewById(R.id.videolist_lin_sifter).performClick();
		Intent select = shadowOf(activity).getNextStartedActivity();
		assertEquals(SelectActivity.class.getName(), select.getComponent().getClassName());
		assertEquals("64", select.getStringExtra("channel"));
		assertEquals("1", select.getStringExtra("cat"));
		activity.findViewById(R.id.videolist_lin_search).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** A page of a tag of 120 titles, served 50 at a time. */
	private static StubServer.Response pageOf120(StubServer.Request request) {
		// For example, bgn=100 yields t100 to t119 because the loop stops at min(120, 150). The
		// count is sent as the string "120", and every item carries an empty upinfo.
		int bgn = Integer.parseInt(request.param("bgn", "0"));
		StringBuilder list = new StringBuilder();
		for (int i = bgn; i < Math.min(120, bgn + 50); i++) {
			list.append(i == bgn ? "" : ",").append("{\"id\":\"" + i + "\",\"cat\":\"1\",\"title\":\"t" + i + "\",\"upinfo\":\"\"}");
		}
		return StubServer.Response.text(StubServer.signed("{\"data\":{\"tagId\":\"" + request.param("tagId", "")
				+ "\",\"count\":\"120\",\"list\":[" + list + "]}}"));
	}

	@Test
	public void furtherPagesLoadOnScrollUntilTheTotal() throws Exception {
		StubServer server = StubServer.start();
		server.override("api.videoservice.example", "/tvbox/getvideobytag", VideoListActivityTest::pageOf120);
		VideoListActivity activity = open();
		ViewGroup list = activity.findViewById(R.id.videolist_tabview_mylistview);
		// Focusing child 0 and then child 5 of the first 50 asks for bgn=50, which brings the list
		// to 100. Focusing child 60 then asks for bgn=100, which brings it to 120.
		list.getChildAt(0).requestFocus();
		list.getChildAt(5).requestFocus();
		waitFor(() -> list.getChildCount() == 100);
		list.getChildAt(60).requestFocus();
		waitFor(() -> list.getChildCount() == 120);
		list.getChildAt(119).requestFocus();
		// no request is running, or its reply was handled
		waitFor(() -> !(Boolean) ReflectionHelpers.getField(activity, "isGetHttpNew"));
		assertEquals(120, list.getChildCount());
		assertEquals("t119", title(list, 119));
		// Once the total is reached, no request for bgn=150 may appear.
		assertFalse(server.log().toString().contains("bgn=150"));
	}

	@Test
	public void aFailedFurtherPageKeepsTheLoadedListShown() throws Exception {
		StubServer server = StubServer.start();
		// Only the second page, bgn=50, fails. The first and any later pages come from pageOf120.
		server.override("api.videoservice.example", "/tvbox/getvideobytag",
				request -> "50".equals(request.param("bgn", "0")) ? StubServer.Response.status(500) : pageOf120(request));
		VideoListActivity activity = open();
		ViewGroup list = activity.findViewById(R.id.videolist_tabview_mylistview);
		list.getChildAt(0).requestFocus();
		list.getChildAt(5).requestFocus();
		waitFor(() -> server.log().toString().contains("bgn=50")
				&& !(Boolean) ReflectionHelpers.getField(activity, "isGetHttpNew"));
		// Runs the posted failure callback, so the assertions see a list that is still visible,
		// still holds 50 posters, and shows no empty view.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(50, list.getChildCount());
		assertNotEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
	}
}
