/*
 * The app's start under Robolectric, the stand-in for the TV and its remote (the host's part):
 * it starts the stub server, points the app's hosts at it, starts the manifest's launcher and the
 * activities and services the app starts, and plays the part of the cocos2d-x home's calls.
 * Steps (system property "steps", separated by '|'): key:NAME (a KEYCODE_ name, e.g. DPAD_DOWN),
 * wait:MS (runs the main looper clock), open:CLASS k=v;k=v (AppActivity.startActivityFromNative),
 * open:live, install:live (the external live app is on the TV), fail:HOST/PATH (that address
 * answers 500; leading ones hold from the launch on), crash: (an uncaught exception on an app
 * thread), shot:FILE.png. After each step
 * it prints the foreground activity, any open dialog, the texts on screen and the focused view.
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
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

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
	private StubServer mServer;
	private int mServed;
	private Toast mToast;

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
		noTouchMode();
		Application app = RuntimeEnvironment.getApplication();
		// The app on the TV was signed with the build's debug key.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { DebugKey.signature() };
		surfacesOnCreate(app);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		start(launch, -1);
		settle(500);
		mServer = server;
		print("start");
		for (String step : steps) {
			if (step.startsWith("fail:")) {
				fail(server, step);
			} else {
				step(step);
			}
			print(step);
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
		ShadowMediaPlayer.setMediaInfoProvider(source -> mediaInfo());
	}

	/** What a device decodes from a stream: 10 minutes of 1280x720 video. */
	public static ShadowMediaPlayer.MediaInfo mediaInfo() {
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(600_000, 200);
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
		case "install":
			LiveApp.install(RuntimeEnvironment.getApplication());
			break;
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

	private void key(int code) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (inFront(dialog)) {
			if (!dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code))) {
				navigate(dialog.getWindow().getDecorView(), code);
			}
			dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			return;
		}
		Activity top = top();
		if (top != null) {
			if (!top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code))) {
				navigate(top.getWindow().getDecorView(), code);
			}
			top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		}
	}

	/** Moves the focus as the device's window does with a direction key that no view took. */
	private static void navigate(View root, int code) {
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

	/** Runs the main looper for ms of its clock, letting background threads answer meanwhile. */
	private void settle(long ms) throws Exception {
		for (long done = 0; done < ms; done += 50) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			follow();
		}
		shadowOf(Looper.getMainLooper()).idle();
		follow();
	}

	/** Starts what the app asked to start and closes what finished. */
	private void follow() {
		Application app = RuntimeEnvironment.getApplication();
		Activity top = top();
		ShadowActivity.IntentForResult forResult = top == null ? null : shadowOf(top).getNextStartedActivityForResult();
		Intent next = forResult != null ? forResult.intent : shadowOf(app).getNextStartedActivity();
		if (next != null) {
			// Robolectric lists every start twice, among the application's starts and among the
			// starts for result (request code -1 for a plain start): take it off both.
			if (forResult != null) {
				shadowOf(app).getNextStartedActivity();
			}
			start(next, forResult != null ? forResult.requestCode : -1);
			if (forResult == null) {
				shadowOf(top()).getNextStartedActivityForResult();
			}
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
			done.controller.pause().stop().destroy();
			System.out.println("finished: " + finished.getClass().getName());
			Running back = mStack.peek();
			if (back != null) {
				if (done.requestCode >= 0) {
					shadowOf(back.controller.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
							shadowOf(finished).getResultIntent());
				}
				back.controller.restart().resume();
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
			System.out.println("intent (outside the app): " + intent);
			return;
		}
		Running below = mStack.peek();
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

	private void print(String step) {
		Activity top = top();
		StringBuilder out = new StringBuilder("== " + step + "\nactivity: " + (top == null ? "none" : top.getClass().getName()));
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (inFront(dialog)) {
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
		Toast toast = ShadowToast.getLatestToast();
		if (toast != null && toast != mToast) {
			mToast = toast;
			out.append("\ntoast: ").append(toast.getView() != null ? texts(toast.getView()) : ShadowToast.getTextOfLatestToast());
		}
		if (top != null) {
			View root = top.getWindow().getDecorView();
			out.append("\ntexts: ").append(texts(root));
			View focus = root.findFocus();
			out.append("\nfocus: ").append(describe(focus));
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
		Dialog dialog = ShadowDialog.getLatestDialog();
		View root = inFront(dialog) ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("shot: " + file + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
	}
}
