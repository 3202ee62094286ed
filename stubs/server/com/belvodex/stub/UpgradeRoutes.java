/*
 * Stub server routes, part of the stub server's stand-in for the app's servers:
 * servertime and upgrade (api.upgrade.example) and the APK it offers, keylist and its config files
 * (api.confhost.example), the crash log upload (feedback.crashlog.example). Answers are computed
 * from stubs/data/upgrade.json and the request. The upgrade answer is XOR-coded as the app's
 * UpgradeHelper expects it, the config files are encrypted with the app's config file scheme
 * (SecurityUtils), and the APK is a small real package built with aapt from the offered version and
 * signed with the build's debug key (DebugKey).
 */
package com.belvodex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

class UpgradeRoutes implements StubServer.Routes {
	/** Mixed into the upgrade key by the app (the protocol's constant). */
	private static final String REGULAR = "0Com1TV2Zhushou3Qihoo4";
	/** The config file key of the app's SecurityUtils scheme. */
	private static final String DES_KEY = "tvboxcfg";
	private static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

	private final JsonObject mData = StubServer.data("upgrade.json");
	private final List<String> mIssuedTimes = new ArrayList<>();
	private byte[] mApk;

	@Override
	public void register(StubServer server) {
		try {
			// Made with the server, as a real server holds its package before the app asks.
			apk(mData.getAsJsonObject("upgrade"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		server.on("api.upgrade.example", "/tvbox/servertime", request -> {
			String t = String.valueOf(System.currentTimeMillis() / 1000);
			synchronized (mIssuedTimes) {
				mIssuedTimes.add(t);
			}
			JsonObject body = new JsonObject();
			body.addProperty("t", t);
			return StubServer.Response.text(StubServer.signed(body.toString()));
		});
		server.on("api.upgrade.example", "/tvbox/upgrade", this::upgrade);
		server.on("api.upgrade.example", "/tvbox/apk/*", request -> {
			JsonObject offer = mData.getAsJsonObject("upgrade");
			if (!request.path.endsWith("/" + offer.get("file").getAsString())) {
				return StubServer.Response.status(404);
			}
			return StubServer.Response.bytes("application/vnd.android.package-archive", apk(offer));
		});
		server.on("api.confhost.example", "/tvbox/keylist", this::keylist);
		server.on("api.confhost.example", "/tvbox/conf/*", request -> {
			String name = request.path.substring(request.path.lastIndexOf('/') + 1);
			JsonElement lines = mData.getAsJsonObject("keylist").getAsJsonObject("files").get(name);
			return lines == null ? StubServer.Response.status(404)
					: StubServer.Response.bytes("application/octet-stream", confFile(lines.getAsJsonArray()));
		});
		server.on("feedback.crashlog.example", "/intf/UploadAction", this::crashLog);
	}

	/** The offered update, XOR-coded with the key of the product and version the app sent. */
	private StubServer.Response upgrade(StubServer.Request request) throws Exception {
		String product = request.headers.getFirst("x-product");
		String version = request.headers.getFirst("x-version");
		String stamp = request.headers.getFirst("x-timestamp");
		if (product == null || version == null || stamp == null || request.headers.getFirst("x-channel") == null) {
			return StubServer.Response.status(400);
		}
		String md5 = StubServer.md5((product + version + REGULAR).getBytes(StandardCharsets.UTF_8));
		JsonObject offer = mData.getAsJsonObject("upgrade");
		JsonObject body = new JsonObject();
		String t = issuedTime(stamp, md5.substring(0, 8));
		if (t == null) {
			body.addProperty("errno", "1002");
			body.addProperty("errmsg", "timestamp");
		} else if (!offer.get("product").getAsString().equals(product)) {
			body.addProperty("errno", "1001");
			body.addProperty("errmsg", "product");
		} else {
			byte[] apk = apk(offer);
			JsonObject info = new JsonObject();
			for (String key : new String[] { "version", "version_name", "title", "description", "mandatory", "prompt" }) {
				info.add(key, offer.get(key));
			}
			info.addProperty("url", "http://api.upgrade.example/tvbox/apk/" + offer.get("file").getAsString());
			info.addProperty("md5", StubServer.md5(apk));
			info.addProperty("size", String.valueOf(apk.length));
			body.addProperty("errno", "1000");
			body.addProperty("errmsg", "");
			body.add("updateinfo", info);
		}
		body.addProperty("t", t == null ? "" : t);
		return StubServer.Response.text(xor(body.toString(), md5.substring(24, 32)));
	}

	/** The servertime answer the app coded into x-timestamp, or null when it names none of them. */
	private String issuedTime(String stamp, String key) {
		synchronized (mIssuedTimes) {
			for (String t : mIssuedTimes) {
				if (xor(t, key).equals(stamp)) {
					return t;
				}
			}
		}
		return null;
	}

	/** Each 8-character block XOR the key XOR the block's 8-digit number (counted from 1). */
	private static String xor(String text, String key) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char blockKey = (char) (String.format("%08d", i / 8 + 1).charAt(i % 8) ^ key.charAt(i % 8));
			out.append((char) (text.charAt(i) ^ blockKey));
		}
		return out.toString();
	}

	/** The config list: each data file with the MD5 of its encrypted form and its link. */
	private StubServer.Response keylist(StubServer.Request request) throws Exception {
		if (request.param("ichannel", "").isEmpty()) {
			return StubServer.Response.status(400);
		}
		JsonObject conf = mData.getAsJsonObject("keylist");
		JsonArray list = new JsonArray();
		for (Map.Entry<String, JsonElement> file : conf.getAsJsonObject("files").entrySet()) {
			JsonObject item = new JsonObject();
			item.addProperty("name", file.getKey());
			item.addProperty("md5", StubServer.md5(confFile(file.getValue().getAsJsonArray())));
			item.addProperty("link", "http://api.confhost.example/tvbox/conf/" + file.getKey());
			list.add(item);
		}
		JsonObject body = new JsonObject();
		body.add("filelist", list);
		body.add("liveswitch", conf.get("liveswitch"));
		body.add("timestamp", conf.get("timestamp"));
		return StubServer.Response.text(StubServer.signed(body.toString()));
	}

	/** A config file: its lines, DES/ECB/PKCS5-encrypted under the app's key, as Base64. */
	private static byte[] confFile(JsonArray lines) throws Exception {
		StringBuilder text = new StringBuilder();
		for (JsonElement line : lines) {
			text.append(line.getAsString()).append('\n');
		}
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8))));
		return Base64.getEncoder().encode(cipher.doFinal(text.toString().getBytes(StandardCharsets.UTF_8)));
	}

	/** Runs a build tool; its output is the error when it fails. */
	static void run(String... command) throws Exception {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (process.waitFor() != 0) {
			throw new IllegalStateException(command[0] + ": " + output);
		}
	}

	/** A small package of the offered version, made once (when the routes register) with aapt and signed with the debug key. */
	private synchronized byte[] apk(JsonObject offer) throws Exception {
		if (mApk == null) {
			Path dir = Files.createTempDirectory("stub-upgrade");
			Path manifest = dir.resolve("AndroidManifest.xml");
			Path apk = dir.resolve(offer.get("file").getAsString());
			Files.writeString(manifest, "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
					+ offer.get("package").getAsString() + "\" android:versionCode=\"" + offer.get("version").getAsString()
					+ "\" android:versionName=\"" + offer.get("version_name").getAsString() + "\">\n"
					+ "    <application android:label=\"" + offer.get("title").getAsString() + "\" />\n</manifest>\n");
			run("aapt", "package", "-f", "-M", manifest.toString(), "-I", FRAMEWORK, "-F", apk.toString());
			run("apksigner", "sign", "--ks", DebugKey.keystore().toString(), "--ks-pass", "pass:" + DebugKey.PASSWORD,
					"--ks-key-alias", DebugKey.ALIAS, "--v4-signing-enabled", "false", apk.toString());
			mApk = Files.readAllBytes(apk);
		}
		return mApk;
	}

	/** Takes a gzip-compressed crash log and records it; anything else is refused. */
	private StubServer.Response crashLog(StubServer.Request request) throws Exception {
		if (!"POST".equals(request.method) || request.body.length < 2 || (request.body[0] & 0xff) != 0x1f
				|| (request.body[1] & 0xff) != 0x8b) {
			return StubServer.Response.status(400);
		}
		String log;
		try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(request.body))) {
			log = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		if (log.isEmpty()) {
			return StubServer.Response.status(400);
		}
		System.out.println("[stub] crash log from mid=" + request.param("mid", "") + " Version="
				+ request.param("Version", "") + ": " + log.split("\n").length + " lines");
		return StubServer.Response.text("ok");
	}
}
