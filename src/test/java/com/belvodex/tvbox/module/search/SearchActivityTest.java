/*
 * Drives the search screen under Robolectric against the stub server. Each test starts the stub,
 * opens the activity and waits until the hot-word list has entries. It then clicks on-screen
 * letter keys and checks the result lists, the counts and the detail or actor intents that follow.
 * Results arrive off the main thread, so every check after a key press first waits on a visibility
 * or a count before asserting.
 */
package com.belvodex.tvbox.module.search;

import static com.belvodex.tvbox.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvodex.stub.StubServer;
import com.belvodex.tvbox.R;
import com.belvodex.tvbox.module.detail.DetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class SearchActivityTest {

	/**
	 * Reads the text of a view inside a row as a String. The cast throws ClassCastException if the
	 * id names a view that is not a TextView.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Waiting for the hot words means the first stub reply is already on screen when a test
	 * starts, so later waits only concern the typed query.
	 */
	private SearchActivity open() throws Exception {
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView hotWords = activity.findViewById(R.id.search_hotword_list);
		waitFor(() -> hotWords.getAdapter().getCount() > 0);
		return activity;
	}

	/**
	 * Keys are clicked in the order given, so btn_s then btn_h types the initials s, h.
	 */
	private static void type(SearchActivity activity, int... keys) {
		for (int key : keys) {
			activity.findViewById(key).performClick();
		}
	}

	@Test
	public void typedInitialsListTheMatchingTitlesAndAnEmptyQueryTheHotWords() throws Exception {
		StubServer.start();
		SearchActivity activity = open();
		ListView hotWords = activity.findViewById(R.id.search_hotword_list);
		assertEquals("长安月", text(hotWords.getAdapter().getView(0, null, hotWords), R.id.src_hot_name));

		// These two initials match a single stub title, so the list has one row and the count text
		// reports one result.
		type(activity, R.id.btn_s, R.id.btn_h);
		View results = activity.findViewById(R.id.search_result_layer);
		waitFor(() -> results.getVisibility() == View.VISIBLE);
		ListView videos = activity.findViewById(R.id.search_result_video_list);
		assertEquals(1, videos.getAdapter().getCount());
		View row = videos.getAdapter().getView(0, null, videos);
		assertEquals("山海行动", text(row, R.id.tv_name));
		assertEquals("共1个结果", text(activity.findViewById(R.id.search_result_layer), R.id.search_result_count_text));
		// Clicking the row returned by getView starts the detail screen with the video's id and
		// cat as string extras.
		row.performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1001", detail.getStringExtra("id"));
		assertEquals("1", detail.getStringExtra("cat"));

		// Clearing the query brings back the hot-word layer and hides the result layer again.
		type(activity, R.id.btn_clear);
		waitFor(() -> activity.findViewById(R.id.hot_word_layer).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, results.getVisibility());
	}

	@Test
	public void anActorOpensTheActorsWorks() throws Exception {
		StubServer.start();
		SearchActivity activity = open();
		// These three initials match an actor, which fills and shows the separate actor list.
		type(activity, R.id.btn_c, R.id.btn_x, R.id.btn_y);
		ListView actors = activity.findViewById(R.id.search_result_actor_list);
		waitFor(() -> actors.getVisibility() == View.VISIBLE);
		assertEquals("陈小月", text(actors.getAdapter().getView(0, null, actors), R.id.tv_name));
		// performItemClick with a null view still fires the list's item listener for position 0.
		// That listener opens the works screen with the actor name as the "kw" extra.
		actors.performItemClick(null, 0, 0);
		Intent works = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActorWorksActivity.class.getName(), works.getComponent().getClassName());
		assertEquals("陈小月", works.getStringExtra("kw"));

		// The captured intent is reused to build the works screen, so it receives the same "kw"
		// extra. The stub returns three works, and the third child is the one checked and opened.
		ActorWorksActivity worksActivity = Robolectric.buildActivity(ActorWorksActivity.class, works).setup().get();
		ViewGroup list = worksActivity.findViewById(R.id.search_video_list_view);
		waitFor(() -> list.getChildCount() == 3);
		assertEquals("城市之光", text(list.getChildAt(2), R.id.text_poster_title));
		list.getChildAt(2).performClick();
		Intent detail = shadowOf(worksActivity).getNextStartedActivity();
		assertEquals("2002", detail.getStringExtra("id"));
		assertEquals("2", detail.getStringExtra("cat"));
	}

	@Test
	public void aTitleWithoutMarksIsShownAsItIs() throws Exception {
		StubServer server = StubServer.start();
		// The override replaces the search reply with two titles, one without a '#' and one with a
		// single '#'. Both must appear exactly as sent. The body is wrapped in StubServer.signed
		// like the other stub replies.
		server.override("api.videobox.example", "/tvbox/searchVideoByPy", request -> StubServer.Response.text(StubServer.signed(
				"{\"data\":{\"video\":[{\"id\":\"1\",\"cat\":\"1\",\"title\":\"无标记\"},{\"id\":\"2\",\"cat\":\"1\",\"title\":\"单#标记\"}]}}")));
		SearchActivity activity = open();
		type(activity, R.id.btn_a);
		waitFor(() -> activity.findViewById(R.id.search_result_layer).getVisibility() == View.VISIBLE);
		ListView videos = activity.findViewById(R.id.search_result_video_list);
		assertEquals("无标记", text(videos.getAdapter().getView(0, null, videos), R.id.tv_name));
		assertEquals("单#标记", text(videos.getAdapter().getView(1, null, videos), R.id.tv_name));
	}
}
