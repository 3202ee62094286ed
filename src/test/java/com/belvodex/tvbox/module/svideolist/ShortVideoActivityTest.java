/*
 * Checks the short-video list screen, opened with a "channelId" extra. It covers the grid of clips
 * for the channel's tag, the total text, and the PlayInfo handed to the player when a cell or the
 * random-play button is clicked. The second test serves a tag of 120 clips in pages of 50. It
 * moves focus down the grid to show that pages are fetched as focus nears the end and stop at the
 * total.
 */
package com.belvodex.tvbox.module.svideolist;

import static com.belvodex.tvbox.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvodex.stub.StubServer;
import com.belvodex.tvbox.R;
import com.belvodex.tvbox.model.PlayInfo;
import com.belvodex.tvbox.module.player.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class ShortVideoActivityTest {

	/**
	 * Builds and fully sets up the activity. The "channelId" extra selects which stub tags and
	 * clips load.
	 */
	private static ShortVideoActivity open(String channelId) {
		return Robolectric.buildActivity(ShortVideoActivity.class, new Intent().putExtra("channelId", channelId)).setup().get();
	}

	@Test
	public void showsTheTagsClipsAndACellPlaysItsClip() throws Exception {
		StubServer.start();
		ShortVideoActivity activity = open("74");
		ViewGroup grid = activity.findViewById(R.id.videolist_tabview_mylistview);
		waitFor(() -> grid.getChildCount() == 1);
		assertEquals("共1项", ((TextView) activity.findViewById(R.id.videolist_total_textview)).getText().toString());
		assertEquals("欢乐周末 精彩片段", ((TextView) grid.getChildAt(0).findViewById(R.id.short_video_item_name)).getText().toString());

		// A cell click starts the player with a serializable PlayInfo that carries the clip's link
		// and a mini flag of 1.
		grid.getChildAt(0).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
		PlayInfo info = (PlayInfo) next.getSerializableExtra("playInfo");
		assertEquals("http://vod.videoportal.example/clip/3001", info.getXstm());
		assertEquals(1, info.getIsMini());

		// Random play sends cate "-1" together with the whole loaded clip list, which here holds
		// one clip.
		activity.findViewById(R.id.short_video_play_random).performClick();
		info = (PlayInfo) shadowOf(activity).getNextStartedActivity().getSerializableExtra("playInfo");
		assertEquals("-1", info.getCate());
		assertEquals(1, info.getShortList().size());
	}

	@Test
	public void pagesAreRequestedOnlyWhileTheServerHasMore() throws Exception {
		StubServer server = StubServer.start();
		server.override("api.videobox.example", "/tvbox/getvideobytag", request -> {
			// bgn selects the slice: 0 gives clips 0 to 49, 50 gives 50 to 99, and 100 gives 100
			// to 119. The reply echoes the requested tagId.
			int bgn = Integer.parseInt(request.param("bgn", "0"));
			StringBuilder list = new StringBuilder();
			for (int i = bgn; i < Math.min(120, bgn + 50); i++) {
				list.append(i == bgn ? "" : ",").append("{\"title\":\"clip ").append(i).append("\",\"link\":\"l\",\"duration\":\"60\"}");
			}
			return StubServer.Response.text(StubServer.signed("{\"data\":{\"tagId\":\"" + request.param("tagId", "")
					+ "\",\"count\":120,\"list\":[" + list + "]}}"));
		});
		ShortVideoActivity activity = open("64");
		ViewGroup grid = activity.findViewById(R.id.videolist_tabview_mylistview);
		waitFor(() -> grid.getChildCount() == 50);
		// Focusing child 40 of 50 asks for the next page, bringing the grid to 100. Focusing child
		// 90 fetches the last 20.
		grid.getChildAt(40).requestFocus();
		waitFor(() -> grid.getChildCount() == 100);
		grid.getChildAt(90).requestFocus();
		waitFor(() -> grid.getChildCount() == 120);
		// At 120 the count is reached, so focusing the last clip must not ask for bgn=150.
		grid.getChildAt(119).requestFocus();
		// no request is running, or its reply was handled
		waitFor(() -> !(Boolean) ReflectionHelpers.getField(activity, "isGetHttpNew"));
		assertFalse(server.log().toString().contains("bgn=150"));
	}
}
