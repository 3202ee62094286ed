/*
 * Stand-in for the org.cherry.persistence ORM (an outside library that is not served): receives
 * the library's log output (level as in android.util.Log).
 */
package org.cherry.persistence.log;

public interface Log {
	void print(int level, String tag, String msg);
}
