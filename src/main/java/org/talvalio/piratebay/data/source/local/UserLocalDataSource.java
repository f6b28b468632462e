/*
 * Stores user settings as rows of the key–value user table, opening and closing the database
 * around each read or write. Public save methods go through saveField and get methods through
 * getField, which delivers the result through a LoadFieldCallback on the calling thread before
 * returning. getIndexerVersion adds a default: a missing version is written and then reported, so
 * later reads find a stored value.
 */
package org.talvalio.piratebay.data.source.local;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import org.talvalio.piratebay.Constants;
import org.talvalio.piratebay.data.source.UserDataSource;

public class UserLocalDataSource implements UserDataSource {

    private static UserLocalDataSource INSTANCE;

    private UserDbHelper mUserDbHelper;

    private UserLocalDataSource(@NonNull Context context) {
        mUserDbHelper = new UserDbHelper(context);
    }

    /**
     * The first caller's context builds the single helper; contexts passed on later calls are
     * ignored.
     */
    public static UserLocalDataSource getInstance(
            @NonNull Context context) {
        if (INSTANCE == null) {
            INSTANCE = new UserLocalDataSource(context);
        }
        return INSTANCE;
    }

    public void saveUserAuth(String appUserId, String token) {
        saveUserId(appUserId);
        saveAuthToken(token);
    }

    public void saveAuthToken(String token) {
        saveField(UserContract.UserInfoEntry.FIELD_AUTH_TOKEN, token);
    }

    private void saveUserId(String userId) {
        saveField(UserContract.UserInfoEntry.FIELD_AUTH_USER_ID, userId);
    }

    public void getUserId(@NonNull final LoadFieldCallback callback) {
        getField(UserContract.UserInfoEntry.FIELD_AUTH_USER_ID, callback);
    }

    public void getAuthToken(@NonNull final LoadFieldCallback callback) {
        getField(UserContract.UserInfoEntry.FIELD_AUTH_TOKEN, callback);
    }

    public void getIndexerVersion(@NonNull final LoadFieldCallback callback) {

        getField("indexerVersion", new LoadFieldCallback() {
            @Override
            public void onDataLoaded(String value) {
                callback.onDataLoaded(value);
            }

            @Override
            public void onDataNotAvailable() {
                // Saving before reporting means the next call takes the onDataLoaded path instead
                // of writing the default again.
                saveIndexerVersion(Constants.INDEXER.DEFAULT_BUNDLE_VERSION);
                callback.onDataLoaded(Integer.toString(Constants.INDEXER.DEFAULT_BUNDLE_VERSION));
            }
        });
    }

    public void saveIndexerVersion(@NonNull final Integer indexerVersion) {
        saveField("indexerVersion", Integer.toString(indexerVersion));
    }


    private void saveField(String field, String value) {
        SQLiteDatabase db = mUserDbHelper.getReadableDatabase();

        // The column names here are literal and must stay equal to COLUMN_NAME_FIELD_NAME and
        // COLUMN_NAME_FIELD_VALUE, which getField uses to read them back.
        String SQL = "INSERT or replace INTO " + UserContract.UserInfoEntry.TABLE_NAME;
        SQL += " (field, value) VALUES (?, ?);";
        // String.valueOf turns a null value into the text "null", so a null save later reads back
        // as that string rather than as missing.
        db.execSQL(SQL, new Object[]{field, String.valueOf(value)});
        db.close();
    }

    public void saveLanguage(String langCode) {
        saveField(UserContract.UserInfoEntry.FIELD_AUTH_LANGUAGE, langCode);
    }


    public void getLanguage(@NonNull final LoadFieldCallback callback) {
        getField(UserContract.UserInfoEntry.FIELD_AUTH_LANGUAGE, callback);
    }

    private void getField(String field, @NonNull final LoadFieldCallback callback) {
        SQLiteDatabase db = mUserDbHelper.getReadableDatabase();

        String[] projection = {
                UserContract.UserInfoEntry.COLUMN_NAME_FIELD_NAME,
                UserContract.UserInfoEntry.COLUMN_NAME_FIELD_VALUE
        };

        String selection = UserContract.UserInfoEntry.COLUMN_NAME_FIELD_NAME + " = ?";
        String[] selectionArgs = {field};

        Cursor c = db.query(
                UserContract.UserInfoEntry.TABLE_NAME,  // The table to query
                projection,                         // The columns to return
                selection,                              // The columns for the WHERE clause
                selectionArgs,                          // The values for the WHERE clause
                null,                                   // don't group the rows
                null,                                   // don't filter by row groups
                null                                    // The sort order
        );

        String fieldValue = null;
        // Only the first matching row is read; with no match, fieldValue stays null.
        if (c != null && c.getCount() > 0) {
            if (c.moveToNext()) {
                fieldValue = c.getString(
                        c.getColumnIndexOrThrow(UserContract.UserInfoEntry.COLUMN_NAME_FIELD_VALUE));

            }
        }
        if (c != null) {
            c.close();
        }

        db.close();
        // Exactly one callback method runs, and only after the cursor and database are closed.
        if (fieldValue == null) {
            callback.onDataNotAvailable();
        } else {
            callback.onDataLoaded(fieldValue);
        }
    }
}
