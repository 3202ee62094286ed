/*
 * Stores and looks up favourited videos as CollectionItem rows, using the app-wide persistence
 * Session that TvApplication supplies, fetched again on every call. A single shared instance
 * serves all callers; lookups go by videoId, and contains, add and remove are thin layers over the
 * query, save and delete methods. delAllRecord bypasses the mapping and runs raw SQL against
 * collection_table.
 */
package com.belvodex.tvbox.module.collection;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belvodex.tvbox.TvApplication;
import com.belvodex.tvbox.model.CollectionItem;

import org.cherry.persistence.Criteria;
import org.cherry.persistence.Session;
import org.cherry.persistence.criterion.Restrictions;

public class CollectionDataManager {

	private static final CollectionDataManager INSTANCE = new CollectionDataManager();

	public static CollectionDataManager getInstance() {
		return INSTANCE;
	}

	public CollectionItem queryCollectRecordById(String videoId) {
		Session session = getSession();
		Criteria criteria = session.createCriteria(CollectionItem.class);
		// "videoId" here is the mapped field name, not a column name.
		criteria.add(Restrictions.eq("videoId", videoId));
		// Caps the query at one row, so if several rows share a videoId only one of them comes
		// back; contains treats a null result as absent.
		criteria.setMaxResults(1);
		CollectionItem result = (CollectionItem) criteria.uniqueResult();
		return result;
	}

	public void saveCollectRecord(CollectionItem entry) {
		Session session = getSession();
		session.save(entry);
	}

	public void delCollectRecord(CollectionItem record) {
		Session session = getSession();
		session.delete(record);
	}

	public void delAllRecord() {
		Session session = getSession();
		try {
			// The Session's connection is cast to SQLiteDatabase so the table can be emptied with
			// one statement; any failure, including that cast, is caught and printed, so the
			// caller is never told.
			SQLiteDatabase database = (SQLiteDatabase) session.getConnection();
			database.execSQL("delete from collection_table");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Nothing to open: every call takes the session from TvApplication. */
	public void init(Context context) {
	}

	/** Nothing to close, as for init. */
	public void release() {
	}

	public boolean contains(String videoId) {
		return queryCollectRecordById(videoId) != null;
	}

	public void add(CollectionItem item) {
		saveCollectRecord(item);
	}

	/** Deletes the stored record of the item's videoId. */
	public void remove(CollectionItem item) {
		// Reads the row back by videoId so the delete acts on the stored entity rather than on the
		// caller's object; when no row matches, nothing happens.
		CollectionItem stored = queryCollectRecordById(item.getVideoId());
		if (stored != null) {
			delCollectRecord(stored);
		}
	}

	private Session getSession() {
		return TvApplication.getInstance().getSession();
	}
}
