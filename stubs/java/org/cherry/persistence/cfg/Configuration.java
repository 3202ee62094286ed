/*
 * Stand-in for the org.cherry.persistence ORM (an outside library that is not served): collects
 * the annotated entity classes and the SQLite database, and builds the SessionFactory over them.
 */
package org.cherry.persistence.cfg;

import android.database.sqlite.SQLiteDatabase;

import org.cherry.persistence.SessionFactory;

import java.util.ArrayList;
import java.util.List;

public class Configuration {
	private final List<Class<?>> mClasses = new ArrayList<Class<?>>();
	private final Settings mSettings = new Settings();
	private SQLiteDatabase mDatabase;

	public Configuration addAnnotatedClass(Class<?> entityClass) {
		if (!mClasses.contains(entityClass)) {
			mClasses.add(entityClass);
		}
		return this;
	}

	public Configuration setSQLiteDatabase(SQLiteDatabase database) {
		mDatabase = database;
		return this;
	}

	public Settings getSettings() {
		return mSettings;
	}

	public SessionFactory buildSessionFactory() {
		if (mDatabase == null) {
			throw new IllegalStateException("no SQLiteDatabase set");
		}
		return new SessionFactory(mDatabase, mClasses, mSettings.isAutoUpdateSchema());
	}
}
