/*
 * Checks the key-value table that UserLocalDataSource keeps in SQLite. Reading the indexer version
 * the first time stores the default and returns it. Saving a field twice keeps a single row. rows
 * counts a field's rows straight from the database through a separate helper and closes that
 * handle afterwards.
 */
package org.talvalio.piratebay.data.source.local;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.talvalio.piratebay.Constants;
import org.talvalio.piratebay.Harness;
import org.talvalio.piratebay.data.source.UserDataSource;

@RunWith(RobolectricTestRunner.class)
public class UserLocalDataSourceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private UserLocalDataSource source;

    /**
     * The value read, or null when the field is reported missing.
     */
    private static class Read implements UserDataSource.LoadFieldCallback {
        /**
         * The starting text tells a callback that never ran apart from one that reported missing
         * data.
         */
        String value = "no answer";

        @Override public void onDataLoaded(String loaded) { value = loaded; }
        @Override public void onDataNotAvailable() { value = null; }
    }

    private long rows(String field) {
        SQLiteDatabase db = new UserDbHelper(context).getReadableDatabase();
        try {
            return DatabaseUtils.queryNumEntries(db, UserContract.UserInfoEntry.TABLE_NAME,
                    UserContract.UserInfoEntry.COLUMN_NAME_FIELD_NAME + " = ?", new String[]{field});
        } finally {
            db.close();
        }
    }

    @Before
    public void reset() throws Exception {
        Harness.resetSingletons();
        source = UserLocalDataSource.getInstance(context);
    }

    @Test
    public void theFirstIndexerReadSavesAndReportsTheDefault() {
        Read version = new Read();
        source.getIndexerVersion(version);
        // The value is checked right after the call without waiting, so the callback must have run
        // before getIndexerVersion returned.
        assertEquals(Integer.toString(Constants.INDEXER.DEFAULT_BUNDLE_VERSION), version.value);
        // The default is written as well as reported, leaving one row under indexerVersion.
        assertEquals(1, rows("indexerVersion"));
    }

    @Test
    public void aFieldSavedTwiceKeepsOneRowWithTheLastValue() {
        source.saveAuthToken("first");
        // The second save replaces the first value instead of adding a row.
        source.saveAuthToken("second");
        Read token = new Read();
        source.getAuthToken(token);
        assertEquals("second", token.value);
        assertEquals(1, rows(UserContract.UserInfoEntry.FIELD_AUTH_TOKEN));
    }
}
