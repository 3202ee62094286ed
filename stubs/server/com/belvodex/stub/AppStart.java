/*
 * The app's start under Robolectric, the stand-in for the TV and its remote (the host's part):
 * it starts the stub server, points the app's hosts at it, starts the manifest's launcher and the
 * activities and services the app starts, and plays the part of the cocos2d-x home's calls.
 * Steps (system property "steps", separated by '|'): key:NAME (a KEYCODE_ name, e.g. DPAD_DOWN, to
 * the front window), wait:MS (runs the main looper clock and the frames drawn meanwhile),
 * open:CLASS k=v;k=v (AppActivity.startActivityFromNative), open:live, toast:TEXT (NativeToast.show),
 * img:URL URL... (ImageLoaderHelper.display, one image node each), net:off / net:on (the TV's
 * connectivity broadcast), install:live (the external live app is installed, with the TV's
 * PACKAGE_ADDED broadcast), fail:HOST/PATH (that address answers 500, a PATH ending in * every path it starts; leading ones hold from the
 * launch on), crash: (an uncaught exception on an app thread), shot:FILE.png. After each step it
 * prints the foreground activity, any open dialog, the texts on screen, the focused view of the
 * front window, the playing media and the calls the app made into the game's native side.
 * Run: mvn -q test -Dtest=AppStart -Dsteps="wait:3000|open:...VideoListActivity channelId=64"
 */
package com.belvodex.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Service;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import org.cocos2dx.lib.GameLibrary;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	/** One running activity and the request code it was started with (-1: none). */
	private static class Running {
		final ActivityController<? extends Activity> controller;
		final int requestCode;

		Running(ActivityController<? extends Activity> controller, int requestCode) {
			this.controller = controller;
			this.requestCode = requestCode;
		}
	}

	private final Deque<Running> mStack = new ArrayDeque<>();
	private final List<ShadowMediaPlayer> mPlayers = new ArrayList<>();
	private StubServer mServer;
	private int mServed;
	private int mNativeCalls;
	private int mImages;
	private Toast mToast;
	/** The first activity: its shadow reads the starts for result, one list for all activities. */
	private Activity mLauncher;
	/** An activity of another app in front of the app's (the installer, the live app); null: none. */
	private Intent mOutside;

	@Test
	public void run() throws Exception {
		StubServer server = StubServer.start();
		List<String> steps = new ArrayList<>();
		for (String step : System.getProperty("steps", "").split("\\|")) {
			if (!step.trim().isEmpty()) {
				steps.add(step.trim());
			}
		}
		// Leading fail: steps hold from the launch on.
		while (!steps.isEmpty() && steps.get(0).startsWith("fail:")) {
			fail(server, steps.remove(0));
		}
		// The TV's storage is mounted, as on a device.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		play();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(shadow));
		noTouchMode();
		Application app = RuntimeEnvironment.getApplication();
		// The app on the TV was signed with the build's debug key.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { DebugKey.signature() };
		surfacesOnCreate(app);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("== start");
		start(launch, -1);
		mLauncher = top();
		settle(500);
		mServer = server;
		print();
		for (String step : steps) {
			System.out.println("== " + step);
			if (step.startsWith("fail:")) {
				fail(server, step);
			} else {
				step(step);
			}
			print();
		}
	}

	/** fail:HOST/PATH: that address answers 500 from now on, as a failing server would. */
	private static void fail(StubServer server, String step) {
		String address = step.substring("fail:".length());
		int slash = address.indexOf('/');
		server.override(address.substring(0, slash), address.substring(slash), request -> StubServer.Response.status(500));
	}

	/**
	 * Gives every data source a duration, as a device would decode one, and reports its video size
	 * when playback starts.
	 */
	public static void play() {
		ShadowMediaPlayer.setMediaInfoProvider(AppStart::mediaInfo);
	}

	/**
	 * What a device decodes from a stream: 1280x720 video as long as the stub server's answer made
	 * the medium (10 minutes where it gave no length). The player's local proxy names the medium in
	 * its realUrl parameter.
	 */
	public static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
		String url = ReflectionHelpers.<String>getField(source, "dataSource").replaceFirst(".*[?&]realUrl=([^&]*).*", "$1");
		Integer seconds = StubServer.mediumSeconds(url);
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(seconds == null ? 600_000 : seconds * 1000, 200);
		// One millisecond into playback, every medium reports a 1280x720 video whatever the stream
		// holds, where a device reports the size it decodes.
		info.scheduleEventAtOffset(1, (player, shadow) -> {
			MediaPlayer.OnVideoSizeChangedListener listener = ReflectionHelpers.getField(player, "mOnVideoSizeChangedListener");
			if (listener != null) {
				listener.onVideoSizeChanged(player, 1280, 720);
			}
		});
		return info;
	}

	/**
	 * Creates each activity's surfaces right after its onCreate, as the device's first traversal
	 * does before any answer from the network can arrive (Robolectric runs the looper between the
	 * lifecycle steps, and never creates a surface).
	 */
	public static void surfacesOnCreate(Application app) {
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityPostCreated(Activity activity, Bundle state) {
				surfaces(activity);
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle state) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	/** Creates the surfaces of the activity's shown SurfaceViews, as the device's window does. */
	public static void surfaces(Activity activity) {
		List<SurfaceView> found = new ArrayList<>();
		collectSurfaces(activity.getWindow().getDecorView(), found);
		for (SurfaceView view : found) {
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
			if (sCreated.add(holder)) {
				// Each holder gets surfaceCreated once and nothing more: a device window follows
				// it with surfaceChanged and calls surfaceDestroyed when the surface goes away,
				// and neither ever comes here.
				for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
					callback.surfaceCreated(holder);
				}
			}
		}
	}

	private static final Set<SurfaceHolder> sCreated = Collections.newSetFromMap(new WeakHashMap<>());

	private static void collectSurfaces(View view, List<SurfaceView> found) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof SurfaceView) {
			found.add((SurfaceView) view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectSurfaces(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	private void step(String step) throws Exception {
		String kind = step.substring(0, step.indexOf(':'));
		String arg = step.substring(step.indexOf(':') + 1);
		switch (kind) {
		case "wait":
			settle(Long.parseLong(arg));
			break;
		case "key":
			key(KeyEvent.keyCodeFromString("KEYCODE_" + arg));
			settle(300);
			break;
		case "open": {
			int space = arg.indexOf(' ');
			String name = space < 0 ? arg : arg.substring(0, space);
			String params = space < 0 ? "" : arg.substring(space + 1);
			Class.forName("com.belvodex.tvbox.AppActivity").getMethod("startActivityFromNative", String.class, String.class)
					.invoke(null, name, params);
			settle(1000);
			break;
		}
		case "toast":
			Class.forName("com.belvodex.tvbox.base.NativeToast").getMethod("show", String.class, int.class).invoke(null, arg,
					Toast.LENGTH_SHORT);
			settle(300);
			break;
		case "img":
			for (String url : arg.trim().split("\\s+")) {
				mImages++;
				Class.forName("com.belvodex.tvbox.imgloader.ImageLoaderHelper").getMethod("display", long.class, String.class, long.class)
						.invoke(null, mImages, url, mImages);
			}
			settle(1000);
			break;
		case "net": {
			// The TV's network goes off or comes back (on ethernet), and the TV broadcasts the change.
			Application app = RuntimeEnvironment.getApplication();
			shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo("on".equals(arg)
					? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true,
							NetworkInfo.State.CONNECTED)
					: null);
			// The broadcast carries no extras, unlike Android's, which carries the network info
			// and sets EXTRA_NO_CONNECTIVITY when no network is left.
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			settle(300);
			break;
		}
		case "install": {
			Application app = RuntimeEnvironment.getApplication();
			LiveApp.install(app);
			// This broadcast has no EXTRA_UID, which Android's PACKAGE_ADDED broadcast carries.
			app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", LiveApp.PACKAGE, null)));
			// An installer in front closes once it has installed.
			if (mOutside != null && "application/vnd.android.package-archive".equals(mOutside.getType())) {
				back();
			}
			settle(300);
			break;
		}
		case "crash": {
			// An uncaught exception on one of the app's threads, handed to the app's crash handler.
			Thread thread = new Thread(() -> {
				throw new IllegalStateException("crash raised by the start");
			}, "app-worker");
			thread.start();
			thread.join();
			break;
		}
		case "shot":
			shot(arg);
			break;
		default:
			throw new IllegalArgumentException(step);
		}
	}

	/** A showing dialog of the top activity (a dialog of an activity behind it is behind it too). */
	private boolean inFront(Dialog dialog) {
		if (dialog == null || !dialog.isShowing()) {
			return false;
		}
		android.content.Context context = dialog.getContext();
		while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
			context = ((android.content.ContextWrapper) context).getBaseContext();
		}
		return !(context instanceof Activity) || context == top();
	}

	/** The front window of the app: the newest showing dialog of the top activity, else its window. */
	private Window front() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (inFront(shown.get(i))) {
				return shown.get(i).getWindow();
			}
		}
		return top() == null ? null : top().getWindow();
	}

	/** A key goes to the front window; BACK leaves another app in front of the app's. */
	private void key(int code) {
		// While another app is in front, every key but BACK is dropped, where a device would hand
		// it to that app.
		if (mOutside != null) {
			if (code == KeyEvent.KEYCODE_BACK) {
				back();
			}
			return;
		}
		Window front = front();
		if (front != null) {
			if (!front.getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code))) {
				navigate(front.getDecorView(), code);
			}
			front.getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		}
	}

	/** The other app in front closes, and the app's top activity comes back. */
	private void back() {
		// No result comes back here: start() drops the request code of an outside activity, where
		// a device delivers RESULT_CANCELED to the activity that started it for result after BACK.
		mOutside = null;
		if (!mStack.isEmpty()) {
			mStack.peek().controller.restart().resume();
		}
	}

	/** Moves the focus as the device's window does with a direction key that no view took. */
	private static void navigate(View root, int code) {
		// Only the four DPAD keys move the focus; a device window also moves it forward or
		// backward on an unhandled TAB.
		int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
				: code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
		View focused = root.findFocus();
		if (direction == 0) {
			return;
		}
		if (focused == null) {
			root.restoreDefaultFocus();
			return;
		}
		View next = focused.focusSearch(direction);
		if (next != null) {
			next.requestFocus(direction);
		}
	}

	/** A TV has no touch mode: windows give the focus to their first focusable view. */
	private static void noTouchMode() throws Exception {
		((Instrumentation) Class.forName("androidx.test.platform.app.InstrumentationRegistry").getMethod("getInstrumentation").invoke(null))
				.setInTouchMode(false);
	}

	/**
	 * Runs the main looper for ms of its clock, letting background threads answer meanwhile, and
	 * draws a frame each 16 ms of it, as a TV does (a view that scrolls by a Scroller moves when drawn).
	 */
	private void settle(long ms) throws Exception {
		for (long done = 0; done < ms; done += 16) {
			Thread.sleep(3);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			follow();
			frame();
		}
		shadowOf(Looper.getMainLooper()).idle();
		follow();
	}

	/** Draws the top activity's windows, as the screen's frame does. */
	private void frame() {
		Activity top = top();
		if (top == null || mOutside != null) {
			return;
		}
		List<Window> windows = new ArrayList<>(List.of(top.getWindow()));
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (inFront(dialog)) {
				windows.add(dialog.getWindow());
			}
		}
		// Every window is drawn whole at each frame, invalidated or not, where a device draws only
		// after an invalidate.
		for (Window window : windows) {
			View root = window.getDecorView();
			Picture picture = new Picture();
			root.draw(picture.beginRecording(Math.max(1, root.getWidth()), Math.max(1, root.getHeight())));
			picture.endRecording();
		}
	}

	/** Starts what the app asked to start and closes what finished. */
	private void follow() {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric lists every start twice, among the application's starts and among the starts
		// for result (request code -1 for a plain start): take it off both.
		ShadowActivity.IntentForResult forResult = shadowOf(mLauncher).getNextStartedActivityForResult();
		if (forResult != null) {
			shadowOf(app).getNextStartedActivity();
			start(forResult.intent, forResult.requestCode);
		}
		if (top() != null) {
			surfaces(top());
		}
		Intent service = shadowOf(app).getNextStartedService();
		if (service != null && service.getComponent() != null) {
			startService(service);
		}
		while (top() != null && top().isFinishing()) {
			Running done = mStack.pop();
			Activity finished = done.controller.get();
			// The finished activity is destroyed before the one below gets its result and resumes;
			// on a device it is only paused first, and stopped and destroyed after the one below
			// has resumed.
			done.controller.pause().stop().destroy();
			System.out.println("finished: " + finished.getClass().getName());
			Running back = mStack.peek();
			if (back != null) {
				if (done.requestCode >= 0) {
					shadowOf(back.controller.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
							shadowOf(finished).getResultIntent());
				}
				if (mOutside == null) {
					back.controller.restart().resume();
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent, int requestCode) {
		Class<? extends Activity> cls = null;
		if (intent.getComponent() != null) {
			try {
				cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			} catch (ClassNotFoundException e) {
				cls = null;
			}
		}
		if (cls == null) {
			// Another app comes to the front: the app's top activity goes behind it.
			System.out.println("intent (outside the app): " + intent);
			if (mOutside == null && !mStack.isEmpty()) {
				mStack.peek().controller.pause().stop();
			}
			mOutside = intent;
			return;
		}
		// The app's activity comes in front of another app, if one was in front (the app's own is stopped).
		Running below = mOutside == null ? mStack.peek() : null;
		mOutside = null;
		if (below != null) {
			below.controller.pause();
		}
		mStack.push(new Running(Robolectric.buildActivity(cls, intent).setup(), requestCode));
		if (below != null) {
			below.controller.stop();
		}
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		try {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			// A new service instance is built on every start, always with start id 1, where a
			// device calls onStartCommand on the running instance with a rising start id.
			Robolectric.buildService(cls, intent).create().startCommand(0, 1);
			System.out.println("service started: " + cls.getName());
		} catch (Exception e) {
			System.out.println("service not started: " + intent + " " + e);
		}
	}

	private Activity top() {
		Running running = mStack.peek();
		return running == null ? null : running.controller.get();
	}

	private void print() {
		Activity top = mOutside != null ? null : top();
		StringBuilder out = new StringBuilder("activity: "
				+ (mOutside != null ? "outside the app: " + mOutside : top == null ? "none" : top.getClass().getName()));
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (top != null && inFront(dialog)) {
				out.append("\ndialog: ").append(dialog.getClass().getName()).append(" ").append(texts(dialog.getWindow().getDecorView()));
			}
		}
		List<String> served = mServer.log();
		for (String request : served.subList(Math.min(mServed, served.size()), served.size())) {
			if (!request.matches("(?i).*\\.(png|jpg)(\\?.*)?")) {
				out.append("\nserved: ").append(request);
			}
		}
		mServed = served.size();
		List<String> calls = new ArrayList<>(GameLibrary.calls);
		for (String call : calls.subList(Math.min(mNativeCalls, calls.size()), calls.size())) {
			out.append("\nnative: ").append(call);
		}
		mNativeCalls = calls.size();
		for (ShadowMediaPlayer player : mPlayers) {
			if (player.getState() == ShadowMediaPlayer.State.STARTED) {
				out.append("\nplaying: ").append(ReflectionHelpers.<String>getField(player.getDataSource(), "dataSource")).append(" at ")
						.append(player.getCurrentPositionRaw() / 1000).append(" s of ").append(player.getDurationRaw() / 1000).append(" s");
			}
		}
		Toast toast = ShadowToast.getLatestToast();
		if (toast != null && toast != mToast) {
			mToast = toast;
			out.append("\ntoast: ").append(toast.getView() != null ? texts(toast.getView()) : ShadowToast.getTextOfLatestToast());
		}
		if (top != null) {
			View root = top.getWindow().getDecorView();
			out.append("\ntexts: ").append(texts(root));
			out.append("\nfocus: ").append(describe(front().getDecorView().findFocus()));
		}
		System.out.println(out);
	}

	private static List<String> texts(View root) {
		List<String> found = new ArrayList<>();
		collect(root, found);
		return found;
	}

	private static void collect(View view, List<String> found) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				found.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), found);
			}
		}
	}

	private static String describe(View view) {
		if (view == null) {
			return "none";
		}
		String id = view.getId() > 0 ? String.valueOf(view.getId()) : "-";
		try {
			id = view.getResources().getResourceEntryName(view.getId());
		} catch (android.content.res.Resources.NotFoundException e) {
			// an id set in code (e.g. a list position), not a resource
		}
		return view.getClass().getSimpleName() + " #" + id + " " + texts(view);
	}

	private void shot(String file) throws Exception {
		View root = front().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("shot: " + file + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
	}
}
