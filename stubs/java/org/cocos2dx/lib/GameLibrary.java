/*
 * Stand-in for the cocos2d-x game library loading: the game's native side is the small JNI library
 * built from stubs/native/game.c (libgame.so). A library can be bound to one class loader only, so a
 * second loader (another Robolectric sandbox) loads its own copy of the file. The library hands each
 * call it gets to called(): the last one is lastCall, and calls keeps them all in order.
 */
package org.cocos2dx.lib;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GameLibrary {
	/** The last call the game's native side got, as text (set by the library). */
	public static volatile String lastCall;
	/** Every call the game's native side got, in order. */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
	private static boolean sLoaded;

	private GameLibrary() {
	}

	/** Called by the library with each call it gets. */
	static void called(String call) {
		lastCall = call;
		calls.add(call);
	}

	private static String copyOf(String name) {
		try {
			for (String dir : System.getProperty("java.library.path").split(File.pathSeparator)) {
				File lib = new File(dir, name);
				if (lib.exists()) {
					File copy = File.createTempFile("libgame", ".so");
					copy.deleteOnExit();
					Files.copy(lib.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
					return copy.getAbsolutePath();
				}
			}
		} catch (java.io.IOException e) {
			throw new UnsatisfiedLinkError(e.toString());
		}
		throw new UnsatisfiedLinkError(name);
	}

	static synchronized void load() {
		if (sLoaded) {
			return;
		}
		try {
			System.loadLibrary("game");
		} catch (UnsatisfiedLinkError e) {
			if (!String.valueOf(e.getMessage()).contains("another class loader")) {
				throw e;
			}
			System.load(copyOf(System.mapLibraryName("game")));
		}
		sLoaded = true;
	}
}
