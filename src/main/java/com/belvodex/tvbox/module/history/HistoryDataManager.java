/*
 * A stateless singleton that reads and writes watch-history records through the persistence
 * session obtained from the application object. Lookups filter on video id, optionally narrowed by
 * site, reference URL or update info, and return at most one record. Updates delete the earlier
 * record for the same video id before saving the new one. Clearing everything bypasses the session
 * and runs a raw SQL delete on its underlying database connection.
 */
package com.belvodex.tvbox.module.history;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.belvodex.tvbox.TvApplication;
import com.belvodex.tvbox.model.HistoryItem;

import org.cherry.persistence.Criteria;
import org.cherry.persistence.Session;
import org.cherry.persistence.criterion.Restrictions;

public class HistoryDataManager {
	
	
	private static final HistoryDataManager INSTANCE = new HistoryDataManager();
	
	public static HistoryDataManager getInstance(){
		return INSTANCE;
	}
	
	/**
	 * Matches on videoId alone and caps the query at one row, so if several records share the id,
	 * only one is returned.
	 */
	public HistoryItem queryHistoryRecordById(String id){
		Session session = getSession();
		Criteria criteria = session.createCriteria(HistoryItem.class);
		criteria.add(Restrictions.eq("videoId", id));
		criteria.setMaxResults(1);
		HistoryItem item = (HistoryItem) criteria.uniqueResult();
		return item;
		
	}
	
	/**
	 * The site and refurl filters are added only when non-empty, so passing null or "" for either
	 * widens the match to any value of that column.
	 */
	public HistoryItem queryHistoryRecordByIdAndSiteAndRefUrl(String id,String site,String refurl){
		Session session = getSession();
		Criteria criteria = session.createCriteria(HistoryItem.class);
		criteria.add(Restrictions.eq("videoId", id));
		if(!TextUtils.isEmpty(site)){
		  criteria.add(Restrictions.eq("site", site));
		}
		if(!TextUtils.isEmpty(refurl)){
		  criteria.add(Restrictions.eq("refurl", refurl));
		}
		criteria.setMaxResults(1);
		HistoryItem item = (HistoryItem) criteria.uniqueResult();
		return item;
		
	}

	/**
	 * Unlike the site and refurl filters, the upinfo restriction is always added, whatever value
	 * is passed.
	 */
	public HistoryItem queryHistoryRecordByIdAndUpinfo(String id,String upinfo) {
		Session session = getSession();
		Criteria criteria = session.createCriteria(HistoryItem.class);
		criteria.add(Restrictions.eq("videoId", id));
		criteria.add(Restrictions.eq("upinfo", upinfo));
		criteria.setMaxResults(1);
		HistoryItem item = (HistoryItem) criteria.uniqueResult();
		return item;
	}

	/**
	 * The old record is found by video id only, ignoring site and refurl, and is deleted before
	 * the new item is saved. At most one earlier row is removed per call. A null item does
	 * nothing.
	 */
	public void updateHistoryRecord(HistoryItem item) {
		if(item != null) {
			HistoryItem oldItem = queryHistoryRecordById(item.getVideoId());
			Session session = getSession();
			if(oldItem != null) {
				session.delete(oldItem);
			}
			session.save(item);
		}
	}
	
	public void saveHistoryRecord(HistoryItem item) {
		Session session = getSession();
		session.save(item);
	}
	
	public void delHistoryRecord(HistoryItem item){
		Session session = getSession();
		session.delete(item);
	}

	/**
	 * Casts the session's connection to SQLiteDatabase and runs a raw delete. Any failure is
	 * printed and swallowed, so the caller gets no signal either way.
	 */
	public void delAllRecord() {
		Session session = getSession();
		try {
			SQLiteDatabase db = (SQLiteDatabase) session.getConnection();
			db.execSQL("delete from history_table");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private Session getSession(){
		return TvApplication.getInstance().getSession();
	}
	

}
