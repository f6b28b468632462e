package org.talvalio.piratebay.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

/**
 * Keeps values across restarts in shared preferences, as JSON beside the name of their class, so
 * a value comes back with the type it was saved with. Saving null removes the value.
 */
public class Storage {
    private static final String PREFERENCES_NAME = "storage";
    private static final String TYPE_SUFFIX = ".type";

    public static void save(Context context, String key, Object value) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (value == null) {
            editor.remove(key).remove(key + TYPE_SUFFIX);
        } else {
            editor.putString(key, JSON.toJSONString(value))
                    .putString(key + TYPE_SUFFIX, value.getClass().getName());
        }
        editor.apply();
    }

    /**
     * Null when nothing is saved under the key.
     */
    public static Object load(Context context, String key) {
        String type = preferences(context).getString(key + TYPE_SUFFIX, null);
        if (type == null) {
            return null;
        }
        try {
            return load(context, key, Class.forName(type));
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T load(Context context, String key, T defaultValue) {
        Object value = load(context, key);
        return value == null ? defaultValue : (T) value;
    }

    public static <T> T load(Context context, String key, Class<T> type) {
        String json = preferences(context).getString(key, null);
        return json == null ? null : JSON.parseObject(json, type);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
