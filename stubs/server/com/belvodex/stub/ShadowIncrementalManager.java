/*
 * Part of the host's stand-in: the framework reads an APK's signing block through a
 * memory map wrapped in a buffer class the JVM keeps to itself, so under Robolectric every file is
 * read the other way the framework has, with plain reads, as it reads files on an incremental
 * file system. Registered in robolectric.properties.
 */
package com.belvodex.stub;

import java.io.FileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Reports every descriptor as incremental, while the framework checks the file's actual file
 * system.
 */
@Implements(className = "android.os.incremental.IncrementalManager", isInAndroidSdk = false)
public class ShadowIncrementalManager {
	@Implementation
	protected static boolean isIncrementalFileFd(FileDescriptor fd) {
		return true;
	}
}
