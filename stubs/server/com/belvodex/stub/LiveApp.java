/*
 * Stand-in for the external live app on the TV (not part of this project), for tests and the start:
 * install(app) registers its package as installed, with a launcher activity and its player service
 * (AIDL action com.aidl.player.serviceAgent), whose Player plays one channel and asks its own server
 * (the stub server, LiveRoutes) for that channel's programme.
 */
package com.belvodex.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.RemoteException;

import com.elinkway.tvlive2.aidlserver.Player;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.robolectric.shadows.ShadowPackageManager;

public class LiveApp extends Player.Stub {
	public static final String PACKAGE = "com.elinkway.tvlive2.beta";
	public static final String SERVICE_ACTION = "com.aidl.player.serviceAgent";

	private volatile String mChannel = "CCTV-1";

	/** Makes the live app installed: its package, launcher activity and player service. */
	public static LiveApp install(Application app) {
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = PACKAGE;
		pm.installPackage(info);
		ComponentName launcher = new ComponentName(PACKAGE, PACKAGE + ".SplashActivity");
		pm.addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(launcher, filter);
		LiveApp player = new LiveApp();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(SERVICE_ACTION).setPackage(PACKAGE),
				new ComponentName(PACKAGE, PACKAGE + ".PlayerService"), player);
		return player;
	}

	/** {"live":{"liveid","livename"},...}: plays the named channel. */
	@Override
	public void startPlay(String playJson) {
		JsonObject live = JsonParser.parseString(playJson).getAsJsonObject().getAsJsonObject("live");
		mChannel = live.get("livename").getAsString();
	}

	@Override
	public String getCurrentState() {
		return mChannel;
	}

	@Override
	public String requestProgram() throws RemoteException {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL("http://api.livetv.example/programme?channel="
					+ URLEncoder.encode(mChannel, StandardCharsets.UTF_8)).openConnection();
			try (InputStream in = conn.getInputStream()) {
				return new String(StubServer.readAll(in), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			throw new RemoteException(e.toString());
		}
	}
}
