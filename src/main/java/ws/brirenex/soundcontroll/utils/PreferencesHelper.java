/*
 * Reads and writes booleans in the app's default shared preferences, as used by the notification
 * listener, ad and dialog code.
 */
package ws.brirenex.soundcontroll.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesHelper {

    public static void saveBoolean(Context context, String key, boolean value) {
        SharedPreferences sharedPreferences = getPreferences(context);
        SharedPreferences.Editor editor = getEditor(sharedPreferences);
        editor.putBoolean(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // readBoolean right afterwards sees the new value.
        editor.apply();
    }

    public static boolean readBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences sharedPreferences = getPreferences(context);
        // Returns defaultValue when the key was never written.
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    private static SharedPreferences.Editor getEditor(SharedPreferences sharedPreferences) {
        return sharedPreferences.edit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

}
