/*
 * Stores boolean flags in the app's private SharedPreferences file named "priritix", through one
 * instance created lazily with double-checked locking.
 */
package priritix;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {

    private static final String SP_NAME = "priritix";
    private static volatile SPUtils m_SPUtils = null;
    private final SharedPreferences m_Preferences;

    private SPUtils(Context context) {
        // Only the application context is kept, so the singleton holds no Activity. Only the first
        // getInstance call's context is used.
        m_Preferences = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance(Context context) {
        if (m_SPUtils == null) {
            synchronized (SPUtils.class) {
                if (m_SPUtils == null) {
                    m_SPUtils = new SPUtils(context);
                }
            }
        }
        return m_SPUtils;
    }

    public void put(String key, boolean value) {
        // apply writes to disk in the background, but getBoolean in this process sees the new
        // value at once.
        m_Preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return m_Preferences.getBoolean(key, defValue);
    }
}
