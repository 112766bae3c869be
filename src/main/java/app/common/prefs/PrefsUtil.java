/*
 * Reads and writes values in one private SharedPreferences file named by FILE, so every key lives
 * in the same file.
 */
package app.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all in one SharedPreferences file.
 */
public final class PrefsUtil {
    /**
     * Key for an int read through getInt; it reads 0 while unset.
     */
    public static final String KEY_COUNT = "count";
    private static final String FILE = "MyPrefs";

    private PrefsUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** 0 when unset. */
    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    /** "" when unset. */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background, but the new value can be read in this process
        // straight away.
        prefs(context).edit().putString(key, value).apply();
    }
}
