/*
 * Tests VideoPlayerActivity under Robolectric. The activity fetches the channel list from
 * tvlist.example on the stub server, plays each channel's sources through ShadowMediaPlayer and
 * answers remote keys. start() builds the activity and fires surfaceCreated itself. press() sends
 * a key down and up, then runs the main looper. Most checks then poll plays() and read the
 * activity's fields directly. The tests cover channel switching, the list error dialog, the saved
 * list, the last channel kept across starts, source fallback, volume and favourites stored through
 * SqlLiteHelp.
 */
package com.quadarex.videoplayer;

import static com.belvodex.tvbox.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.belvodex.stub.StubServer;
import com.google.gson.JsonArray;
import com.quadarex.bean.Channel;
import com.quadarex.database.SqlLiteHelp;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class VideoPlayerActivityTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		// MediaInfo(600_000, 0) gives every data source a 600,000 ms (ten-minute) duration and no
		// preparation delay, so any URL the player sets is accepted and prepares at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
	}

	private VideoPlayerActivity start() {
		VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class).setup().get();
		// The shadow's fake holder collects the callbacks that the activity registered for the
		// video view's surface.
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(activity.videoView))
				.getFakeSurfaceHolder();
		// Robolectric never creates a surface, so these callbacks only learn of one when the test
		// calls them here.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		return activity;
	}

	/** The channel is chosen and its source prepared and playing (the loading view is gone). */
	private static boolean plays(VideoPlayerActivity activity, String title) {
		return title.equals(activity.channelTitle) && activity.loadingView.getVisibility() == View.GONE
				&& activity.videoView.isPlaying();
	}

	private static void press(VideoPlayerActivity activity, int keyCode) throws Exception {
		// Both halves are sent so that a handler acting on either down or up sees the key; idle
		// then runs what the keys posted to the main looper.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loadsTheListAndPlaysTheFirstChannel() throws Exception {
		VideoPlayerActivity activity = start();
		waitFor(() -> plays(activity, "山海行动"));
		assertEquals("http://tvlist.example/live/1001/hd.m3u8", activity.playUrl);
	}

	@Test
	public void downUpAndDigitsChangeTheChannel() throws Exception {
		VideoPlayerActivity activity = start();
		// Keys are pressed only after the controller has hidden again, here and in the other key
		// tests.
		waitFor(() -> plays(activity, "山海行动") && !activity.controller.isShowing());
		// The last title is read from the same catalog.json that the stub server serves, so the
		// test follows that data.
		JsonArray channels = StubServer.data("catalog.json").getAsJsonArray("videos");
		String last = channels.get(channels.size() - 1).getAsJsonObject().get("title").getAsString();
		// DOWN from the first channel wraps to the last, and UP from the last wraps back to the
		// first, so UP steps forward through the list.
		press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
		waitFor(() -> plays(activity, last));
		press(activity, KeyEvent.KEYCODE_DPAD_UP);
		waitFor(() -> plays(activity, "山海行动"));
		press(activity, KeyEvent.KEYCODE_7);
		waitFor(() -> plays(activity, "锦衣少年"));
		assertEquals("http://tvlist.example/live/2003/hd.m3u8", activity.playUrl);
	}

	@Test
	public void showsTheNetworkErrorDialogWhenTheListCantBeHad() throws Exception {
		server.override("tvlist.example", "/interfacep2p.php", request -> StubServer.Response.status(500));
		start();
		// The dialog appears only after the failed request returns, so the test polls until it is
		// showing.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		TextView title = ShadowDialog.getLatestDialog().findViewById(
				RuntimeEnvironment.getApplication().getResources().getIdentifier("tv_dialog_title", "id", "com.belvodex.tvbox"));
		assertEquals("频道列表获取失败，是否重试？", title.getText().toString());
	}

	@Test
	public void nextStartPlaysFromTheSavedListWithoutTheHost() throws Exception {
		VideoPlayerActivity first = start();
		// The first start must both play and write a non-empty qipotv/7potv.xml under its files
		// directory before the endpoint is made to fail.
		waitFor(() -> first.videoView.isPlaying() && new File(first.getFilesDir(), "qipotv/7potv.xml").length() > 0);
		server.override("tvlist.example", "/interfacep2p.php", request -> StubServer.Response.status(500));
		VideoPlayerActivity second = start();
		// With the list endpoint failing, the second start can only reach the first channel
		// through that saved file.
		waitFor(() -> plays(second, "山海行动"));
	}

	@Test
	public void backTwiceExitsAndTheNextStartPlaysTheLastChannel() throws Exception {
		VideoPlayerActivity first = start();
		waitFor(() -> plays(first, "山海行动") && !first.controller.isShowing());
		press(first, KeyEvent.KEYCODE_DPAD_UP);
		waitFor(() -> plays(first, "快递奇遇记"));
		// Two BACK presses finish the activity, and the next start resumes 快递奇遇记, the channel
		// played last.
		press(first, KeyEvent.KEYCODE_BACK);
		press(first, KeyEvent.KEYCODE_BACK);
		assertTrue(first.isFinishing());
		VideoPlayerActivity second = start();
		waitFor(() -> plays(second, "快递奇遇记"));
	}

	@Test
	public void aFailingSourceFallsBackToTheNextOne() throws Exception {
		// setDataSource for channel 1001's hd URL throws this IOException, so the player must move
		// on to the same channel's sd URL.
		ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				Uri.parse("http://tvlist.example/live/1001/hd.m3u8")), new IOException("unreachable"));
		VideoPlayerActivity activity = start();
		waitFor(() -> plays(activity, "山海行动"));
		assertEquals("http://tvlist.example/live/1001/sd.m3u8", activity.playUrl);
	}

	@Test
	public void volumeDownLowersTheVolume() throws Exception {
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// The music stream starts at 5 (flags 0, so no volume UI), and one VOLUME_DOWN must leave
		// it at 4.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		VideoPlayerActivity activity = start();
		waitFor(() -> plays(activity, "山海行动") && !activity.controller.isShowing());
		press(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void collectKeepsTheChannelInTheDatabaseAndItsMenu() throws Exception {
		VideoPlayerActivity activity = start();
		waitFor(() -> plays(activity, "山海行动") && !activity.controller.isShowing());
		// MENU opens the panel that holds the collect button, whose id is looked up by name in the
		// activity's package.
		press(activity, KeyEvent.KEYCODE_MENU);
		activity.findViewById(activity.getResources().getIdentifier("collect", "id", activity.getPackageName())).performClick();
		assertEquals("山海行动", ((Channel) new SqlLiteHelp(activity).select().get(0)).title);
		VideoPlayerActivity next = start();
		// A new activity fills channelsByMenu, and its entry 99 holds the favourites with the
		// collected channel first.
		waitFor(() -> next.channelsByMenu != null);
		assertEquals("山海行动", next.channelsByMenu.get(99).get(0).title);
	}

	@Test
	public void thePanelsCollectButtonFollowsTheCurrentChannel() throws Exception {
		VideoPlayerActivity activity = start();
		waitFor(() -> plays(activity, "山海行动") && !activity.controller.isShowing());
		press(activity, KeyEvent.KEYCODE_MENU);
		TextView collect = activity.findViewById(activity.getResources().getIdentifier("collect", "id", activity.getPackageName()));
		collect.performClick();
		// The label follows the current channel: it reads 取消收藏 after the click, and 添加收藏 after
		// moving to an uncollected channel and reopening the menu.
		assertEquals("取消收藏", collect.getText().toString());
		waitFor(() -> !activity.controller.isShowing());
		press(activity, KeyEvent.KEYCODE_DPAD_UP);
		waitFor(() -> plays(activity, "快递奇遇记") && !activity.controller.isShowing());
		press(activity, KeyEvent.KEYCODE_MENU);
		assertEquals("添加收藏", collect.getText().toString());
	}

	@Test
	public void unfavouritingTheFirstFavouriteWhileItPlaysKeepsThePanelAndNextChannelWorking() throws Exception {
		VideoPlayerActivity activity = start();
		waitFor(() -> plays(activity, "山海行动") && !activity.controller.isShowing());
		TextView collect = activity.findViewById(activity.getResources().getIdentifier("collect", "id", activity.getPackageName()));
		press(activity, KeyEvent.KEYCODE_DPAD_UP);
		waitFor(() -> plays(activity, "快递奇遇记") && !activity.controller.isShowing());
		press(activity, KeyEvent.KEYCODE_MENU);
		// 快递奇遇记 is collected first and 山海行动 second, so the favourites menu then holds both.
		collect.performClick();
		waitFor(() -> !activity.controller.isShowing());
		press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
		waitFor(() -> plays(activity, "山海行动") && !activity.controller.isShowing());
		press(activity, KeyEvent.KEYCODE_MENU);
		collect.performClick();
		waitFor(() -> !activity.controller.isShowing());
		// the favourites, the last menu, are 快递奇遇记 and 山海行动: down twice reaches the first of them
		press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
		waitFor(() -> plays(activity, "山海行动") && !activity.controller.isShowing());
		press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
		waitFor(() -> plays(activity, "快递奇遇记") && !activity.controller.isShowing());
		press(activity, KeyEvent.KEYCODE_MENU);
		// 快递奇遇记 is unfavourited while it plays. showFunction then reopens the panel directly, and
		// after it hides, UP must still reach 山海行动.
		collect.performClick();
		activity.controller.showFunction();
		waitFor(() -> !activity.controller.isShowing());
		press(activity, KeyEvent.KEYCODE_DPAD_UP);
		waitFor(() -> plays(activity, "山海行动") && !activity.controller.isShowing());
	}
}
