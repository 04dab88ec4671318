/*
 * Wraps a Context and opens a private preferences file by name on each call. Reads return "" or
 * false for keys never saved.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saves and reads values in SharedPreferences, one file per name.
 */
public class PersistenceUtil {
    private Context context;

    public PersistenceUtil(Context context) {
        this.context = context;
    }

    private SharedPreferences getSp(String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public void savePersistence(String file, String key, String value) {
        // apply writes to disk in the background, but a read right after it already sees the new
        // value.
        getSp(file).edit().putString(key, value).apply();
    }

    public void savePersistence(String file, String key, Boolean value) {
        getSp(file).edit().putBoolean(key, value).apply();
    }

    public String getPersistenceString(String file, String key) {
        // A missing key gives "", so callers test for emptiness rather than null.
        return getSp(file).getString(key, "");
    }

    public Boolean getPersistenceBoolean(String file, String key) {
        return getSp(file).getBoolean(key, false);
    }
}
