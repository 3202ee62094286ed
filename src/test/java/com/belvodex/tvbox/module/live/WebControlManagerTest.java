/*
 * Checks what the home does when native code asks it to open "live". It launches the installed
 * live app if there is one; otherwise it downloads the APK under a progress dialog and hands it to
 * the package installer. It reuses a downloaded file whose MD5 matches, offers a retry after a
 * failed download, and refuses on a TCL model. The home activity is created lazily by home() and
 * torn down after each test, and started intents are read from the application's shadow rather
 * than the activity's. A last test checks the home passing the current live programme to the Cocos
 * side.
 */
package com.belvodex.tvbox.module.live;

import static com.belvodex.tvbox.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvodex.stub.LiveApp;
import com.belvodex.stub.StubServer;
import com.belvodex.tvbox.AppActivity;
import com.belvodex.tvbox.R;
import com.belvodex.tvbox.tools.SecurityUtils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.GameLibrary;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class WebControlManagerTest {
	/**
	 * Null until a test first calls home(); closeHome tears down a home only if one was built.
	 */
	private ActivityController<AppActivity> mHome;

	/** Runs what is due on the main looper (the home's delayed upgrade and welcome stay pending). */

	private AppActivity home() {
		if (mHome == null) {
			mHome = Robolectric.buildActivity(AppActivity.class).setup();
		}
		return mHome.get();
	}

	/** The home's call open:live. */
	private void openLive() {
		// The home is set up before the static entry point is called, and the idle afterwards runs
		// the work that call posts to the main looper.
		home();
		AppActivity.startActivityFromNative("live", "");
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Peeking leaves the intent queued, so waitFor can poll with it and nextStarted can still take
	 * that same intent for the assertions.
	 */
	private static Intent peekStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@After
	public void closeHome() {
		// The latest dialog is dismissed before the home is destroyed, since tests end with
		// download and message dialogs still showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null) {
			dialog.dismiss();
		}
		if (mHome != null) {
			mHome.pause().stop().destroy();
		}
	}

	@Test
	public void launchesTheInstalledLiveApp() {
		LiveApp.install(RuntimeEnvironment.getApplication());
		openLive();
		Intent launch = nextStarted();
		assertEquals(LiveApp.PACKAGE, launch.getComponent().getPackageName());
		assertEquals(Intent.ACTION_MAIN, launch.getAction());
	}

	@Test
	public void downloadsTheLiveAppAndStartsTheInstaller() throws Exception {
		StubServer server = StubServer.start();
		openLive();
		waitFor(() -> peekStarted() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DownloadLiveApkDialog);
		// The install intent is started only after the download completes, so by then the dialog's
		// progress text has reached 100%.
		assertEquals("100%", ((TextView) dialog.findViewById(R.id.progressbar_textview)).getText().toString());
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertTrue(server.log().contains("GET api.apkinfo.example/tvbox/dianshijia.apk"));

		// Next time the file's MD5 matches the server's: installed again without a download.
		StubServer.start();
		// Restarting the stub before each round is what lets the later log checks see only that
		// round's requests.
		openLive();
		waitFor(() -> peekStarted() != null);
		// The same file URI as the first install and no new request for the APK show that the file
		// on disk was reused.
		assertEquals(install.getData(), nextStarted().getData());
		assertTrue(!server.log().contains("GET api.apkinfo.example/tvbox/dianshijia.apk"));

		// A file with another MD5 is not installed: it is downloaded again first.
		String md5 = SecurityUtils.encryptMD5(apk);
		// Overwriting the APK with three bytes changes its MD5, so the next open downloads again,
		// and the installed file's MD5 is back to the one recorded before the overwrite.
		Files.write(apk.toPath(), new byte[] { 1, 2, 3 });
		StubServer.start();
		openLive();
		waitFor(() -> peekStarted() != null);
		assertTrue(server.log().contains("GET api.apkinfo.example/tvbox/dianshijia.apk"));
		assertEquals(md5, SecurityUtils.encryptMD5(new File(nextStarted().getData().getPath())));
	}

	@Test
	public void aFailedDownloadOffersToDownloadAgain() throws Exception {
		StubServer server = StubServer.start();
		// A 404 for the APK makes the download fail; the dialog then shows its update button
		// labelled 重新下载, and no install intent is started.
		server.override("api.apkinfo.example", "/tvbox/dianshijia.apk", request -> StubServer.Response.status(404));
		openLive();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DownloadLiveApkDialog
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btn_update).getVisibility() == View.VISIBLE);
		Button again = ShadowDialog.getLatestDialog().findViewById(R.id.btn_update);
		assertEquals("重新下载", again.getText().toString());
		assertEquals(null, nextStarted());
	}

	@Test
	public void refusesLiveOnATclModel() {
		// Only the build model is changed; the refusal shows WebControlManager.TCL_CAN_NOT_INSTALL
		// in a message dialog and starts nothing.
		ShadowBuild.setModel("TCL L55");
		openLive();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(WebControlManager.TCL_CAN_NOT_INSTALL,
				((TextView) dialog.findViewById(R.id.message)).getText().toString());
		assertEquals(null, nextStarted());
	}

	@Test
	public void handsTheLiveProgrammeToTheHome() throws Exception {
		StubServer.start();
		// Cleared first, so the wait below can only match a dispatch made during this test.
		GameLibrary.lastCall = null;
		LiveApp.install(RuntimeEnvironment.getApplication());
		AppActivity home = home();
		// The clock is advanced two seconds so delayed work on the home becomes due, then the test
		// waits for the dispatch to the native side and checks the stored preference.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		waitFor(() -> "nativeDipatchChange main_live_program".equals(GameLibrary.lastCall));
		assertTrue(Cocos2dxHelper.getSharedPreferences(home).getString("main_live_program", "").startsWith("CCTV-1-"));
	}
}
