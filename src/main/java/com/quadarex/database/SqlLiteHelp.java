/*
 * Stores TV channels in a local SQLite database. Each channel is one row of tvs, and each entry of
 * its url list is one row of urls that carries the same _id. The insert methods write both tables,
 * and select rebuilds Channel objects by querying urls once per tvs row. hasTv, hasTvs and
 * exeScalar answer single-value queries. Every data method opens the writable database itself and
 * ends through closeDb, so no connection is held between calls; reset is the exception and leaves
 * the database open.
 */
package com.quadarex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quadarex.bean.Channel;

import java.util.ArrayList;

public class SqlLiteHelp extends SQLiteOpenHelper{
    public SqlLiteHelp(Context context) {
        // Opens alilive.db at schema version 5. Raising this number makes the platform call
        // onUpgrade, which drops every table and its rows.
        super(context, "alilive.db", null, 5);
    }
    
    public SqlLiteHelp(Context context, String name, SQLiteDatabase.CursorFactory factory,int version) {
        super(context, name, factory, version);
    }
    
    /**
     * The column order here fixes the indexes that select reads after SELECT *, from 0 for _id to
     * 9 for tvid, so reordering or adding a column shifts every index there. No column is a key,
     * so the same _id can appear in many rows.
     */
    public static final String SQL_CREATE_TVS = "CREATE TABLE if not exists tvs (_id TEXT,numid TEXT,src TEXT,epg TEXT ,icon TEXT ,name TEXT,cid TEXT,tn INTEGER, type TEXT, tvid TEXT )";
    /**
     * Holds one row per stream url, linked to its channel only by sharing the tvs _id value.
     */
    public static final String SQL_CREATE_URLS = "CREATE TABLE if not exists urls (_id TEXT,url TEXT)";

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE if not exists statistics (ALILIVE TEXT )");
        sqLiteDatabase.execSQL(SQL_CREATE_TVS);
        sqLiteDatabase.execSQL(SQL_CREATE_URLS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion,
            int newVersion) {
        // Drops and recreates all three tables whatever oldVersion and newVersion are, so stored
        // channels and statistics are emptied on any upgrade and must be filled again.
        sqLiteDatabase.execSQL("drop table if exists urls"); 
        sqLiteDatabase.execSQL("drop table if exists tvs");
        sqLiteDatabase.execSQL("drop table if exists statistics");
        //build new table
        sqLiteDatabase.execSQL(SQL_CREATE_URLS);
        sqLiteDatabase.execSQL(SQL_CREATE_TVS);
        sqLiteDatabase.execSQL("CREATE TABLE if not exists statistics (ALILIVE TEXT )");
    }

    public void insert(Channel channel){
        SQLiteDatabase db = this.getWritableDatabase();
        // Parameters follow the column list in the same order; Channel.url goes to src and
        // Channel.title to name, the pairing that select reverses. Calling insert twice for one id
        // stores two tvs rows.
        db.execSQL("INSERT INTO tvs ( "+TvColumns.COL_ID+","+TvColumns.COL_NID+","+TvColumns.COL_SRC+","+TvColumns.COL_EPG+","+TvColumns.COL_ICON+","+TvColumns.COL_NAME+","+TvColumns.COL_CID+","+TvColumns.COL_TN+","+TvColumns.COL_TYPE+","+TvColumns.COL_TVID+" ) VALUES(?,?,?,?,?,?,?,?,?,?)",new Object[]{channel.id,channel.numid,channel.url,channel.epg,channel.icon,channel.title,channel.cid,Integer.valueOf(channel.tn),channel.type,channel.tvId});
        ArrayList<String> urlList = channel.urlList;
        // Each url in the list becomes its own urls row, so an empty list stores the channel with
        // no urls.
        for(String url : urlList){
            db.execSQL("INSERT INTO urls ( "+TvColumns.COL_ID+","+TvColumns.COL_URL+" ) VALUES(?,?)",new Object[]{channel.id,url});
        }
        closeDb(db,null);
    }
    
    public void insertChannelList(ArrayList<Channel> channelList){
        SQLiteDatabase db = this.getWritableDatabase();
        // Each channel is written as separate statements outside a transaction, so if one
        // statement throws, the channels already written stay stored.
        for(Channel channel : channelList){
            Object[] args={channel.id,channel.numid,channel.url,channel.epg,channel.icon,channel.title,channel.cid,Integer.valueOf(channel.tn),channel.type,channel.tvId};
            db.execSQL("INSERT INTO tvs ( "+TvColumns.COL_ID+","+TvColumns.COL_NID+","+TvColumns.COL_SRC+","+TvColumns.COL_EPG+","+TvColumns.COL_ICON+","+TvColumns.COL_NAME+","+TvColumns.COL_CID+","+TvColumns.COL_TN+","+TvColumns.COL_TYPE+","+TvColumns.COL_TVID+" ) VALUES(?,?,?,?,?,?,?,?,?,?)",args);
            ArrayList<String> urlList = channel.urlList;
            for(String url : urlList){
                db.execSQL("INSERT INTO urls ( "+TvColumns.COL_ID+","+TvColumns.COL_URL+" ) VALUES(?,?)",new Object[]{channel.id,url});
            }           
        }
        closeDb(db,null);
    }
    
    public boolean hasTv(String id){
        boolean has = false;
        SQLiteDatabase db = this.getWritableDatabase();
        // a null id matches no row
        Cursor rawQuery = id == null
                ? db.rawQuery("SELECT COUNT( _id ) FROM tvs WHERE _id = NULL", null)
                : db.rawQuery("SELECT COUNT( _id ) FROM tvs WHERE _id = ?", new String[]{id});
        // COUNT returns exactly one row, so moveToFirst succeeds and column 0 holds the number of
        // matching rows, which is 0 when none match.
        rawQuery.moveToFirst();
        if(rawQuery.getInt(0) > 0){
            has = true;
            closeDb(db, rawQuery);
        }else{
            closeDb(db, rawQuery);
        }
        return has;
    }
    
    public boolean hasTvs(){
        boolean has = false;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor rawQuery = db.rawQuery("SELECT COUNT( _id ) FROM tvs", null);
        rawQuery.moveToFirst();
        if(rawQuery.getInt(0) > 0){
            has = true;
            closeDb(db, rawQuery);
        }else{
            closeDb(db, rawQuery);
        }
        return has;
    }
    
    public void delete(String id){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql1 = "DELETE FROM tvs WHERE "+TvColumns.COL_ID+" = ?";
        String sql2 = "DELETE FROM urls WHERE "+TvColumns.COL_ID+" = ?";
        // Both tables are cleared by id, removing every duplicate row of that channel together
        // with all its urls.
        db.execSQL(sql1, new Object[]{id});
        db.execSQL(sql2, new Object[]{id});
        if(db != null)closeDb(db,null);
    }
    
    public ArrayList select(){
        ArrayList<Channel> channelList = new ArrayList<Channel>();
        SQLiteDatabase db = this.getWritableDatabase();
        // SELECT * returns columns in the order of SQL_CREATE_TVS, which the index reads below
        // rely on.
        Cursor rawQuery = db.rawQuery("SELECT * FROM tvs", null);
        rawQuery.moveToFirst();
        while (!rawQuery.isAfterLast()) {
            Channel channel = new Channel();
            channel.id = rawQuery.getString(0);
            channel.numid = rawQuery.getString(1);
            channel.url = rawQuery.getString(2);
            channel.epg = rawQuery.getString(3);
            channel.icon = rawQuery.getString(4);
            channel.title = rawQuery.getString(5);
            channel.cid = rawQuery.getString(6);
            channel.tn = rawQuery.getInt(7);
            channel.type = rawQuery.getString(8);
            channel.tvId = rawQuery.getString(9);
            // A comparison with = NULL is never true in SQL, so a channel with a null id gets an
            // empty url list. Without ORDER BY, SQL does not fix the order in which the urls come
            // back.
            Cursor cursor = channel.id == null
                    ? db.rawQuery("SELECT url FROM urls WHERE _id = NULL", null)
                    : db.rawQuery("SELECT url FROM urls WHERE _id = ?", new String[]{channel.id});
            ArrayList<String> urlList = new ArrayList<String>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                urlList.add(cursor.getString(0));
                cursor.moveToNext();
            }
            channel.urlList = urlList;
            channelList.add(channel);
            // Each per-channel cursor is closed inside the loop, while the outer cursor stays open
            // until closeDb.
            cursor.close();
            rawQuery.moveToNext();
        }
        closeDb(db, rawQuery);
        return channelList;
    }
    
    public String exeScalar(String sql, String ...whereArgs){
        // Returned unchanged when the query yields no row; if the first column of the first row is
        // SQL NULL, getString returns null instead.
        String scalar="";
        if(whereArgs != null && whereArgs.length > 0){
            for(int i = 0; i < whereArgs.length; i++){
                // Null arguments become empty strings, written back into the passed array. For
                // example, exeScalar(sql, null, "a") binds "" and "a", so the null argument
                // matches empty values rather than NULL.
                if(whereArgs[i] == null){
                    whereArgs[i]="";
                }
            }
        }
        
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor rawQuery = db.rawQuery(sql, whereArgs);
        // Reads only the first column of the first row and ignores any further rows.
        if(rawQuery.moveToNext()){
            scalar = rawQuery.getString(0);
        }
        closeDb(db, rawQuery);
        return scalar;
    }
    
    /**
     * Also closes the helper itself, so the next getWritableDatabase call reopens the file; a
     * database object obtained earlier must not be used after this.
     */
    public void closeDb(SQLiteDatabase db,Cursor c){
        if(c != null)c.close();
        if(db != null)db.close();
        this.close();
    }
    
    public void reset(){
        // Performs the same drop-and-recreate as onUpgrade and empties every table, but unlike the
        // other methods it does not close the database afterwards.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("drop table if exists urls"); 
        db.execSQL("drop table if exists tvs");
        db.execSQL("drop table if exists statistics");
        //build new table
        db.execSQL(SQL_CREATE_URLS);
        db.execSQL(SQL_CREATE_TVS);
        db.execSQL("CREATE TABLE if not exists statistics (ALILIVE TEXT )");
    }
}
