/*
 * Plays PlayInfo objects through PlayerActivity against the stub server and Robolectric's shadow
 * media players, the way DetailActivity hands them over. The create listener in setUp records
 * every media player the activity creates, and playing() waits until the newest one has the
 * expected data source and has started. run() and key() advance the main looper's clock, so
 * completions, stalls and delayed key handling happen in test time. Besides playback, the tests
 * cover the history saved on exit, the per-video ratio kept across episodes, source fallback, and
 * segmented sources played through the local HttpServer proxy, along with that server's own file
 * serving.
 */
package com.belvodex.tvbox.module.player;

import static com.belvodex.tvbox.Wait.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvodex.stub.AppStart;
import com.belvodex.stub.StubServer;
import com.belvodex.tvbox.R;
import com.belvodex.tvbox.model.DetailVideoSource;
import com.belvodex.tvbox.model.HistoryItem;
import com.belvodex.tvbox.model.PlayInfo;
import com.belvodex.tvbox.model.PlayVideoRadioItem;
import com.belvodex.tvbox.module.history.HistoryDataManager;
import com.evlarix.fqplayer.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
public class PlayerActivityTest {
	private static final String CDN = "http://cdn.videoportal.example/";
	private StubServer server;
	/**
	 * Entries are appended in creation order by the create listener, so the last entry is always
	 * the most recently created player; nothing removes entries within a test.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		// Both AppStart calls come before any activity is built, so their setup is in effect when
		// PlayerActivity is created.
		AppStart.play();
		AppStart.surfacesOnCreate(RuntimeEnvironment.getApplication());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	/** Episode n of the series 2001 on the given sites, as DetailActivity hands it over. */
	private static PlayInfo series(int episode, String... sites) {
		// Six episodes in all; every source reports upinfo 6 and an xstm address built from its
		// site name.
		PlayInfo info = new PlayInfo();
		info.setId("2001");
		info.setCate("2");
		info.setTitle("长安月");
		info.setTotalNum(6);
		info.setCurrentNum(episode);
		info.setDesc("第" + episode + "集");
		ArrayList<DetailVideoSource> list = new ArrayList<>();
		for (String site : sites) {
			DetailVideoSource source = new DetailVideoSource();
			source.setName(site);
			source.setSite(site);
			source.setUpinfo("6");
			source.setXstm("http://vod.videoportal.example/" + site + "/2001");
			list.add(source);
		}
		info.setSourceList(list);
		return info;
	}

	/**
	 * The PlayInfo travels as the "playInfo" extra, and setup() takes the activity through create,
	 * start and resume.
	 */
	private PlayerActivity open(PlayInfo info) {
		return Robolectric.buildActivity(PlayerActivity.class, new Intent().putExtra("playInfo", info)).setup().get();
	}

	private static void run(int seconds) {
		// The 95 * 60 + 1 used by the tests is 5,701 seconds, one second past a 95-minute episode,
		// which is enough for the completion to fire.
		for (int i = 0; i < seconds; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	/** Waits until the newest media player plays url. */
	private ShadowMediaPlayer playing(String url) throws InterruptedException {
		// Both the data source and the STARTED state are required, since a player is created and
		// given its source before it is prepared and started.
		waitFor(() -> !players.isEmpty() && DataSource.toDataSource(url).equals(last().getDataSource())
				&& last().getState() == ShadowMediaPlayer.State.STARTED);
		return last();
	}

	/** The local proxy's address of a segment of a sohu episode of 2001. */
	private static String sohuSegment(int episode, int segment) {
		// The real segment address and a user agent go in the query string; the port is read from
		// HttpServer on each call, so it follows whichever port the proxy got.
		return "http://127.0.0.1:" + HttpServer.getInstance().getLocalPort() + "/?realUrl=" + CDN + "sohu/2001/" + episode + "/" + segment
				+ ".flv&useragent=Mozilla/5.0";
	}

	private ShadowMediaPlayer last() {
		return players.get(players.size() - 1);
	}

	private static void key(PlayerActivity activity, int code) {
		// A full press is a down and an up; the 600 ms idle then lets handlers that act after a
		// short delay run before the test looks at the result.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	@Test
	public void episodePlaysAndTheNextFollowsAtCompletion() throws Exception {
		PlayerActivity activity = open(series(1, "youku"));
		playing(CDN + "youku/2001/1/0.mp4");
		// Episode 1 is requested as index=0, so the play-data index is one less than the episode
		// number.
		assertTrue(server.log().toString().contains("api.media-host.example/tvbox/getPlayData?id=2001&cat=2&site=youku&index=0"));
		assertEquals("长安月 第1集", ((TextView) activity.findViewById(R.id.player_video_title)).getText().toString());

		run(95 * 60 + 1);
		playing(CDN + "youku/2001/2/0.mp4");
		assertEquals("长安月 第2集", ((TextView) activity.findViewById(R.id.player_video_title)).getText().toString());
	}

	@Test
	public void aMissingNextEpisodeEndsThePlayer() throws Exception {
		PlayInfo info = series(1, "youku");
		// Marking episode 2 as lost on the only source leaves nothing to play after episode 1, so
		// the completion finishes the activity.
		info.getSourceList().get(0).setLost(new String[] { "2" });
		PlayerActivity activity = open(info);
		playing(CDN + "youku/2001/1/0.mp4");
		run(95 * 60 + 1);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void enterPausesAndRightSeeks() throws Exception {
		PlayerActivity activity = open(series(1, "youku"));
		ShadowMediaPlayer player = playing(CDN + "youku/2001/1/0.mp4");
		run(10);

		key(activity, KeyEvent.KEYCODE_ENTER);
		waitFor(() -> player.getState() == ShadowMediaPlayer.State.PAUSED);
		key(activity, KeyEvent.KEYCODE_ENTER);
		waitFor(() -> player.getState() == ShadowMediaPlayer.State.STARTED);

		// Two right presses must move the raw position at least 15,000 ms past where it was; only
		// the sum is checked, not the step per press.
		int before = player.getCurrentPositionRaw();
		key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		waitFor(() -> player.getCurrentPositionRaw() >= before + 15_000);
	}

	@Test
	public void exitSavesTheHistoryAndTheNextPlayOffersIt() throws Exception {
		PlayerActivity activity = open(series(2, "youku"));
		playing(CDN + "youku/2001/2/0.mp4");
		run(30);
		// The first back does not leave; only the second finishes the activity.
		key(activity, KeyEvent.KEYCODE_BACK);
		key(activity, KeyEvent.KEYCODE_BACK);
		assertTrue(activity.isFinishing());

		// The history row is looked up by video id and upinfo, here "2", the episode that was
		// playing. Thirty seconds of play must store at least 29,000 ms, which leaves a second of
		// slack.
		HistoryItem history = HistoryDataManager.getInstance().queryHistoryRecordByIdAndUpinfo("2001", "2");
		assertNotNull(history);
		assertTrue(Integer.parseInt(history.getPlaytimes()) >= 29_000);

		// With that history saved, opening the same episode again shows a dialog.
		open(series(2, "youku"));
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void menuListsSourcesEpisodesAndRatiosAndTheRatioIsKept() throws Exception {
		PlayerActivity activity = open(series(1, "youku", "tencent"));
		playing(CDN + "youku/2001/1/0.mp4");
		key(activity, KeyEvent.KEYCODE_MENU);
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		ListView sources = menu.findViewById(R.id.video_source_list_view);
		ListView episodes = menu.findViewById(R.id.episode_num_list_view);
		ListView ratios = menu.findViewById(R.id.play_proportion_list_view);
		// Two sources, six episodes from totalNum, and four ratio choices.
		assertEquals(2, sources.getAdapter().getCount());
		assertEquals(6, episodes.getAdapter().getCount());
		assertEquals(4, ratios.getAdapter().getCount());

		// Picking ratio position 2 closes the menu and stores 2 against the video id alone, which
		// is why episode 3 below opens with the menu showing 4:3.
		ratios.performItemClick(null, 2, 2);
		assertTrue(!menu.isShowing());
		PlayVideoRadioItem query = new PlayVideoRadioItem();
		query.setVideoId("2001");
		assertEquals(2, PlayRatioDataManager.getInstance().queryPlayRadioRecordByItem(query).getPlayVideoRadio());

		key(activity, KeyEvent.KEYCODE_BACK);
		key(activity, KeyEvent.KEYCODE_BACK);
		PlayerActivity again = open(series(3, "youku"));
		playing(CDN + "youku/2001/3/0.mp4");
		key(again, KeyEvent.KEYCODE_MENU);
		assertEquals("4:3", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.menu_play_proportion_textview)).getText().toString());
	}

	@Test
	public void aSourceThatFailsToResolveGivesWayToTheNext() throws Exception {
		PlayInfo film = series(1, "youku", "tencent");
		film.setId("1001");
		film.setCate("1");
		// The youku address points at an id the stub cannot resolve, so playback must move on to
		// tencent, whose film plays as an m3u8.
		film.getSourceList().get(0).setXstm("http://vod.videoportal.example/youku/9999");
		film.getSourceList().get(1).setXstm("http://vod.videoportal.example/tencent/1001");
		open(film);
		playing(CDN + "tencent/1001/1/0.m3u8");
	}

	@Test
	public void aStallShowsTheBufferViewAndIsReportedOnExit() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			ShadowMediaPlayer.MediaInfo info = AppStart.mediaInfo(source);
			// The underrun starts 5,000 ms into the media and lasts 3,000 ms, so after 6 seconds
			// the buffer view is showing and after 10 it is gone again.
			info.scheduleBufferUnderrunAtOffset(5_000, 3_000);
			return info;
		});
		PlayerActivity activity = open(series(1, "youku"));
		playing(CDN + "youku/2001/1/0.mp4");
		View buffer = activity.findViewById(R.id.loading_Page);
		run(6);
		assertEquals(View.VISIBLE, buffer.getVisibility());
		run(4);
		assertEquals(View.GONE, buffer.getVisibility());

		key(activity, KeyEvent.KEYCODE_BACK);
		key(activity, KeyEvent.KEYCODE_BACK);
		// On exit, a report request carrying e=4 must reach the stats host.
		waitFor(() -> server.log().stream().anyMatch(line -> line.contains("stats.example/report.html") && line.contains("&e=4")));
	}

	@Test
	public void segmentsArePlayedThroughTheLocalProxyAndTheirDurationsMakeTheTotal() throws Exception {
		PlayerActivity activity = open(series(1, "sohu"));
		playing("http://127.0.0.1:" + HttpServer.getInstance().getLocalPort()
				+ "/?realUrl=http://cdn.videoportal.example/sohu/2001/1/0.flv&useragent=Mozilla/5.0");
		// The seekbar's maximum is the sum of the segment durations, 95 minutes or 5,700,000 ms,
		// not the length of the first segment.
		waitFor(() -> ((SeekBar) activity.findViewById(R.id.player_play_progress_seekbar)).getMax() == 95 * 60 * 1000);
	}

	@Test
	public void theLocalServerServesACachedFileByteForByte() throws Exception {
		// Bytes 0 to 255 appear once each, so any dropped, reordered or re-encoded byte changes
		// the body.
		byte[] data = new byte[256];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "segment.bin");
		Files.write(file.toPath(), data);
		// raw socket: not through the JVM's proxy setting
		try (Socket socket = waitFor(() -> {
			// Returns null while the server is not accepting yet, so waitFor keeps retrying until
			// a connection is made.
			try {
				return new Socket("127.0.0.1", HttpServer.getInstance().getLocalPort());
			} catch (Exception e) {
				return null;
			}
		})) {
			// The cached file's path is passed as fileStream, and the request ends with the blank
			// line that closes the HTTP header.
			socket.getOutputStream().write(("GET /?fileStream=" + file.getPath() + " HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n").getBytes());
			// readAllBytes returns only when the server closes the connection, so the whole reply
			// is read.
			byte[] reply = socket.getInputStream().readAllBytes();
			// ISO-8859-1 maps each byte to one char, so the index of the header's closing blank
			// line is also its byte offset; adding 4 skips the CRLFCRLF to reach the body.
			int body = new String(reply, StandardCharsets.ISO_8859_1).indexOf("\r\n\r\n") + 4;
			assertTrue(new String(reply, 0, body, StandardCharsets.ISO_8859_1).contains("Content-Length: 256\r\n"));
			assertArrayEquals(data, Arrays.copyOfRange(reply, body, reply.length));
		}
	}

	@Test
	public void anXstmExtPairWithAnEmptyValueIsSentEmpty() throws Exception {
		PlayInfo info = series(1, "youku");
		// Here k has an empty value; the resolve request must still end with k= after the fp=vod
		// pair instead of dropping the pair.
		info.setXstmExt("vid=2001_1&k=");
		open(info);
		playing(CDN + "youku/2001/1/0.mp4");
		assertTrue(server.log().stream().anyMatch(line -> line.startsWith("GET vod.videoportal.example/youku/2001/1")
				&& line.endsWith("&fp=vod&vid=2001_1&k=")));
	}

	@Test
	public void aCloudSourceEndsThePlayerWhenItCompletes() throws Exception {
		PlayInfo film = series(1, "yunpan");
		film.setId("1005");
		film.setCate("1");
		// A yunpan source with a qid plays straight from the cloud address built from that qid,
		// and its completion finishes the player instead of moving to episode 2.
		film.getSourceList().get(0).setQid("yp1005");
		PlayerActivity activity = open(film);
		playing("http://pan.videoportal.example/play/yp1005.mp4");
		run(95 * 60 + 1);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theSurfaceGoingAwaySavesTheHistoryBeforeLeaving() throws Exception {
		PlayerActivity activity = open(series(3, "youku"));
		playing(CDN + "youku/2001/3/0.mp4");
		run(30);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.video_surface_display))
				.getFakeSurfaceHolder();
		// A copy of the callback list is iterated so that callbacks which unregister themselves in
		// surfaceDestroyed do not disturb the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceDestroyed(holder);
		}
		key(activity, KeyEvent.KEYCODE_BACK);
		key(activity, KeyEvent.KEYCODE_BACK);
		assertTrue(activity.isFinishing());

		// History must still hold at least 29,000 ms for episode 3, even though the surface was
		// destroyed before the back presses.
		HistoryItem history = HistoryDataManager.getInstance().queryHistoryRecordByIdAndUpinfo("2001", "3");
		assertNotNull(history);
		assertTrue(Integer.parseInt(history.getPlaytimes()) >= 29_000);
	}

	@Test
	public void leavingWhileTheNextSegmentPreparesReleasesIt() throws Exception {
		PlayerActivity activity = open(series(1, "sohu"));
		playing(sohuSegment(1, 0));
		// After 1,899 seconds of the first segment, the player has created the next segment's
		// media player. Only a key down for HOME is sent, then one second lets the activity react.
		run(1899);
		ShadowMediaPlayer next = waitFor(() -> DataSource.toDataSource(sohuSegment(1, 1)).equals(last().getDataSource()) ? last() : null);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
		run(1);
		// END means the next player, created but not yet playing, was released rather than left
		// behind.
		assertEquals(ShadowMediaPlayer.State.END, next.getState());
	}

	@Test
	public void aSeekIntoASegmentThatCannotBeOpenedPlaysOn() throws Exception {
		PlayerActivity activity = open(series(1, "sohu"));
		ShadowMediaPlayer player = playing(sohuSegment(1, 0));
		waitFor(() -> ((SeekBar) activity.findViewById(R.id.player_play_progress_seekbar)).getMax() == 95 * 60 * 1000);
		// Opening segment 1 now throws, and the seek to 2,000 seconds goes into that failing
		// segment; the player already started must stay STARTED.
		ShadowMediaPlayer.addException(DataSource.toDataSource(sohuSegment(1, 1)), new IOException());
		activity.seekTo(2000 * 1000);
		run(2);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
	}
}
