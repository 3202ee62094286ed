/*
 * Stores per-video screen-ratio choices as PlayVideoRadioItem records through the application's
 * persistence Session, accessed via one eagerly built singleton. The query and delete methods key
 * records by videoId when it is non-empty and by playUrl otherwise. An update deletes any existing
 * record with that key and then saves the given item. Deletes bypass the Session API and run SQL
 * directly on the underlying SQLiteDatabase table.
 */
package com.belvodex.tvbox.module.player;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.belvodex.tvbox.TvApplication;
import com.belvodex.tvbox.model.PlayVideoRadioItem;

import org.cherry.persistence.Criteria;
import org.cherry.persistence.Session;
import org.cherry.persistence.criterion.Restrictions;

/**
 * 播放切换屏比记录的数据管理
 */
public class PlayRatioDataManager {
    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final PlayRatioDataManager INSTANCE = new PlayRatioDataManager();

    public static PlayRatioDataManager getInstance() {
        return INSTANCE;
    }

    /**
     * 根据videoId或者playUrl查询record
     */
    public PlayVideoRadioItem queryPlayRadioRecordByItem(PlayVideoRadioItem item) {
        if (item == null) {
            return null;
        }
        Session session = getSession();
        Criteria criteria = session.createCriteria(PlayVideoRadioItem.class);
        // A non-empty videoId takes precedence; playUrl is only the fallback, so items with equal
        // playUrl but different videoIds match different records.
        if (!TextUtils.isEmpty(item.getVideoId())) {
            criteria.add(Restrictions.eq("videoId", item.getVideoId()));
        } else {
            criteria.add(Restrictions.eq("playUrl", item.getPlayUrl()));
        }
        // Caps the query at one row, so at most one record comes back even if duplicates were
        // saved.
        criteria.setMaxResults(1);
        return (PlayVideoRadioItem) criteria.uniqueResult();
    }

    /**
     * 保存播放屏比记录
     */
    public void savePlayRadioRecord(PlayVideoRadioItem item) {
        // Saves without checking for an existing record; updatePlayRadioRecordByItem is the path
        // that keeps one record per key.
        Session session = getSession();
        session.save(item);
    }

    /**
     * 更新播放屏比记录
     */
    public void updatePlayRadioRecordByItem(PlayVideoRadioItem item) {
        // A null item is ignored; otherwise the lookup uses the same videoId-or-playUrl rule, then
        // delete-then-save replaces the old record.
        if (item != null) {
            PlayVideoRadioItem uniqueObj = queryPlayRadioRecordByItem(item);
            Session session = getSession();
            if (uniqueObj != null) {
                session.delete(uniqueObj);
            }
            session.save(item);
        }
    }

    /**
     * 根据item，删除播放记录
     */
    public void delPlayRadioRecordByItem(PlayVideoRadioItem item) {
        Session session = getSession();
        try {
            // The session connection is cast to SQLiteDatabase; any exception here, including one
            // from a null item, is caught and only printed.
            SQLiteDatabase db = (SQLiteDatabase) session.getConnection();
            if (!TextUtils.isEmpty(item.getVideoId())) {
                db.delete("play_video_radio_table",
                        "videoId = ?", new String[]{item.getVideoId()});
            } else {
                db.delete("play_video_radio_table",
                        "playUrl = ?", new String[]{item.getPlayUrl()});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除全部记录
     */
    public void delAllRecord() {
        Session session = getSession();
        try {
            SQLiteDatabase db = (SQLiteDatabase) session.getConnection();
            // Clears every row of the table regardless of key, with failures printed rather than
            // thrown.
            db.execSQL("delete from play_video_radio_table");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Session getSession() {
        return TvApplication.getInstance().getSession();
    }
}
