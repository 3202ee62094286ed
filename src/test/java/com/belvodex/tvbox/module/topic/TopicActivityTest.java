/*
 * Opens the topic screen with an "id" extra against the stub server. Topic 2 must show its name
 * and three cards. Clicking the card named "欢乐周末" starts the detail screen with its id, its cat
 * and an fp extra of "zt". An id the stub does not know ends on the empty view.
 */
package com.belvodex.tvbox.module.topic;

import static com.belvodex.tvbox.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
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
public class TopicActivityTest {
	@Test
	public void showsTheTopicsCardsAndACardOpensItsDetail() throws Exception {
		StubServer.start();
		TopicActivity activity = Robolectric.buildActivity(TopicActivity.class,
				new Intent().putExtra("id", "2")).setup().get();
		ViewGroup cards = activity.findViewById(R.id.topic_contenter);
		// Cards are added once the reply is handled, so the test waits for any child before
		// counting them.
		waitFor(() -> cards.getChildCount() > 0);
		assertEquals("全家欢乐时光", ((TextView) activity.findViewById(R.id.topic_name)).getText().toString());
		assertEquals(3, cards.getChildCount());
		android.view.View card = null;
		// The card is found by its name rather than its position, so the test does not depend on
		// the order of the cards.
		for (int i = 0; i < cards.getChildCount(); i++) {
			if ("欢乐周末".equals(((TextView) cards.getChildAt(i).findViewById(R.id.topic_name)).getText().toString())) {
				card = cards.getChildAt(i);
			}
		}
		card.performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("3001", next.getStringExtra("id"));
		assertEquals("3", next.getStringExtra("cat"));
		assertEquals("zt", next.getStringExtra("fp"));
	}

	@Test
	public void aTopicTheServerLacksShowsTheEmptyView() throws Exception {
		StubServer.start();
		TopicActivity activity = Robolectric.buildActivity(TopicActivity.class,
				new Intent().putExtra("id", "9")).setup().get();
		// isShown holds only when the empty view and all of its ancestors are visible.
		waitFor(() -> activity.findViewById(R.id.empty).isShown());
	}
}
