/*
 * Stand-in for the org.cherry.persistence ORM (an outside library that is not served): holds the
 * mapping of each registered entity class and the database; with auto-update on it creates each
 * missing table and adds the columns a table lacks.
 */
package org.cherry.persistence;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.cherry.persistence.log.LoggerManager;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SessionFactory {
	static final String TAG = "persistence";

	private final SQLiteDatabase mDatabase;
	private final Map<Class<?>, EntityMapping> mMappings = new LinkedHashMap<Class<?>, EntityMapping>();

	public SessionFactory(SQLiteDatabase database, List<Class<?>> entityClasses, boolean autoUpdateSchema) {
		mDatabase = database;
		for (Class<?> c : entityClasses) {
			mMappings.put(c, new EntityMapping(c));
		}
		if (autoUpdateSchema) {
			for (EntityMapping m : mMappings.values()) {
				updateSchema(m);
			}
		}
	}

	public Session openSession() {
		return new Session(this, mDatabase);
	}

	EntityMapping getMapping(Class<?> entityClass) {
		EntityMapping m = mMappings.get(entityClass);
		if (m == null) {
			throw new IllegalArgumentException("not a registered entity: " + entityClass.getName());
		}
		return m;
	}

	private void updateSchema(EntityMapping m) {
		Set<String> existing = new HashSet<String>();
		Cursor c = mDatabase.rawQuery("PRAGMA table_info(" + m.table + ")", null);
		try {
			int nameIndex = c.getColumnIndexOrThrow("name");
			while (c.moveToNext()) {
				existing.add(c.getString(nameIndex).toLowerCase(Locale.ROOT));
			}
		} finally {
			c.close();
		}
		if (existing.isEmpty()) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(m.table).append(" (");
			for (int i = 0; i < m.properties.size(); i++) {
				if (i > 0) {
					sql.append(", ");
				}
				sql.append(m.columnDefinition(m.properties.get(i)));
			}
			sql.append(")");
			execSQL(sql.toString());
			return;
		}
		for (EntityMapping.Property p : m.properties) {
			if (!existing.contains(p.column.toLowerCase(Locale.ROOT))) {
				// SQLite cannot add a key column to an existing table: a missing id is added plain.
				execSQL("ALTER TABLE " + m.table + " ADD COLUMN " + p.column + " " + p.sqlType);
			}
		}
	}

	private void execSQL(String sql) {
		LoggerManager.getInstance().print(android.util.Log.INFO, TAG, sql);
		mDatabase.execSQL(sql);
	}
}
