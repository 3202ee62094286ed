/*
 * Stand-in for the cocos2d-x game library loading: the game's native side is the small JNI library
 * built from stubs/native/game.c (libgame.so). A library can be bound to one class loader only, so a
 * second loader (another Robolectric sandbox) loads its own copy of the file. The library writes the
 * last call it got into lastCall.
 */
package org.cocos2dx.lib;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class GameLibrary {
	/** The last call the game's native side got, as text (set by the library). */
	public static volatile String lastCall;
	private static boolean sLoaded;

	private GameLibrary() {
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
