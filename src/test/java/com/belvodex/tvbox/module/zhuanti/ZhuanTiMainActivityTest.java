/*
 * Drives the topic player screen for topic 1 against the stub. It checks the title, item count and
 * description, and that moving right advances the position and asks for the next item's preview.
 * It also checks that the favourite survives destroying and rebuilding the activity. Finally, a
 * failed topic request must show a retry dialog whose button asks again. Preview requests are
 * detected through the stub's request log.
 */
package com.belvodex.tvbox.module.zhuanti;

import static com.belvodex.tvbox.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.belvodex.stub.StubServer;
import com.belvodex.tvbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class ZhuanTiMainActivityTest {
	/**
	 * A shared intent for topic 1 with an fp of "sy". Each test builds a fresh activity from it.
	 */
	private static final Intent TOPIC_1 = new Intent().putExtra("id", "1").putExtra("fp", "sy");

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Blocks until any logged request contains the given text, since previews are asked
	 * asynchronously.
	 */
	private static void asked(StubServer server, String request) throws Exception {
		waitFor(() -> server.log().stream().anyMatch(served -> served.contains(request)));
	}

	@Test
	public void showsTheItemsAsksTheirPreviewsAndKeepsTheFavourite() throws Exception {
		StubServer server = StubServer.start();
		ActivityController<ZhuanTiMainActivity> first = Robolectric.buildActivity(ZhuanTiMainActivity.class, TOPIC_1).setup();
		ZhuanTiMainActivity activity = first.get();
		// The first item's preview is asked as soon as the topic loads.
		asked(server, "vod.videoportal.example/yugao/1001&");
		assertEquals("周末动作片精选", text(activity, R.id.zhuanti_title));
		assertEquals("/4", text(activity, R.id.zongshu));
		assertEquals(4, ((MyCustomGridView) activity.findViewById(R.id.contentlist)).getChildCount());
		assertEquals("简介：一支小队穿越山海，追回失窃的国宝。", text(activity, R.id.desc));

		// DPAD_RIGHT moves to the second item. The position text becomes "2", and the title and
		// preview request follow that item.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals("2", text(activity, R.id.bofangweizhi));
		assertEquals("极速追踪", text(activity, R.id.title));
		asked(server, "vod.videoportal.example/yugao/1004&");

		activity.findViewById(R.id.collect_btn).performClick();
		assertEquals("取消收藏", text(activity, R.id.collect_btn));
		// Destroying the first instance and building a new one shows that the favourite is kept
		// beyond a single activity, because the new button reads "取消收藏" again.
		first.pause().stop().destroy();
		ZhuanTiMainActivity again = Robolectric.buildActivity(ZhuanTiMainActivity.class, TOPIC_1).setup().get();
		waitFor(() -> "取消收藏".equals(text(again, R.id.collect_btn)));
	}

	@Test
	public void aFailedTopicRequestOffersARetryThatAsksAgain() throws Exception {
		StubServer server = StubServer.start();
		server.override("api.videoportal.example", "/tvbox/zt", request -> StubServer.Response.status(500));
		Robolectric.buildActivity(ZhuanTiMainActivity.class, TOPIC_1).setup();
		// The wait returns the latest dialog once one has been shown.
		Dialog dialog = waitFor(ShadowDialog::getLatestDialog);
		TextView retry = dialog.findViewById(R.id.dialog_network_error_btn);
		assertEquals("重试", retry.getText().toString());
		// Retry dismisses the dialog and resends the topic request, so "/tvbox/zt?id=1" is logged
		// twice.
		retry.performClick();
		assertFalse(dialog.isShowing());
		waitFor(() -> server.log().stream().filter(served -> served.contains("/tvbox/zt?id=1")).count() == 2);
	}
}
