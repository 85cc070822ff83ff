/*
 * Stores and reads strings in one private SharedPreferences file, with helpers that save and load
 * the user's email under a fixed key.
 */
package yuju.yujulibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class YujuPreferences {

    private static final String YUJU_PREFERENCES = "yuju_prefs";
    private static final String TAG_EMAIL = "yuju_prefs_email";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(
                YUJU_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void saveString(Context context, String sValue, String sKey) {
        SharedPreferences.Editor prefsEditor = getPrefs(context).edit();
        prefsEditor.putString(sKey, sValue);
        // commit writes to storage synchronously before returning.
        prefsEditor.commit();
    }

    public static String getString(Context context, String sKey) {
        // Yields null when the key has never been saved.
        return getPrefs(context).getString(sKey, null);
    }

    public static void saveEmail(Context context, String sValue) {
        saveString(context, sValue, TAG_EMAIL);
    }

    public static String getEmail(Context context) {
        String emailUsuario = getString(context, TAG_EMAIL);

        // Both an unset key (null) and a stored empty string come back as "", so callers never
        // receive null.
        if (TextUtils.isEmpty(emailUsuario))
            emailUsuario = "";

        return emailUsuario;
    }
}
