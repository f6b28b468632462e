/*
 * Names a key–value user table: each row pairs a field key, such as the auth token, user id or
 * language, with its string value.
 */
package org.talvalio.piratebay.data.source.local;

import android.provider.BaseColumns;

public final class UserContract {

    public static abstract class UserInfoEntry implements BaseColumns {

        public static final String TABLE_NAME = "user";

        public static final String FIELD_AUTH_TOKEN = "authToken";
        public static final String FIELD_AUTH_USER_ID = "userId";
        public static final String FIELD_AUTH_LANGUAGE = "language";

        // field name
        public static final String COLUMN_NAME_FIELD_NAME = "field";

        // field value
        public static final String COLUMN_NAME_FIELD_VALUE = "value";


    }

}
