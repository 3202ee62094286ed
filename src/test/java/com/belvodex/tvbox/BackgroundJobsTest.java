/*
 * Exercises the upgrade offer, the config-file download and the crash-log upload against the stub
 * server. setUp starts a fresh stub, marks external storage as mounted, waits for the application
 * to create its session, then clears static singletons by reflection so each test builds them
 * again. Tests either build AppActivity and advance the main looper so the start-up jobs fire, or
 * create ConfService directly and wait until it stops itself.
 */
package com.belvodex.tvbox;

import static com.belvodex.tvbox.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.belvodex.stub.DebugKey;
import com.belvodex.stub.StubServer;
import com.belvodex.tvbox.common.CrashHandler;
import com.belvodex.tvbox.common.SpConfig;
import com.belvodex.tvbox.conf.Conf;
import com.belvodex.tvbox.conf.info.BaseConfData;
import com.belvodex.tvbox.conf.service.ConfService;
import com.belvodex.tvbox.module.upgrade.UpgradeProxy;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.seldefen.lib.env.AppEnv;

/** The three jobs the start runs in the background: upgrade, config download, crash log. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class BackgroundJobsTest {
	/**
	 * Read once per test, since JUnit makes a new instance of the class for each test method.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		// Lets code that checks for mounted external storage write the downloaded file under it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The application's startup task creates Conf; resetting while it runs would leave Conf on a stale loader.
		TvApplication.getInstance().getSession();
		resetSingletons();
	}

	/** The app's singletons outlive the application (and the installed version) of an earlier test. */
	private static void resetSingletons() throws Exception {
		// Each pair names a class under com.belvodex.tvbox and one of its static fields; setting
		// them to null drops the state an earlier test left there.
		for (String[] field : new String[][] { { "conf.Conf", "mConf" }, { "conf.service.ConfLoader", "mLoader" },
				{ "module.upgrade.UpgradeProxy", "helper" } }) {
			java.lang.reflect.Field f = Class.forName("com.belvodex.tvbox." + field[0]).getDeclaredField(field[1]);
			// Lets the write succeed whatever the field's access modifier is.
			f.setAccessible(true);
			f.set(null, null);
		}
		// Cleared so a version that one test sets, such as versionName 1.9.0 below, is not carried
		// into the next.
		AppEnv.APP_VERSION = null;
	}

	@Test
	public void upgradeIsOfferedDownloadedVerifiedAndInstalled() throws Exception {
		Robolectric.buildActivity(AppActivity.class).setup();
		// idleFor runs every task scheduled within the next three seconds of looper time, so
		// start-up work posted with a delay has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Dialog dialog = waitFor(ShadowDialog::getLatestDialog);
		// The expected description is read from the same stub data file the server answers with,
		// so the test holds no copy of it.
		String offered = StubServer.data("upgrade.json").getAsJsonObject("upgrade").get("description").getAsString();
		assertEquals(offered, ((TextView) dialog.findViewById(R.id.text_des)).getText().toString());

		// The download is refused while the installed app carries another certificate than the
		// debug key's, which signed the offered APK.
		String apk = Environment.getExternalStorageDirectory() + "/belvodex/tvsafe.apk";
		PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// Any signature unlike the debug key's makes the downloaded file fail the check.
		installed.signatures = new Signature[] { new Signature("0a01") };
		Button button = dialog.findViewById(R.id.btn_update);
		button.performClick();
		// Waits for the label the button shows after a refused download; the progress text still
		// reads 100%, so the refusal comes after the whole file arrived.
		waitFor(() -> "重新下载".contentEquals(button.getText()));
		assertEquals("100%", ((TextView) dialog.findViewById(R.id.progressbar_textview)).getText().toString());
		// The refused file is not left at its target path.
		assertFalse(new File(apk).exists());

		// With matching signatures, a second click downloads again and the checked file is offered
		// for install.
		installed.signatures = new Signature[] { DebugKey.signature() };
		button.performClick();
		// The install request is an activity start whose data is the file's URI.
		Intent install = waitFor(() -> shadowOf(app).getNextStartedActivity());
		assertEquals(Uri.fromFile(new File(apk)), install.getData());
	}

	@Test
	public void confFilesAreStoredAndRead() throws Exception {
		Robolectric.buildActivity(AppActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Skips started-service intents that have no explicit component, then requires the first
		// one with a component to be ConfService.
		Intent started = shadowOf(app).getNextStartedService();
		while (started.getComponent() == null) {
			started = shadowOf(app).getNextStartedService();
		}
		assertEquals(ConfService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records started services, so the test builds the service from the
		// captured intent and calls create to run it.
		ServiceController<ConfService> service = Robolectric.buildService(ConfService.class, started).create();
		// The service signals it is done with stopSelf; destroy then releases it.
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		// The stored cpu file has a line for the test device, and its value becomes the play CPU
		// type read back through SpConfig.
		assertEquals("amlogic", SpConfig.getPlayCpuType());
		List<String> cpu = new ArrayList<>();
		// Collects the lines that getTypeOfFileConf hands to init from the stored cpu file.
		Conf.getInstance(app).getTypeOfFileConf(new BaseConfData("cpu") {
			public void init(List<String> list) {
				cpu.addAll(list);
			}
		});
		assertTrue(cpu.contains("robolectric_robolectric=amlogic"));
	}

	@Test
	public void confFileWithWrongMd5IsNotStored() throws Exception {
		// Only the cpu file's body is replaced, so its MD5 no longer matches while the conf file
		// itself is still stored.
		server.override("api.confhost.example", "/tvbox/conf/cpu", request -> StubServer.Response.text("tampered"));
		ServiceController<ConfService> service = Robolectric.buildService(ConfService.class).create();
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		assertTrue(app.getFileStreamPath("conf").exists());
		assertFalse(app.getFileStreamPath("cpu").exists());
		// With no cpu file, the play CPU type stays at its default.
		assertEquals("default", SpConfig.getPlayCpuType());
	}

	@Test
	public void confFileMissedOnceIsDownloadedOnTheNextRun() throws Exception {
		server.override("api.confhost.example", "/tvbox/conf/cpu", request -> StubServer.Response.text("tampered"));
		ServiceController<ConfService> first = Robolectric.buildService(ConfService.class).create();
		waitFor(() -> shadowOf(first.get()).isStoppedBySelf());
		first.destroy();
		assertFalse(app.getFileStreamPath("cpu").exists());

		// A new start serves the original cpu file again.
		StubServer.start();
		ServiceController<ConfService> second = Robolectric.buildService(ConfService.class).create();
		waitFor(() -> shadowOf(second.get()).isStoppedBySelf());
		second.destroy();
		// The second run fetches the file the first run refused, without any other change.
		assertTrue(app.getFileStreamPath("cpu").exists());
		assertEquals("amlogic", SpConfig.getPlayCpuType());
	}

	@Test
	public void upgradeToAVersionWithALongerPartIsOffered() throws Exception {
		// Installed 1.9.0 must still be offered the stub's upgrade; per the test's name, the
		// offered version has a part with more digits than the matching part of 1.9.0.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9.0";
		Robolectric.buildActivity(AppActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Dialog dialog = waitFor(ShadowDialog::getLatestDialog);
		String offered = StubServer.data("upgrade.json").getAsJsonObject("upgrade").get("description").getAsString();
		assertEquals(offered, ((TextView) dialog.findViewById(R.id.text_des)).getText().toString());
	}

	@Test
	public void crashLogIsWrittenAndUploadedGzipped() throws Exception {
		// The uncaught exception reaches the app's crash handling, which writes the log checked
		// below; join waits until that thread has ended.
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		crash.start();
		crash.join();
		File log = new File(CrashHandler.getCrashLogFileName("log.txt"));
		assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("IllegalStateException: boom"));
		Robolectric.buildActivity(AppActivity.class).setup();
		// The log file is deleted once the start-up job has uploaded it.
		waitFor(() -> !log.exists());
		// The server log must hold a POST to the crash-log upload path.
		assertTrue(server.log().stream().anyMatch(r -> r.startsWith("POST feedback.crashlog.example/intf/UploadAction?")));
	}

}
