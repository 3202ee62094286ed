/*
 * Stand-in for the org.cherry.persistence ORM (an outside library that is not served): a query of
 * one entity class. Its Restrictions are joined with AND, each on the column of the named field,
 * with the value bound as a ? parameter; rows come in table order.
 */
package org.cherry.persistence;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import org.cherry.persistence.criterion.Criterion;
import org.cherry.persistence.log.LoggerManager;

import java.util.ArrayList;
import java.util.List;

public class Criteria {
	private final EntityMapping mMapping;
	private final SQLiteDatabase mDatabase;
	private final List<Criterion> mCriterions = new ArrayList<Criterion>();
	private int mMaxResults = -1;

	Criteria(EntityMapping mapping, SQLiteDatabase database) {
		mMapping = mapping;
		mDatabase = database;
	}

	public Criteria add(Criterion criterion) {
		mCriterions.add(criterion);
		return this;
	}

	public Criteria setMaxResults(int maxResults) {
		mMaxResults = maxResults;
		return this;
	}

	/** The matching entities (an empty list when none). */
	@SuppressWarnings("rawtypes")
	public List list() {
		return query(mMaxResults);
	}

	/**
	 * The one matching entity, or null when none.
	 *
	 * @throws IllegalStateException when more than one row matches
	 */
	public Object uniqueResult() {
		List<Object> result = query(mMaxResults >= 0 && mMaxResults < 2 ? mMaxResults : 2);
		if (result.isEmpty()) {
			return null;
		}
		if (result.size() > 1) {
			throw new IllegalStateException("more than one " + mMapping.entityClass.getName() + " matches");
		}
		return result.get(0);
	}

	private List<Object> query(int limit) {
		StringBuilder sql = new StringBuilder("SELECT ");
		for (int i = 0; i < mMapping.properties.size(); i++) {
			if (i > 0) {
				sql.append(", ");
			}
			sql.append(mMapping.properties.get(i).column);
		}
		sql.append(" FROM ").append(mMapping.table);
		final List<Object> args = new ArrayList<Object>();
		for (int i = 0; i < mCriterions.size(); i++) {
			Criterion c = mCriterions.get(i);
			sql.append(i == 0 ? " WHERE " : " AND ");
			sql.append(mMapping.columnOf(c.getPropertyName())).append(' ').append(c.getOperator()).append(" ?");
			args.add(c.getValue());
		}
		if (limit >= 0) {
			sql.append(" LIMIT ").append(limit);
		}
		LoggerManager.getInstance().print(android.util.Log.DEBUG, SessionFactory.TAG, sql + " " + args);
		// The factory binds each value with its own type (numbers as numbers, null as NULL).
		Cursor cursor = mDatabase.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
				for (int i = 0; i < args.size(); i++) {
					bind(query, i + 1, args.get(i));
				}
				return new SQLiteCursor(driver, editTable, query);
			}
		}, sql.toString(), null, mMapping.table);
		List<Object> result = new ArrayList<Object>();
		try {
			while (cursor.moveToNext()) {
				result.add(mMapping.fromCursor(cursor));
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	private static void bind(SQLiteQuery query, int index, Object value) {
		if (value == null) {
			query.bindNull(index);
		} else if (value instanceof Boolean) {
			query.bindLong(index, ((Boolean) value) ? 1 : 0);
		} else if (value instanceof Float || value instanceof Double) {
			query.bindDouble(index, ((Number) value).doubleValue());
		} else if (value instanceof Number) {
			query.bindLong(index, ((Number) value).longValue());
		} else if (value instanceof byte[]) {
			query.bindBlob(index, (byte[]) value);
		} else {
			query.bindString(index, value.toString());
		}
	}
}
