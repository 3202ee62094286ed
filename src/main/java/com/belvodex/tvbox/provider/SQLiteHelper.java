package com.belvodex.tvbox.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database. It runs no DDL itself: the tables come from the persistence library's
 * schema auto-update. isCreateOrUpgrade() tells whether opening created or upgraded the file.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

    private boolean mCreateOrUpgrade = false;

    public SQLiteHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        mCreateOrUpgrade = true;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        mCreateOrUpgrade = true;
    }

    public boolean isCreateOrUpgrade() {
        return mCreateOrUpgrade;
    }
}
