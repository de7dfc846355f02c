package com.dorroza.quickkey.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.util.Log;

/**
 * Opens the app's database. A new file gets every table from DaoMaster.OpenHelper.onCreate. There
 * is only schema version 1, so an upgrade drops and recreates all tables; the data is then filled
 * again by the next sync.
 */
public class QKOpenHelper extends DaoMaster.OpenHelper {

    public QKOpenHelper(Context context, String name, CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
        DaoMaster.dropAllTables(db, true);
        onCreate(db);
    }
}
