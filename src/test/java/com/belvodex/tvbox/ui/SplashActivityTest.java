/*
 * Tests SplashActivity under Robolectric by advancing the main looper's clock. The splash shows
 * its background and hands off to MainActivity about two seconds later. The welcome image is
 * stored so the next start can show it. Without a network, a dialog opens the wireless settings
 * and holds back the handoff until the activity returns with a network. Network loss is produced
 * by clearing the active network info on the ConnectivityManager shadow.
 */
package com.belvodex.tvbox.ui;

import static com.belvodex.tvbox.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;

import com.belvodex.stub.StubServer;
import com.belvodex.tvbox.R;
import com.belvodex.tvbox.common.SpConfig;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The older splash. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class SplashActivityTest {
	@Before
	public void setUp() throws Exception {
		// No test here overrides a route, so the server instance is not kept.
		StubServer.start();
	}

	@Test
	public void splashLeadsToTheMainScreenAfterTwoSeconds() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ImageView image = splash.findViewById(R.id.welcome_image);
		// getCreatedFromResId names the resource that the background drawable was loaded from.
		assertEquals(R.drawable.splash, shadowOf(image.getBackground()).getCreatedFromResId());
		// idleFor runs only the main-looper tasks that fall due. Nothing has started by 1900 ms
		// and MainActivity has started by 2100 ms, so the delay lies between the two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent main = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void welcomeImageIsKeptForTheNextStart() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		// The image's URL is kept once its file is stored.
		waitFor(() -> !SpConfig.getSplashData().isEmpty());
		SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The second start must show the stored file as a bitmap in the view's drawable, not only
		// the background resource.
		assertTrue(((ImageView) again.findViewById(R.id.welcome_image)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void withoutNetworkTheDialogOpensTheWirelessSettings() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The dialog is up by the end of setup, so the latest dialog is taken without waiting.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		dialog.findViewById(R.id.dialog_network_error_btn).performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
		// Three seconds pass the two-second delay, yet nothing more starts, because the wireless
		// intent was already taken; no handoff runs while offline.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void backFromTheWirelessSettingsWithANetworkTheSplashGoesOn() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The default network info is saved so it can be put back while the activity is stopped.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		SplashActivity splash = controller.get();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_network_error_btn).performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
		controller.pause().stop();
		shadowOf(cm).setActiveNetworkInfo(network);
		// Returning through restart, start and resume with a network must schedule the handoff
		// again, so MainActivity starts 2100 ms later.
		controller.restart().start().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		Intent main = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
	}
}
