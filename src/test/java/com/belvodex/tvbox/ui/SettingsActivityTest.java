/*
 * Drives SettingsActivity under Robolectric on a 1280x720 landscape screen, with a StubServer
 * started before each test. One test saves the clarity choice and reads it back in a new activity.
 * Another sizes and clears the cache directory. Two tests follow the upgrade path: the upgrade
 * button starts CheckService, which the test runs by hand. CheckService starts UpdateActivity,
 * whose dialog downloads the APK and then either launches the installer or, on a 404, finishes
 * with a toast. Each asynchronous step is polled with waitFor.
 */
package com.belvodex.tvbox.ui;

import static com.belvodex.tvbox.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.belvodex.stub.StubServer;
import com.belvodex.tvbox.R;
import com.belvodex.tvbox.download.CheckService;
import com.belvodex.tvbox.utils.CacheDirUtils;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.seldefen.lib.share.SharedPref;

/** The older settings screen and its upgrade. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class SettingsActivityTest {
	/**
	 * The upgrade tests read started services and activities from this application's shadow, in
	 * the order they were started.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// Kept in a field so that failedDownloadShowsItsHint can replace one route before any
		// activity is built.
		server = StubServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void clarityChoiceIsSavedAndShownAgain() {
		ActivityController<SettingsActivity> first = Robolectric.buildActivity(SettingsActivity.class).setup();
		first.get().findViewById(R.id.setting_item_clarity_level2).performClick();
		// The activity goes through pause, stop and destroy before the preference is read, so the
		// check holds whether the value is written on the click or during that teardown.
		first.pause().stop().destroy();
		assertEquals(2, SharedPref.getInt("setting_key_quality", 0));

		// A fresh activity must restore level 2 from the preference: the label matches, the
		// level-2 mark shows and the default mark is hidden.
		SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals("超清", text(again, R.id.setting_text_clarity));
		assertEquals(View.VISIBLE, again.findViewById(R.id.setting_item_imageview_clarity_level2).getVisibility());
		assertEquals(View.INVISIBLE, again.findViewById(R.id.setting_item_imageview_clarity_default).getVisibility());
	}

	@Test
	public void clearingTheCacheEmptiesIt() throws Exception {
		File cached = new File(CacheDirUtils.getCacheDir(), "poster");
		try (RandomAccessFile file = new RandomAccessFile(cached, "rw")) {
			// setLength gives a 3 × 1024 × 1024 = 3,145,728-byte file without writing any data,
			// and the screen must report it as 3MB.
			file.setLength(3 * 1024 * 1024);
		}
		// The file exists before setup, and the size is asserted with no wait, so it must be shown
		// by the end of setup.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals("3MB", text(settings, R.id.setting_text_cache));

		settings.findViewById(R.id.layout_clearcache).performClick();
		// Clearing finishes asynchronously, so the test polls for 0MB before it checks the label
		// and an empty listing, which counts files and subfolders alike.
		waitFor(() -> "0MB".equals(text(settings, R.id.setting_text_cache)));
		assertEquals("暂无缓存", text(settings, R.id.tv_clear_cache));
		assertEquals(0, new File(CacheDirUtils.getCacheDir()).list().length);
	}

	@Test
	public void offeredVersionDownloadsAndStartsTheInstaller() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Setup starts the version lookup against the stub server; the test waits for the
		// current-version label, then checks the offer of version 10 with no further wait.
		waitFor(() -> "当前版本：1.0.0".equals(text(settings, R.id.setting_text_upgrade)));
		assertEquals("发现新版本：10", text(settings, R.id.settings_tv_upgrade_title));

		settings.findViewById(R.id.settings_btn_upgrade).performClick();
		Intent check = shadowOf(app).getNextStartedService();
		assertEquals(CheckService.class.getName(), check.getComponent().getClassName());
		// Robolectric records a started service without running it, so the test builds
		// CheckService from the recorded intent and calls onStartCommand with flags 0 and start id
		// 1.
		Robolectric.buildService(CheckService.class, check).create().startCommand(0, 1);
		Intent update = waitFor(() -> shadowOf(app).getNextStartedActivity());
		assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());

		UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class, update).setup().get();
		activity.updateDialog.findViewById(R.id.dialog_newversion_now_update_btn).performClick();
		Intent install = waitFor(() -> shadowOf(app).getNextStartedActivity());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);
		assertEquals("100%", ((TextView) activity.downloadDialog
				.findViewById(R.id.dialog_download_downloaded_progress_text_view)).getText().toString());
	}

	@Test
	public void failedDownloadShowsItsHint() throws Exception {
		// Only this host and path return 404, so the version lookup still answers and the failure
		// comes at the download.
		server.override("api.upgrade.example", "/tvbox/apk/belvodexTV-1.10.0.apk", request -> StubServer.Response.status(404));
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		waitFor(() -> text(settings, R.id.setting_text_upgrade).startsWith("当前版本"));
		settings.findViewById(R.id.settings_btn_upgrade).performClick();
		Robolectric.buildService(CheckService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class,
				waitFor(() -> shadowOf(app).getNextStartedActivity())).setup().get();
		activity.updateDialog.findViewById(R.id.dialog_newversion_now_update_btn).performClick();
		// The failed download finishes UpdateActivity, and the hint is checked as the latest toast
		// only once it is finishing.
		waitFor(activity::isFinishing);
		assertEquals(app.getString(R.string.download_failed_hint), ShadowToast.getTextOfLatestToast());
	}

	private static String text(SettingsActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

}
