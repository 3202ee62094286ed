/*
 * Starts the home activity against the stub server and checks two start-up outcomes. A normal
 * start creates the listed database tables and saves the main data answer in shared preferences. A
 * failed index request with nothing saved shows a prompt whose positive button finishes the
 * activity.
 */
package com.belvodex.tvbox;

import static com.belvodex.tvbox.Wait.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.belvodex.stub.StubServer;

import java.util.HashSet;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class AppStartTest {

	@Test
	public void startsWithSessionAndStoresMainData() throws Exception {
		StubServer.start();
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		TvApplication app = (TvApplication) RuntimeEnvironment.getApplication();
		SQLiteDatabase db = (SQLiteDatabase) app.getSession().getConnection();
		Set<String> tables = new HashSet<>();
		// Lists every table name from sqlite_master; try-with-resources closes the cursor.
		try (Cursor c = db.rawQuery("select name from sqlite_master where type = 'table'", null)) {
			while (c.moveToNext()) {
				tables.add(c.getString(0));
			}
		}
		assertTrue(tables.containsAll(java.util.Arrays.asList("history_table", "collection_table", "play_video_radio_table", "lb_channel", "lb_epg")));
		// The answer arrives on a pool thread and is saved from a main-looper callback, so the
		// test polls while waitFor advances the looper.
		waitFor(() -> !Cocos2dxHelper.getSharedPreferences(activity).getString("main_data", "").isEmpty());
		// The saved text must be the JSON answer whose data object begins with the channels key.
		assertTrue(Cocos2dxHelper.getSharedPreferences(activity).getString("main_data", "").startsWith("{\"data\":{\"channels\""));
	}

	@Test
	public void failedIndexWithNothingCachedShowsPromptThatCloses() throws Exception {
		StubServer.start().override("api.streambox.example", "/box/index", request -> StubServer.Response.status(500));
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The prompt is recognised by its img view.
		assertTrue(dialog.findViewById(R.id.img) != null);
		((com.belvodex.tvbox.dialog.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the click, so finish has happened before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().isFinishing());
	}
}
