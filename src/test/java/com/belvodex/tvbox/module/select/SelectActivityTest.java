/*
 * Exercises the filter screen opened with "channel" and "cat" extras. Each test waits until both
 * the filter rows and the first result page are built, then clicks filter buttons by their labels.
 * It checks how the result list, the empty view and the detail intent react. Loads run off the
 * main thread, so some tests read private state by reflection to know when no request is in
 * flight: the isGetHttpNew flag and HttpUtils' static EXECUTOR. The stub's request log counts how
 * many result loads were asked.
 */
package com.belvodex.tvbox.module.select;

import static com.belvodex.tvbox.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvodex.stub.StubServer;
import com.belvodex.tvbox.R;
import com.belvodex.tvbox.module.detail.DetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.seldefen.lib.HttpUtils;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class SelectActivityTest {

	/**
	 * Collects the poster titles of all current children, in child order, for comparison with an
	 * expected list.
	 */
	private static List<String> titles(ViewGroup list) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			titles.add(((TextView) list.getChildAt(i).findViewById(R.id.text_poster_title)).getText().toString());
		}
		return titles;
	}

	/**
	 * Finds a filter button in a row by its visible label, so every child of the row must be a
	 * TextView. A label that is absent fails the test with the label as the message instead of
	 * returning null.
	 */
	private static View button(ViewGroup row, String text) {
		for (int i = 0; i < row.getChildCount(); i++) {
			if (((TextView) row.getChildAt(i)).getText().toString().equals(text)) {
				return row.getChildAt(i);
			}
		}
		throw new AssertionError(text);
	}

	/**
	 * Both conditions are needed because the filters and the results come from separate requests,
	 * and either may arrive first.
	 */
	private SelectActivity open() throws Exception {
		Intent intent = new Intent().putExtra("channel", "64").putExtra("cat", "1");
		SelectActivity activity = Robolectric.buildActivity(SelectActivity.class, intent).setup().get();
		ViewGroup areas = activity.findViewById(R.id.lay_select_area);
		waitFor(() -> areas.getChildCount() > 0 && activity.mResultListView.getChildCount() > 0);
		return activity;
	}

	@Test
	public void aChosenFilterNarrowsTheResults() throws Exception {
		StubServer.start();
		SelectActivity activity = open();
		ViewGroup list = activity.mResultListView;
		// The unfiltered first page holds five titles. Choosing an area cuts this to two, and then
		// adding a year that matches none of them empties the list and shows the no-selection
		// text.
		assertEquals(5, list.getChildCount());
		button(activity.findViewById(R.id.lay_select_area), "美国").performClick();
		waitFor(() -> list.getChildCount() == 2);
		assertEquals(List.of("雨季来信", "极速追踪"), titles(list));
		button(activity.findViewById(R.id.lay_select_age), "2014").performClick();
		waitFor(() -> activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		assertEquals(0, list.getChildCount());
		assertEquals("没有您选择的视频数据", ((TextView) activity.findViewById(R.id.text_empty)).getText().toString());

		// Choosing "全部" for the year drops that filter, which brings back the two area results.
		// The first of them then opens its detail screen.
		button(activity.findViewById(R.id.lay_select_age), "全部").performClick();
		waitFor(() -> list.getChildCount() == 2);
		list.getChildAt(0).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1003", detail.getStringExtra("id"));
		assertEquals("1", detail.getStringExtra("cat"));
	}

	@Test
	public void noFurtherPageIsAskedPastTheTotal() throws Exception {
		StubServer server = StubServer.start();
		SelectActivity activity = open();
		// Moving focus onto the last child is what would ask for a further page. Here only the
		// single initial searchVideoByCat request may appear in the log.
		activity.mResultListView.getChildAt(0).requestFocus();
		activity.mResultListView.getChildAt(4).requestFocus();
		// no request is running, or its reply was handled
		waitFor(() -> !(Boolean) ReflectionHelpers.getField(activity, "isGetHttpNew"));
		assertEquals(1, server.log().stream().filter(line -> line.contains("searchVideoByCat")).count());
	}

	@Test
	public void aFailedLoadShowsNoDataWithoutTheSpinner() throws Exception {
		// A server error on the first result load must show the generic no-data text and hide the
		// loading spinner.
		StubServer.start().override("api.videoguide.example", "/tvbox/searchVideoByCat", request -> StubServer.Response.status(500));
		Intent intent = new Intent().putExtra("channel", "64").putExtra("cat", "1");
		SelectActivity activity = Robolectric.buildActivity(SelectActivity.class, intent).setup().get();
		waitFor(() -> activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		assertEquals("暂无数据", ((TextView) activity.findViewById(R.id.text_empty)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.progress_bar_loading).getVisibility());
	}

	@Test
	public void anUnreadableFilterReplyLeavesTheResultsWithoutFilters() throws Exception {
		StubServer server = StubServer.start();
		// The filter reply is plain text rather than a signed JSON body. No filter buttons are
		// built from it, while the results still load normally.
		server.override("api.videoguide.example", "/tvbox/getFilterByChannel", request -> StubServer.Response.text("busy"));
		Intent intent = new Intent().putExtra("channel", "64").putExtra("cat", "1");
		SelectActivity activity = Robolectric.buildActivity(SelectActivity.class, intent).setup().get();
		// both replies have been read and their callbacks posted once no request is running
		ThreadPoolExecutor requests = ReflectionHelpers.getStaticField(HttpUtils.class, "EXECUTOR");
		// Seeing the filter request in the log does not mean its reply was read. The executor's
		// active count closes that gap.
		waitFor(() -> activity.mResultListView.getChildCount() > 0 && server.log().toString().contains("getFilterByChannel")
				&& requests.getActiveCount() == 0);
		// Runs the main-thread callbacks posted by both replies, so the assertions see them
		// handled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, activity.mResultListView.getChildCount());
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.lay_select_area)).getChildCount());
	}

	@Test
	public void aFailedFilterLoadDoesNotStepThePageBack() throws Exception {
		StubServer server = StubServer.start();
		// 120 titles, 50 a page; a load with an area fails
		server.override("api.videoguide.example", "/tvbox/searchVideoByCat", request -> {
			// An empty area parameter counts as no filter and gets the paged reply.
			if (!request.param("area", "").isEmpty()) {
				return StubServer.Response.status(500);
			}
			// The slice starts at bgn and stops at min(120, bgn + 50). For example, bgn=100 yields
			// only ids 100 to 119.
			int bgn = Integer.parseInt(request.param("bgn", "0"));
			StringBuilder list = new StringBuilder();
			for (int i = bgn; i < Math.min(120, bgn + 50); i++) {
				list.append(i == bgn ? "" : ",").append("{\"id\":\"" + i + "\",\"cat\":\"1\",\"title\":\"t" + i + "\",\"finish\":\"1\"}");
			}
			return StubServer.Response.text(StubServer.signed("{\"data\":{\"count\":120,\"list\":[" + list + "]}}"));
		});
		SelectActivity activity = open();
		button(activity.findViewById(R.id.lay_select_area), "美国").performClick();
		// The wait matches the percent-encoded area value in the logged query, which shows the
		// filtered load was actually sent.
		waitFor(() -> server.log().toString().contains("area=%E7%BE%8E%E5%9B%BD"));
		// the failure is handled when the empty text shows
		waitFor(() -> activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		// Moving focus after the failure triggers one more load. The third logged load must start
		// at bgn=0, which shows the failed area load left the page offset where a fresh load
		// begins.
		activity.mResultListView.getChildAt(0).requestFocus();
		activity.mResultListView.getChildAt(1).requestFocus();
		// Re-reads the log on every call, so each wait and assertion sees the latest requests.
		java.util.function.Supplier<java.util.List<String>> loads = () -> server.log().stream()
				.filter(line -> line.contains("searchVideoByCat")).collect(java.util.stream.Collectors.toList());
		waitFor(() -> loads.get().size() == 3);
		assertTrue(loads.get().get(2), loads.get().get(2).contains("bgn=0&"));
	}
}
