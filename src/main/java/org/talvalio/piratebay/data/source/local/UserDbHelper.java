/*
 * Creates and opens the local SQLite file User.db, whose single table holds pairs of field name
 * and value as text. SQLiteOpenHelper calls onCreate to build the table the first time the file is
 * opened.
 */
package org.talvalio.piratebay.data.source.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.talvalio.piratebay.data.source.local.UserContract.UserInfoEntry;

/**
 * Opens the user database. The field column is unique, so INSERT OR REPLACE keeps one row per
 * field.
 */
public class UserDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this version makes SQLiteOpenHelper call onUpgrade when it opens an existing
     * database.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "User.db";

    /**
     * _ID is the integer row key; every value is stored as TEXT, so numbers must be converted by
     * whoever reads them.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + UserInfoEntry.TABLE_NAME + " (" +
                    UserInfoEntry._ID + " INTEGER PRIMARY KEY," +
                    UserInfoEntry.COLUMN_NAME_FIELD_NAME + " TEXT UNIQUE," +
                    UserInfoEntry.COLUMN_NAME_FIELD_VALUE + " TEXT)";

    public UserDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
