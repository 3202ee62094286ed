/*
 * Stand-in for the org.cherry.persistence ORM (an outside library that is not served): saves and
 * deletes entities of the registered classes, makes Criteria queries and hands out the underlying
 * SQLiteDatabase and its transactions.
 */
package org.cherry.persistence;

import android.database.sqlite.SQLiteDatabase;

import org.cherry.persistence.log.LoggerManager;

public class Session {
	private final SessionFactory mFactory;
	private final SQLiteDatabase mDatabase;

	Session(SessionFactory factory, SQLiteDatabase database) {
		mFactory = factory;
		mDatabase = database;
	}

	/**
	 * Inserts entity as a new row. A generated (AUTO) id is left to the database and set back on
	 * the entity.
	 */
	public void save(Object entity) {
		EntityMapping m = mFactory.getMapping(entity.getClass());
		LoggerManager.getInstance().print(android.util.Log.DEBUG, SessionFactory.TAG, "insert into " + m.table);
		long rowId = mDatabase.insertOrThrow(m.table, null, m.toContentValues(entity));
		if (m.id != null && m.id.auto) {
			m.setId(entity, rowId);
		}
	}

	/** Deletes the row with entity's id. */
	public void delete(Object entity) {
		EntityMapping m = mFactory.getMapping(entity.getClass());
		if (m.id == null) {
			throw new IllegalArgumentException("no @Id in " + m.entityClass.getName());
		}
		Object id = m.get(m.id, entity);
		LoggerManager.getInstance().print(android.util.Log.DEBUG, SessionFactory.TAG,
				"delete from " + m.table + " where " + m.id.column + " = " + id);
		mDatabase.delete(m.table, m.id.column + " = ?", new String[] { String.valueOf(id) });
	}

	public Criteria createCriteria(Class<?> entityClass) {
		return new Criteria(mFactory.getMapping(entityClass), mDatabase);
	}

	/** The SQLiteDatabase the session works on. */
	public Object getConnection() {
		return mDatabase;
	}

	public void beginTransaction() {
		mDatabase.beginTransaction();
	}

	public void setTransactionSuccessful() {
		mDatabase.setTransactionSuccessful();
	}

	public void endTransaction() {
		mDatabase.endTransaction();
	}
}
