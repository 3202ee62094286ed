/*
 * Serves queries only, over the app's SQLite database reached through TvApplication's session
 * connection. query maps the URI to a table code with URI_MATCHER and runs either a plain table
 * query or a hand-built SQL string. It then sets a notification URI on the cursor so observers of
 * that URI can be told to reload. Live-channel queries join each channel with the programme airing
 * at a given time and repeat favorite channels under the 'unkown' category; the category query
 * lists that category only when favorites exist.
 */
package com.belvodex.tvbox.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.belvodex.tvbox.TvApplication;

public class DataProvider extends ContentProvider {

    private static final String TAG = "DataProvider";

    public static final String AUTHORITY = "com.belvodex.tvbox";

    public static final String TABLE_COLLECTION = "collection_table";
    public static final String TABLE_HISTORY = "history_table";

    public static final String TABLE_LIVE_CATEGORY = "live_category";
    public static final String TABLE_LIVE_CHANNEL = "live_channel";
    public static final String TABLE_LIVE_EPG = "live_epg";
    public static final String TABLE_LB_CHANNEL = "lb_channel";
    public static final String TABLE_LB_EPG = "lb_epg";

    public static final String TABLE_VIDEO_RADIO = "play_video_radio_table";
    private static final int LIVE_CATEGORY = 0;
    private static final int LIVE_CHANNEL = 1;
    private static final int LB_CHANNEL = 2;
    private static final int HISTORY = 3;
    private static final int COLLECTION = 4;
    private static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);
    public static final Uri URI_LIVE_CATEGORY = Uri.withAppendedPath(BASE_URI, TABLE_LIVE_CATEGORY);
    public static final Uri URI_LIVE_CHANNEL = Uri.withAppendedPath(BASE_URI, TABLE_LIVE_CHANNEL);
    public static final Uri URI_LIVE_EPG = Uri.withAppendedPath(BASE_URI, TABLE_LIVE_EPG);
    public static final Uri URI_LB_CHANNEL = Uri.withAppendedPath(BASE_URI, TABLE_LB_CHANNEL);
    public static final Uri URI_LB_EPG = Uri.withAppendedPath(BASE_URI, TABLE_LB_EPG);
    public static final Uri URI_HISTORY = Uri.withAppendedPath(BASE_URI, TABLE_HISTORY);
    public static final Uri URI_COLLECTION = Uri.withAppendedPath(BASE_URI, TABLE_COLLECTION);


    /**
     * Only these five paths are routed. Any other path, including the EPG and video tables, yields
     * NO_MATCH and query returns null.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, TABLE_LIVE_CATEGORY, LIVE_CATEGORY);
        URI_MATCHER.addURI(AUTHORITY, TABLE_LIVE_CHANNEL, LIVE_CHANNEL);
        URI_MATCHER.addURI(AUTHORITY, TABLE_LB_CHANNEL, LB_CHANNEL);
        URI_MATCHER.addURI(AUTHORITY, TABLE_HISTORY, HISTORY);
        URI_MATCHER.addURI(AUTHORITY, TABLE_COLLECTION, COLLECTION);
    }

    @Override
    public boolean onCreate() {

        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // An unmatched URI or a null cursor falls through to the final return null.
        int type = URI_MATCHER.match(uri);
        switch (type) {
            case LIVE_CATEGORY: {
                SQLiteDatabase db = getSQLiteDatabase();
                // categories that have channels, plus the 'unkown' (favorites) category when any channel is a favorite
                String where = "(select count(*) from live_channel where live_channel.categoryid = live_category.categoryid) > 0";
                // selection, selectionArgs and sortOrder are ignored here; only projection is
                // used, in both halves.
                String query1 = SQLiteQueryBuilder.buildQueryString(false, TABLE_LIVE_CATEGORY, projection, where, null, null, null, null);
                String where2 = "(select count(*) from live_channel where favorite = '1')  > 0 and live_category.categoryid = 'unkown'";
                String query2 = SQLiteQueryBuilder.buildQueryString(false, TABLE_LIVE_CATEGORY, projection, where2, null, null, null, null);
                // UNION needs both halves to have the same columns, which holds because both use
                // the same projection, and it drops duplicate rows. The result is ordered by _id,
                // so _id must be among the projected columns when projection is not null.
                query1 = query2 + " UNION " + query1 + " order by _id";
                Cursor cursor = db.rawQuery(query1, null);
                if (cursor != null) {
                    cursor.setNotificationUri(getContext().getContentResolver(), URI_LIVE_CATEGORY);
                    return cursor;
                }
            }
            break;
            case LIVE_CHANNEL: {
                SQLiteDatabase db = getSQLiteDatabase();
                StringBuilder sb = new StringBuilder();
                sb.append("select ");
                SQLiteQueryBuilder.appendColumns(sb, projection);
                // Four ? placeholders appear, two per join subquery, so selectionArgs must hold
                // four values in order. Passing the same time t for each pair picks the programme
                // with starttime <= t < endtime: a programme spanning 100..200 matches t=150 but
                // not t=200. Channels with no such programme get a null title.
                sb.append(" from " + TABLE_LIVE_CHANNEL + " left join " +
                        "(select title,channelid from " + TABLE_LIVE_EPG + " where starttime<=? and endtime > ?) as " +
                        "live_epg on live_channel.name = live_epg.channelId ");
                // The first half takes favorite channels only, one row per name. union all keeps
                // those rows, so each favorite appears twice: once here and once in the full list
                // below.
                sb.append("Where favorite = 1" + " group by name ");
                sb.append(" union all ");
                sb.append(" select ");
                SQLiteQueryBuilder.appendColumns(sb, projection);
                sb.append(" from " + TABLE_LIVE_CHANNEL + " left join " +
                        "(select title,channelid from " + TABLE_LIVE_EPG + " where starttime<=? and endtime > ?) as " +
                        "live_epg on live_channel.name = live_epg.channelId ");
                String query = sb.toString();
                // favorite rows (first part of the union) are reported under the 'unkown' category
                query = query.replaceFirst("categoryId", "'unkown' as categoryId");
                Cursor cursor = db.rawQuery(query, selectionArgs);
                if (cursor != null) {
                    cursor.setNotificationUri(getContext().getContentResolver(), URI_LIVE_CHANNEL);
                    return cursor;
                }
            }
            break;
            case LB_CHANNEL: {
                SQLiteDatabase db = getSQLiteDatabase();
                StringBuilder sb = new StringBuilder();
                sb.append("select ");
                SQLiteQueryBuilder.appendColumns(sb, projection);
                sb.append(" from " + TABLE_LB_CHANNEL + " left join " +
                        "(select title,channelid from " + TABLE_LB_EPG + " where starttime<=? and endtime > ?) as " +
                        "lb_epg on lb_channel.channelid = lb_epg.channelid");
                String query = sb.toString();
                // selectionArgs must have at least one element. Its first value is bound to both
                // placeholders and any other elements are ignored.
                Cursor cursor = db.rawQuery(query, new String[]{selectionArgs[0], selectionArgs[0]});
                if (cursor != null) {
                    cursor.setNotificationUri(getContext().getContentResolver(), URI_LB_CHANNEL);
                    return cursor;
                }
            }
            break;
            case HISTORY: {
                SQLiteDatabase db = getSQLiteDatabase();
                // History and collection queries pass the caller's selection, arguments and sort
                // order straight to SQLiteDatabase.query.
                Cursor cursor = db.query(TABLE_HISTORY, projection, selection, selectionArgs, null, null, sortOrder);
                if (cursor != null) {
                    cursor.setNotificationUri(getContext().getContentResolver(), URI_HISTORY);
                    return cursor;
                }
            }
            break;
            case COLLECTION: {
                SQLiteDatabase db = getSQLiteDatabase();
                Cursor cursor = db.query(TABLE_COLLECTION, projection, selection, selectionArgs, null, null, sortOrder);
                if (cursor != null) {
                    cursor.setNotificationUri(getContext().getContentResolver(), URI_COLLECTION);
                    return cursor;
                }
            }
            break;
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    private SQLiteDatabase getSQLiteDatabase() {
        // The application context must be a TvApplication whose session connection is a
        // SQLiteDatabase, or the casts throw.
        return (SQLiteDatabase) ((TvApplication) getContext().getApplicationContext())
                .getSession().getConnection();
    }

    /**
     * Appends name and then clause only when clause is non-null and non-empty, so an absent clause
     * adds no keyword.
     */
    private static void appendClause(StringBuilder s, String name, String clause) {
        if (!TextUtils.isEmpty(clause)) {
            s.append(name);
            s.append(clause);
        }
    }
}
